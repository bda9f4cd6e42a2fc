/*
 * Shows the agreement page in a WebView, and on the on-screen back button reopens the registration
 * screen that launched it. The caller names itself in the Type extra and passes registername and
 * registerpass. These are forwarded unchanged to a fresh SdkRegistActivity or
 * AccountRegisterActivity, so the typed values reappear there. The hardware back key is swallowed,
 * so that button is the only way out.
 */
package com.dy.dysdklib.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.dysdklib.base.SdkBaseActivity;

public class AgreementActivity extends SdkBaseActivity {
    private LinearLayout mTvBack;
    private WebView mWebview;
    private TextView mTvTitle;

    @Override
    public String getLayoutName() {
        return "hx_title_web";
    }

    @Override
    public void initView() {
        mTvBack = (LinearLayout)findView(ResourceHelper.getResourceId(this, "btn_back"));
        mWebview = (WebView)findView(ResourceHelper.getResourceId(this, "webview"));
        mTvTitle = (TextView)findView(ResourceHelper.getResourceId(this, "title"));
        mWebview.requestFocus();
    }

    @Override
    public void initListener() {
        setOnClick(mTvBack);
    }

    @Override
    public void initData() {
        mTvTitle.setText(getString(ResourceHelper.getStringId(this, "xieyi_contannt")));
        mTvBack.setVisibility(View.VISIBLE);
        // Links clicked inside the page are loaded into this same WebView instead of being handed
        // to another app.
        mWebview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });
        mWebview.loadUrl("http://policy.example/private_policy.html");
    }

    @Override
    public void processClick(View v) {
        if (v.getId() == ResourceHelper.getResourceId(this, "btn_back")){
            // The Type extra selects which registration screen to recreate. A value other than the
            // two names below starts nothing and leaves this screen open.
            String type = getIntent().getStringExtra("Type");
            if (type.equals("SdkRegistActivity")){
                Intent intent = new Intent(AgreementActivity.this,SdkRegistActivity.class);
                intent.putExtra("registername",getIntent().getStringExtra("registername"));
                intent.putExtra("registerpass",getIntent().getStringExtra("registerpass"));
                startActivity(intent);
                finish();
            } else if (type.equals("AccountRegisterActivity")){
                Intent intent = new Intent(AgreementActivity.this,AccountRegisterActivity.class);
                intent.putExtra("registername",getIntent().getStringExtra("registername"));
                intent.putExtra("registerpass",getIntent().getStringExtra("registerpass"));
                startActivity(intent);
                finish();
            }
       }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes every back-key event, so users return only through btn_back and the extras are
        // always forwarded.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
