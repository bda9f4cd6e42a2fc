/*
 * Gson fills these private fields by name from the JSON keys, so renaming a field breaks parsing;
 * absent keys leave status 0 and the strings null.
 */
package com.dy.dysdklib.bean;

/**
 * Gson bean of an answer whose data is a string (e.g. the user id of the 800 anti-addiction answer).
 */
public class CommonResultBean {

    private int status;
    private String data;
    private String error_description;

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }

    public String getError_description() {
        return error_description;
    }
}
