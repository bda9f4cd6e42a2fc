/*
 * Runs the pay and role-report flows the way a game would. Each test builds the game activity,
 * runs sdkInit and waits for its success event, then writes a logged-in user whose open id comes
 * from server. sdkPay posts the order to /sdk/pay and starts SdkPayActivity for the returned
 * order. That page's WebViewClient turns close, result_fail and result_success links into the
 * listener's calls. Outcomes reach the test as prefixed strings in events, and server.requests
 * shows the parameters each endpoint received. startGame must run first, because init, logIn and
 * every SDK call use the game field it sets.
 */
package com.dy.dysdklib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.dy.dysdklib.SdkTestBase;
import com.dy.dysdklib.bean.MVPPayBean;
import com.dy.dysdklib.bean.MVPPlayerBean;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.dialog.DialogView;
import com.dy.dysdklib.helper.GameRoleCallBack;
import com.dy.dysdklib.helper.GameSdkLogic;
import com.dy.dysdklib.helper.PayListener;
import com.dy.dysdklib.util.PreferenceUtils;
import com.qq.gdt.action.GDTAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Pay and role submission as a game runs them after init and login, against the stand-in server. */
public class PayRoleTest extends SdkTestBase {

    /**
     * Set by startGame and null before it; shared by init, logIn and every SDK call in a test.
     */
    private Activity game;
    /**
     * The open id the server gave in logIn, checked in sent parameters and in per-account
     * preference keys.
     */
    private String openId;

