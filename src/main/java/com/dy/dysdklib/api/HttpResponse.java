/*
 * Mutable result of one HttpRequest call, which HttpTask hands to a ResponseCallback.
 */
package com.dy.dysdklib.api;

import java.io.InputStream;

public class HttpResponse {
    public int statusCode;
    public Exception exception;
    public InputStream body;
    public InputStream errorStream;
    public long timeMillis;
}
