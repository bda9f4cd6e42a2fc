/*
 * Declares four callbacks without arguments, one for each menu action named.
 */
package com.dy.dysdklib.helper;

public interface FloatMenuListener {
    void OnMine();

    void OnHelp();

    void OnChangeAccount();

    void OnGift();
}
