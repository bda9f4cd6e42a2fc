/*
 * Relays every success and failure, code and text untouched, to the delegate callback it wraps.
 */
package com.dy.dysdklib.permission;

import com.dy.dysdklib.api.HttpCallback;

class DelegatingHttpCallback3 implements HttpCallback {
  final HttpCallback  delegate;
  final PermissionHelper helper;

  /**
   * Both methods call delegate without a null check, so it must be supplied.
   */
  DelegatingHttpCallback3(PermissionHelper helper, HttpCallback delegate){
    this.helper = helper;
    this.delegate = delegate;
  }
  @Override
  public void onSuccess(int code, String resultDesc) {
    delegate.onSuccess(code, resultDesc);
  }

  @Override
  public void onFailure(int code, String resultDesc) {
    delegate.onFailure(code, resultDesc);
  }
}
