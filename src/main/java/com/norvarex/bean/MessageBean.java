/*
 * Holds a page of messages, each with title, content and create_time as strings, plus msg and
 * token at the top level. MyMessageAdapter shows the three entry fields unchanged.
 */
package com.norvarex.bean;

import java.util.List;

/** Paged messages (MESSAGE); also the SET_READ answer. */
public class MessageBean {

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

    public static class DataBean {

        /**
         * Unlike the other paged beans, there is no page count here, only the list.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private String title;
            private String content;
            private String create_time;

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public String getCreate_time() {
                return create_time;
            }
        }
    }
}
