/*
 * Holds a profile summary: username, points score, avatar img, and a state number with its text
 * state_name. code and token sit at the top level beside data.
 */
package com.norvarex.bean;

/** Profile summary (MY_INFO). */
public class MyInfoBean {

    private int code;
    private String token;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String username;
        private int score;
        private String img;
        private String state_name;
        /**
         * state is an int kept beside state_name, which carries text for it.
         */
        private int state;

        public String getUsername() {
            return username;
        }

        public int getScore() {
            return score;
        }

        public String getImg() {
            return img;
        }

        public String getState_name() {
            return state_name;
        }

        public int getState() {
            return state;
        }
    }
}
