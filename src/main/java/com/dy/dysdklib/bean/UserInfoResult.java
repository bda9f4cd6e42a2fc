/*
 * Gson-filled answer of the user info request; the field names double as JSON keys, so
 * is_real_name must keep its spelling for the mapping to work.
 */
package com.dy.dysdklib.bean;

/**
 * Gson bean of the user info answer: username, bound mobile and real-name state.
 */
public class UserInfoResult {

    /**
     * The same envelope status that HttpClient.handleResponse compares with 200.
     */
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

        private String username;
        private String mobile;
        private int is_real_name;

        public String getUsername() {
            return username;
        }

        public String getMobile() {
            return mobile;
        }

        public int getIs_real_name() {
            return is_real_name;
        }
    }
}
