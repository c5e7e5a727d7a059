/*
 * Holds only the nested default flag of the reply.
 */
package com.norvarex.bean;

import com.google.gson.annotations.SerializedName;

/** Default address flag (GETDEFAULT_ADDRESS): data.default, 0 = none. */
public class DefaultAddressBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * default is a Java keyword, so the JSON key is mapped onto the field defaultX.
         */
        @SerializedName("default")
        private int defaultX;

        public int getDefaultX() {
            return defaultX;
        }
    }
}
