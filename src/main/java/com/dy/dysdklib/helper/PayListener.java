/*
 * Payment result; sdkPay calls ErrorMsg itself when initialization is missing.
 */
package com.dy.dysdklib.helper;

public interface PayListener {
    void Success(String msg);

    void ErrorMsg(String msg);

    void Cancel();
}
