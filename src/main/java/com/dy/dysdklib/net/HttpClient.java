/*
 * get and post resolve the path, then hand the client and the caller's callback to HttpUtil
 * through HttpGetCallback or HttpPostCallback. handleResponse is the static step that turns a raw
 * body into exactly one onSuccess or onFailure call. The single instance holds nothing but TAG.
 */
package com.dy.dysdklib.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dy.dysdklib.api.HttpCallback;
import com.dy.dysdklib.api.HttpGetCallback;
import com.dy.dysdklib.api.HttpPostCallback;
import com.dy.dysdklib.api.HttpUtil;
import com.dy.dysdklib.api.ResponseCallback;
import com.dy.dysdklib.util.AppConfig;
import com.dy.dysdklib.util.Logger;

import org.json.JSONObject;

import java.util.Map;

/**
 * Requests to the SDK server: resolves the path against the configured API base, sends it through
 * {@link HttpUtil} and reads the JSON envelope {status, data, error_description} of the answer.
 * Results reach the {@link HttpCallback} on the main thread.
 */
public class HttpClient {

    public final String TAG = "HttpClient";

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile HttpClient instance;

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    public void get(Context context, String url, Map<String, String> params, HttpCallback callback) {
        HttpUtil.get(resolveUrl(context, url), params, new HttpGetCallback(this, callback));
    }

    public void post(Context context, String url, Map<String, String> params, HttpCallback callback) {
        HttpUtil.post(resolveUrl(context, url), params, new HttpPostCallback(this, callback));
    }

    private String resolveUrl(Context context, String url) {
        // Only paths starting with "/" get the base, so "/sdk/login" becomes base + "/sdk/login",
        // while a full URL or null passes through unchanged.
        if (url != null && url.startsWith("/")) {
            return AppConfig.getInstance().getApiBase(context) + url;
        }
        return url;
    }

    /**
     * Reads the envelope of a server answer: status 200 is a success with the whole body; another status is a
     * failure with error_description (or the whole body when there is none); an answer that is not a JSON
     * object is a network failure.
     */
    public static void handleResponse(HttpClient client, final String body, final HttpCallback callback) {
        boolean success;
        int code;
        String message;
        try {
            JSONObject envelope = new JSONObject(body);
            // A missing or non-numeric status reads as 0 and so counts as a failure.
            code = envelope.optInt("status");
            success = code == 200;
            message = envelope.optString("error_description");
            // Example: {"status":403} has no error_description, so onFailure gets 403 with the raw
            // body as its message.
            if (message.length() == 0) {
                message = body;
            }
        } catch (Exception e) {
            // Reached for any body that does not parse as a JSON object; the callback then sees
            // NETWORK_ERROR with its message.
            Logger.log(client.TAG, "handleResponse------->unreadable-----" + body);
            success = false;
            code = ResponseCallback.NETWORK_ERROR;
            message = ResponseCallback.NETWORK_ERROR_MSG;
        }
        final boolean ok = success;
        final int status = code;
        final String msg = message;
        // Posting to the main looper lets callbacks touch views, but the callback runs later,
        // after handleResponse has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    // onSuccess receives the whole envelope, not just data, so callers parse data
                    // themselves.
                    callback.onSuccess(status, body);
                } else {
                    callback.onFailure(status, msg);
                }
            }
        });
    }
}
