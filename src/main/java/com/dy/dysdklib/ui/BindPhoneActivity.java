/*
 * Lets a user attach a mobile number to an account: they type a number, ask for an SMS code, then
 * submit the code with a password. processClick sorts taps by view id. The code button checks the
 * number and calls sendVerifyCode, which signs the request using the clientId and signSecret that
 * initData must already have loaded. The confirm button runs validateForm and then submitBind. On
 * a 200 reply, the stored login password is updated, this screen closes and the login screen
 * opens.
 */
package com.dy.dysdklib.ui;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.dysdklib.base.SdkBaseActivity;
import com.dy.dysdklib.api.UserApi;
import com.dy.dysdklib.config.ApiUrls;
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
import com.dy.dysdklib.util.Logger;
import com.dy.dysdklib.util.PhoneValidator;
import com.dy.dysdklib.helper.Delegate;

import java.util.HashMap;

/**
 * 绑定手机页面
 */
public class BindPhoneActivity extends SdkBaseActivity {
    /**
     * Log tag used by the code-button trace in processClick.
     */
    private String TAG = BindPhoneActivity.class.getSimpleName();

    /**
     * Refilled from the inputs on every button tap and read again by the network calls and their
     * callbacks, so they always hold the values from the most recent tap.
     */
    private String phone;
    private String code;
    private String password;

    private EditText accountInput;
    private EditText codeInput;
    private EditText passwordInput;

    /**
     * Whether the password field is currently in visible-text mode; it starts false (masked) and
     * is flipped by the show-password tap.
     */
    private boolean passwordVisible = false;
    /**
     * Countdown callback handed to CountDownTimer; a new one replaces it after each successful
     * code send.
     */
    private CountDownCallback countDown;

    private Button getCodeButton;
    private Button bindButton;
    private TextView titleView;
    private LinearLayout backButton;
    private LinearLayout showPasswordLayout;
    private LinearLayout closeButton;
    private ImageView showPasswordIcon;
    private RelativeLayout registerLayout;
    private RelativeLayout bindLayout;

    /**
     * App credentials read in initData; clientId and signSecret go into the SMS code signature.
     */
    private String clientId;
    private String appKey;
    private String signSecret;

    @Override
    public String getLayoutName() {
        // initView hides and relabels parts of this layout so that it serves the bind flow.
        return "hx_regist";
    }

