/*
 * Carries the initialization result, a code plus a message, handed through sdkInit.
 */
package com.dy.dysdklib.helper;

public interface InitListener {

    void Success(int code, String msg);

    void Fail(int code, String msg);
}
