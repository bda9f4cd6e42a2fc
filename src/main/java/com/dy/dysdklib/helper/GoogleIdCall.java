/*
 * Receives the advertising id from getGoogleID on a worker thread, or "" on failure.
 */
package com.dy.dysdklib.helper;

public interface GoogleIdCall {
    void onCall(String id);
}
