/*
 * Holds one saved card record: id, card number, bank, image, city, state and reason under the yb_
 * prefix, plus remark1 and remark2. msg and token sit beside data at the top level.
 */
package com.norvarex.bean;

/** Saved bank card record (GET_TB_INFO); state 3 = rejected. */
public class MyMedical {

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
         * id identifies the stored record and is the only int besides the state.
         */
        private int id;
        private String yb_card_no;
        private String yb_card_bank;
        private String yb_card_img;
        private String yb_card_city;
        /**
         * The state is an int, so checks against it compare numbers rather than text.
         */
        private int yb_card_state;
        private String yb_reason;
        private String remark1;
        private String remark2;

        public int getId() {
            return id;
        }

        public String getYb_card_no() {
            return yb_card_no;
        }

        public String getYb_card_bank() {
            return yb_card_bank;
        }

        public String getYb_card_img() {
            return yb_card_img;
        }

        public String getYb_card_city() {
            return yb_card_city;
        }

        public int getYb_card_state() {
            return yb_card_state;
        }

        public String getYb_reason() {
            return yb_reason;
        }

        public String getRemark1() {
            return remark1;
        }

        public String getRemark2() {
            return remark2;
        }
    }
}
