/*
 * Shows a web page in a WebView, taking the URL and title from the Intent extras "Url" and
 * "title". initData configures the WebView and installs a client that sends payment-scheme links
 * and .apk links out to other apps. That client loads all other links in place with a Referer
 * header. initData then loads the start URL and reports a page view. onResume and onPause pass the
 * lifecycle to the WebView, and onDestroy detaches and destroys it.
 */
package com.dy.dysdklib.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.dysdklib.base.SdkBaseActivity;
import com.dy.dysdklib.api.GdtReporter;
import com.dy.dysdklib.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebView加载html
 */
public class HtmlActivity extends SdkBaseActivity {
    private String TAG = HtmlActivity.class.getSimpleName();
    private WebView webView;
    private WebSettings webSettings;
    private LinearLayout backButton;
    private TextView titleView;
    /**
     * Set from the Intent in initData before the first load.
     */
    private String url;
    private String title;

    @Override
    public String getLayoutName() {
        return "hx_title_web";
    }

    @Override
    public void initView() {
        webView = (WebView) findView(ResourceHelper.getResourceId(this, "webview"));
        backButton = (LinearLayout) findView(ResourceHelper.getResourceId(this, "btn_back"));
        titleView = (TextView) findView(ResourceHelper.getResourceId(this, "title"));
        webView.requestFocus();
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void initListener() {
        setOnClick(backButton);
    }

    @Override
    public void initData() {
        url = getIntent().getStringExtra("Url");
        title = getIntent().getStringExtra("title");
        titleView.setText(title);
        webSettings = webView.getSettings();
        // Turns on JavaScript and DOM storage and fits pages to the screen width. Zoom is on but
        // the zoom buttons are hidden, and caching is off so every load goes to the network.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webView.getSettings().setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from Lollipop on, hence the version check.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Access from the page and from file URLs to local files is turned off.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        WebViewClient webViewClient = new WebViewClient() {
            // The last URL this client loaded itself. It starts empty, so the first intercepted
            // link is sent with an empty Referer.
            String referrer = "";
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log(TAG, "shouldOverrideUrlLoading WebView-----url ______ " + url);
                // Links with the alipays start-app prefix open through ACTION_VIEW only when
                // isAlipayInstalled finds a handler. Either way true is returned, so the WebView
                // never loads them.
                if (url.contains("alipays://platformapi/startApp?")) {
                    boolean appInstalled = isAlipayInstalled(HtmlActivity.this);
                    if (appInstalled) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } else {
                        showToast("");
                    }
                    return true;
                } else if(url.startsWith("weixin://wap/pay?")) {
                    boolean appInstalled = isWeChatInstalled(HtmlActivity.this);
                    if(appInstalled){
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(url);
                            intent.setData(content_url);
                            startActivity(intent);
                            return true;
                    }else{
                        showToast("请先安装手机微信");
                        return true;
                    }
                }
                else if (url.endsWith(".apk")) {
                    openInBrowser(url);
                    return true;
                }
                // 其余链接在当前页面加载，并带上上一个地址作为 Referer
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", referrer);
                view.loadUrl(url, extraHeaders);
                referrer = url;
                // Returning true tells the WebView the load is already handled, which stops a
                // second default load.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        };
        webView.setWebViewClient(webViewClient);
        Logger.log(TAG, "webURL------->" + url);
        webView.loadUrl(url);
        GdtReporter.getInstance().reportPageView();
    }

    /**
     * 在浏览器中打开下载链接
     */
    private void openInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // BROWSABLE limits the target to activities that accept links opened from a browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /*
     * 判断支付宝客户端是否已安装，建议调用代码前使用
     *
     */
    private boolean isAlipayInstalled(Context context) {
        // Asks the package manager to resolve a VIEW intent for the alipays scheme; a non-null
        // component counts as installed.
        Uri alipayUrl = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, alipayUrl);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        if (null != componentName) {
            return true;
        } else {
            return false;
        }
    }
    /*
     * 判断微信客户端是否已安装 com.tencent.mm
     */
    private boolean isWeChatInstalled(Context context){
        // Scans every installed package for an exact name match; a null list counts as not
        // installed.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                if (packageInfo.packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /*
     * 退出前需销毁
     */
    @Override
    protected void onDestroy() {
        // Blanks the page and clears history, detaches the WebView from its parent, destroys it
        // and drops the reference. Any exception is caught so super.onDestroy still runs.
        try {
            if (webView != null) {
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.clearHistory();
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void processClick(View view) {
        // Only the back button is handled; it closes the page.
        if (view.getId() == ResourceHelper.getResourceId(this, "btn_back")) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the WebView with the activity; onPause below pauses it the same way.
        webView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }
}
