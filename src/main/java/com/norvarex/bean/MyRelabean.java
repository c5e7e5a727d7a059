/*
 * Holds one saved real-name record: two card images card1 and card2, name, card number, state,
 * reason, remark1 and remark2. msg and token sit beside data.
 */
package com.norvarex.bean;

/** Saved real-name record (GET_TB_RELA); state 2 = rejected. */
public class MyRelabean {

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

        private String card1;
        private String card2;
        private String name;
        private String card_no;
        /**
         * An int state read separately from MyMedical's yb_card_state, so each record keeps its
         * own status.
         */
        private int state;
        private String reason;
        private String remark1;
        private String remark2;

        public String getCard1() {
            return card1;
        }

        public String getCard2() {
            return card2;
        }

        public String getName() {
            return name;
        }

        public String getCard_no() {
            return card_no;
        }

        public int getState() {
            return state;
        }

        public String getReason() {
            return reason;
        }

        public String getRemark1() {
            return remark1;
        }

        public String getRemark2() {
            return remark2;
        }
    }
}
