/*
 * The exit dialog's callback: Confirm after the player accepts, Cancle after declining.
 */
package com.dy.dysdklib.helper;

public interface ExitCall {
    void Confirm();
    void Cancle();
}
