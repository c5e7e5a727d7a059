/*
 * Holds a region-lookup reply: a status code, a message, and a list of entries, each an id with
 * categoryname as its display name.
 */
package com.norvarex.bean;

import java.util.List;

/** Provinces, or the cities of province id (GET_DISTRICT). */
public class CityAllBean {

    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String categoryname;

        public int getId() {
            return id;
        }

        public String getCategoryname() {
            return categoryname;
        }
    }
}
