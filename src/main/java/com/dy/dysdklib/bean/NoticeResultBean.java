/*
 * Gson bean matched by field name; the nested Data mixes types, so each value must arrive in the
 * JSON type its field declares.
 */
package com.dy.dysdklib.bean;

/**
 * Gson bean of the notice answer: float button, real-name and pay switches and the notice page.
 */
public class NoticeResultBean {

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

        /**
         * buoy_status is a String while is_real_name, is_show and display are ints; an absent int
         * key reads as 0.
         */
        private String buoy_status;
        private int is_real_name;
        private int is_show;
        private String url;
        private int display;

        public String getBuoy_status() {
            return buoy_status;
        }

        public int getIs_real_name() {
            return is_real_name;
        }

        public int getIs_show() {
            return is_show;
        }

        public String getUrl() {
            return url;
        }

        public int getDisplay() {
            return display;
        }
    }
}
