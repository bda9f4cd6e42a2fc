/*
 * Lets a user create an account from a username, a password and a repeated password, then signs
 * them in. The base class calls initView to bind widgets by resource name and initListener to
 * route their clicks to processClick. It calls initData to load the client id, channel and secret
 * that register later signs with. A click on the submit button runs checkInput, which calls
 * register once every check passes. A successful register stores the new account through DBhelper,
 * notifies Delegate.LoginListerer, and then calls fetchUserInfo, which opens real-name
 * verification or phone binding, or simply closes. Typed values survive a round trip to
 * AgreementActivity through the registername and registerpass extras, which onResume reads back.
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

import com.dy.dysdklib.config.ApiUrls;
import com.dy.dysdklib.base.SdkBaseActivity;
import com.dy.dysdklib.bean.CommonResultBean;
import com.dy.dysdklib.bean.MVPLoginResultBean;
import com.dy.dysdklib.bean.UserInfoResult;
import com.dy.dysdklib.api.AnalyticsManager;
import com.dy.dysdklib.api.GdtReporter;
import com.dy.dysdklib.api.TeaReporter;
import com.dy.dysdklib.api.HttpCallback;
import com.dy.dysdklib.net.HttpClient;
import com.dy.dysdklib.net.ParamEncoder;
import com.dy.dysdklib.net.SignUtils;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.util.AppConfig;
import com.dy.dysdklib.util.DateUtil;
import com.dy.dysdklib.util.DeviceInfo;
import com.dy.dysdklib.util.JsonParser;
import com.dy.dysdklib.util.Logger;
import com.dy.dysdklib.helper.Delegate;

import java.util.HashMap;
import java.util.Map;

public class AccountRegisterActivity extends SdkBaseActivity {
    
    //注册
    private TextView mJumpRegisterTv;
    
    //协议
    private TextView mAgreementTv;
    
    //协议
    private CheckBox mCheckboxRegister;
    private LinearLayout mSdkRegistActivityBack;
    private EditText account_input;
    private EditText password_input;
    private EditText surepassword_input;
    private Button btn_reset_password;
    private String username;
    private String password;
    private String surePassword;
    private String tag = AccountRegisterActivity.class.getSimpleName();
    private String clientId;
    private String channel;
    private String appSecret;
    /**
     * Set by checkInput from the length bounds below. Both must be true before register is called.
     */
    protected boolean usernameValid;
    protected boolean passwordValid;
    /*****************最大输入长度************************/
    private final int usernameMaxLength = 20;
    /****************最小输入长度*********************/
    private final int usernameMinLength = 4;
    
    /**
     * Password bounds are inclusive, as are the username bounds: a 4-character password passes,
     * while a 21-character one fails with the account_error toast.
     */
    private final int passwordMaxLength = 20;
    
    private final int passwordMinLength = 4;
    
    /**
     * 显示/隐藏密码切换
     */
    private LinearLayout show_password;
    /**
     * Icon inside show_password. Its background is reset on each visibility toggle.
     */
    private ImageView showpass;
    
    /**
     * 显示密码
     */
    private boolean pwd = false;
    /**
     * Values handed back from AgreementActivity through intent extras. onResume copies them into
     * the inputs.
     */
    private String registerName;
    private String registerPass;

    @Override
    public String getLayoutName() {
        // Returned as a resource name rather than an R id. Every view id below is also resolved by
        // name through ResourceHelper at runtime.
        return "hx_username_register";
    }

    @Override
    public void initView() {
        // The layout must contain each of these names. processClick compares clicked ids against
        // the same names, so a rename must be made in both places.
        mCheckboxRegister = (CheckBox) findView(ResourceHelper.getResourceId(this, "checkbox_xieyi"));
        mJumpRegisterTv = (TextView) findView(ResourceHelper.getResourceId(this, "account_register"));
        mAgreementTv = (TextView) findView(ResourceHelper.getResourceId(this, "register_xieyi"));
        mSdkRegistActivityBack = (LinearLayout) findView(ResourceHelper.getResourceId(this, "btn_back"));
        account_input = (EditText) findView(ResourceHelper.getResourceId(this, "account_input"));
        password_input = (EditText) findView(ResourceHelper.getResourceId(this, "password_input"));
        surepassword_input = (EditText) findView(ResourceHelper.getResourceId(this, "surepassword_input"));
        btn_reset_password = (Button) findView(ResourceHelper.getResourceId(this, "btn_reset_password"));
        show_password = (LinearLayout) findView(ResourceHelper.getResourceId(this, "sushow_password"));
        showpass = (ImageView) findView(ResourceHelper.getResourceId(this, "show_pass"));
    }

    @Override
    public void initListener() {
        // Six views are routed to processClick, but only four of them have a branch there. Clicks
        // on account_register and checkbox_xieyi match no branch and do nothing.
        setOnClick(mCheckboxRegister);
        setOnClick(mJumpRegisterTv);
        setOnClick(mAgreementTv);
        setOnClick(mSdkRegistActivityBack);
        setOnClick(btn_reset_password);
        setOnClick(show_password);

    }

    @Override
    public void initData() {
        // Read once here and kept in fields. register and fetchUserInfo rely on them being set
        // before the first click.
        clientId = AppConfig.getInstance().getClientId(this);
        channel = AppConfig.getInstance().getChannel(this);
        appSecret = AppConfig.getInstance().getAppSecret(this);
    }

    @Override
    public void processClick(View v) {
        // Dispatches on the clicked view's id, resolving each candidate id by name on every click.
        if (v.getId() == ResourceHelper.getResourceId(this, "btn_back")) {
            // Back starts SdkLoginActivity and finishes this screen rather than relying on the
            // back stack. The hardware back key is swallowed in dispatchKeyEvent.
            openActivity(SdkLoginActivity.class);
            finish();
        } else if (v.getId() == ResourceHelper.getResourceId(this, "btn_reset_password")) {
            checkInput();
        } else if (v.getId() == ResourceHelper.getResourceId(this, "register_xieyi")) {
            // Sends the current untrimmed input along, so that AgreementActivity can pass it back
            // to a new instance of this screen. That instance's onResume refills the fields.
            Intent intent = new Intent(AccountRegisterActivity.this, AgreementActivity.class);
            intent.putExtra("Type", "AccountRegisterActivity");
            intent.putExtra("registername", account_input.getText().toString());
            intent.putExtra("registerpass", password_input.getText().toString());
            startActivity(intent);
            finish();
        }else if (v.getId() == ResourceHelper.getResourceId(this, "sushow_password")) {
            // pwd records whether the confirmation field is currently shown in clear text, and
            // each click flips it. The first password field is never toggled.
            if (pwd) {
                surepassword_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                showpass.setBackgroundResource(ResourceHelper.getDrawableId(this, ""));
                pwd = false;
            }else {
                surepassword_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                showpass.setBackgroundResource(ResourceHelper.getDrawableId(this, ""));
                pwd = true;
            }
            // Changing the input type moves the cursor, so it is put back at the end of the text.
            surepassword_input.setSelection(surepassword_input.getText().length());
        }
    }
    /**
     * 检测输入的账号密码是否合法
     */
    private void checkInput() {
        // All three inputs are trimmed, so leading or trailing spaces count neither toward the
        // length limits nor in the equality check.
        username = account_input.getText().toString().trim();
        surePassword = surepassword_input.getText().toString().trim();
        password = password_input.getText().toString().trim();
        usernameValid = username.length() >= usernameMinLength && username.length() <= usernameMaxLength;
        passwordValid = password.length() >= passwordMinLength && password.length() <= passwordMaxLength;
        // Checks run in a fixed order and stop at the first failure, each showing its own string
        // resource. This first branch fires only when both username and password are empty. For
        // example, username "abc" with "abcd" typed twice and the box checked gets past the first
        // four checks, but usernameValid is false (3 < 4), so account_error is shown.
        if (TextUtils.isEmpty(username) && TextUtils.isEmpty(password)) {
            showToast(getString(ResourceHelper.getStringId(this, "check_input")));
            return;
        }else if (TextUtils.isEmpty(surePassword)) {
            showToast(getString(ResourceHelper.getStringId(this, "account_3")));
            return;
        }else if (!password.equals(surePassword)) {
            showToast(getString(ResourceHelper.getStringId(this, "account_4")));
            return;
        }else if (!mCheckboxRegister.isChecked()){
            showToast(getString(ResourceHelper.getStringId(this, "account_5")));
            return;
        }else if (!(usernameValid && passwordValid)) {
            showToast(getString(ResourceHelper.getStringId(this, "account_error")));
            return;
        }else if (usernameValid && passwordValid && (password.equals(surePassword))) {
            register();
        }

    }

    /**
     * 注册
     */
    private void register() {
        // Stops with a toast before any request is built when no network is reported.
        if (!DeviceInfo.getInstance().isNetworkAvailable(this)) {
            showToast("请检查您的网络");
            return;
        }
        // The loading indicator opened here is dismissed in both callbacks.
        showLoading(getString(ResourceHelper.getStringId(this, "account_6")));

        // One map serves as both the signature source and the request body. sign is computed over
        // the five fields, encoded by ParamEncoder with appSecret appended, and only then added to
        // the same map.
        Map<String, String> signmap = new HashMap<>();
        // The timestamp is the current time formatted by DateUtil, taken once so that the signed
        // and sent values agree.
        String currentTime = DateUtil.format(System.currentTimeMillis());
        signmap.put("client_id", clientId);
        signmap.put("timestamp", currentTime);
        signmap.put("username", username);
        signmap.put("channel", channel);
        signmap.put("password", password);
        signmap.put("sign",SignUtils.sign(ParamEncoder.encode(signmap, "UTF-8", true) + appSecret));
        HttpClient.getInstance().post(this, ApiUrls.registerUrl(), signmap, new HttpCallback() {
            @Override
            public void onFailure(int code, String result) {
                dismissLoading();
                showToast(result);
            }

            @Override
            public void onSuccess(int code, String result) {
                dismissLoading();
                // Only code 200 counts as success. Any other code reaching onSuccess is parsed as
                // CommonResultBean and its error_description is shown.
                if (code == 200) {
                    // Registration is reported to both reporters as soon as the code is 200,
                    // before the body is parsed.
                    TeaReporter.getInstance().reportRegister(); //上报注册
                    GdtReporter.getInstance().reportRegister(); // 上报注册
                    MVPLoginResultBean phoneRegisterResultBean = JsonParser.fromJson(result, MVPLoginResultBean.class);
                    if (phoneRegisterResultBean != null && phoneRegisterResultBean.getData() != null) {
                        // Any previously logged-in user is passed to DBhelper.UpdateData by id
                        // before the new account is inserted.
                        User user = DBhelper.QueryLoginData(AccountRegisterActivity.this);
                        if (user != null && user.getId() != null) {
                            DBhelper.UpdateData(AccountRegisterActivity.this, user.getId());
                        }
                        // The stored row combines the trimmed username and password from
                        // checkInput with the server's open_id and session_token.
                        // AutomaticLandingActivity later reads the username and password back to
                        // sign in again.
                        User newUser = new User();
                        newUser.setId(phoneRegisterResultBean.getData().getOpen_id());
                        newUser.setToken(phoneRegisterResultBean.getData().getSession_token());
                        newUser.setUsername(username);
                        newUser.setPassword(password);
                        DBhelper.InsertDate(AccountRegisterActivity.this, newUser);
                        TeaReporter.getInstance().reportLogin();
                        AnalyticsManager.getInstance().setUserId(phoneRegisterResultBean.getData().getOpen_id());
                        // The game is notified before the user-info request, so it receives the
                        // open_id and token even if fetchUserInfo fails. The third argument is
                        // always empty here.
                        Delegate.LoginListerer.Success(phoneRegisterResultBean.getData().getOpen_id(),
                                phoneRegisterResultBean.getData().getSession_token(), "");
                        fetchUserInfo(username);
                    }
                } else {
                    CommonResultBean commonResultBean = JsonParser.fromJson(result, CommonResultBean.class);
                    if (commonResultBean != null) {
                        showToast(commonResultBean.getError_description());
                        return;
                    }
                }
            }

        });

    }

    /**
     * Fetches the profile and picks the next screen. With real-name checking on and is_real_name
     * equal to 0, RealNameVerificationActivity receives the mobile number. Otherwise a missing
     * mobile opens BindPhoneActivity with the username, and a present one just closes this screen.
     * A non-200 code or an unparsable body leaves this screen open.
     */
    private void fetchUserInfo(String username) {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientId);
        params.put("username", username);
        HttpClient.getInstance().get(this, ApiUrls.getQueryUrl(), params, new HttpCallback() {
            @Override
            public void onSuccess(int code, String result) {
                if (code == 200) {
                    UserInfoResult userInfoResult = JsonParser.fromJson(result, UserInfoResult.class);
                    if (userInfoResult != null && userInfoResult.getData() != null) {
                        if (AppConfig.getInstance().isRealNameEnabled(AccountRegisterActivity.this)) {
                            if (userInfoResult.getData().getIs_real_name() == 0) {
                                Intent intent = new Intent(AccountRegisterActivity.this, RealNameVerificationActivity.class);
                                intent.putExtra("mobile", userInfoResult.getData().getMobile());
                                startActivity(intent);
                                finish();
                            }else {
                                // A null or an empty mobile number both route to phone binding.
                                if (userInfoResult.getData().getMobile() == null || TextUtils.isEmpty(userInfoResult.getData().getMobile())) {
                                    Intent intent = new Intent(AccountRegisterActivity.this, BindPhoneActivity.class);
                                    intent.putExtra("username",userInfoResult.getData().getUsername());
                                    intent.putExtra("","AutomaticLandingActivity");
                                    startActivity(intent);
                                    finish();
                                }else {
                                    finish();
                                }
                            }
                        } else {
                            if (userInfoResult.getData().getMobile() == null || TextUtils.isEmpty(userInfoResult.getData().getMobile())) {
                                Intent intent = new Intent(AccountRegisterActivity.this, BindPhoneActivity.class);
                                intent.putExtra("username",userInfoResult.getData().getUsername());
                                intent.putExtra("","OneclickRegistrationActivity");
                                startActivity(intent);
                                finish();
                            }else {
                                finish();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String result) {
                // Only shows the message. The login already reported in register stands.
                showToast(result);
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back-key event is consumed. The user can leave only through the on-screen back
        // button or by finishing registration.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Restores input handed back from AgreementActivity. The extras are removed after reading, so
     * a later resume of this instance does not overwrite what the user has typed since.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.log(tag,"onResume------->");
        registerName = getIntent().getStringExtra("registername");
        registerPass = getIntent().getStringExtra("registerpass");
        getIntent().removeExtra("registername");
        getIntent().removeExtra("registerpass");
        if (!TextUtils.isEmpty(registerName)) {
            account_input.setText(registerName);
        }
        // A returned password fills both password fields, so the match check passes without
        // retyping.
        if (!TextUtils.isEmpty(registerPass)) {
            password_input.setText(registerPass);
            surepassword_input.setText(registerPass);
        }
        Logger.log(tag,"registername------->" + registerName);
        // The password is logged only as a mask, or as empty when there is none.
        Logger.log(tag,"registerpass------->" + (TextUtils.isEmpty(registerPass) ? "" : "******"));
    }
}
