/*
 * Signs the last stored user back in automatically after a short pause, giving them a chance to
 * switch account first. initData reads the user from DBhelper, shows the username and schedules
 * autoLogin three seconds later. Tapping change_accout during that window clears autoLoginEnabled,
 * so the scheduled call returns at once. autoLogin posts the stored username and password. On
 * success it saves the new session token, sets the loginsuccess preference, informs
 * Delegate.LoginListerer and calls fetchUserInfo, which opens real-name verification or phone
 * binding, or just closes. A failure either shows a message, offers real-name verification for
 * code 800, or reports failure to the game and closes.
 */
package com.dy.dysdklib.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dy.dysdklib.config.ApiUrls;
import com.dy.dysdklib.config.SdkConfig;
import com.dy.dysdklib.base.SdkBaseActivity;
import com.dy.dysdklib.bean.CommonResultBean;
import com.dy.dysdklib.bean.MVPLoginResultBean;
import com.dy.dysdklib.bean.UserInfoResult;
import com.dy.dysdklib.api.AnalyticsManager;
import com.dy.dysdklib.api.ResponseCallback;
import com.dy.dysdklib.api.TeaReporter;
import com.dy.dysdklib.api.UserApi;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.dialog.CommomDialog;
import com.dy.dysdklib.api.HttpCallback;
import com.dy.dysdklib.net.HttpClient;
import com.dy.dysdklib.util.AppConfig;
import com.dy.dysdklib.util.DeviceInfo;
import com.dy.dysdklib.util.JsonParser;
import com.dy.dysdklib.util.Logger;
import com.dy.dysdklib.util.PreferenceUtils;
import com.dy.dysdklib.helper.Delegate;
import com.dy.dysdklib.helper.GameSdkLogic;

import java.util.HashMap;
import java.util.Map;

public class AutomaticLandingActivity extends SdkBaseActivity {

    private String clientId;
    private String channel;
    private String signKey;
    private ProgressBar progressbar;
    private TextView user_account;
    private Button change_accout;
    private User user;
    private String tag = AutomaticLandingActivity.class.getSimpleName();
    /**
     * Checked by autoLogin when the delayed task fires. Once processClick turns it off, nothing in
     * this class turns it back on.
     */
    private boolean autoLoginEnabled = true;

    @Override
    public String getLayoutName() {
        return "hx_auto_login";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        progressbar = (ProgressBar) findView(ResourceHelper.getResourceId(this, "progressbar"));
        user_account = (TextView) findView(ResourceHelper.getResourceId(this, "user_account"));
        change_accout = (Button) findView(ResourceHelper.getResourceId(this, "change_accout"));
    }

    @Override
    public void initListener() {
        setOnClick(change_accout);
    }

