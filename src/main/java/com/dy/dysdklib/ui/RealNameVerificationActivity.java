/*
 * Real-name verification screen. The name and ID number are trimmed and checked for being empty,
 * then posted with the client id and the logged-in user's id and name. Any success response opens
 * BindPhoneActivity when the "mobile" extra is empty, then closes the screen. A failure shows the
 * message and keeps the screen open. The back key is swallowed.
 */
package com.dy.dysdklib.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dy.dysdklib.api.HttpCallback;
import com.dy.dysdklib.base.SdkBaseActivity;
import com.dy.dysdklib.config.ApiUrls;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.net.HttpClient;
import com.dy.dysdklib.util.AppConfig;
import com.dy.dysdklib.util.DeviceInfo;
import com.dy.dysdklib.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 实名认证页面: sends the real name and ID number of the logged-in user to the real-name endpoint;
 * on success opens BindPhoneActivity when the "mobile" extra is empty, else closes.
 */
public class RealNameVerificationActivity extends SdkBaseActivity {
    private String TAG = RealNameVerificationActivity.class.getSimpleName();
    private EditText nameInput;
    private EditText idCardInput;
    private Button submitButton;
    private String clientId;
    /**
     * The caller's "mobile" extra; whether it is empty decides whether phone binding follows a
     * successful submission.
     */
    private String mobile;

    @Override
    public String getLayoutName() {
        return "hx_real_name";
    }

    @Override
    public void initView() {
        nameInput = (EditText) findView(ResourceHelper.getResourceId(this, "real_name_input"));
        idCardInput = (EditText) findView(ResourceHelper.getResourceId(this, "id_card_input"));
        submitButton = (Button) findView(ResourceHelper.getResourceId(this, "btn_real_name"));
    }

    @Override
    public void initListener() {
        setOnClick(submitButton);
    }

    @Override
    public void initData() {
        clientId = AppConfig.getInstance().getClientId(this);
        mobile = getIntent().getStringExtra("mobile");
    }

    @Override
    public void processClick(View v) {
        if (v.getId() == ResourceHelper.getResourceId(this, "btn_real_name")) {
            checkInput();
        }
    }

    /**
     * 检测姓名和身份证号是否为空
     */
    private void checkInput() {
        // Input is trimmed, so a field of only spaces counts as empty.
        String name = nameInput.getText().toString().trim();
        String idCard = idCardInput.getText().toString().trim();
        // The name is checked before the ID number, so only the first empty field is reported.
        if (TextUtils.isEmpty(name)) {
            showToast(getString(ResourceHelper.getStringId(this, "realname_name_empty")));
            return;
        } else if (TextUtils.isEmpty(idCard)) {
            showToast(getString(ResourceHelper.getStringId(this, "realname_idcard_empty")));
            return;
        }
        submit(name, idCard);
    }

    /**
     * 提交实名认证
     */
    private void submit(String name, String idCard) {
        if (!DeviceInfo.getInstance().isNetworkAvailable(this)) {
            showToast("请检查您的网络");
            return;
        }
        // reached after a login or the 800 answer, both of which store the account as logged in
        final User user = DBhelper.QueryLoginData(this);
        showLoading(getString(ResourceHelper.getStringId(this, "realname_submitting")));
        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientId);
        // The user's id and name come from the local login record, not from the form.
        params.put("user_id", user.getId());
        params.put("username", user.getUsername());
        params.put("real_name", name);
        params.put("id_card", idCard);
        HttpClient.getInstance().post(this, ApiUrls.getRealNameUrl(), params, new HttpCallback() {
            @Override
            public void onSuccess(int code, String body) {
                dismissLoading();
                Logger.log(TAG, "realname------->" + code);
                // Success is taken from the callback alone; the response body is not read, and the
                // code is only logged.
                if (TextUtils.isEmpty(mobile)) {
                    //没有绑定手机号
                    Intent intent = new Intent(RealNameVerificationActivity.this, BindPhoneActivity.class);
                    // The username comes from the same login record that was sent with the
                    // request.
                    intent.putExtra("username", user.getUsername());
                    startActivity(intent);
                }
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissLoading();
                // The screen stays open with the input kept, so the user can correct it and submit
                // again.
                showToast(msg);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is swallowed, so only a successful submission closes this screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
