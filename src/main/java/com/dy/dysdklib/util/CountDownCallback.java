/*
 * Callback a CountDownTimer calls once, on the main thread, after it has restored its button.
 */
package com.dy.dysdklib.util;

/**
 * Told when a CountDownTimer reaches zero.
 */
public interface CountDownCallback {
    void onFinish();
}
