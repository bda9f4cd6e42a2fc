/*
 * Gson maps the JSON keys onto these fields by name; a missing data object leaves getData null and
 * status 0.
 */
package com.dy.dysdklib.bean;

/**
 * Gson bean of the version check answer: latest version, update url and the account/discuss pages.
 */
public class MVPversionBean {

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

        private String version;
        private String account_u;
        private String discuss_u;
        private String url;
        /**
         * An int, so a JSON boolean would not parse into it; an absent key gives 0.
         */
        private int force;

        public String getVersion() {
            return version;
        }

        public String getAccount_u() {
            return account_u;
        }

        public String getDiscuss_u() {
            return discuss_u;
        }

        public String getUrl() {
            return url;
        }

        public int getForce() {
            return force;
        }
    }
}
