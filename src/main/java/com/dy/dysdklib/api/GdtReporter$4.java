package com.dy.dysdklib.api;

import com.dy.dysdklib.net.HttpClient;
import com.dy.dysdklib.util.Logger;

public class GdtReporter$4 extends ResponseCallback.StringCallback {
    final HttpClient reporter;
    final HttpCallback callback;

    public GdtReporter$4(HttpClient reporter, HttpCallback callback) {
        super();
        this.reporter = reporter;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response) {
        Logger.log(reporter.TAG, "HttpPost------->response-----" + response);
        HttpClient.handleResponse(reporter, response, this.callback);
    }

    public void onFailure(int error, String errorMessage) {
        Logger.log(reporter.TAG, "HttpPost------->errorMessage-----" + errorMessage);
        this.callback.onFailure(error, errorMessage);
    }
}
