/*
 * Holds a goods detail: picture list, name, take_goods_name and take_goods, the points price
 * score, number, and description, plus uscore beside the goods fields.
 */
package com.norvarex.bean;

import java.util.List;

/** Goods detail (GOODS_INFO); uscore is the user's points. */
public class GoodInfoBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * One string per picture, kept as a list, so the number of pictures varies per goods.
         */
        private List<String> get_img;
        private String name;
        private String take_goods_name;
        /**
         * score and uscore are both ints in the same unit, so the two can be compared directly
         * with no conversion.
         */
        private int score;
        private int number;
        private String description;
        private int uscore;
        private String take_goods;

        public List<String> getGet_img() {
            return get_img;
        }

        public String getName() {
            return name;
        }

        public String getTake_goods_name() {
            return take_goods_name;
        }

        public int getScore() {
            return score;
        }

        public int getNumber() {
            return number;
        }

        public String getDescription() {
            return description;
        }

        public int getUscore() {
            return uscore;
        }

        public String getTake_goods() {
            return take_goods;
        }
    }
}
