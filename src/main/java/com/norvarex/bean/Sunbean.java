/*
 * Serializable holder for a fee-calculation reply. It has the header fields code, msg and token,
 * plus one DataBean with the person, city, base, ratio and month details and totals, and a list of
 * named fee rows. Every nested class also implements Serializable because the whole object graph
 * is serialized together. A non-serializable nested type would make serializing the outer object
 * throw NotSerializableException.
 */
package com.norvarex.bean;

import java.io.Serializable;
import java.util.List;

/** Insurance fee result (SUN), passed to OrderNextActivity. FeeBean is also OrderDetailBean's fee row. */
public class Sunbean implements Serializable {

    private int code;
    private String msg;
    private String token;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Amounts, base and ratio are kept as the strings received, so no rounding or parsing happens
     * here. Only score and month_num are numeric, and they default to 0 when absent.
     */
    public static class DataBean implements Serializable {

        private String city;
        private String name;
        private String card_no;
        private String company;
        private String type;
        private String month;
        private String base;
        private String ratio;
        private String service_money;
        private int score;
        private String remark_fee;
        private String remark_service;
        private String total;
        private int month_num;
        private String total_fee;
        private List<FeeBean> fee;

        public String getCity() {
            return city;
        }

        public String getName() {
            return name;
        }

        public String getCard_no() {
            return card_no;
        }

        public String getCompany() {
            return company;
        }

        public String getType() {
            return type;
        }

        public String getMonth() {
            return month;
        }

        public String getBase() {
            return base;
        }

        public String getRatio() {
            return ratio;
        }

        public String getService_money() {
            return service_money;
        }

        public int getScore() {
            return score;
        }

        public String getRemark_fee() {
            return remark_fee;
        }

        public String getRemark_service() {
            return remark_service;
        }

        public String getTotal() {
            return total;
        }

        public int getMonth_num() {
            return month_num;
        }

        public String getTotal_fee() {
            return total_fee;
        }

        public List<FeeBean> getFee() {
            return fee;
        }

        /**
         * One named charge. money stays text, and nothing here sums the rows against total or
         * total_fee.
         */
        public static class FeeBean implements Serializable {

            private String name;
            private String money;

            public String getName() {
                return name;
            }

            public String getMoney() {
                return money;
            }
        }
    }
}
