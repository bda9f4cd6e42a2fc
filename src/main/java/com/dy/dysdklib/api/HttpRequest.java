/*
 * get and post both go through execute, which opens an HttpURLConnection, sets a ten-second
 * connect and read timeout, adds the caller's headers, writes any POST body and keeps the success
 * or error stream by status code. Nothing is thrown: an exception is stored on the HttpResponse
 * instead. The kept stream is left open for the reader to consume and close, as
 * ResponseCallback.StringCallback does.
 */
package com.dy.dysdklib.api;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * One blocking HTTP request over HttpURLConnection; the outcome (status, body or error stream, exception,
 * elapsed time) is returned as an {@link HttpResponse}. Run it off the main thread (HttpTask does).
 */
public class HttpRequest {

    private static final int TIMEOUT_MILLIS = 10 * 1000;
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";

    public HttpResponse get(String url, Map<String, String> headers) {
        return execute("GET", url, null, null, headers);
    }

    public HttpResponse post(String url, String body, String contentType, Map<String, String> headers) {
        // A null content type falls back to form encoding, so post(url, "a=1", null, null) is sent
        // as application/x-www-form-urlencoded.
        return execute("POST", url, body, contentType == null ? FORM_CONTENT_TYPE : contentType, headers);
    }

    private HttpResponse execute(String method, String url, String body, String contentType,
                                 Map<String, String> headers) {
        HttpResponse response = new HttpResponse();
        long start = System.currentTimeMillis();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setUseCaches(false);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if ("POST".equals(method)) {
                // A null body is sent as zero bytes; fixed-length mode sends a Content-Length of
                // the UTF-8 byte count, 3 for "a=1", instead of chunking.
                byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
                connection.setDoOutput(true);
                // Set after the caller's headers, so this Content-Type replaces one given in the
                // headers map.
                connection.setRequestProperty("Content-Type", contentType);
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            response.statusCode = connection.getResponseCode();
            // Below 400 the normal stream is kept; from 400 up the error stream is kept, which
            // HttpURLConnection may return as null when the server sent no body.
            if (response.statusCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                response.body = connection.getInputStream();
            } else {
                response.errorStream = connection.getErrorStream();
            }
        } catch (Exception e) {
            // Bad URLs, refused connections and timeouts all end here, and statusCode is then not
            // set by this method.
            response.exception = e;
        }
        // The time the request took, from opening the connection until the response headers arrived.
        response.timeMillis = System.currentTimeMillis() - start;
        return response;
    }
}
