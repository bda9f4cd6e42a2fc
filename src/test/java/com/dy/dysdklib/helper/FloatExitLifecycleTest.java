/*
 * Plays the game's side of the SDK on plain Activities: the float button and its menu, the web
 * page screen and its link handling, the exit dialog, lifecycle hooks and Application start-up.
 * Two stored strings decide whether a float appears, and the float's presence is read from the
 * content frame's child count. Server-side effects are checked through the requests SdkServer
 * logged. Static recorders on the tracking classes are cleared before use, because they keep
 * entries from earlier tests.
 */
package com.dy.dysdklib.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.dy.dysdklib.SdkTestBase;
import com.dy.dysdklib.config.SdkConfig;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.floattwo.BaseFloatDailog;
import com.dy.dysdklib.ui.HtmlActivity;
import com.dy.dysdklib.ui.ResourceHelper;
import com.dy.dysdklib.ui.SdkLoginActivity;
import com.dy.dysdklib.util.PreferenceUtils;
import com.mobgi.tool.adtrack.a;
import com.qq.gdt.action.GDTAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Float menu, web page, exit dialog, lifecycle hooks and app start, as a game and Android run them. */
public class FloatExitLifecycleTest extends SdkTestBase {

    /**
     * Same host and port as the server started in SdkTestBase.
     */
    private final String base = "http://127.0.0.1:18931";

