package com.dy.dysdklib.api;

import com.dy.dysdklib.net.HttpClient;
import com.dy.dysdklib.util.Logger;

public class GdtReporter$1 extends ResponseCallback.StringCallback {
    final HttpClient reporter;
    final HttpCallback callback;

    public GdtReporter$1(HttpClient reporter, HttpCallback callback) {
        super();
        this.reporter = reporter;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response) {
        Logger.log(reporter.TAG, "HttpGet------->url-----" + response);

        HttpClient.handleResponse(reporter, response, this.callback);
    }

    public void onFailure(int error, String errorMessage) {
        Logger.log(reporter.TAG, "HttpGet------->url-----" + errorMessage);

        this.callback.onFailure(error, errorMessage);
    }
}
