/*
 * Read-only holder for a list reply: code, msg, token, and a list of company rows, each with an
 * id, a name and three service-contact fields.
 */
package com.norvarex.bean;

import java.util.List;

/** Companies (QIYE) with their customer service contact. */
public class QiyeListBean {

    private int code;
    private String msg;
    private String token;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One company row. Field names are snake_case exactly as written, so a parser that matches
     * field names to keys needs them unchanged. Unset fields keep Java defaults: null, or 0 for
     * id.
     */
    public static class DataBean {

        private int id;
        private String name;
        private String customer_service;
        private String service_tel;
        private String service_img;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCustomer_service() {
            return customer_service;
        }

        public String getService_tel() {
            return service_tel;
        }

        public String getService_img() {
            return service_img;
        }
    }
}
