/*
 * Hosts the payment page in a WebView. initData loads the Url extra with JavaScript on and
 * intercepts every navigation. Payment-app schemes go to the installed app, and marker URLs ending
 * in close or result_success, or containing result_fail, end the flow. Any other URL is loaded
 * here with a Referer header set to the previous URL. A success marker triggers confirmOrder,
 * which asks the server about order_id and, on status 200, reports the purchase and calls the
 * host's pay listener Success.
 */
package com.dy.dysdklib.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dy.dysdklib.api.AnalyticsManager;
import com.dy.dysdklib.api.GdtReporter;
import com.dy.dysdklib.api.TeaReporter;
import com.dy.dysdklib.config.ApiUrls;
import com.dy.dysdklib.base.SdkBaseActivity;
import com.dy.dysdklib.bean.ConfirmOrderBean;
import com.dy.dysdklib.api.HttpCallback;
import com.dy.dysdklib.net.HttpClient;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.util.AppConfig;
import com.dy.dysdklib.util.DeviceInfo;
import com.dy.dysdklib.util.JsonParser;
import com.dy.dysdklib.util.Logger;
import com.dy.dysdklib.helper.Delegate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于显示支付界面
 */
public class SdkPayActivity extends SdkBaseActivity {

    private WebView webView;
    private TextView statusText;
    private String TAG = SdkPayActivity.class.getSimpleName();
    /**
     * Amount from the money extra, 1 when absent, passed unchanged to the purchase reports.
     */
    private int money;

    @Override
    public String getLayoutName() {
        return "hx_pay";
    }

    @Override
    public void initView() {

        webView = (WebView) findView(ResourceHelper.getResourceId(this,"webview"));
        statusText = (TextView) findView(ResourceHelper.getResourceId(this,"text"));
        webView.requestFocus();

    }

    @Override
    public void initListener() {
    }

    @Override
    public void processClick(View view) {
    }

    @Override
    public void initData() {

        final String url = getIntent().getStringExtra("Url");
        money = getIntent().getIntExtra("money", 1);
        // Download links inside the page are handed to ExternalDownloadListener instead of being
        // fetched by the WebView.
        webView.setDownloadListener(new ExternalDownloadListener());
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            // Starts as a fixed page and is replaced by each URL this client loads, so every
            // request carries the URL before it as its Referer.
            String referer = "http://open.sdk.example/";
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log(TAG, "shouldOverrideUrlLoading WebView-----url ______ " + url);
                // Checks run in this order. The payment schemes and result_fail are matched
                // anywhere in the URL, while close and result_success must end it.
                if (url.contains("alipays://platformapi/startApp?")) {
                    if (isAlipayInstalled(SdkPayActivity.this)) {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        startActivity(intent);
                    } else {
                        showToast("请先安装手机支付宝");
                    }
                    // Returning true whether or not the app is installed keeps the WebView from
                    // trying to load the scheme itself.
                    return true;
                }else if(url.startsWith("weixin://wap/pay?")){
                    if(isWeixinInstalled(SdkPayActivity.this)) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }else {
                        showToast("请先安装手机微信");
                        return true;
                    }

                }else if (url.endsWith("close")){
                    // Tells the host the payment was cancelled, then closes the page.
                    Delegate.payListener.Cancel();
                    finish();
                    return true;
                }else if(url.endsWith("result_success")){

                    // The page stays open until the confirmation request answers.
                    confirmOrder();
                    return true;
                }else if (url.contains("result_fail")){
                    Delegate.payListener.ErrorMsg("未完成支付");
                    finish();
                    return true;
                }

                Map<String, String> header = new HashMap<String, String>();
                //向头部添加Referer，标识请求来自于哪个页面
                header.put("Referer", referer);
                // Loads the URL here so the header can be attached, and returns true so the
                // WebView does not load it a second time.
                view.loadUrl(url,header);
                referer = url;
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

        });



        Logger.log(TAG, "webURL------->" + url);
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        }


    }

    //判断支付是否成功
    private void confirmOrder() {
        // Without a network only a toast is shown, and the host's pay listener is not called.
        if (!DeviceInfo.getInstance().isNetworkAvailable(this)) {
            // 无网络连接
            showToast("请检查您的网络");
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("order_id",getIntent().getStringExtra("order_id"));
        map.put("udid",AppConfig.getInstance().getDeviceId(SdkPayActivity.this));

        HttpClient.getInstance().post(this, ApiUrls.getConfirmOrderUrl(), map, new HttpCallback() {
            @Override
            public void onSuccess(int code, String result) {
                ConfirmOrderBean bean = JsonParser.fromJson(result, ConfirmOrderBean.class);
                // Only status 200 completes the flow; any other status leaves the screen open
                // without a listener call.
                if (bean.getStatus() == 200){

                    // A can_report of 1 gates the three purchase reports. The analytics report
                    // uses the id of the user QueryLoginData returns.
                    if (bean.getData().getCan_report() ==1){
                        //上报支付成功
                        TeaReporter.getInstance().reportPurchase(money);
                        GdtReporter.getInstance().reportPurchase("" + money);
                        User user = DBhelper.QueryLoginData(SdkPayActivity.this);
                        AnalyticsManager.getInstance().reportPurchase(user.getId(),money);//统计
                    }
                    Delegate.payListener.Success(bean.getData().getSuccess_msg());
                    finish();
                }
            }

            @Override
            public void onFailure(int code, String result) {
                showToast(result);
                Delegate.payListener.ErrorMsg(result);
                finish();
            }
        });
    }

    /**
     * 判断是否安装支付宝客户端
     */
    private boolean isAlipayInstalled(Context context) {
        // Asks the package manager whether any activity handles the alipays scheme, rather than
        // looking up a package name.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * Scans every installed package for the WeChat package name; a null list counts as not
     * installed.
     */
    private boolean isWeixinInstalled(Context context) {
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if(pinfo != null){
            for(int i = 0; i < pinfo.size(); i++){
                //如果为true，则表示有安装
                if(pinfo.get(i).packageName.equals("com.tencent.mm"))
                    return true;
            }
        }
        return false;
    }
    /**
     * Opens the download URL with ACTION_VIEW, so another app handles it.
     */
    class ExternalDownloadListener implements DownloadListener {
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse( url );
            Intent intent = new Intent( Intent.ACTION_VIEW, uri );
            startActivity( intent );
        }
    }
    @Override
    protected void onDestroy() {
        // Detaches the WebView from its parent, then stops, clears and destroys it.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();

            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history. Only when no history is left is Cancel reported and
        // the screen closed.
        if (!webView.canGoBack()) {
            Delegate.payListener.Cancel();
        } else {
            webView.goBack();
            return;
        }
        finish();
        super.onBackPressed();
    }
}
