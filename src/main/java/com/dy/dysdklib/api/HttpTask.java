/*
 * Runs one GET or POST on a new background thread and routes the result to a ResponseCallback. The
 * constructor only builds the thread, so nothing is sent until start is called, and a task can run
 * only once. GET parameters go into the query string and POST parameters into a form-encoded body;
 * keys and values are URL-encoded as UTF-8. The callback runs on the worker thread, not on the
 * caller's thread.
 */
package com.dy.dysdklib.api;

import android.text.TextUtils;

import com.dy.dysdklib.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

class HttpTask {

    private Thread thread;

    HttpTask(String method, final String url, final Map<String, String> params, final Map<String, String> headers, final ResponseCallback callback) {
        // Any method other than "GET" or "POST" leaves thread null, so start does nothing and the
        // callback is never called. A null method throws NullPointerException from the switch.
        switch (method) {
            case "GET":
                startGet(url, params, headers, callback);
                break;
            case "POST":
                startPost(url, params, null, headers, callback);
                break;
        }
    }

    private void startGet(final String url, final Map<String, String> params, final Map<String, String> headers, final ResponseCallback callback) {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpRequest request = new HttpRequest();
                HttpResponse response = request.get(buildUrl(url, params), headers);
                // Only exactly 200 counts as success; any other status, such as 201 or 204, hands
                // the same response to onFailure.
                if (response.statusCode == 200) {
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(response);
                }
            }
        });
    }

    private void startPost(final String url, final Map<String, String> params, final String requestJson,
                           final Map<String, String> headers, final ResponseCallback callback) {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpRequest request = new HttpRequest();
                // From the constructor requestJson is always null, so the body is the encoded
                // params (or null) and contentType returns null.
                HttpResponse response = request.post(url, buildBody(params, requestJson), contentType(params, requestJson), headers);
                Logger.log("log","response----->"+response.statusCode);
                if (response.statusCode == 200) {
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(response);
                }
            }
        });
    }

    /**
     * Example: the params {a=1, b=x y} give "url?a=1&b=x+y". The order of the pairs follows the
     * map's iteration order.
     */
    private String buildUrl(String url, Map<String,String> params) {
        if(params != null){
            String queryString = url + "?";
            for(String key : params.keySet()) {
                String value = params.get(key);
                String keyValue = encodeParams(Collections.singletonMap(key, value)) + "&";
                queryString = queryString + keyValue;
            }

            // Removes the trailing "&". For an empty map it removes the "?" instead, so the bare
            // url comes back.
            queryString = queryString.substring(0, queryString.length() - 1);

            return queryString;
        }

        return url;
    }

    private String buildBody(Map<String,String> params, String requestJson) {
        String body = null;
        // params takes precedence over requestJson; if there is neither, the body is null.
        if (params != null) {
            body = encodeParams(params);
        } else if (!TextUtils.isEmpty(requestJson)){
            body = requestJson;
        }

        return body;
    }

    /**
     * Joins each entry as key=value with "&" between entries; an empty map gives the empty string.
     */
    private String encodeParams(Map<String,String> paramMap) {
        String paramString = null;
        StringBuilder buffer = new StringBuilder();
        boolean first = true;
        try {
            for (Map.Entry<String,String> entry : paramMap.entrySet()) {
                if (first) {
                    first = false;
                } else {
                    buffer.append("&");
                }
                buffer.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                buffer.append("=");
                buffer.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            paramString = buffer.toString();
        } catch(UnsupportedEncodingException e) {
        }

        return paramString;
    }

    private String contentType(Map<String,String> params, String requestJson) {
        String type = null;
        // Only a JSON body with no params gets an explicit type; in every other case null is
        // passed to HttpRequest.
        if (params ==  null && !TextUtils.isEmpty(requestJson)) {
            type = "application/json;charset=utf-8";
        }
        return type;
    }

    void start() {
        // thread is null only when the method was neither GET nor POST.
        if (thread != null) {
            thread.start();
        }
    }
}
