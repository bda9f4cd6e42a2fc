/*
 * Hands each success and failure on to the wrapped callback, keeping the code and text as
 * received.
 */
package com.dy.dysdklib.permission;

import com.dy.dysdklib.api.HttpCallback;

class DelegatingHttpCallback4 implements HttpCallback {
  final HttpCallback  delegate;
  final PermissionHelper helper;

  /**
   * A null delegate would make either callback throw, since it is called directly.
   */
  DelegatingHttpCallback4(PermissionHelper helper, HttpCallback delegate){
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
