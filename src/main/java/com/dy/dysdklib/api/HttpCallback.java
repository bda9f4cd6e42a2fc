/*
 * Outcome interface the Http*Callback adapters forward failures to and pass to
 * HttpClient.handleResponse.
 */
package com.dy.dysdklib.api;

/**
 * Result of an SDK server request made through {@link com.dy.dysdklib.net.HttpClient}: called on the main thread.
 */
public interface HttpCallback {

    void onSuccess(int code, String body);

    void onFailure(int code, String msg);
}
