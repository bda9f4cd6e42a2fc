/*
 * Forwards each success and failure to the wrapped callback with the same code and result text.
 */
package com.dy.dysdklib.permission;

import com.dy.dysdklib.api.HttpCallback;

class DelegatingHttpCallback2 implements HttpCallback {
  final HttpCallback  delegate;
  final PermissionHelper helper;

  /**
   * delegate must be non-null because both callbacks invoke it directly.
   */
  DelegatingHttpCallback2(PermissionHelper helper, HttpCallback delegate){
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
