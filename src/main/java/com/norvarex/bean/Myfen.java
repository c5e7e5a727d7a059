/*
 * Holds a page of points records, each with title, a signed int score and creation time, with
 * totalPage and token beside the list. MyjifenAdapter adds a plus to positive scores, so 5 shows
 * as +5 and -3 stays -3.
 */
package com.norvarex.bean;

import java.util.List;

/** Paged points records (GET_SCORE); score is signed. */
public class Myfen {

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

            private String title;
            private int score;
            private String create_time;

            public String getTitle() {
                return title;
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
