/*
 * Serializable together with its nested DataBean, so the whole object can travel as one Intent
 * extra. Every field is a String, and String is itself serializable.
 */
package com.norvarex.bean;

import java.io.Serializable;

/** Exchange result (GOODS_EXCHANGE), passed to BuyActivity. */
public class GoodsExchangeBean implements Serializable {

    private String msg;
    private String token;
    private DataBean data;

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
     * DataBean must implement Serializable too, or writing the outer object fails with
     * NotSerializableException.
     */
    public static class DataBean implements Serializable {

        private String order_no;
        private String send_type;
        private String take_address;
        private String address;
        private String name;
        private String mobile;
        private String coupun;

        public String getOrder_no() {
            return order_no;
        }

        public String getSend_type() {
            return send_type;
        }

        public String getTake_address() {
            return take_address;
        }

        public String getAddress() {
            return address;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getCoupun() {
            return coupun;
        }
    }
}
