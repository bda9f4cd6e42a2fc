/*
 * Handles the version reply, the last step of init. It saves the account and discuss URLs, then
 * compares the server version with the installed version code. A result of 1 opens UpdateActivity
 * with the download URL and force flag. Otherwise, or when either version is missing, init is
 * marked done and success is reported through the listener held in Delegate. Failures go to the
 * listener passed to the constructor.
 */
package com.dy.dysdklib.permission;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dy.dysdklib.api.HttpCallback;
import com.dy.dysdklib.bean.MVPversionBean;
import com.dy.dysdklib.config.SdkConfig;
import com.dy.dysdklib.check.EmulatorChecker;
import com.dy.dysdklib.util.DeviceInfo;
import com.dy.dysdklib.util.JsonParser;
import com.dy.dysdklib.util.Logger;
import com.dy.dysdklib.util.PreferenceUtils;
import com.dy.dysdklib.helper.Delegate;
import com.dy.dysdklib.helper.GameSdkLogic;
import com.dy.dysdklib.helper.InitListener;
import com.dy.dysdklib.ui.UpdateActivity;

class VersionCallback implements HttpCallback {
  final SdkRequestManager outer;
  final Context context;
  final InitListener listener;

VersionCallback(SdkRequestManager outer, Context context, InitListener listener){
    this.outer = outer;
    this.context = context;
    this.listener = listener;
  }
  @Override
  public void onSuccess(int code, String resultDesc) {
      // A null bean or null data throws here, since getData is called without a check.
      MVPversionBean bean = JsonParser.fromJson(resultDesc, MVPversionBean.class);
      int version = DeviceInfo.getInstance().getVersionCode(context);
      String httpVerson = bean.getData().getVersion();
      Logger.log(SdkRequestManager.TAG, "@@---bean.getData().getAccount_u()----" + bean.getData().getAccount_u());
      Logger.log(SdkRequestManager.TAG,"bean.getData().getDiscuss_u()----" + bean.getData().getDiscuss_u());
      // Stored before the version test, so both URLs are saved on every path that gets past
      // parsing.
      PreferenceUtils.put(context,SdkConfig.ACCOUNT_URL,bean.getData().getAccount_u());
      PreferenceUtils.put(context,SdkConfig.DISCUSS_URL,bean.getData().getDiscuss_u());
      Logger.log(SdkRequestManager.TAG, "@@---httpVersion-----" + httpVerson);
      Logger.log(SdkRequestManager.TAG, "@@---version-----" + version);
      // These labels mention compareVersion, but the values logged are emptiness and null checks
      // on the server version.
      Logger.log(SdkRequestManager.TAG, "@@---CommonUtils.compareVersion(httpVersion, version)-----"
              + !TextUtils.isEmpty(httpVerson));
      Logger.log(SdkRequestManager.TAG, "@@---CommonUtils.compareVersion(httpVersion, version)-----"
              + (bean.getData().getVersion() != null));
      Logger.log(SdkRequestManager.TAG, "@@---CommonUtils.compareVersion(httpVersion, version)-----"
              + TextUtils.isEmpty(bean.getData().getVersion()));

        // The null check comes first so isEmpty is never called on null; an installed version code
        // of 0 skips the update check.
        if (bean.getData().getVersion() != null && !httpVerson.isEmpty() && version != 0) {
          // The installed code is turned into text, so for example 12 becomes "12"; only a return
          // of exactly 1 opens the update screen.
          if (EmulatorChecker.compareVersion(httpVerson, version+"") == 1) {
                    //有更新
                    Intent intent = new Intent(context, UpdateActivity.class);
                    intent.putExtra("URL", bean.getData().getUrl());
                    // Force is passed as a string, so the receiving screen gets text, not an int.
                    intent.putExtra("Force", bean.getData().getForce()+"");
                    context.startActivity(intent);
                } else {
                    //无更新
                    GameSdkLogic.checkInit = true;
                    Delegate.InitListener.Success(200, "初始化成功");
                }
            } else {
                //缺少版本信息
                GameSdkLogic.checkInit = true;
                Delegate.InitListener.Success(200, "初始化成功");
            }
  }

  @Override
  public void onFailure(int code, String resultDesc) {
    listener.Fail(code,resultDesc);
  }
}
