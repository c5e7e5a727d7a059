/*
 * Holds a message and a list of city entries, each an id with its city name. Unlike CityAllBean
 * there is no code field.
 */
package com.norvarex.bean;

import java.util.List;

/** Open cities (GET_CITY). */
public class CitylistBean {

    private String msg;
    private List<DataBean> data;

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String city;

        public int getId() {
            return id;
        }

        public String getCity() {
            return city;
        }
    }
}
