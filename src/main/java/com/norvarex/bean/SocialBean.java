/*
 * Response model for a server reply. SocialBean carries a status code, a message, a token and one
 * DataBean payload. DataBean holds scalar settings, four start and end range objects and a list of
 * InsuranceListBean entries. Every class is a plain holder: a private field per value, with a
 * getter and setter that store or return the reference as is, without validation, copying or
 * conversion. Whatever calls the setters decides every value, including nulls.
 */
package com.norvarex.bean;

import java.io.Serializable;
import java.util.List;

/**
 * code, msg, data and token are independent of each other, and nothing here ties a code value to
 * data being present, so callers must check data for null themselves.
 */
public class SocialBean implements Serializable{

    /**
     * As a primitive int this reads 0 until setCode runs, so an unset code and a code of 0 look
     * the same.
     */
    private int code;
    private String msg;
    private DataBean data;
    private String token;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Static nested, so it can be created without a SocialBean instance. Most values, including
     * the base, min, max and percent fields, are kept as String, so any numeric parsing and range
     * checks are left to the caller.
     */
    public static class DataBean {

        private String yanglao_base;
        private String yanglao_base1;
        private String yanglao_month;
        /**
         * The min and max values are separate strings and nothing enforces min not above max.
         * Comparing them as strings is lexicographic, so "9" sorts after "10".
         */
        private String yanglao_start_min;
        private String yanglao_start_max;
        private String yanglao_end_min;
        private String yanglao_end_max;
        /**
         * Start and end ranges use distinct classes with the same shape, so the compiler rejects
         * passing one where the other is expected even though their contents match.
         */
        private YanglaoStartRangeAndroidBean yanglao_start_range_android;
        private YanglaoEndRangeAndroidBean yanglao_end_range_android;
        /**
         * is_open is a primitive int, so it defaults to 0 and can never be null, unlike the String
         * and Double fields beside it.
         */
        private int is_open;
        private String percent_start;
        private String percent_end;
        /**
         * yiliao_base is a boxed Double, unlike yanglao_base, which is a String. It may be null,
         * and unboxing it to double, for example in arithmetic, throws a NullPointerException.
         */
        private Double yiliao_base;
        private String yiliao_month;
        private String yiliao_start_min;
        private String yiliao_start_max;
        private String yiliao_end_min;
        private String yiliao_end_max;
        private YiliaoStartRangeAndroidBean yiliao_start_range_android;
        private YiliaoEndRangeAndroidBean yiliao_end_range_android;
        private String description;
        /**
         * insurance_list may be null, and getInsurance_list hands back the stored list itself, so
         * changes a caller makes to that list show up in this bean.
         */
        private List<InsuranceListBean> insurance_list;

        public String getYanglao_base() {
            return yanglao_base;
        }

        public void setYanglao_base(String yanglao_base) {
            this.yanglao_base = yanglao_base;
        }

        public String getYanglao_base1() {
            return yanglao_base1;
        }

        public void setYanglao_base1(String yanglao_base1) {
            this.yanglao_base1 = yanglao_base1;
        }

        public String getYanglao_month() {
            return yanglao_month;
        }

        public void setYanglao_month(String yanglao_month) {
            this.yanglao_month = yanglao_month;
        }

        public String getYanglao_start_min() {
            return yanglao_start_min;
        }

        public void setYanglao_start_min(String yanglao_start_min) {
            this.yanglao_start_min = yanglao_start_min;
        }

        public String getYanglao_start_max() {
            return yanglao_start_max;
        }

        public void setYanglao_start_max(String yanglao_start_max) {
            this.yanglao_start_max = yanglao_start_max;
        }

        public String getYanglao_end_min() {
            return yanglao_end_min;
        }

        public void setYanglao_end_min(String yanglao_end_min) {
            this.yanglao_end_min = yanglao_end_min;
        }

        public String getYanglao_end_max() {
            return yanglao_end_max;
        }

        public void setYanglao_end_max(String yanglao_end_max) {
            this.yanglao_end_max = yanglao_end_max;
        }

        public YanglaoStartRangeAndroidBean getYanglao_start_range_android() {
            return yanglao_start_range_android;
        }

        public void setYanglao_start_range_android(YanglaoStartRangeAndroidBean yanglao_start_range_android) {
            this.yanglao_start_range_android = yanglao_start_range_android;
        }

        public YanglaoEndRangeAndroidBean getYanglao_end_range_android() {
            return yanglao_end_range_android;
        }

        public void setYanglao_end_range_android(YanglaoEndRangeAndroidBean yanglao_end_range_android) {
            this.yanglao_end_range_android = yanglao_end_range_android;
        }

        public int getIs_open() {
            return is_open;
        }

