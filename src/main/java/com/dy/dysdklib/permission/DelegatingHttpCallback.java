/*
 * Passes every success and failure, with its code and text unchanged, straight to the wrapped
 * delegate callback.
 */
package com.dy.dysdklib.permission;

import com.dy.dysdklib.api.HttpCallback;

class DelegatingHttpCallback implements HttpCallback {
  final HttpCallback  delegate;
  final PermissionHelper helper;

   /**
    * delegate must not be null, since both methods call it without a check.
    */
   DelegatingHttpCallback(PermissionHelper helper, HttpCallback delegate){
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
