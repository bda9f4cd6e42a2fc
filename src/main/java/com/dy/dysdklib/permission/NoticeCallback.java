/*
 * Handles the notice reply during init. On status 200 it saves the float, real-name and pay flags
 * to preferences, then either opens NoticeActivity with the notice URL or moves on to the version
 * check. Failures go to the init listener.
 */
package com.dy.dysdklib.permission;

import android.content.Context;
import android.content.Intent;

import com.dy.dysdklib.api.HttpCallback;
import com.dy.dysdklib.config.SdkConfig;
import com.dy.dysdklib.bean.NoticeResultBean;
import com.dy.dysdklib.util.JsonParser;
import com.dy.dysdklib.util.PreferenceUtils;
import com.dy.dysdklib.helper.InitListener;
import com.dy.dysdklib.ui.NoticeActivity;

class NoticeCallback implements HttpCallback {
  final SdkRequestManager outer;
  final Context context;
  final InitListener listener;

NoticeCallback(SdkRequestManager outer, Context context, InitListener listener){
    this.outer = outer;
    this.context = context;
    this.listener = listener;
  }
  @Override
  public void onSuccess(int code, String resultDesc) {
    NoticeResultBean noticeResult = JsonParser.fromJson(resultDesc, NoticeResultBean.class);
    // Only status 200 is handled; for any other status no screen opens and the listener is not
    // called.
    if (noticeResult.getStatus() == 200) {
      // The flags are saved before the branch, so they are stored whether or not a notice is
      // shown.
      PreferenceUtils.put(context, SdkConfig.KEY_FLOAT_SHOW, noticeResult.getData().getBuoy_status());
      //是否实名认证
      PreferenceUtils.put(context, "isrelea", noticeResult.getData().getIs_real_name() + "");
      //是否开启充值
      PreferenceUtils.put(context, "isshowpay", noticeResult.getData().getIs_show() + "");
      // A notice needs a non-empty URL and display equal to 1. For example, an empty URL with
      // display 1 goes on to checkVersion instead.
      if (noticeResult.getData().getUrl() != null && !noticeResult.getData().getUrl().isEmpty()
          && noticeResult.getData().getDisplay() == 1) {
        //弹公告
        Intent intent = new Intent(context, NoticeActivity.class);
        intent.putExtra("Url", noticeResult.getData().getUrl());
        context.startActivity(intent);
      } else {
        //不弹公告
        outer.checkVersion(context, listener);
      }
    }
  }

  @Override
  public void onFailure(int code, String resultDesc) {
    listener.Fail(code,resultDesc);
  }
}
