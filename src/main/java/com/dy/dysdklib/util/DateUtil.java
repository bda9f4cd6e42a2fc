/*
 * Converts a millisecond time to whole epoch seconds as text; for example, 12345 ms gives "12" and
 * the remainder is dropped.
 */
package com.dy.dysdklib.util;

/**
 * Time formats for requests.
 */
public class DateUtil {

    /** The request timestamp: seconds since the epoch. */
    public static String format(long millis) {
        return String.valueOf(millis / 1000);
    }
}