    @Override
    public void initView() {
        // Views are found by resource name through ResourceHelper, so each name string must match
        // an id in the layout.
        backButton = (LinearLayout) findView(ResourceHelper.getResourceId(this, "btn_back"));
        accountInput = (EditText) findView(ResourceHelper.getResourceId(this, "account_input"));
        codeInput = (EditText) findView(ResourceHelper.getResourceId(this, "code_input"));
        bindButton = (Button) findView(ResourceHelper.getResourceId(this, "btn_reset_password"));
        titleView = (TextView) findView(ResourceHelper.getResourceId(this, "title_bind"));
        getCodeButton = (Button) findView(ResourceHelper.getResourceId(this, "btn_get_code"));
        passwordInput = (EditText) findView(ResourceHelper.getResourceId(this, "password_input"));
        bindLayout = (RelativeLayout) findView(ResourceHelper.getResourceId(this, "xieyi_layout"));
        registerLayout = (RelativeLayout) findView(ResourceHelper.getResourceId(this, "relative_register"));
        closeButton = (LinearLayout) findView(ResourceHelper.getResourceId(this, "close_btn"));
        showPasswordLayout = (LinearLayout) findView(ResourceHelper.getResourceId(this, "sushow_password"));
        showPasswordIcon = (ImageView) findView(ResourceHelper.getResourceId(this, "show_pass"));
        // Hides two layout sections and puts the bind texts on the button and title. Back is made
        // invisible and close is shown, so close is the only on-screen exit.
        bindLayout.setVisibility(View.GONE);
        registerLayout.setVisibility(View.GONE);
        bindButton.setText(getString(ResourceHelper.getStringId(this, "sure_bind")));
        titleView.setText(getString(ResourceHelper.getStringId(this, "sf_bind_phone_text")));
        backButton.setVisibility(View.INVISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        passwordInput.setHint("");
    }

    @Override
    public void initListener() {
        // Registers the five tappable views; processClick tells their taps apart by id.
        setOnClick(backButton);
        setOnClick(getCodeButton);
        setOnClick(bindButton);
        setOnClick(closeButton);
        setOnClick(showPasswordLayout);
    }

    @Override
    public void initData() {
        // Read once per screen; sendVerifyCode needs clientId and signSecret to be set before it
        // builds the signature.
        clientId = AppConfig.getInstance().getClientId(this);
        appKey = AppConfig.getInstance().getAppKey(this);
        signSecret = AppConfig.getInstance().getAppSecret(this);
    }

    @Override
    public void processClick(View view) {
        // Each branch compares the id with one resolved from a resource name; a tapped view that
        // matches none does nothing.
        int id = view.getId();
        if (id == ResourceHelper.getResourceId(this, "btn_back")) {
            finish();
        } else if (id == ResourceHelper.getResourceId(this, "btn_get_code")) {
            // The number is read untrimmed and checked for emptiness before its format, so an
            // empty field shows the hint toast rather than the format error.
            phone = accountInput.getText().toString();
            Logger.log(TAG, "personIdValidation---" + getCodeButton.getText().toString().equals(""));
            if (TextUtils.isEmpty(phone)) {
                showToast(getString(ResourceHelper.getStringId(this, "sf_phone_hint")));
                return;
            } else if (!PhoneValidator.isValidPhone(phone)) {
                showToast(getString(ResourceHelper.getStringId(this, "phone_err")));
                return;
            }
            sendVerifyCode();
        } else if (id == ResourceHelper.getResourceId(this, "btn_reset_password")) {
            validateForm();
        } else if (id == ResourceHelper.getResourceId(this, "close_btn")) {
            finish();
        } else if (id == ResourceHelper.getResourceId(this, "sushow_password")) {
            // Switches between masked and visible password input types, swapping the icon
            // background each time. The cursor is then moved after the last character so typing
            // continues at the end.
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
     * 绑定手机号
     */
    private void validateForm() {
        // Reads all three inputs, then stops at the first failing check in this order: empty
        // phone, bad phone format, empty code, empty password. For example, a valid number with an
        // empty code shows the code hint and never checks the password. submitBind runs only when
        // every check passes.
        phone = accountInput.getText().toString();
        code = codeInput.getText().toString();
        password = passwordInput.getText().toString();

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
            submitBind();
        }
    }

    /**
     * 提交请求
     */
    private void submitBind() {
        // With no network a toast is shown and nothing is sent.
        if (!DeviceInfo.getInstance().isNetworkAvailable(this)) {
            showToast("请检查您的网络");
        } else {
            showLoading(getString(ResourceHelper.getStringId(this, "binding")));
            HashMap<String, String> params = new HashMap<>();
            // The account name comes from the Intent extra "username", which the launching screen
            // must supply. The phone, code and password are trimmed before sending, and
            // new_version is always "1".
            params.put("username", getIntent().getStringExtra("username").trim());
            params.put("mobile", phone.trim());
            params.put("verify_code", code.trim());
            params.put("password", password.trim());
            params.put("new_version", "1");
            // Inside these callbacks, the int parameter named code hides the verification-code
            // field.
            HttpClient.getInstance().post(this, ApiUrls.getBindPhoneUrl(), params, new HttpCallback() {
                @Override
                public void onSuccess(int code, String body) {
                    dismissLoading();
                    // Only code 200 does anything more; any other code delivered to onSuccess just
                    // hides the loading dialog and leaves the screen open.
                    if (code == 200) {
                        // If a saved login user with a non-empty id exists, its stored password is
                        // replaced with the one sent in this bind.
                        User user = DBhelper.QueryLoginData(BindPhoneActivity.this);
                        if (user != null && !TextUtils.isEmpty(user.getId())) {
                            DBhelper.UpdateDataPass(BindPhoneActivity.this, user.getId(), password);
                        }
                        // Closes this screen, notifies the login listener with an empty string,
                        // then opens the login screen.
                        finish();
                        Intent intent = new Intent(BindPhoneActivity.this, SdkLoginActivity.class);
                        Delegate.LoginListerer.change("");
                        startActivity(intent);
                    }
                }
                @Override
                public void onFailure(int code, String errMsg) {
                    // Logs the code and message, hides the loading dialog and shows the server
                    // message as a toast.
                    Logger.log("log", "code" + "-------->" + code);
                    Logger.log("log", "msg" + "-------->" + errMsg);
                    dismissLoading();
                    showToast(errMsg);
                }
            });
        }
    }
    /**
     * 获取验证码(绑定)
     */
    private void sendVerifyCode() {
        // The request carries client_id, a formatted timestamp, the mobile number and the bind
        // type. ParamEncoder encodes those four entries, signSecret is appended, and SignUtils
        // signs the result. sign is added only afterwards, so it is never part of its own input.
        if (!DeviceInfo.getInstance().isNetworkAvailable(this)) {
            showToast("请检查您的网络");
        } else {
            showLoading(getString(ResourceHelper.getStringId(this, "sending")));
            HashMap<String, String> data = new HashMap<>();
            String timestamp = DateUtil.format(System.currentTimeMillis());
            data.put("client_id", clientId);
            data.put("timestamp", timestamp);
            data.put("mobile", phone);
            data.put("type", "douyouSBind");
            String toSignParams = ParamEncoder.encode(data, "UTF-8", true) + signSecret;
            String sign = SignUtils.sign(toSignParams);
            data.put("sign", sign);

            UserApi.getInstance().postSmsCode(this, data, new HttpCallback(){
                @Override
                public void onSuccess(int code, String body) {
                    // After a successful send, a countdown with duration 60 starts on the code
                    // button. Its onFinish is empty, so nothing extra happens when it ends.
                    dismissLoading();
                    showToast(getString(ResourceHelper.getStringId(BindPhoneActivity.this, "sending_success")));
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
     * Consumes every back-key event, down and up alike, so the hardware back key never closes this
     * screen.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
