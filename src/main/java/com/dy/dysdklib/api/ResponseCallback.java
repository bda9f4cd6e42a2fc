/*
 * Base for receivers of an HttpResponse; its subclass StringCallback turns the body or error
 * stream into text and reduces every failure to a code and message. Success text is handed on from
 * the worker thread, while each failure is posted to the main looper. An unreadable success body,
 * an exception or a non-positive status all become NETWORK_ERROR with NETWORK_ERROR_MSG.
 */
package com.dy.dysdklib.api;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Receives the raw {@link HttpResponse} of an {@link HttpTask}, on the task's worker thread.
 */
public abstract class ResponseCallback {

    /** The code and message of a request that got no answer. */
    public static final int NETWORK_ERROR = 900;
    public static final String NETWORK_ERROR_MSG = "请检查您的网络";

    public abstract void onSuccess(HttpResponse response);

    public abstract void onFailure(HttpResponse response);

    /**
     * Reads the response to a UTF-8 String. onSuccess(String) runs on the worker thread (its caller hands the
     * result to the main thread); onFailure(int, String) is always called on the main thread.
     */
    public static abstract class StringCallback extends ResponseCallback {

        @Override
        public void onSuccess(HttpResponse response) {
            String text;
            try {
                // A read failure on a success body is reported as a network failure, and
                // onSuccess(String) is then not called.
                text = readString(response.body);
            } catch (IOException e) {
                postFailure(NETWORK_ERROR, NETWORK_ERROR_MSG);
                return;
            }
            onSuccess(text);
        }

        @Override
        public void onFailure(HttpResponse response) {
            // With no exception and a positive status the server did answer: 404 with the body
            // "missing" ends as onFailure(404, "missing") on the main thread.
            if (response.exception != null || response.statusCode <= 0) {
                postFailure(NETWORK_ERROR, NETWORK_ERROR_MSG);
                return;
            }
            String text;
            try {
                // Falls back to body when there is no error stream; if reading fails, the status
                // is still reported, with empty text.
                text = readString(response.errorStream != null ? response.errorStream : response.body);
            } catch (IOException e) {
                text = "";
            }
            postFailure(response.statusCode, text);
        }

        public abstract void onSuccess(String response);

        public abstract void onFailure(int code, String msg);

        private void postFailure(final int code, final String msg) {
            // A new main-looper Handler on every call; the failure runs later, after the worker's
            // current code has returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onFailure(code, msg);
                }
            });
        }

        /**
         * Collects the bytes in 4096-byte chunks and decodes UTF-8 once at the end, so a character
         * split across two chunks stays whole; a null stream gives "" and the stream is always
         * closed.
         */
        private static String readString(InputStream in) throws IOException {
            if (in == null) {
                return "";
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        }
    }
}
