/*
 * Holds a profile reply: code and msg at the top level, a token beside them, and data with
 * education, major, email, qq, img, province and city, all as strings read through getters only.
 */
package com.norvarex.bean;

/** Editable profile (INFO). */
public class EditInfoBean {

    private int code;
    private String msg;
    /**
     * The token sits at the top level beside data, not inside the profile fields.
     */
    private String token;
    private DataBean data;

    public int getCode() {
        return code;
    }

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

        private String education;
        private String major;
        private String email;
        private String qq;
        private String img;
        private String province;
        private String city;

        public String getEducation() {
            return education;
        }

        public String getMajor() {
            return major;
        }

        public String getEmail() {
            return email;
        }

        public String getQq() {
            return qq;
        }

        public String getImg() {
            return img;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }
    }
}
