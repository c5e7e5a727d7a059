/*
 * Holds only msg and a nested token. No code key is mapped, so callers decide success from the raw
 * text.
 */
package com.norvarex.bean;

/** Login / register / password answers: {"code","msg","data":{"token"}}. */
public class RegisterBean {

    private String msg;
    private DataBean data;

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String token;

        public String getToken() {
            return token;
        }
    }
}
