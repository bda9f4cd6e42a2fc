/*
 * Login callback stored in Delegate; receives Fail for emulators or missing init.
 */
package com.dy.dysdklib.helper;

public interface LoginListerer<T> {
    void Success(String uid, String token, String name);

    void Fail(int code, String msg);

    void change(String mag);
}
