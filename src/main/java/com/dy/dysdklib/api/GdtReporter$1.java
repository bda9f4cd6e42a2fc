package com.dy.dysdklib.api;

import com.dy.dysdklib.tools.Logger;

class GdtReporter$1 extends AnalyticsManager.StringCallback {
    final GdtReporter reporter;
    final PlatformManager callback;

    GdtReporter$1(GdtReporter reporter, PlatformManager callback) {
        super();
        this.reporter = reporter;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response) {
        Logger.log(reporter.instance, "HttpGet------->url-----" + response);

        GdtReporter.handleResponse(reporter, response, this.callback);
    }

    public void onFailure(int error, String errorMessage) {
        Logger.log(reporter.instance, "HttpGet------->url-----" + errorMessage);

        this.callback.onFailure(error, errorMessage);
    }
}
