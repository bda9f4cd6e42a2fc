/*
 * Read-only Gson bean: status plus a nested Data holding can_report and success_msg, matched by
 * field name; a missing data object leaves getData null.
 */
package com.dy.dysdklib.bean;

/**
 * Gson bean of the order confirmation answer.
 */
public class ConfirmOrderBean {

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

        private int can_report;
        private String success_msg;

        public int getCan_report() {
            return can_report;
        }

        public String getSuccess_msg() {
            return success_msg;
        }
    }
}
