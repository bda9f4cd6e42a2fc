package com.dy.dysdklib.api;

import com.dy.dysdklib.tools.Logger;

class GdtReporter$4 extends AnalyticsManager.StringCallback {
    final GdtReporter reporter;
    final PlatformManager callback;

    GdtReporter$4(GdtReporter reporter, PlatformManager callback) {
        super();
        this.reporter = reporter;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response) {
        Logger.log(reporter.instance, "HttpPost------->response-----" + response);
        GdtReporter.handleResponse(reporter, response, this.callback);
    }

    public void onFailure(int error, String errorMessage) {
        Logger.log(reporter.instance, "HttpPost------->errorMessage-----" + errorMessage);
        this.callback.onFailure(error, errorMessage);
    }
}
