/*
 * Static helpers that build a new HttpTask for each call and start it at once. Each call returns
 * immediately, and the callback runs later on that task's own thread.
 */
package com.dy.dysdklib.api;

import java.util.Map;

public class HttpUtil {

    /**
     * Passes null headers to the four-argument overload; the three-argument post does the same.
     */
    public static void get(final String url, final Map<String, String> params, final ResponseCallback callback) {

        get(url, params, null, callback);
    }

    public static void get(final String url, final Map<String, String> params, final Map<String, String> headers, final
    ResponseCallback callback) {
        HttpTask task = new HttpTask("GET", url, params, headers, callback);
        task.start();
    }

    public static void post(final String url, final Map<String, String> params, final ResponseCallback callback) {
        post(url, params, null, callback);
    }

    public static void post(final String url, final  Map<String, String> params, final Map<String,
            String> headers, final ResponseCallback callback) {
        HttpTask task = new HttpTask("POST", url, params, headers, callback);
        task.start();
    }
}
