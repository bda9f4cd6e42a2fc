/*
 * Runs the phone-number registration screen: the user enters a number, requests an SMS code, types
 * the code and a password, accepts the agreement and submits. Both network requests build a
 * parameter map with the client id and a formatted timestamp, sign the encoded map with the app
 * secret appended, and then add the signature as the "sign" entry. A successful registration
 * stores the new account in the local database, marks the user as logged in and notifies the login
 * listener. A user-info lookup then decides whether to open real-name verification or phone
 * binding, or simply close. The fields phone, verifyCode and password are shared between the click
 * handler and the request methods, so they must be filled before a request runs.
 */
package com.dy.dysdklib.ui;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.dysdklib.api.AnalyticsManager;
import com.dy.dysdklib.api.GdtReporter;
import com.dy.dysdklib.api.TeaReporter;
import com.dy.dysdklib.api.UserApi;
import com.dy.dysdklib.config.ApiUrls;
import com.dy.dysdklib.base.SdkBaseActivity;
import com.dy.dysdklib.bean.MVPLoginResultBean;
import com.dy.dysdklib.bean.UserInfoResult;
import com.dy.dysdklib.api.HttpCallback;
import com.dy.dysdklib.net.HttpClient;
import com.dy.dysdklib.net.ParamEncoder;
import com.dy.dysdklib.net.SignUtils;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.util.AppConfig;
import com.dy.dysdklib.util.CountDownCallback;
import com.dy.dysdklib.util.CountDownTimer;
import com.dy.dysdklib.util.DateUtil;
import com.dy.dysdklib.util.DeviceInfo;
import com.dy.dysdklib.util.JsonParser;
import com.dy.dysdklib.util.Logger;
import com.dy.dysdklib.util.PhoneValidator;
import com.dy.dysdklib.util.PreferenceUtils;
import com.dy.dysdklib.helper.Delegate;

import java.util.HashMap;

public class SdkRegistActivity extends SdkBaseActivity {

    private LinearLayout backButton;
    private EditText accountInput;
    private EditText codeInput;
    private EditText passwordInput;
    private CheckBox agreementCheckBox;
    private TextView accountRegister;
    private Button registerButton;
    private Button getCodeButton;
    private String logTag = SdkRegistActivity.class.getSimpleName();
    /**
     * Callback handed to the CountDownTimer singleton after an SMS code is sent; its onFinish does
     * nothing.
     */
    private CountDownCallback countDown;
    private TextView agreementLink;
    private LinearLayout showPasswordLayout;
    private ImageView showPasswordIcon;
    /**
     * Static, so the prefill values read in onResume are reachable without an instance; they are
     * overwritten on every resume, and become null when the extras are absent.
     */
    public static String registerName;
    public static String registerPass;
    /**
     * phone is set by the code button and by validateForm, and the other two only by validateForm;
     * sendSmsCode, register and the success handler that stores the user read them.
     */
    private String phone, verifyCode, password;
    /**
     * Loaded from AppConfig in initData; signKey is the app secret appended to the encoded
     * parameters before signing.
     */
    private String clientId;
    private String channel;
    private String signKey;
    private boolean passwordVisible; //显示密码

    @Override
    public void initView() {
        // Views are looked up by resource name at runtime, so these names must match the ids in
        // the layout.
        backButton = (LinearLayout) findView(ResourceHelper.getResourceId(SdkRegistActivity.this, "btn_back"));
        accountInput = (EditText) findView(ResourceHelper.getResourceId(SdkRegistActivity.this, "account_input"));
        codeInput = (EditText) findView(ResourceHelper.getResourceId(SdkRegistActivity.this, "code_input"));
        // The register button uses the id btn_reset_password, and processClick matches that same
        // name to start registration.
        registerButton = (Button) findView(ResourceHelper.getResourceId(SdkRegistActivity.this, "btn_reset_password"));
        getCodeButton = (Button) findView(ResourceHelper.getResourceId(SdkRegistActivity.this, "btn_get_code"));
        passwordInput = (EditText) findView(ResourceHelper.getResourceId(SdkRegistActivity.this, "password_input"));
        agreementCheckBox = (CheckBox) findView(ResourceHelper.getResourceId(SdkRegistActivity.this, "checkbox_xieyi"));
        accountRegister = (TextView) findView(ResourceHelper.getResourceId(SdkRegistActivity.this, "account_register"));
        agreementLink = (TextView) findView(ResourceHelper.getResourceId(SdkRegistActivity.this, "register_xieyi"));
        showPasswordLayout = (LinearLayout) findView(ResourceHelper.getResourceId(SdkRegistActivity.this, "sushow_password"));
        showPasswordIcon = (ImageView) findView(ResourceHelper.getResourceId(SdkRegistActivity.this, "show_pass"));

    }

