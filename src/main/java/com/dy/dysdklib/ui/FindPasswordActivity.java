/*
 * Resets a forgotten password by phone: the user enters a number, requests an SMS code, then
 * submits the code with a new password. processClick sorts taps by id. The code path checks the
 * number and runs sendVerifyCode, signed with the credentials initData loaded; the reset path runs
 * validateForm and then submitReset. Inputs are trimmed when read and kept in fields that the
 * request callbacks use later. After a successful reset, the stored password for the returned open
 * id is updated and the login screen opens.
 */
package com.dy.dysdklib.ui;

import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dy.dysdklib.base.SdkBaseActivity;
import com.dy.dysdklib.api.UserApi;
import com.dy.dysdklib.config.ApiUrls;
import com.dy.dysdklib.bean.MVPLoginResultBean;
import com.dy.dysdklib.api.HttpCallback;
import com.dy.dysdklib.net.HttpClient;
import com.dy.dysdklib.net.ParamEncoder;
import com.dy.dysdklib.net.SignUtils;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.util.AppConfig;
import com.dy.dysdklib.util.CountDownCallback;
import com.dy.dysdklib.util.CountDownTimer;
import com.dy.dysdklib.util.DateUtil;
import com.dy.dysdklib.util.DeviceInfo;
import com.dy.dysdklib.util.JsonParser;
import com.dy.dysdklib.util.PhoneValidator;

import java.util.HashMap;

/**
 * 忘记密码页面
 */
public class FindPasswordActivity extends SdkBaseActivity {

    private EditText accountInput;
    private EditText codeInput;
    private EditText passwordInput;

    private ImageView showPasswordIcon;
    /**
     * True while the password is shown as plain text; starts false and is flipped by the
     * show_password tap.
     */
    private boolean passwordVisible = false;
    /**
     * Countdown callback for the code button, replaced after each successful send.
     */
    private CountDownCallback countDown;

    private Button getCodeButton;
    private Button resetButton;
    private LinearLayout backButton;
    /**
     * Read in initData; clientId and signSecret sign the SMS code request.
     */
    private String clientId;
    private String appKey;
    private String signSecret;
    /**
     * Trimmed values from the latest tap; the reset callback writes the password field to the
     * database.
     */
    private String phone;
    private String code;
    private String password;

    @Override
    public String getLayoutName() {
        return "hx_find_and_set_password";
    }

    @Override
    public void initView() {
        // Views are looked up by resource name through ResourceHelper, so each string must match
        // an id in the layout.
        backButton = (LinearLayout) findView(ResourceHelper.getResourceId(this, "btn_back"));
        accountInput = (EditText) findView(ResourceHelper.getResourceId(this, "account_input"));
        codeInput = (EditText) findView(ResourceHelper.getResourceId(this, "code_input"));
        resetButton = (Button) findView(ResourceHelper.getResourceId(this, "btn_reset_password"));
        getCodeButton = (Button) findView(ResourceHelper.getResourceId(this, "btn_get_code"));
        passwordInput = (EditText) findView(ResourceHelper.getResourceId(this, "password_input"));
        showPasswordIcon = (ImageView) findView(ResourceHelper.getResourceId(this, "show_password"));
    }

    @Override
    public void initListener() {
        setOnClick(backButton);
        setOnClick(getCodeButton);
        setOnClick(resetButton);
        setOnClick(showPasswordIcon);
    }

    @Override
    public void initData() {
        // Must run before any code request, since sendVerifyCode reads clientId and signSecret.
        clientId = AppConfig.getInstance().getClientId(this);
        appKey = AppConfig.getInstance().getAppKey(this);
        signSecret = AppConfig.getInstance().getAppSecret(this);
    }

