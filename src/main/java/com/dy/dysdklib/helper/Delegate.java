/*
 * Static slots for listeners shared across the SDK; GameSdkLogic reads LoginListerer when
 * reporting login failures.
 */
package com.dy.dysdklib.helper;

public final class Delegate {

  public static InitListener InitListener;
  public static LoginListerer LoginListerer;
  public static PayListener payListener;



}
