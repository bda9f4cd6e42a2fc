/*
 * Drives the SDK account login screen. initView binds views by resource name, initData prefills
 * the last logged-in user from the local database and caches client id, channel and device id, and
 * processClick routes each tap. A login tap trims and length-checks the input, then requestLogin
 * posts it. On success the account is saved locally, the host's login listener is told, open id
 * and token go to preferences, and getUserInfo decides whether to open real-name verification or
 * phone binding, or simply close. Other taps replace this screen with another flow, and the back
 * key is swallowed so the screen is left only through one of these paths.
 */
package com.dy.dysdklib.ui;

import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.dysdklib.adapter.AccountActionListener;
import com.dy.dysdklib.adapter.AccountListPopup;
import com.dy.dysdklib.api.AnalyticsManager;
import com.dy.dysdklib.api.ResponseCallback;
import com.dy.dysdklib.api.TeaReporter;
import com.dy.dysdklib.api.UserApi;
import com.dy.dysdklib.config.SdkConfig;
import com.dy.dysdklib.base.SdkBaseActivity;
import com.dy.dysdklib.bean.CommonResultBean;
import com.dy.dysdklib.bean.MVPLoginResultBean;
import com.dy.dysdklib.bean.UserInfoResult;
import com.dy.dysdklib.api.HttpCallback;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.dialog.CommomDialog;
import com.dy.dysdklib.util.AppConfig;
import com.dy.dysdklib.util.DeviceInfo;
import com.dy.dysdklib.util.JsonParser;
import com.dy.dysdklib.util.Logger;
import com.dy.dysdklib.util.PreferenceUtils;
import com.dy.dysdklib.helper.Delegate;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 登陆界面
 */
public class SdkLoginActivity extends SdkBaseActivity {

    private String TAG = SdkLoginActivity.class.getSimpleName();
    private EditText accountInput;
    private EditText passwordInput;
    private ImageView showPasswordButton;
    private TextView loginButton, quickRegButton, forgetPasswordButton;
    private LinearLayout registerBar, thirdLoginBar;
    private RelativeLayout moreAccountBar;
    /**
     * Starts false and is flipped by every show-password tap in processClick, together with the
     * input type and the icon.
     */
    private boolean passwordVisible;
    /**
     * Set by login() on every attempt: true when the trimmed text length lies within the min and
     * max bounds below, both ends inclusive.
     */
    protected boolean accountValid;
    protected boolean passwordValid;
    private RelativeLayout accountInputBar;
    /**
     * Trimmed copies of the two inputs, captured by login() before the request is built.
     */
    private String account, password;

    //账号输入框要显示的下拉数据列表==从数据库读取
    private ArrayList<User> accountList;
    /**
     * Created on the first more-account tap and bound to accountList, so later refreshes only
     * change the contents of that shared list.
     */
    private AccountListPopup accountPopup;

    /**
     * Bounds are inclusive and checked after trimming, so a 3-character account fails and a
     * 20-character one passes.
     */
    private final int maxAccountLength = 20;
    private final int minAccountLength = 4;
    private final int maxPasswordLength = 20;
    private final int minPasswordLength = 4;
    /**
     * Read once in initData and reused by the login and user-info requests.
     */
    private String clientId,channel;
    private String deviceId;
    /**
     * Written from the user-info response.
     */
    private String mobile;

