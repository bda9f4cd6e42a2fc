/*
 * One-tap registration screen. initData makes an account name and password with SecureRandom and
 * shows them. The register button posts them, signed, to registerUrl. On success the account is
 * saved as logged in, login is reported to the game and to analytics, and checkUserStatus looks up
 * the account. Depending on the answer it opens real-name verification or phone binding, or
 * neither, and always finishes. The back key is swallowed, so the screen is left through btn_back
 * or registration.
 */
package com.dy.dysdklib.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.dysdklib.api.AnalyticsManager;
import com.dy.dysdklib.api.GdtReporter;
import com.dy.dysdklib.api.HttpCallback;
import com.dy.dysdklib.api.TeaReporter;
import com.dy.dysdklib.api.UserApi;
import com.dy.dysdklib.base.SdkBaseActivity;
import com.dy.dysdklib.bean.MVPLoginResultBean;
import com.dy.dysdklib.bean.UserInfoResult;
import com.dy.dysdklib.config.ApiUrls;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.helper.Delegate;
import com.dy.dysdklib.net.HttpClient;
import com.dy.dysdklib.net.ParamEncoder;
import com.dy.dysdklib.net.SignUtils;
import com.dy.dysdklib.util.AppConfig;
import com.dy.dysdklib.util.DateUtil;
import com.dy.dysdklib.util.DeviceInfo;
import com.dy.dysdklib.util.JsonParser;
import com.dy.dysdklib.util.Logger;
import com.dy.dysdklib.util.PreferenceUtils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * 一键注册页面: shows a generated account name and password, registers them at registerUrl, logs in and,
 * as the other registration screens, goes on to the real-name or bind-phone screen the account needs.
 */
public class OneclickRegistrationActivity extends SdkBaseActivity {
    private String tag = OneclickRegistrationActivity.class.getSimpleName();
    private static final String DIGITS = "0123456789";
    /**
     * Leaves out l, o, I, O, 0 and 1, which leaves 24 lowercase letters, 24 uppercase letters and
     * 8 digits: 56 symbols in all.
     */
    private static final String LETTERS_DIGITS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private LinearLayout backButton;
    private TextView accountView;
    private TextView passwordView;
    private Button registerButton;
    private String username;
    private String password;
    private String clientId;
    private String channel;
    private String appSecret;

    @Override
    public String getLayoutName() {
        return "hx_oneclick_register";
    }

    @Override
    public void initView() {
        backButton = (LinearLayout) findView(ResourceHelper.getResourceId(this, "btn_back"));
        accountView = (TextView) findView(ResourceHelper.getResourceId(this, "oneclick_account"));
        passwordView = (TextView) findView(ResourceHelper.getResourceId(this, "oneclick_password"));
        registerButton = (Button) findView(ResourceHelper.getResourceId(this, "btn_oneclick_register"));
    }

    @Override
    public void initListener() {
        setOnClick(backButton);
        setOnClick(registerButton);
    }

    @Override
    public void initData() {
        clientId = AppConfig.getInstance().getClientId(this);
        channel = AppConfig.getInstance().getChannel(this);
        appSecret = AppConfig.getInstance().getAppSecret(this);
        // The account name is "dy" plus 8 random digits, for example "dy04718293", which is 10
        // characters.
        username = "dy" + randomString(DIGITS, 8);
        // 8 characters drawn from the 56-symbol set, so there are 56^8 possible passwords.
        password = randomString(LETTERS_DIGITS, 8);
        accountView.setText(username);
        passwordView.setText(password);
    }

    @Override
    public void processClick(View v) {
        if (v.getId() == ResourceHelper.getResourceId(this, "btn_back")) {
            openActivity(SdkLoginActivity.class);
            finish();
        } else if (v.getId() == ResourceHelper.getResourceId(this, "btn_oneclick_register")) {
            register();
        }
    }