    @Override
    public void initListener() {
        setOnClick(backButton);
        setOnClick(getCodeButton);
        setOnClick(registerButton);
        // Clicks on the checkbox reach processClick but match no branch; its checked state is read
        // only in validateForm.
        setOnClick(agreementCheckBox);
        setOnClick(accountRegister);
        setOnClick(agreementLink);
        setOnClick(showPasswordLayout);
    }

    @Override
    public void initData() {
        // Loaded once here; both signed requests and the user-info lookup read these fields, so
        // initData must run before any click is handled.
        clientId = AppConfig.getInstance().getClientId(this);
        channel = AppConfig.getInstance().getChannel(this);
        signKey = AppConfig.getInstance().getAppSecret(this);
    }

    @Override
    public void processClick(View v) {
        // Each branch recomputes an id from its resource name and compares it with the clicked
        // view's id; the first match wins.
        int id = v.getId();
        if (id == ResourceHelper.getResourceId(SdkRegistActivity.this, "btn_back")) {//返回
            // Returns to the login screen and closes this one, which is the way out because the
            // hardware back key is consumed.
            openActivity(SdkLoginActivity.class);
            finish();
        } else if (id == ResourceHelper.getResourceId(SdkRegistActivity.this, "btn_get_code")) {//获取验证码
            phone = accountInput.getText().toString();
            Logger.log(logTag, "StringUtils.isMobile(account)---" + PhoneValidator.isValidPhone(phone));
            // The number is read without trimming here; an empty number and a number rejected by
            // PhoneValidator each get their own message, and only a valid number sends the
            // request.
            if (TextUtils.isEmpty(phone)) {
                showToast(getString(ResourceHelper.getStringId(this, "sf_phone_hint")));
            } else if (!PhoneValidator.isValidPhone(phone)) {
                showToast(getString(ResourceHelper.getStringId(this, "phone_err")));
            } else {
                sendSmsCode();
            }
        } else if (id == ResourceHelper.getResourceId(SdkRegistActivity.this, "btn_reset_password")) {//注册
            validateForm();
        } else if (id == ResourceHelper.getResourceId(SdkRegistActivity.this, "register_xieyi")) {//注册用户协议
            Logger.log(logTag, "registername------->" + accountInput.getText().toString());
            Logger.log(logTag, "registerpass------->****");
            // Passes the current account and password to the agreement screen under the keys
            // registername and registerpass, the same extras onResume reads back to refill the
            // form; this screen finishes, so the typed values survive only through those extras.
            Intent intent = new Intent(SdkRegistActivity.this, AgreementActivity.class);
            intent.putExtra("Type", "SdkRegistActivity");
            intent.putExtra("registername", accountInput.getText().toString());
            intent.putExtra("registerpass", passwordInput.getText().toString());
            startActivity(intent);
            finish();
        } else if (id == ResourceHelper.getResourceId(SdkRegistActivity.this, "account_register")) {//账号注册
            // Switches to the account-based registration screen and closes this one.
            startActivity(new Intent(SdkRegistActivity.this, AccountRegisterActivity.class));
            finish();
        }else if (id == ResourceHelper.getResourceId(this, "sushow_password")) {//显示密码
            //切换密码可见
            if (passwordVisible) {
                // The password is currently shown, so the field goes back to masked input.
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                showPasswordIcon.setBackgroundResource(ResourceHelper.getDrawableId(this, ""));
                passwordVisible = false;
            } else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                showPasswordIcon.setBackgroundResource(ResourceHelper.getDrawableId(this, ""));
                passwordVisible = true;
            }
            // Changing the input type can move the cursor, so it is put back at the end of the
            // text.
            passwordInput.setSelection(passwordInput.getText().length());
        }
    }

    private void sendSmsCode() {
        // Without a network no request is sent and only a toast is shown.
        if (!DeviceInfo.getInstance().isNetworkAvailable(SdkRegistActivity.this)) {
            showToast("请检查您的网络");
        } else {
            showLoading(getString(ResourceHelper.getStringId(SdkRegistActivity.this, "sending")));
            HashMap<String, String> paramMap = new HashMap<>();
            // The signed parameters are client_id, timestamp, mobile and type; sign is added only
            // after the signature is computed, so it is not part of the signed string.
            String timestamp = DateUtil.format(System.currentTimeMillis());
            paramMap.put("client_id", clientId);
            paramMap.put("timestamp", timestamp);
            paramMap.put("mobile", phone);
            paramMap.put("type", "douyouSFind");
            String paramString = ParamEncoder.encode(paramMap, "UTF-8", true);
            // The app secret is appended to the encoded parameter string, and the value
            // SignUtils.sign returns for that combined string becomes the sign entry.
            paramString += signKey;
            String sign = SignUtils.sign(paramString);
            paramMap.put("sign", sign);
            UserApi.getInstance().postSmsCode(SdkRegistActivity.this, paramMap, new HttpCallback() {
                @Override
                public void onSuccess(final int statusCode, final String body) {
                    // The callback work is posted through a view so that dismissing the loading
                    // dialog and showing toasts run on the main thread.
                    backButton.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            showToast(getString(ResourceHelper.getStringId(SdkRegistActivity.this, "sending_success")));
                            // After a successful send, the code button starts a countdown with a
                            // duration of 60 through the CountDownTimer singleton, which is given
                            // the button to drive.
                            countDown = new CountDownCallback() {
                                @Override
                                public void onFinish() {

                                }
                            };
                            CountDownTimer.getInstance(countDown).setDuration(60);
                            CountDownTimer.getInstance(countDown).start(getCodeButton);
                        }
                    });
                }

                @Override
                public void onFailure(final int statusCode, final String message) {
                    backButton.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            // The server's message is shown as it arrives.
                            showToast(message);
                        }
                    });
                }
            });
        }
    }

    private void register() {
        // Without a network the registration is not sent and only a toast is shown.
        if (!DeviceInfo.getInstance().isNetworkAvailable(SdkRegistActivity.this)) {
            showToast("请检查您的网络");
        } else {
            showLoading(getString(ResourceHelper.getStringId(SdkRegistActivity.this, "account_6")));
            // Signed the same way as the SMS request, with verify_code, channel and password added
            // to the parameters; the password is sent trimmed, as validateForm left it.
            HashMap<String, String> paramMap = new HashMap<>();
            String timestamp = DateUtil.format(System.currentTimeMillis());
            paramMap.put("client_id", clientId);
            paramMap.put("timestamp", timestamp);
            paramMap.put("mobile", phone);
            paramMap.put("verify_code", verifyCode);
            paramMap.put("channel", channel);
            paramMap.put("password", password);
            String paramString = ParamEncoder.encode(paramMap, "UTF-8", true);
            paramString += signKey;
            String sign = SignUtils.sign(paramString);
            paramMap.put("sign", sign);
            HttpClient.getInstance().post(SdkRegistActivity.this, ApiUrls.getPhoneRegisterUrl(), paramMap, new HttpCallback() {
                @Override
                public void onSuccess(int statusCode, final String body) {
                    agreementCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            // Both register events are reported on any successful HTTP response,
                            // before the body is checked.
                            TeaReporter.getInstance().reportRegister();
                            GdtReporter.getInstance().reportRegister();
                            // Success requires a parsed body with a non-null data object;
                            // otherwise the screen just closes with no message.
                            MVPLoginResultBean result = JsonParser.fromJson(body, MVPLoginResultBean.class);
                            if (null != result && null != result.getData()) {
                                // If a logged-in user row already exists, its id is passed to
                                // DBhelper.UpdateData before the new account row is inserted.
                                User u = DBhelper.QueryLoginData(SdkRegistActivity.this);
                                if (u != null && u.getId() != null) {
                                    DBhelper.UpdateData(SdkRegistActivity.this, u.getId());
                                }
                                // The new row is keyed on open_id and keeps the session token, the
                                // phone number as username and the password as typed.
                                User user = new User();
                                user.setId(result.getData().getOpen_id());
                                user.setToken(result.getData().getSession_token());
                                user.setUsername(phone);
                                user.setPassword(password);
                                DBhelper.InsertDate(SdkRegistActivity.this, user);
                                TeaReporter.getInstance().reportLogin();
                                AnalyticsManager.getInstance().setUserId(result.getData().getOpen_id());
                                // Records the logged-in flag, then hands open_id and the session
                                // token to the login listener before the account check runs.
                                PreferenceUtils.put(SdkRegistActivity.this, "loginsuccess", "true");
                                Delegate.LoginListerer.Success(result.getData().getOpen_id(), result.getData().getSession_token(), "");
                                // checkUserStatus decides which screen comes next; it finishes
                                // this activity in every path except a success response without
                                // data.
                                checkUserStatus(phone);
                            } else {
                                finish();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, final String message) {
                    agreementCheckBox.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            showToast(message);
                        }
                    });
                }
            });
        }
    }

    /**
     * Looks up the account with an unsigned request of client_id and username, then routes on the
     * returned profile.
     */
    private void checkUserStatus(String username) {   //获取账号区分
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("client_id", clientId);
        paramsMap.put("username", username);
        UserApi.getInstance().getUserInfo(SdkRegistActivity.this, paramsMap, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String body) {
                UserInfoResult result = JsonParser.fromJson(body, UserInfoResult.class);
                // A response that parses to no data leaves this screen open with nothing shown.
                if (null != result && null != result.getData()) {
                    // With real-name checks enabled, an unverified account (is_real_name 0) goes
                    // to verification with its mobile number. Otherwise, and also when the checks
                    // are off, an account with a mobile number just closes this screen, and one
                    // without a mobile number goes to phone binding with its username.
                    if (AppConfig.getInstance().isRealNameEnabled(SdkRegistActivity.this)) {   //开启实名
                        if (result.getData().getIs_real_name() == 0) {   //去实名
                            Intent intent = new Intent(SdkRegistActivity.this, RealNameVerificationActivity.class);
                            intent.putExtra("mobile", result.getData().getMobile());
                            startActivity(intent);
                            finish();
                        } else {
                            if ((result.getData().getMobile() != null) && (!TextUtils.isEmpty(result.getData().getMobile()))) { //mobile 不为空
                                finish();
                            } else { //去绑定
                                Intent intent = new Intent(SdkRegistActivity.this, BindPhoneActivity.class);
                                intent.putExtra("username", result.getData().getUsername());
                                intent.putExtra("", "AutomaticLandingActivity");
                                startActivity(intent);
                                finish();
                            }
                        }
                    } else {
                        if ((result.getData().getMobile() != null) && (!TextUtils.isEmpty(result.getData().getMobile()))) { //mobile不为空
                            finish();
                        } else { //去绑定
                            Intent intent = new Intent(SdkRegistActivity.this, BindPhoneActivity.class);
                            intent.putExtra("username", result.getData().getUsername());
                            intent.putExtra("", "OneclickRegistrationActivity");
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                // A failed lookup only closes the screen; the new account has already been stored
                // and reported as logged in by then.
                finish();
            }
        });
    }

    /**
     * Reads and trims all three inputs into the shared fields, then checks them in order: phone
     * present, phone valid, code present, password present, agreement checked. The first failing
     * check shows its message, and only a form that passes all five calls register. Example: a
     * valid phone with an empty code shows sf_verify_code_hint, even if the password is also
     * empty.
     */
    private void validateForm() {
        phone = accountInput.getText().toString().trim();
        verifyCode = codeInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            showToast(getString(ResourceHelper.getStringId(this, "sf_phone_hint")));
        } else if (!PhoneValidator.isValidPhone(phone)) {
            showToast(getString(ResourceHelper.getStringId(this, "phone_err")));
        } else if (TextUtils.isEmpty(verifyCode)) {
            showToast(getString(ResourceHelper.getStringId(this, "sf_verify_code_hint")));
        } else if (TextUtils.isEmpty(password)) {
            showToast(getString(ResourceHelper.getStringId(this, "account_2")));
        } else if (!agreementCheckBox.isChecked()) {
            showToast(getString(ResourceHelper.getStringId(this, "account_5")));
        } else {
            register();
        }
    }

    @Override
    public String getLayoutName() {
        return "hx_regist";
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log(logTag, "onResume------->");
        // The prefill values come from the keys the agreement link sends out; they are removed
        // right after reading so that a later resume of the same intent does not overwrite what
        // the user has typed since.
        registerName = getIntent().getStringExtra("registername");
        registerPass = getIntent().getStringExtra("registerpass");
        getIntent().removeExtra("registername");
        getIntent().removeExtra("registerpass");
        // Empty or missing values leave the fields unchanged.
        if (!TextUtils.isEmpty(registerName)) {
            accountInput.setText(registerName);
        }
        if (!TextUtils.isEmpty(registerPass)) {
            passwordInput.setText(registerPass);
        }
        Logger.log(logTag, "registername------->" + registerName);
        Logger.log(logTag, "registerpass------->****");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.log(logTag, "onRestart------->");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed on both press and release, so it never reaches the activity;
        // btn_back is the way out.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//按返回键无效
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
