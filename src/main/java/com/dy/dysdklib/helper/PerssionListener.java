/*
 * Two text callbacks, one for success and one for error.
 */
package com.dy.dysdklib.helper;

public interface PerssionListener {
    void Success(String msg);

    void ErrorMsg(String msg);
}