    /**
     * 点击下拉列表的账号项监听
     */
    private AccountActionListener accountListener = new AccountActionListener() {

        @Override
        public void onAccountClick(User user) {//自动填充用户名和密码
            Logger.log(TAG, "@@@@@-----loginActivity---onAccountClick");
            if (user != null) {
                accountInput.setText(user.getUsername());
                passwordInput.setText(user.getPassword());
            }

        }

        @Override
        public void onDeleteClick(final User user) {//删除user
            Logger.log(TAG, "@@@@@-----loginActivity---onDeleteClick");
            if (user != null) {
                // Builds a confirmation dialog with the sure_delete message and a delete title;
                // the account is removed only when the dialog reports confirm.
                CommomDialog dialog = new CommomDialog(SdkLoginActivity.this
                        , ResourceHelper.getStyleId(SdkLoginActivity.this,"dialog")
                        , getString(ResourceHelper.getStringId(SdkLoginActivity.this,"sure_delete"))
                        , new CommomDialog.OnCloseListener() {

                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        Logger.log(TAG, "confirm----" + confirm);
                        if (confirm) {
                            // Deletes the row by its stored id, which is the open id set at login.
                            // The same object is then removed from the list the popup shares, and
                            // the popup is refreshed so the row disappears at once.
                            DBhelper.DeleteData(SdkLoginActivity.this, user.getId());
                            accountList.remove(user);
                            accountPopup.refresh();
                            dialog.dismiss();
                        }
                    }
                }).setTitle(getString(ResourceHelper.getStringId(SdkLoginActivity.this,"delete")));
                dialog.show();

            }

        }
    };

    @Override
    public String getLayoutName() {
        // Layout resource name given to the base activity.
        return "hx_login_dialog";
    }

    @Override
    public void initView() {

        // Every view is resolved by its resource name through ResourceHelper, so these names must
        // match the layout exactly.
        accountInput = (EditText) findView(ResourceHelper.getResourceId(this,"account_input"));
        passwordInput = (EditText) findView(ResourceHelper.getResourceId(this,"password_input"));
        showPasswordButton = (ImageView) findView(ResourceHelper.getResourceId(this,"show_password"));

        loginButton = (TextView) findView(ResourceHelper.getResourceId(this,"btn_login"));
        quickRegButton = (TextView) findView(ResourceHelper.getResourceId(this,"btn_quick_reg"));
        forgetPasswordButton = (TextView) findView(ResourceHelper.getResourceId(this,"forget_pwd"));
        registerBar = (LinearLayout) findView(ResourceHelper.getResourceId(this,"register_bar"));
        moreAccountBar = (RelativeLayout) findView(ResourceHelper.getResourceId(this,"more_account"));
        thirdLoginBar = (LinearLayout) findView(ResourceHelper.getResourceId(this,"third_login_bar"));
        accountInputBar = (RelativeLayout) findView(ResourceHelper.getResourceId(this,"account_input_bar"));
    }

    /**
     * 显示账号下拉列表
     */
    private void showAccountList(View anchorView){
        // The popup and its list are built once; later calls reuse both.
        if (accountPopup == null) {
            accountList = new ArrayList<>();
            accountPopup = new AccountListPopup(SdkLoginActivity.this, accountList, accountListener, anchorView);
        }
        // Reloads the saved accounts on every open, so entries added by a recent login or removed
        // by a delete are current.
        accountList.clear();
        accountList.addAll(DBhelper.QueryData(SdkLoginActivity.this));
        accountPopup.refresh();
        // With no saved accounts, no popup appears and both inputs are cleared instead.
        if (accountList.size() == 0){
            accountInput.setText("");
            passwordInput.setText("");
            return;
        }else {
            accountPopup.show();
        }

    }

    @Override
    public void initListener() {
        // Every clickable view funnels into processClick, which tells the views apart by comparing
        // resource ids.
        setOnClick(loginButton);
        setOnClick(quickRegButton);
        setOnClick(forgetPasswordButton);
        setOnClick(showPasswordButton);
        setOnClick(registerBar);
        setOnClick(moreAccountBar);
        setOnClick(thirdLoginBar);
    }

    @Override
    public void initData() {
        // Prefills both inputs with the user QueryLoginData returns, if any, so a returning user
        // can log in with one tap.
        User user = DBhelper.QueryLoginData(SdkLoginActivity.this);
        if (user != null){
            accountInput.setText(user.getUsername());
            passwordInput.setText(user.getPassword());
        }

        clientId = AppConfig.getInstance().getClientId(SdkLoginActivity.this);
        channel = AppConfig.getInstance().getChannel(SdkLoginActivity.this);
        deviceId = AppConfig.getInstance().getDeviceId(SdkLoginActivity.this);



    }

    @Override
    public void processClick(View v) {
        // Ids are looked up by name on each click and compared in order; the first match wins.
        final int id = v.getId();
        if (id == ResourceHelper.getResourceId(this,"btn_login")) {
            login();
        }
        else if (id == ResourceHelper.getResourceId(this,"btn_quick_reg")) {
            quickRegister();
        }
        else if (id == ResourceHelper.getResourceId(this,"forget_pwd")) {
            forgetPassword();
        }
        else if (id == ResourceHelper.getResourceId(this,"show_password")) {
            // The flag starts false, so the first tap takes the else branch and sets the hidden
            // password type with the sf_pwd_show icon. After that each tap alternates between the
            // two branches.
            if (passwordVisible) {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_PASSWORD);//显示密码
                showPasswordButton.setBackgroundResource(ResourceHelper.getDrawableId(this,"sf_pwd_close"));//button修改背景
                passwordVisible= false;
            } else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//隐藏密码
                showPasswordButton.setBackgroundResource(ResourceHelper.getDrawableId(this,"sf_pwd_show"));//button修改背景
                passwordVisible=true;
            }
            //修改完之后将光标至于最后
            passwordInput.setSelection(passwordInput.getText().length());
        }else if (id == ResourceHelper.getResourceId(this,"register_bar")){

            toRegister();

        }else if (id == ResourceHelper.getResourceId(this,"more_account")){

            // The popup is anchored to the whole account input row rather than to the tapped
            // arrow.
            showAccountList(accountInputBar);

        }else if (id == ResourceHelper.getResourceId(this,"third_login_bar")){

            // The third-login bar opens AccountRegisterActivity and closes this screen, like the
            // other navigation taps.
            startActivity(new Intent(SdkLoginActivity.this,AccountRegisterActivity.class));
            finish();

        }
    }

    /**
     * 点击注册跳转到注册界面
     */
    private void toRegister() {
        // Each navigation finishes this activity, so leaving the next screen does not return here.
        startActivity(new Intent(SdkLoginActivity.this,SdkRegistActivity.class));
        finish();
    }

    /**
     * 点击快速注册按钮
     */
    private void quickRegister() {

        // Without a network the tap only shows a toast, and this screen stays open.
        if (!DeviceInfo.getInstance().isNetworkAvailable(this)) {
            // 无网络连接
            showToast("请检查您的网络");
            return;
        }

        startActivity(new Intent(SdkLoginActivity.this, OneclickRegistrationActivity.class));
        finish();
    }
    /**
     * 点击忘记密码按钮
     */
    private void forgetPassword() {

        startActivity(new Intent(SdkLoginActivity.this, FindPasswordActivity.class));
        finish();
    }



    private void login() {
        //去除输入框中的前后空格
        account = accountInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();


        // Example: "  abc " trims to "abc", whose length of 3 is below 4, so accountValid is
        // false.
        accountValid = account.length() >= minAccountLength && account
                .length() <= maxAccountLength;
        passwordValid = password.length() >= minPasswordLength && password
                .length() <= maxPasswordLength;

        // The check_input prompt appears only when both fields are empty. A single empty field
        // fails the length test and falls through to account_error instead.
        if (TextUtils.isEmpty(account) && TextUtils.isEmpty(password)) {
            showToast(getString(ResourceHelper.getStringId(this,"check_input")));
            return;
        } else if (accountValid && passwordValid) {

            requestLogin(account, password);

        } else {
            showToast(getString(ResourceHelper.getStringId(this,"account_error")));
        }
    }
    private void requestLogin(final String username, final String password) {


        // Without a network the request stops before the loading indicator is shown, so nothing is
        // left to dismiss.
        if (!DeviceInfo.getInstance().isNetworkAvailable(this)) {
            // 无网络连接
            showToast("请检查您的网络");
            return;
        }

        // Both callbacks call dismissLoading before anything else.
        showLoading(getString(ResourceHelper.getStringId(this,"logining")));
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("username",username);
        param.put("password",password);
        param.put("client_id",clientId);
        // idfv and mac_ip both carry the device id, read fresh here rather than from the cached
        // deviceId field.
        param.put("idfv", AppConfig.getInstance().getDeviceId(this));
        param.put("mac_ip", AppConfig.getInstance().getDeviceId(this));
        param.put("channel", channel);
        // ismoni is sent only when the SdkConfig switch is on.
        if (SdkConfig.sendIsmoni){
            param.put("ismoni",AppConfig.getInstance().getIsmoni(this));
        }

        UserApi.getInstance().postLogin(SdkLoginActivity.this, param, new HttpCallback() {

            @Override
            public void onSuccess(int code, String result) {
                // Steps in order: report the login, save the account with the entered password and
                // the open id as its id, set the loginsuccess flag, notify the host's login
                // listener, and store open id and token in preferences. The user-info request then
                // picks the next screen.
                dismissLoading();
                TeaReporter.getInstance().reportLogin();
                MVPLoginResultBean resultBean = JsonParser.fromJson(result, MVPLoginResultBean.class);
                User user = new User();
                user.setPassword(password);
                user.setUsername(username);
                AnalyticsManager.getInstance().reportLogin(resultBean.getData().getOpen_id());//统计
                // The open id becomes the row id, which onDeleteClick later passes to DeleteData.
                user.setId(resultBean.getData().getOpen_id());
                user.setToken(resultBean.getData().getSession_token());
                DBhelper.InsertDate(SdkLoginActivity.this, user);
                PreferenceUtils.put(SdkLoginActivity.this,"loginsuccess","true");

                Delegate.LoginListerer.Success(resultBean.getData().getOpen_id(), resultBean.getData().getSession_token(), "");
                //把openid和token存到SharedPreferences中
                PreferenceUtils.put(SdkLoginActivity.this, "openid",resultBean.getData().getOpen_id());
                PreferenceUtils.put(SdkLoginActivity.this, "token",resultBean.getData().getSession_token());
                //调用获取用户信息接口
                getUserInfo(username);
            }

            @Override
            public void onFailure(int code, String result) {
                Logger.log("log","code------>"+code);

                dismissLoading();
                // There are three outcomes. A network error only shows its message. Code 800 is
                // handled as an account that has hit its daily play limit. Any other code shows
                // the message and reports Fail with 900 to the host.
                if (code == ResponseCallback.NETWORK_ERROR){
                    showToast(result);
                }else if (code == 800){
                    // For 800, the response's data field serves as both id and token of the saved
                    // user, and the host's login listener is not called.
                    CommonResultBean resultBean = JsonParser.fromJson(result, CommonResultBean.class);
                    User user = new User();
                    user.setPassword(password);
                    user.setUsername(username);
                    AnalyticsManager.getInstance().reportLogin(resultBean.getData());//统计
                    user.setId(resultBean.getData());
                    user.setToken(resultBean.getData());
                    DBhelper.InsertDate(SdkLoginActivity.this, user);
                    showToast("您今天玩的时间已太久，要想玩更长时间请实名认证");

                    // Builds the dialog on the UI thread. Confirming opens real-name verification
                    // and closes this screen, and either choice dismisses the dialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommomDialog dialog = new CommomDialog(SdkLoginActivity.this
                                    , ResourceHelper.getStyleId(SdkLoginActivity.this,"dialog")
                                    , ""
                                    , new CommomDialog.OnCloseListener() {

                                @Override
                                public void onClick(Dialog dialog, boolean confirm) {
                                    if (confirm){
                                        Intent intent = new Intent(SdkLoginActivity.this, RealNameVerificationActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                    dialog.dismiss();
                                }

                            }).setTitle("去实名认证");
                            dialog.show();

                        }
                    });

                }else {
                    showToast(result);
                    Delegate.LoginListerer.Fail(900, result);
                }


            }
        });
    }
    /**
     * Runs only after a successful login. When real-name checks are enabled and is_real_name is 0,
     * verification opens with the mobile number. Otherwise a null mobile opens phone binding, and
     * a present mobile just finishes. If the parse yields null or no data, nothing happens and
     * this screen stays open.
     */
    private void getUserInfo(final String user) {

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("client_id",clientId);
        param.put("username",user);

        UserApi.getInstance().getUserInfo(SdkLoginActivity.this, param, new HttpCallback() {

            @Override
            public void onSuccess(int code, String result) {

                UserInfoResult userInfoResult = JsonParser.fromJson(result, UserInfoResult.class);
                if (userInfoResult != null && userInfoResult.getData() != null){

                    mobile = userInfoResult.getData().getMobile();
                    if (AppConfig.getInstance().isRealNameEnabled(SdkLoginActivity.this)){
                        int is_real_name = userInfoResult.getData().getIs_real_name();
                        if (is_real_name ==0){//没有实名认证
                            Intent intent = new Intent(SdkLoginActivity.this, RealNameVerificationActivity.class);
                            intent.putExtra("mobile", userInfoResult.getData().getMobile());
                            startActivity(intent);
                            finish();
                        }else {//已经实名认证
                            if (userInfoResult.getData().getMobile() == null){//如果没有绑定手机号
                                Intent intent = new Intent(SdkLoginActivity.this, BindPhoneActivity.class);
                                intent.putExtra("username",userInfoResult.getData().getUsername());
                                // Only the real-name branch passes this UI extra to
                                // BindPhoneActivity.
                                intent.putExtra("UI","AutomaticLandingActivity");
                                startActivity(intent);
                                finish();
                            }else {
                                finish();
                            }
                        }
                    }else {
                        //如果没有绑定手机号
                        if (userInfoResult.getData().getMobile() == null){
                            Intent intent = new Intent(SdkLoginActivity.this, BindPhoneActivity.class);
                            intent.putExtra("username",userInfoResult.getData().getUsername());
                            startActivity(intent);
                            finish();
                        }else {
                            finish();
                        }
                    }

                }

            }

            @Override
            public void onFailure(int code, String result) {

               // A failed lookup still closes the screen, because the host was already told of the
               // login.
               finish();
            }
        });
    }




    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Reports the back key as handled, so back never dismisses the login screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