    /**
     * 生成指定长度的随机字符串
     */
    private static String randomString(String chars, int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder(length);
        // Each position uses nextInt(chars.length()), which gives an index from 0 to length-1
        // inclusive.
        for (int i = 0; i < length; i++) {
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return builder.toString();
    }

    /**
     * 注册并登录
     */
    private void register() {
        if (!DeviceInfo.getInstance().isNetworkAvailable(this)) {
            showToast("请检查您的网络");
            return;
        }
        showLoading(getString(ResourceHelper.getStringId(this, "oneclick_registering")));
        Map<String, String> signmap = new HashMap<>();
        // The formatted current time is sent as the timestamp and is covered by the signature.
        String currentTime = DateUtil.format(System.currentTimeMillis());
        signmap.put("client_id", clientId);
        signmap.put("timestamp", currentTime);
        signmap.put("username", username);
        signmap.put("channel", channel);
        signmap.put("password", password);
        // The signature is made over the encoded map before "sign" is put in, with appSecret
        // appended; the same map, now holding the sign, is sent as the body.
        signmap.put("sign", SignUtils.sign(ParamEncoder.encode(signmap, "UTF-8", true) + appSecret));
        Logger.log(tag, "oneclick register-----" + username);
        HttpClient.getInstance().post(this, ApiUrls.registerUrl(), signmap, new HttpCallback() {
            @Override
            public void onFailure(int code, String result) {
                dismissLoading();
                showToast(result);
            }

            @Override
            public void onSuccess(int code, String result) {
                dismissLoading();
                // Registration is reported on any success response, before the body is parsed.
                TeaReporter.getInstance().reportRegister(); //上报注册
                GdtReporter.getInstance().reportRegister(); // 上报注册
                MVPLoginResultBean resultBean = JsonParser.fromJson(result, MVPLoginResultBean.class);
                // If the body doesn't parse or has no data, only the loading dialog is dismissed
                // and the screen stays open.
                if (resultBean != null && resultBean.getData() != null) {
                    // InsertDate also clears the logged-in mark of the account logged in before
                    User newUser = new User();
                    newUser.setId(resultBean.getData().getOpen_id());
                    newUser.setToken(resultBean.getData().getSession_token());
                    newUser.setUsername(username);
                    newUser.setPassword(password);
                    DBhelper.InsertDate(OneclickRegistrationActivity.this, newUser);
                    TeaReporter.getInstance().reportLogin();
                    AnalyticsManager.getInstance().setUserId(resultBean.getData().getOpen_id());
                    // The same "loginsuccess" flag is stored as after a regular login.
                    PreferenceUtils.put(OneclickRegistrationActivity.this, "loginsuccess", "true");
                    // The game's login listener gets the open id and session token; the third
                    // argument is empty.
                    Delegate.LoginListerer.Success(resultBean.getData().getOpen_id(),
                            resultBean.getData().getSession_token(), "");
                    checkUserStatus(username);
                }
            }
        });
    }

    /**
     * Looks up the new account to choose the follow-up screen.
     */
    private void checkUserStatus(String username) {   //获取账号区分
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("client_id", clientId);
        paramsMap.put("username", username);
        UserApi.getInstance().getUserInfo(OneclickRegistrationActivity.this, paramsMap, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String body) {
                UserInfoResult result = JsonParser.fromJson(body, UserInfoResult.class);
                if (null != result && null != result.getData()) {
                    // Real-name verification comes first, when it is enabled and the account is
                    // not verified. The mobile is passed along so that screen can decide whether
                    // phone binding comes next.
                    if (AppConfig.getInstance().isRealNameEnabled(OneclickRegistrationActivity.this)
                            && result.getData().getIs_real_name() == 0) {   //去实名
                        Intent intent = new Intent(OneclickRegistrationActivity.this, RealNameVerificationActivity.class);
                        intent.putExtra("mobile", result.getData().getMobile());
                        startActivity(intent);
                    } else if (TextUtils.isEmpty(result.getData().getMobile())) { //去绑定
                        Intent intent = new Intent(OneclickRegistrationActivity.this, BindPhoneActivity.class);
                        intent.putExtra("username", result.getData().getUsername());
                        startActivity(intent);
                    }
                }
                // Finishes in every outcome, including when neither follow-up screen opens.
                finish();
            }

            @Override
            public void onFailure(int statusCode, String message) {
                // Login has already been reported, so a failed lookup just closes the screen.
                finish();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is swallowed; btn_back returns to SdkLoginActivity instead.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
