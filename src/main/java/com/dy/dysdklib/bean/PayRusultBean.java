/*
 * Read-only Gson bean; status is 0 and getData returns null when the answer has no data object, so
 * callers must check before reading url or order_id.
 */
package com.dy.dysdklib.bean;

/**
 * Gson bean of the pay answer: the pay page url and the SDK order id.
 */
public class PayRusultBean {

    private int status;
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    /** The data object of the answer. */
    public static class Data {

        private String url;
        private String order_id;

        public String getUrl() {
            return url;
        }

        public String getOrder_id() {
            return order_id;
        }
    }
}
