/*
 * One step of the init chain: a successful reply starts the notice request, and a failure goes to
 * the init listener with its code and text.
 */
package com.dy.dysdklib.permission;

import android.content.Context;

import com.dy.dysdklib.api.HttpCallback;
import com.dy.dysdklib.helper.InitListener;

class InitRetryCallback implements HttpCallback {
  final SdkRequestManager outer;
  final Context context;
  final InitListener listener;

InitRetryCallback(SdkRequestManager outer, Context context, InitListener listener){
    this.outer = outer;
    this.context = context;
    this.listener = listener;
  }

  @Override
  public void onSuccess(int code, String resultDesc) {
    // Goes through the SdkRequestManager singleton rather than the outer field, passing the same
    // context and listener on.
    SdkRequestManager.getInstance().requestNotice(context,listener);
  }

  @Override
  public void onFailure(int code, String resultDesc) {
    listener.Fail(code,resultDesc);
  }
}