    @Override
    public void initData() {
        // Requires a stored login, because its username is shown immediately and is reused by
        // autoLogin.
        user = DBhelper.QueryLoginData(this);
        user_account.setText(user.getUsername());
        // The 3000 ms task is posted on a view, so it runs on the main thread after the config
        // fields below have been set in this same call.
        user_account.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoLogin();
            }
        }, 3000);
        clientId = AppConfig.getInstance().getClientId(this);
        channel = AppConfig.getInstance().getChannel(this);
        signKey = AppConfig.getInstance().getAppSecret(this);
    }


    /**
     * 自动登录网络请求
     */
    private void autoLogin() {
        // Returns silently if the user tapped change_accout before the delay elapsed.
        if (!autoLoginEnabled) return;
        if (!DeviceInfo.getInstance().isNetworkAvailable(this)) {
            showToast("请检查您的网络");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("username", user.getUsername());
        params.put("password", user.getPassword());
        params.put("client_id", clientId);
        // idfa carries the device id supplied by AppConfig.
        params.put("idfa", AppConfig.getInstance().getDeviceId(this));
        params.put("", AppConfig.getInstance().getDeviceId(this));
        params.put("mac_ip", DeviceInfo.getInstance().getMacAddress(this));
        params.put("channel", channel);
        // ismoni is sent only while the SdkConfig.sendIsmoni flag is set.
        if (SdkConfig.sendIsmoni) {
            params.put("ismoni", AppConfig.getInstance().getIsmoni(this));
        }
        HttpClient.getInstance().post(this, ApiUrls.getLoginUrl(), params, new HttpCallback() {
            @Override
            public void onSuccess(int code, String result) {
                // The login is reported for every call that reaches onSuccess, before the body is
                // checked.
                TeaReporter.getInstance().reportLogin();
                if (user != null && !TextUtils.isEmpty(result)) {
                    MVPLoginResultBean resultBean = JsonParser.fromJson(result, MVPLoginResultBean.class);
                    // The stored row for this user id receives the newly issued session_token,
                    // while its username and password stay as stored.
                    DBhelper.UpdateDataToken(AutomaticLandingActivity.this, user.getId(), resultBean.getData().getSession_token());
                    // Stored as the string "true" rather than a boolean.
                    PreferenceUtils.put(AutomaticLandingActivity.this, "loginsuccess", "true");
                    AnalyticsManager.getInstance().setUserId(resultBean.getData().getOpen_id());
                    Delegate.LoginListerer.Success(resultBean.getData().getOpen_id(),
                            resultBean.getData().getSession_token(), "");
                    fetchUserInfo(user.getUsername());
                }
            }

            @Override
            public void onFailure(int code, String result) {
                Logger.log("log", "code------>" + code);
                dismissLoading();
                // A network error only shows the message and leaves this screen waiting with no
                // retry. Code 800 stores the user and offers real-name verification. Any other
                // code reports 900 to the game and closes.
                if (code == ResponseCallback.NETWORK_ERROR) {
                    showToast(result);
                } else if (code == 800) {
                    CommonResultBean commonResultBean = JsonParser.fromJson(result, CommonResultBean.class);
                    // For code 800 the response's data string serves as the id, the token and the
                    // analytics user id alike. It is inserted as a new row with the stored
                    // credentials.
                    User maUser = new User();
                    maUser.setPassword(user.getPassword());
                    maUser.setUsername(user.getUsername());
                    AnalyticsManager.getInstance().setUserId(commonResultBean.getData());
                    maUser.setId(commonResultBean.getData());
                    maUser.setToken(commonResultBean.getData());
                    DBhelper.InsertDate(AutomaticLandingActivity.this, maUser);
                    showToast("您今天玩的时间已太久，要想玩更长时间请实名认证");
                    // The dialog is created inside runOnUiThread, so it lands on the main thread
                    // whichever thread runs the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new CommomDialog(AutomaticLandingActivity.this,
                                    ResourceHelper.getStyleId(AutomaticLandingActivity.this, "dialog"),
                                    "",
                                    new CommomDialog.OnCloseListener() {
                                        @Override
                                        public void onClick(Dialog dialog, boolean confirm) {
                                            // Only confirm opens RealNameVerificationActivity and
                                            // closes this screen. Cancel just dismisses the
                                            // dialog.
                                            if (confirm) {
                                                Intent intent = new Intent(AutomaticLandingActivity.this, RealNameVerificationActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                            dialog.dismiss();
                                        }
                                    }).setTitle("").show();
                        }
                    });
                } else {
                    showToast(result);
                    Delegate.LoginListerer.Fail(900, result);
                    finish();
                }
            }
        });
    }

    /**
     * Goes through UserApi and never checks the code argument. Apart from the branches that start
     * another screen first, every outcome ends in finish, including a parse failure and a failed
     * request. A missing mobile number opens BindPhoneActivity.
     */
    private void fetchUserInfo(String username) {
        HashMap<String, String> params = new HashMap<>();
        params.put("client_id", clientId);
        params.put("username", username);
        UserApi.getInstance().getUserInfo(this, params, new HttpCallback() {
            @Override
            public void onSuccess(int code, String result) {
                UserInfoResult userInfoResult = JsonParser.fromJson(result, UserInfoResult.class);
                if (userInfoResult != null && userInfoResult.getData() != null) {
                    if (AppConfig.getInstance().isRealNameEnabled(AutomaticLandingActivity.this)) {
                        if (userInfoResult.getData().getIs_real_name() == 0) {
                            Intent intent = new Intent(AutomaticLandingActivity.this, RealNameVerificationActivity.class);
                            intent.putExtra("mobile", userInfoResult.getData().getMobile());
                            startActivity(intent);
                            finish();
                        } else {
                            // Only a null mobile leads to phone binding here. An empty string
                            // counts as bound and simply closes.
                            if (userInfoResult.getData().getMobile() == null) {
                                Intent intent = new Intent(AutomaticLandingActivity.this, BindPhoneActivity.class);
                                intent.putExtra("username", userInfoResult.getData().getUsername());
                                intent.putExtra("", "AutomaticLandingActivity");
                                startActivity(intent);
                                finish();
                            } else {
                                finish();
                            }
                        }
                    } else {
                        if (userInfoResult.getData().getMobile() == null) {
                            Intent intent = new Intent(AutomaticLandingActivity.this, BindPhoneActivity.class);
                            intent.putExtra("username", userInfoResult.getData().getUsername());
                            intent.putExtra("", "AutomaticLandingActivity");
                            startActivity(intent);
                            finish();
                        } else {
                            finish();
                        }
                    }
                } else {
                    // A body without data still closes the screen, so the flow never stalls here.
                    finish();
                }
            }

            @Override
            public void onFailure(int code, String result) {
                // A failed profile request closes the screen, because the login has already been
                // reported to the game.
                finish();
            }
        });
    }


    @Override
    public void processClick(View v) {
        // Stops the pending auto-login before GameSdkLogic.ChangeUser runs, then closes this
        // screen.
        if (v.getId() == ResourceHelper.getResourceId(this, "change_accout")) {
            autoLoginEnabled = false;
            GameSdkLogic.ChangeUser(this);
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back-key event is consumed, so the screen is left only through login, switching
        // account, or the screens that follow.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
