/*
 * Holds one order's full detail: order number, city, name and card number, cid, type, period,
 * cb_month, cb_base, pay ratio, service money, points score, total and total_fee, and the fee
 * list. fee reuses Sunbean.DataBean.FeeBean, so MyOrderNextAdapter can show these rows the same
 * way it shows Sunbean's fees.
 */
package com.norvarex.bean;

import java.util.List;

/** One insurance order (GET_ORDERINFO); cid is the company name. */
public class OrderDetailBean {

    private String token;
    private DataBean data;

    public String getToken() {
        return token;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String order_cn;
        private String city;
        private String name;
        private String card_no;
        private String cid;
        /**
         * type, cb_month and score are ints. cb_base, pay_ratio, service_money, total and
         * total_fee are Strings, so they show as sent and need parsing before any arithmetic.
         */
        private int type;
        private String period;
        private int cb_month;
        private String cb_base;
        private String pay_ratio;
        private String service_money;
        private int score;
        private String total;
        private String total_fee;
        /**
         * The element type is shared with Sunbean, so a change to FeeBean affects both beans and
         * both screens that use MyOrderNextAdapter.
         */
        private List<Sunbean.DataBean.FeeBean> fee;

        public String getOrder_cn() {
            return order_cn;
        }

        public String getCity() {
            return city;
        }

        public String getName() {
            return name;
        }

        public String getCard_no() {
            return card_no;
        }

        public String getCid() {
            return cid;
        }

        public int getType() {
            return type;
        }

        public String getPeriod() {
            return period;
        }

        public int getCb_month() {
            return cb_month;
        }

        public String getCb_base() {
            return cb_base;
        }

        public String getPay_ratio() {
            return pay_ratio;
        }

        public String getService_money() {
            return service_money;
        }

        public int getScore() {
            return score;
        }

        public String getTotal() {
            return total;
        }

        public String getTotal_fee() {
            return total_fee;
        }

        public List<Sunbean.DataBean.FeeBean> getFee() {
            return fee;
        }
    }
}
