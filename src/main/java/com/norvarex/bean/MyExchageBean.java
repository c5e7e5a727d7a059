/*
 * Holds a page of exchange records, each with order number, goods name, points and creation time,
 * and MyChangeAdapter shows all four. token and totalPage sit beside the list.
 */
package com.norvarex.bean;

import java.util.List;

/** Paged exchange records (GET_EXCHANGE). */
public class MyExchageBean {

    private String token;
    private DataBean data;

    public String getToken() {
        return token;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int totalPage;
        private List<ListBean> list;

        public int getTotalPage() {
            return totalPage;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private String order_no;
            private String name;
            /**
             * An int that MyChangeAdapter always prefixes with a minus, so 200 shows as -200.
             */
            private int score;
            private String create_time;

            public String getOrder_no() {
                return order_no;
            }

            public String getName() {
                return name;
            }

            public int getScore() {
                return score;
            }

            public String getCreate_time() {
                return create_time;
            }
        }
    }
}
