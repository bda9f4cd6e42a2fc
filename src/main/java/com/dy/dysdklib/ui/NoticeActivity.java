/*
 * Notice screen in the init chain. The notice URL is loaded into a WebView that keeps all link
 * navigation inside itself. The back key is swallowed, so the close button is the only way out,
 * and it sends the version check, the last init step, before finishing. onDestroy clears and
 * releases the WebView.
 */
package com.dy.dysdklib.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dy.dysdklib.base.SdkBaseActivity;
import com.dy.dysdklib.helper.Delegate;
import com.dy.dysdklib.permission.SdkRequestManager;
import com.dy.dysdklib.util.Logger;

/**
 * 公告页面: shows the notice URL (extra "Url") in a WebView; closing it goes on with init (the version check).
 */
public class NoticeActivity extends SdkBaseActivity {
    private String TAG = NoticeActivity.class.getSimpleName();
    private TextView titleView;
    private WebView webView;
    private View closeButton;
    private String url;

    @Override
    public String getLayoutName() {
        return "blend_notice_main";
    }

    @Override
    public void initView() {
        // View ids are looked up by resource name through ResourceHelper, not through a generated
        // R class.
        titleView = (TextView) findView(ResourceHelper.getResourceId(this, "sj_title"));
        webView = (WebView) findView(ResourceHelper.getResourceId(this, "result_url"));
        closeButton = findView(ResourceHelper.getResourceId(this, "close"));
    }

    @Override
    public void initListener() {
        setOnClick(closeButton);
    }

    @Override
    public void initData() {
        // Without the extra, url is null and the page stays blank, but the close button still goes
        // on with init.
        url = getIntent().getStringExtra("Url");
        titleView.setText(getString(ResourceHelper.getStringId(this, "notice_title")));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Returning true after loadUrl keeps every link inside this WebView instead of handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        Logger.log(TAG, "noticeURL------->" + url);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void processClick(View v) {
        // Closing sends the version check with the global init listener before finishing, so init
        // goes on while this screen closes.
        if (v.getId() == ResourceHelper.getResourceId(this, "close")) {
            //关闭公告，继续初始化
            SdkRequestManager.getInstance().checkVersion(this, Delegate.InitListener);
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is swallowed, so the only way to leave is the close button, which keeps the
        // init chain going.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // A blank page is loaded and the history cleared first; the WebView is then taken out
            // of its parent before destroy() and the field set to null.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
