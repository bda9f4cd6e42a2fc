/*
 * Role submission result; GameSdkLogic sends ErrorMsg itself when initialization is missing.
 */
package com.dy.dysdklib.helper;

public interface GameRoleCallBack {
    void Success(int code);
    void ErrorMsg(String msg);
}
