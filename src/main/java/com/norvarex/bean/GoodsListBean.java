/*
 * Holds one page of goods: totalPage and a list of entries, each with id, name, img and score.
 * HotGoodsAdapter shows the name, img and score of each entry.
 */
package com.norvarex.bean;

import java.util.List;

/** Paged goods list (GOODS_LIST). */
public class GoodsListBean {

    private DataBean data;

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

            private int id;
            private String name;
            private String img;
            private int score;

            /**
             * id is not shown by HotGoodsAdapter, but it is the only field that tells entries
             * apart.
             */
            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getImg() {
                return img;
            }

            public int getScore() {
                return score;
            }
        }
    }
}
