/*
 * Handles the payment order reply. It closes the SDK dialogs, then either opens SdkPayActivity
 * with the returned URL, the order id and the requested amount, or passes the raw reply text to
 * the pay listener's ErrorMsg.
 */
package com.dy.dysdklib.permission;

import android.content.Context;
import android.content.Intent;

import com.dy.dysdklib.api.HttpCallback;
import com.dy.dysdklib.bean.MVPPayBean;
import com.dy.dysdklib.bean.PayRusultBean;
import com.dy.dysdklib.dialog.DialogView;
import com.dy.dysdklib.util.JsonParser;
import com.dy.dysdklib.helper.Delegate;
import com.dy.dysdklib.helper.PayListener;
import com.dy.dysdklib.ui.SdkPayActivity;

class PayCallback implements HttpCallback {
  final SdkRequestManager outer;
  final Context context;
  final MVPPayBean payBean;final PayListener payListener;
  PayCallback(SdkRequestManager outer, Context context, MVPPayBean payBean, PayListener payListener){
    this.outer = outer;
    this.context = context;
    this.payBean = payBean;
    this.payListener = payListener;
  }
  @Override
  public void onSuccess(int code, String resultDesc) {
    // Dialogs are closed first on both paths, so the loading dialog is gone before a screen opens
    // or an error is reported.
    DialogView.getInstance().close(context);
    PayRusultBean payResult = JsonParser.fromJson(resultDesc, PayRusultBean.class);
    // A null bean or null data opens nothing and reports the answer as an error.
    if (payResult != null) {
      if (payResult.getData() != null) {
        Intent intent = new Intent(context, SdkPayActivity.class);
        intent.putExtra("Url", payResult.getData().getUrl());
        intent.putExtra("order_id", payResult.getData().getOrder_id());
        // The amount comes from the request bean, not from the reply.
        intent.putExtra("money", payBean.getAmount());
        context.startActivity(intent);
        // The listener is parked in the shared static Delegate field after the activity starts; a
        // later payment replaces it.
        Delegate.payListener = payListener;
        return;
      }
    }
    payListener.ErrorMsg(resultDesc);
  }
  @Override
  public void onFailure(int code, String resultDesc) {
    DialogView.getInstance().close(context);
    payListener.ErrorMsg(resultDesc);
  }
}