        public void setIs_open(int is_open) {
            this.is_open = is_open;
        }

        public String getPercent_start() {
            return percent_start;
        }

        public void setPercent_start(String percent_start) {
            this.percent_start = percent_start;
        }

        public String getPercent_end() {
            return percent_end;
        }

        public void setPercent_end(String percent_end) {
            this.percent_end = percent_end;
        }

        public Double getYiliao_base() {
            return yiliao_base;
        }

        public void setYiliao_base(Double yiliao_base) {
            this.yiliao_base = yiliao_base;
        }

        public String getYiliao_month() {
            return yiliao_month;
        }

        public void setYiliao_month(String yiliao_month) {
            this.yiliao_month = yiliao_month;
        }

        public String getYiliao_start_min() {
            return yiliao_start_min;
        }

        public void setYiliao_start_min(String yiliao_start_min) {
            this.yiliao_start_min = yiliao_start_min;
        }

        public String getYiliao_start_max() {
            return yiliao_start_max;
        }

        public void setYiliao_start_max(String yiliao_start_max) {
            this.yiliao_start_max = yiliao_start_max;
        }

        public String getYiliao_end_min() {
            return yiliao_end_min;
        }

        public void setYiliao_end_min(String yiliao_end_min) {
            this.yiliao_end_min = yiliao_end_min;
        }

        public String getYiliao_end_max() {
            return yiliao_end_max;
        }

        public void setYiliao_end_max(String yiliao_end_max) {
            this.yiliao_end_max = yiliao_end_max;
        }

        public YiliaoStartRangeAndroidBean getYiliao_start_range_android() {
            return yiliao_start_range_android;
        }

        public void setYiliao_start_range_android(YiliaoStartRangeAndroidBean yiliao_start_range_android) {
            this.yiliao_start_range_android = yiliao_start_range_android;
        }

        public YiliaoEndRangeAndroidBean getYiliao_end_range_android() {
            return yiliao_end_range_android;
        }

        public void setYiliao_end_range_android(YiliaoEndRangeAndroidBean yiliao_end_range_android) {
            this.yiliao_end_range_android = yiliao_end_range_android;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public List<InsuranceListBean> getInsurance_list() {
            return insurance_list;
        }

        public void setInsurance_list(List<InsuranceListBean> insurance_list) {
            this.insurance_list = insurance_list;
        }

        /**
         * year is a flat list of strings, while monthList is a list of lists. Nothing in this
         * class links their sizes or order, so any code that indexes both with the same position
         * must check both sizes itself.
         */
        public static class YanglaoStartRangeAndroidBean {
            private List<String> year;
            private List<List<String>> monthList;

            public List<String> getYear() {
                return year;
            }

            public void setYear(List<String> year) {
                this.year = year;
            }

            public List<List<String>> getMonthList() {
                return monthList;
            }

            public void setMonthList(List<List<String>> monthList) {
                this.monthList = monthList;
            }
        }

        /**
         * Same year and monthList layout as YanglaoStartRangeAndroidBean, kept as its own type for
         * the end range field.
         */
        public static class YanglaoEndRangeAndroidBean {
            private List<String> year;
            private List<List<String>> monthList;

            public List<String> getYear() {
                return year;
            }

            public void setYear(List<String> year) {
                this.year = year;
            }

            public List<List<String>> getMonthList() {
                return monthList;
            }

            public void setMonthList(List<List<String>> monthList) {
                this.monthList = monthList;
            }
        }

        /**
         * Same layout again, typed for DataBean's yiliao_start_range_android field.
         */
        public static class YiliaoStartRangeAndroidBean {
            private List<String> year;
            private List<List<String>> monthList;

            public List<String> getYear() {
                return year;
            }

            public void setYear(List<String> year) {
                this.year = year;
            }

            public List<List<String>> getMonthList() {
                return monthList;
            }

            public void setMonthList(List<List<String>> monthList) {
                this.monthList = monthList;
            }
        }

        /**
         * Same layout again, typed for DataBean's yiliao_end_range_android field.
         */
        public static class YiliaoEndRangeAndroidBean {
            private List<String> year;
            private List<List<String>> monthList;

            public List<String> getYear() {
                return year;
            }

            public void setYear(List<String> year) {
                this.year = year;
            }

            public List<List<String>> getMonthList() {
                return monthList;
            }

            public void setMonthList(List<List<String>> monthList) {
                this.monthList = monthList;
            }
        }

        /**
         * Each entry pairs a name with an int type. type defaults to 0 when unset, and nothing
         * here stops two entries from sharing a name or a type.
         */
        public static class InsuranceListBean {

            private String name;
            private int type;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }
        }
    }
}