    private Activity game() {
        // A bare Activity plays the game's screen; setup brings it to the resumed state.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ViewGroup content(Activity activity) {
        // The float is added to this content frame, so the frame's child count shows whether a
        // float was attached.
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both flags are strings. onResume shows the float only when they are "1" and "true".
     */
    private void flags(String floatShow, String login) {
        PreferenceUtils.put(app, SdkConfig.KEY_FLOAT_SHOW, floatShow);
        PreferenceUtils.put(app, "loginsuccess", login);
    }

    /** Taps the float and then the menu entry; returns the screen it started, if any. */
    private Intent menu(Activity activity, View floatView, String entry) {
        floatView.performClick();
        // The menu is a dialog, so it is found as the latest dialog shown.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof BaseFloatDailog);
        menu.findViewById(ResourceHelper.getResourceId(activity, entry)).performClick();
        idle();
        // Every entry, close included, dismisses the menu.
        assertFalse(menu.isShowing());
        // null when the entry starts no screen, as close does.
        return shadowOf(activity).getNextStartedActivity();
    }

    private ExitCall exitCall() {
        return new ExitCall() {
            @Override
            public void Confirm() {
                events.add("confirm");
            }

            @Override
            public void Cancle() {
                events.add("cancel");
            }
        };
    }

    private void loggedIn(String id) {
        User user = new User();
        user.setId(id);
        user.setUsername("player01");
        user.setPassword("secret01");
        user.setToken("tok");
        // The exit and destroy reports take their user_id from this stored login row.
        DBhelper.InsertDate(app, user);
    }

    @Test
    public void floatMenuAfterLoginOpensPagesAndChangesAccount() throws Exception {
        flags("1", "true");
        PreferenceUtils.put(app, SdkConfig.ACCOUNT_URL, base + "/page/account");
        PreferenceUtils.put(app, SdkConfig.DISCUSS_URL, base + "/page/discuss");
        Activity activity = game();
        // The child count before the float is recorded, so the float's index and the count
        // afterwards can be checked.
        int before = content(activity).getChildCount();
        GameSdkLogic.onResume(activity);
        assertEquals(before + 1, content(activity).getChildCount());
        View floatView = content(activity).getChildAt(before);
        assertEquals(View.VISIBLE, floatView.getVisibility());

        Intent mine = menu(activity, floatView, "hx_float_mine");
        assertEquals(HtmlActivity.class.getName(), mine.getComponent().getClassName());
        // The account entry opens HtmlActivity with the stored ACCOUNT_URL in Url.
        assertEquals(base + "/page/account", mine.getStringExtra("Url"));
        assertEquals("我的账号", mine.getStringExtra("title"));
        Intent help = menu(activity, floatView, "hx_float_help");
        assertEquals(base + "/page/discuss", help.getStringExtra("Url"));
        assertEquals("客服帮助", help.getStringExtra("title"));
        Intent gift = menu(activity, floatView, "hx_float_gift");
        // No preference was set for the gift page, yet its URL still begins with base.
        assertEquals(base + "/sdk/gift", gift.getStringExtra("Url"));
        assertNull(menu(activity, floatView, "hx_float_close"));

        // Changing account calls LoginListerer.change, sets loginsuccess back to "false", hides
        // the float and opens the login screen.
        Intent login = menu(activity, floatView, "hx_float_change");
        assertEquals(SdkLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(events.contains("change"));
        assertEquals("false", PreferenceUtils.get(app, "loginsuccess", ""));
        assertEquals(View.GONE, floatView.getVisibility());

        // onDestroy detaches the float from the destroyed activity's content frame.
        GameSdkLogic.onDestroy(activity);
        assertNull(floatView.getParent());

        // the next game activity gets a float of its own
        flags("1", "true");
        Activity next = game();
        before = content(next).getChildCount();
        GameSdkLogic.onResume(next);
        assertEquals(before + 1, content(next).getChildCount());
    }

    @Test
    public void floatNeedsBothFlagsOnResumeAndTheFlagAloneForShowfloat() {
        Activity activity = game();
        int before = content(activity).getChildCount();
        // Float flag on but not logged in, so onResume adds nothing.
        flags("1", "false");
        GameSdkLogic.onResume(activity);
        // Logged in but the float flag is "0": onResume adds nothing, and showfloat refuses as
        // well.
        flags("0", "true");
        GameSdkLogic.onResume(activity);
        GameSdkLogic.showfloat(activity);
        assertEquals(before, content(activity).getChildCount());

        flags("1", "false");
        // showfloat needs only the float flag, so it attaches the view even while loginsuccess is
        // "false".
        GameSdkLogic.showfloat(activity);
        assertEquals(before + 1, content(activity).getChildCount());
        View floatView = content(activity).getChildAt(before);
        GameSdkLogic.close(activity);
        // The looper is drained before the check, so any hiding that close posts has already run.
        idle();
        assertEquals(View.GONE, floatView.getVisibility());
        GameSdkLogic.showfloat(activity);
        assertEquals(View.VISIBLE, floatView.getVisibility());
        // A second showfloat makes the same view visible again instead of adding another one.
        assertEquals(before + 1, content(activity).getChildCount());
    }

    @Test
    public void webPageLoadsWithTitleAndBackFinishes() throws Exception {
        Intent intent = new Intent(app, HtmlActivity.class);
        intent.putExtra("Url", base + "/sdk/gift");
        intent.putExtra("title", "礼包中心");
        HtmlActivity page = open(intent);
        // The header text comes from the title extra.
        TextView title = page.findViewById(ResourceHelper.getResourceId(page, "title"));
        assertEquals("礼包中心", title.getText().toString());
        WebView web = page.findViewById(ResourceHelper.getResourceId(page, "webview"));
        // The Url extra is loaded into the page's WebView.
        assertEquals(base + "/sdk/gift", shadowOf(web).getLastLoadedUrl());
        page.findViewById(ResourceHelper.getResourceId(page, "btn_back")).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void webPagePayLinksWithoutTheAppToastAndApkGoesToTheBrowser() throws Exception {
        Intent intent = new Intent(app, HtmlActivity.class);
        intent.putExtra("Url", base + "/pay/page?order_id=1");
        intent.putExtra("title", "支付");
        HtmlActivity page = open(intent);
        WebView web = page.findViewById(ResourceHelper.getResourceId(page, "webview"));
        // The page's own WebViewClient is taken from the shadow and called directly, as the
        // WebView would call it for each link.
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();

        // true means the SDK handled the link itself. With no app installed for the alipays
        // scheme, it shows a toast and starts nothing.
        assertTrue(client.shouldOverrideUrlLoading(web, "alipays://platformapi/startApp?appId=1"));
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(page).getNextStartedActivity());
        client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1");
        idle();
        // The weixin scheme without the app shows this particular hint and also starts nothing.
        assertEquals("请先安装手机微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());

        // A link ending in .apk leaves the page and goes to the browser as a browsable ACTION_VIEW
        // intent.
        client.shouldOverrideUrlLoading(web, base + "/download/game.apk");
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(base + "/download/game.apk", browser.getDataString());

        client.shouldOverrideUrlLoading(web, base + "/pay/result_success");
        // An ordinary http link stays in the WebView and is loaded there.
        assertEquals(base + "/pay/result_success", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void exitConfirmSendsTheUserReportThenConfirms() throws Exception {
        loggedIn("100001");
        Activity activity = game();
        // onBack shows the exit dialog, and ExitCall receives its answer.
        GameSdkLogic.onBack(activity, exitCall());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(ResourceHelper.getResourceId(activity, "title"));
        assertEquals("您确定退出游戏吗？", title.getText().toString());
        dialog.findViewById(ResourceHelper.getResourceId(activity, "submit")).performClick();
        // Polled rather than idled once, because the report goes out over HTTP and Confirm is not
        // reported synchronously.
        awaitEvent("confirm");
        assertEquals("100001", server.requests("/sdk/user_report").get(0).get("user_id"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exitCancelSendsNothingAndConfirmDoesNotWaitOnTheServer() throws Exception {
        Activity activity = game();
        GameSdkLogic.onBack(activity, exitCall());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResourceHelper.getResourceId(activity, "cancel")).performClick();
        idle();
        // Cancel reports only Cancle and dismisses the dialog.
        assertEquals("[cancel]", events.toString());
        assertFalse(dialog.isShowing());
        assertTrue(server.requests("/sdk/user_report").isEmpty());

        // With the server down the report gets no answer, yet Confirm still arrives, so it does
        // not depend on the response.
        server.stop();
        GameSdkLogic.onBack(activity, exitCall());
        ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getResourceId(activity, "submit")).performClick();
        awaitEvent("confirm");
        // Restarted because stopServer stops the server after every test.
        server = stubserver.SdkServer.start(18931, "examplesecret");
    }

    @Test
    public void lifecycleReachesTheReportersAndDestroySendsTheUserReport() throws Exception {
        // These recorders are static and keep entries from earlier tests, so they are emptied
        // first.
        GDTAction.actions.clear();
        GDTAction.actionParams.clear();
        a.calls.clear();
        loggedIn("100002");
        Activity activity = game();
        GameSdkLogic.onResume(activity);
        assertEquals("[START_APP]", GDTAction.actions.toString());
        assertEquals(1, GDTAction.actionParams.get(0).getInt("audience_type"));
        GameSdkLogic.onPause(activity);
        assertEquals("[resume, pause]", a.calls.toString());

        // Set here so the test can see onDestroy put it back to "false".
        PreferenceUtils.put(app, "loginsuccess", "true");
        GameSdkLogic.onDestroy(activity);
        assertEquals("false", PreferenceUtils.get(app, "loginsuccess", ""));
        // The report is sent asynchronously, so the test polls for it.
        await(() -> server.requests("/sdk/user_report").size() == 1);
        assertEquals("100002", server.requests("/sdk/user_report").get(0).get("user_id"));
    }

    @Test
    public void appStartInitsTrackersAndMemoryWarningsSendTheUserReport() throws Exception {
        // These values were set when the Application started, which Robolectric does before each
        // test.
        assertEquals("YOUR_GDT_ACTION_SET_ID", GDTAction.actionSetId);
        assertTrue(a.calls.toString(), a.calls.contains("init:test,2323"));
        assertTrue(AppLog.context == app);
        assertEquals("123456", AppLog.config.appId);
        assertEquals("example_game", AppLog.config.channel);
        assertTrue(AppLog.config.enablePlay);
        assertTrue(AppLog.enableLog);
        assertEquals(123456, AppLog.headerInfo.get("app_id"));

        // onLowMemory and onTrimMemory each send one user_report, so the logged count goes to 1
        // and then 2.
        RuntimeEnvironment.getApplication().onLowMemory();
        await(() -> server.requests("/sdk/user_report").size() == 1);
        RuntimeEnvironment.getApplication().onTrimMemory(80);
        await(() -> server.requests("/sdk/user_report").size() == 2);

        // a host manifest without meta-data starts with empty ids
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        app.onCreate();
        assertEquals("0", AppLog.config.appId);
    }
}