    private Activity startGame() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        return game;
    }

    private void init() throws Exception {
        GameSdkLogic.getInstance().sdkInit(game, false, initListener());
        // Blocks until init reports success, so later calls see an initialized SDK.
        awaitEvent("init:200:初始化成功");
    }

    private void logIn() {
        // No login request is made: the user goes straight into DBhelper, and its token "tok01" is
        // what pay must send.
        openId = server.addAccount("player01", "secret01", null, 1);
        User user = new User();
        user.setId(openId);
        user.setUsername("player01");
        user.setPassword("secret01");
        user.setToken("tok01");
        DBhelper.InsertDate(game, user);
    }

    private PayListener payListener() {
        // Each callback becomes a prefixed string in events, so tests can await or compare exact
        // outcomes, message text included.
        return new PayListener() {
            @Override
            public void Success(String msg) {
                events.add("pay:success:" + msg);
            }

            @Override
            public void ErrorMsg(String msg) {
                events.add("pay:error:" + msg);
            }

            @Override
            public void Cancel() {
                events.add("pay:cancel");
            }
        };
    }

    private GameRoleCallBack roleCallBack() {
        return new GameRoleCallBack() {
            @Override
            public void Success(int code) {
                events.add("role:success:" + code);
            }

            @Override
            public void ErrorMsg(String msg) {
                events.add("role:error:" + msg);
            }
        };
    }

    private MVPPayBean payBean() {
        // Every field is distinct, so each sent parameter can be matched to its setter; the amount
        // 600 is also checked in the intent and the reporters.
        MVPPayBean bean = new MVPPayBean();
        bean.setAmount(600);
        bean.setOrder_id("G-77");
        bean.setProduct_id("p6");
        bean.setProduct_name("60 gems");
        bean.setServer_id("s1");
        bean.setServer_name("Server 1");
        bean.setRole_id("r9");
        bean.setRole_name("Hero");
        bean.setExt("x=1");
        return bean;
    }

    private MVPPlayerBean player(String level) {
        MVPPlayerBean bean = new MVPPlayerBean();
        // The role id is an int here but reaches the server as "42"; the level is a string that
        // tests vary.
        bean.setRoleid(42);
        bean.setRolename("Hero");
        bean.setRolelv(level);
        bean.setServerid("s1");
        bean.setServername("Server 1");
        return bean;
    }

    /** Init, log in, sdkPay: returns the pay screen intent the SDK starts. */
    private Intent payToPage() throws Exception {
        startGame();
        init();
        logIn();
        GameSdkLogic.getInstance().sdkPay(game, payBean(), payListener());
        // Waits until the SDK, after the server's answer, starts the pay screen.
        return awaitStarted(game);
    }

    /**
     * Hands the link straight to the page's WebViewClient instead of loading it; the assertion
     * requires the client to take the URL over.
     */
    private void follow(SdkPayActivity page, String link) {
        WebView webView = page.findViewById(ResourceHelper.getResourceId(page, "webview"));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, link));
    }

    @Test
    public void paidOrderSucceedsAndReachesTheReporters() throws Exception {
        // These reporter lists are static and keep entries across tests, so they are emptied first
        // for the exact counts below.
        GameReportHelper.events.clear();
        GDTAction.actions.clear();
        GDTAction.actionParams.clear();
        AppLog.events.clear();
        AppLog.eventParams.clear();
        startGame();
        init();
        logIn();
        GameSdkLogic.getInstance().sdkPay(game, payBean(), payListener());
        // The loading dialog is up as soon as sdkPay returns and closed by the time the pay screen
        // starts.
        assertTrue("loading dialog shows", DialogView.loadingDialog.isShowing());
        Intent intent = awaitStarted(game);
        assertFalse("loading dialog closes", DialogView.loadingDialog.isShowing());

        // Each bean field arrives under a snake_case key, together with the stored user's open_id
        // and token.
        Map<String, String> sent = server.requests("/sdk/pay").get(0);
        assertEquals(openId, sent.get("open_id"));
        assertEquals("tok01", sent.get("token"));
        assertEquals("600", sent.get("amount"));
        assertEquals("G-77", sent.get("order_id"));
        assertEquals("p6", sent.get("product_id"));
        assertEquals("60 gems", sent.get("product_name"));
        assertEquals("s1", sent.get("server_id"));
        assertEquals("Server 1", sent.get("server_name"));
        assertEquals("r9", sent.get("role_id"));
        assertEquals("Hero", sent.get("role_name"));
        assertEquals("x=1", sent.get("ext"));

        // The intent carries the server's order id, not G-77, the money as the int 600, and a Url
        // made of the server's base URL, /pay/page?order_id= and that id.
        String orderId = server.lastOrderId();
        assertEquals(SdkPayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(orderId, intent.getStringExtra("order_id"));
        assertEquals(600, intent.getIntExtra("money", -1));
        assertEquals(server.baseUrl() + "/pay/page?order_id=" + orderId, intent.getStringExtra("Url"));

        SdkPayActivity page = open(intent);
        // The order is marked paid before result_success, so the page's /sdk/confirm_order call
        // succeeds, success is reported and the page finishes.
        server.markPaid(orderId);
        follow(page, server.baseUrl() + "/pay/result_success");
        awaitEvent("pay:success:支付成功");
        assertEquals(orderId, server.requests("/sdk/confirm_order").get(0).get("order_id"));
        assertTrue(page.isFinishing());

        // One paid order gives exactly one GameReportHelper purchase, a GDTAction PURCHASE whose
        // price is the string "600", and an AppLog purchase with the open id and the int amount.
        assertEquals(1, GameReportHelper.events.size());
        assertEquals("onEventPurchase:,flower,008,1,exampleSDK,,true,600", GameReportHelper.events.get(0));
        assertTrue(GDTAction.actions.contains("PURCHASE"));
        assertEquals("600", GDTAction.actionParams.get(GDTAction.actions.indexOf("PURCHASE")).getString("price"));
        // eventParams runs parallel to events, so the index of "purchase" finds its parameters.
        int i = AppLog.events.indexOf("purchase");
        assertTrue(i >= 0);
        assertEquals(openId, AppLog.eventParams.get(i).getString("user_id"));
        assertEquals(600, AppLog.eventParams.get(i).getInt("amount"));
    }

    @Test
    public void unpaidOrderToastsTheServerMessageAndFails() throws Exception {
        GameReportHelper.events.clear();
        // The order was never marked paid: the confirm fails, the server's message is toasted and
        // passed to ErrorMsg, the page still finishes and no purchase is reported.
        SdkPayActivity page = open(payToPage());
        follow(page, server.baseUrl() + "/pay/result_success");
        awaitEvent("pay:error:订单未支付");
        assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        assertFalse(events.contains("pay:success:支付成功"));
        assertTrue(GameReportHelper.events.isEmpty());
    }

    @Test
    public void closeFailLinksAndBackEndThePage() throws Exception {
        // The same intent opens three fresh pages, one for each way out.
        Intent intent = payToPage();

        SdkPayActivity page = open(intent);
        // A close link reports Cancel and finishes the page.
        follow(page, server.baseUrl() + "/pay/close");
        assertEquals("pay:cancel", events.get(events.size() - 1));
        assertTrue(page.isFinishing());

        page = open(intent);
        // A result_fail link reports a fixed error message whatever its code parameter, and
        // finishes the page.
        follow(page, server.baseUrl() + "/pay/result_fail?code=1");
        assertEquals("pay:error:未完成支付", events.get(events.size() - 1));
        assertTrue(page.isFinishing());

        int before = events.size();
        page = open(intent);
        WebView web = page.findViewById(ResourceHelper.getResourceId(page, "webview"));
        shadowOf(web).pushEntryToHistory(intent.getStringExtra("Url")); // the user went on to a second page
        shadowOf(web).pushEntryToHistory(server.baseUrl() + "/pay/page?order_id=2");
        // With two history entries, the first back press only moves the WebView back and reports
        // nothing; the second, with no history left, cancels and finishes.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(before, events.size());
        page.onBackPressed();
        assertEquals("pay:cancel", events.get(events.size() - 1));
        assertEquals(before + 1, events.size());
        assertTrue(page.isFinishing());
        // None of the three exits confirms an order.
        assertTrue(server.requests("/sdk/confirm_order").isEmpty());
    }

    @Test
    public void payNeedsInitALoggedInAccountAndTheServer() throws Exception {
        startGame();
        GameSdkLogic.getInstance().sdkPay(game, payBean(), payListener());
        // Before init the error arrives synchronously, so the last event is read without awaiting.
        assertEquals("pay:error:请先初始化", events.get(events.size() - 1));

        init();
        GameSdkLogic.getInstance().sdkPay(game, payBean(), payListener());
        // Initialized but with no stored user, the error has an empty message, and nothing is sent
        // or started.
        assertEquals("pay:error:", events.get(events.size() - 1));
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(server.requests("/sdk/pay").isEmpty());

        logIn();
        // setNoData makes /sdk/pay answer status 200 with null data; the raw body goes to
        // ErrorMsg, no screen starts and the dialog closes.
        server.setNoData("/sdk/pay");
        GameSdkLogic.getInstance().sdkPay(game, payBean(), payListener());
        awaitEvent("pay:error:{\"status\":200,\"data\":null}");
        assertNull(shadowOf(game).getNextStartedActivity());
        assertFalse("loading dialog closes", DialogView.loadingDialog.isShowing());

        server.stop();
        GameSdkLogic.getInstance().sdkPay(game, payBean(), payListener());
        // With the server stopped, the network message arrives and the loading dialog is still
        // closed.
        awaitEvent("pay:error:请检查您的网络");
        assertFalse("loading dialog closes", DialogView.loadingDialog.isShowing());
    }

    @Test
    public void createRoleKeepsLevelAndRoleId() throws Exception {
        startGame();
        init();
        logIn();
        // Type 0 posts the role to /sdk/role/create.
        GameSdkLogic.getInstance().subGameInfoMethod(game, 0, player("7"), roleCallBack());
        awaitEvent("role:success:200");
        Map<String, String> sent = server.requests("/sdk/role/create").get(0);
        assertEquals(openId, sent.get("open_id"));
        assertEquals("42", sent.get("roleid"));
        assertEquals("Hero", sent.get("rolename"));
        assertEquals("7", sent.get("rolelv"));
        assertEquals("s1", sent.get("serverid"));
        // Create stores the level as a string under level_ plus the open id, and the role id as
        // the int 42.
        assertEquals("7", PreferenceUtils.get(app, "level_" + openId, ""));
        assertEquals(42, PreferenceUtils.get(app, "roleid", 0));
    }

    @Test
    public void updateRoleSavesTheLevelAndPassesRefusalsAndTheInitGate() throws Exception {
        startGame();
        GameSdkLogic.getInstance().subGameInfoMethod(game, 1, player("8"), roleCallBack());
        // Before init the role error is reported at once and nothing reaches the server.
        assertEquals("role:error:请先初始化", events.get(events.size() - 1));
        assertTrue(server.requests("/sdk/role/update").isEmpty());

        init();
        logIn();
        GameSdkLogic.getInstance().subGameInfoMethod(game, 1, player("8"), roleCallBack());
        awaitEvent("role:success:200");
        assertEquals("8", server.requests("/sdk/role/update").get(0).get("rolelv"));
        // Type 1 posts to /sdk/role/update and also stores the level as an int under rolelv_ plus
        // the role id.
        assertEquals(8, PreferenceUtils.get(app, "rolelv_42", 0));
        assertEquals("8", PreferenceUtils.get(app, "level_" + openId, ""));

        // With refusals on, type 0 and type 2 both report the same failure message; the second
        // wait needs a later copy of it, since awaitEvent would match the first.
        server.setRoleRefused(true);
        GameSdkLogic.getInstance().subGameInfoMethod(game, 0, player("9"), roleCallBack());
        awaitEvent("role:error:角色上报失败");
        GameSdkLogic.getInstance().subGameInfoMethod(game, 2, player("9"), roleCallBack());
        await(() -> events.lastIndexOf("role:error:角色上报失败") > events.indexOf("role:error:角色上报失败"));
        // The refused reports leave the stored level at 8.
        assertEquals("8", PreferenceUtils.get(app, "level_" + openId, ""));
        assertEquals(8, PreferenceUtils.get(app, "rolelv_42", 0));
    }
}
