/*
 * Holds one page of addresses: totalPage and entries with id, name, mobile, province, city, detail
 * address and the default flag. MyaddressAdapter joins province, city and address for display and
 * sends id with each action. After a successful default change it rewrites the flag through
 * setDefaultX.
 */
package com.norvarex.bean;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/** Paged addresses (MY_ADDRESS); default 1 marks the default one. */
public class MyAddressBean {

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

            private int id;
            private String name;
            private String mobile;
            private String province;
            private String city;
            private String address;
            /**
             * default is a Java keyword, so the JSON key is mapped onto defaultX.
             */
            @SerializedName("default")
            private int defaultX;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getMobile() {
                return mobile;
            }

            public String getProvince() {
                return province;
            }

            public String getCity() {
                return city;
            }

            public String getAddress() {
                return address;
            }

            public int getDefaultX() {
                return defaultX;
            }

            /**
             * The only setter in these beans. It changes only the local object; the server is
             * updated by the adapter's own request before this is called.
             */
            public void setDefaultX(int defaultX) {
                this.defaultX = defaultX;
            }
        }
    }
}
