/*
 * Parsed by Gson through its field names, so open_id and session_token must match the server's
 * keys exactly; without a data object getData returns null and status is 0.
 */
package com.dy.dysdklib.bean;

/**
 * Gson bean of a login or register answer: the account's open_id and session token.
 */
public class MVPLoginResultBean {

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

        private String open_id;
        private String session_token;

        public String getOpen_id() {
            return open_id;
        }

        public String getSession_token() {
            return session_token;
        }
    }
}