    @Override
    public void processClick(View view) {
        int id = view.getId();
        // Back opens the login screen before finishing, so the user lands there rather than on
        // whatever lay below.
        if (id == ResourceHelper.getResourceId(this, "btn_back")) {
            openActivity(SdkLoginActivity.class);
            finish();
        } else if (id == ResourceHelper.getResourceId(this, "btn_get_code")) {
            // Trimmed before checking, so a field of only spaces counts as empty and shows the
            // phone hint.
            phone = accountInput.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                // TextUtils.isEmpty()用来判断一个字符串是否为null或者为空
                showToast(getString(ResourceHelper.getStringId(this, "sf_phone_hint")));
                return;
            } else if (!PhoneValidator.isValidPhone(phone)) {
                showToast(getString(ResourceHelper.getStringId(this, "phone_err")));
                return;
            }
            sendVerifyCode();
        } else if (id == ResourceHelper.getResourceId(this, "btn_reset_password")) {
            validateForm();
        } else if (id == ResourceHelper.getResourceId(this, "show_password")) {
            // Swaps the input type between masked and visible, updates the icon background, and
            // flips the flag. The cursor is then moved to the end of the text.
            if (passwordVisible) {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                showPasswordIcon.setBackgroundResource(ResourceHelper.getDrawableId(this, ""));
                passwordVisible = false;
            } else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                showPasswordIcon.setBackgroundResource(ResourceHelper.getDrawableId(this, ""));
                passwordVisible = true;
            }
            passwordInput.setSelection(passwordInput.getText().length());
        }
    }

    /**
     * 获取验证码(短信验证)
     */
    private void sendVerifyCode() {
        if (!DeviceInfo.getInstance().isNetworkAvailable(this)) {
            showToast("请检查您的网络");
        } else {
            showLoading(getString(ResourceHelper.getStringId(this, "sending")));
            // Same signed layout as the bind screen but with type douyouSPassword. The sign entry
            // is added after encoding, so it is left out of its own input.
            HashMap<String, String> data = new HashMap<>();
            String timestamp = DateUtil.format(System.currentTimeMillis());
            data.put("client_id", clientId);
            data.put("timestamp", timestamp);
            data.put("mobile", phone);
            data.put("type", "douyouSPassword");
            String toSignParams = ParamEncoder.encode(data, "UTF-8", true) + signSecret;
            String sign = SignUtils.sign(toSignParams);
            data.put("sign", sign);
            UserApi.getInstance().postSmsCode(this, data, new HttpCallback(){
                // On success, shows a toast and starts a countdown with duration 60 on the code
                // button; the countdown's onFinish does nothing.
                @Override
                public void onSuccess(int code, String body) {
                    dismissLoading();
                    showToast(getString(ResourceHelper.getStringId(FindPasswordActivity.this, "sending_success")));
                    countDown = new CountDownCallback() {
                        @Override
                        public void onFinish() {

                        }
                    };
                    CountDownTimer.getInstance(countDown).setDuration(60);
                    CountDownTimer.getInstance(countDown).start(getCodeButton);
                }
                @Override
                public void onFailure(int code, String errMsg) {
                    dismissLoading();
                    showToast(errMsg);
                }
            });

        }
    }

    /**
     * 验证表单
     */
    private void validateForm() {
        // Stops at the first failure in this order: empty phone, bad format, empty code, empty
        // password. Only a form passing all four reaches submitReset.
        phone = accountInput.getText().toString().trim();
        code = codeInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            showToast(getString(ResourceHelper.getStringId(this, "sf_phone_hint")));
            return;
        } else if (!PhoneValidator.isValidPhone(phone)) {
            showToast(getString(ResourceHelper.getStringId(this, "phone_err")));
            return;
        } else if (TextUtils.isEmpty(code)) {
            showToast(getString(ResourceHelper.getStringId(this, "sf_verify_code_hint")));
            return;
        } else if (TextUtils.isEmpty(password)) {
            showToast(getString(ResourceHelper.getStringId(this, "account_2")));
            return;
        } else {
            submitReset();
        }
    }

    /**
     * 提交重置密码
     */
    private void submitReset() {
        // No network means a toast and no request.
        if (!DeviceInfo.getInstance().isNetworkAvailable(this)) {
            showToast("请检查您的网络");
        } else {
            showLoading(getString(ResourceHelper.getStringId(this, "reseting")));
            // Only mobile, verify_code and password are sent, with no username or new_version.
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile", phone);
            params.put("verify_code", code);
            params.put("password", password);
            HttpClient.getInstance().post(this, ApiUrls.getResetPasswordUrl(), params, new HttpCallback() {
                @Override
                public void onSuccess(int code, String body) {
                    dismissLoading();
                    // Only code 200 goes further. The body is parsed into MVPLoginResultBean, and
                    // the open id in its data keys the stored-password update.
                    if (code == 200) {
                        MVPLoginResultBean bean = JsonParser.fromJson(body, MVPLoginResultBean.class);
                        if (bean != null) {
                            showToast(getString(ResourceHelper.getStringId(FindPasswordActivity.this, "reset_success")));
                            DBhelper.UpdateDataPass(FindPasswordActivity.this, bean.getData().getOpen_id(), password);
                            openActivity(SdkLoginActivity.class);
                            finish();
                        } else {
                            finish();
                        }
                    }
                }
                @Override
                public void onFailure(int code, String errMsg) {
                    dismissLoading();
                    showToast(errMsg);
                }
            });
        }
    }
    /**
     * Consumes every back-key event so the hardware back key cannot leave this screen; the back
     * button is the exit.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
