/*
 * Read-only holder for an order reply: status code, message, a refreshed token and a nested data
 * object carrying the tn string. It has no setters or constructors, so only reflection-based
 * parsing fills it.
 */
package com.norvarex.bean;

/** Order answer with the UnionPay tn (ORDER_INSURANCE). */
public class PayBean {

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

    public static class DataBean {

        private String tn;

        public String getTn() {
            return tn;
        }
    }
}
