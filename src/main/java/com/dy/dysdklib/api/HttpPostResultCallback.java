/*
 * Bridge for POST requests whose logs label the response and the error message; the text goes to
 * HttpClient.handleResponse with the callback, and failures go straight to the callback.
 */
package com.dy.dysdklib.api;

import com.dy.dysdklib.net.HttpClient;
import com.dy.dysdklib.util.Logger;

public class HttpPostResultCallback extends ResponseCallback.StringCallback {
    final HttpClient client;
    final HttpCallback callback;

    public HttpPostResultCallback(HttpClient client, HttpCallback callback) {
        super();
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response) {
        // Called from the worker thread that read the body.
        Logger.log(client.TAG, "HttpPost------->response-----" + response);
        HttpClient.handleResponse(client, response, this.callback);
    }

    /**
     * Arrives on the main thread via postFailure, with no change to code or message.
     */
    public void onFailure(int error, String errorMessage) {
        Logger.log(client.TAG, "HttpPost------->errorMessage-----" + errorMessage);
        this.callback.onFailure(error, errorMessage);
    }
}
