/*
 * Tests the SDK's login flow under Robolectric, with a bare Activity playing the game. The gate
 * (GameSdkLogic.sdkLogin) starts nothing until init. Once initialized, it starts SdkLoginActivity
 * when DBhelper holds no logged-in user and AutomaticLandingActivity when it does. The helpers
 * build activities, find views by resource name through ResourceHelper, and read the intents the
 * game started from its shadow. Tests share state through the static GameSdkLogic.checkInit flag,
 * the users DBhelper stores, PreferenceUtils keys and the events list filled by SdkTestBase's
 * listeners.
 */
package com.dy.dysdklib.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dy.dysdklib.SdkTestBase;
import com.dy.dysdklib.api.GameManager;
import com.dy.dysdklib.config.SdkConfig;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.dialog.CommomDialog;
import com.dy.dysdklib.helper.GameSdkLogic;
import com.dy.dysdklib.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The login gate, the login screen, saved accounts, auto login, logout and switch. */
public class LoginTest extends SdkTestBase {

    private Activity game() {
        // setup runs the activity through create, start and resume, so sdkLogin and the float view
        // work on a live activity.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private View view(Activity a, String name) {
        // Resolves the id by its name at run time through id().
        return a.findViewById(id(name));
    }

    private static String target(Intent intent) {
        // Throws NullPointerException on a null intent, so callers use it only where a screen must
        // have started.
        return intent.getComponent().getClassName();
    }

    /** sdkLogin as a game calls it; returns the screen the gate started (null when none). */
    private Intent gate(Activity game) {
        // getNextStartedActivity removes the oldest unread intent, so each gate call consumes what
        // it started, and null means the gate started nothing.
        GameSdkLogic.getInstance().sdkLogin(game);
        return shadowOf(game).getNextStartedActivity();
    }

    private SdkLoginActivity loginScreen(String account, String password) throws Exception {
        // Sets the init flag directly instead of running sdkInit, which skips the init request.
        GameSdkLogic.checkInit = true;
        Activity game = game();
        // with an account logged in, the gate opens auto login: the login screen comes by switching
        if (DBhelper.QueryLoginData(app) != null) {
            GameManager.getInstance().switchAccount(game);
        } else {
            GameSdkLogic.getInstance().sdkLogin(game);
        }
        // Whichever branch ran, the next started intent must be the login screen, which open then
        // launches.
        SdkLoginActivity screen = open(shadowOf(game).getNextStartedActivity());
        ((EditText) view(screen, "account_input")).setText(account);
        ((EditText) view(screen, "password_input")).setText(password);
        return screen;
    }

    private int id(String name) {
        return ResourceHelper.getResourceId(app, name);
    }

    private static User user(String id, String name, String password) {
        User u = new User();
        u.setId(id);
        u.setUsername(name);
        u.setPassword(password);
        // The token "old" lets the auto-login test see that a successful login replaces it.
        u.setToken("old");
        return u;
    }

    @Test
    public void gateRefusesBeforeInitThenOpensLoginOrAutoLoginScreen() throws Exception {
        Activity game = game();
        // Before init the gate starts nothing, and its refusal is the first recorded event.
        assertNull(gate(game));
        assertEquals("fail:1001:请先初始化", events.get(0));
        GameSdkLogic.getInstance().sdkInit(game, false, initListener());
        // Polls until sdkInit's answer has set the static flag.
        await(() -> GameSdkLogic.checkInit);
        assertEquals(SdkLoginActivity.class.getName(), target(gate(game)));
        // After the allowed gate call, the ismoni preference reads "false".
        assertEquals("false", PreferenceUtils.get(app, "ismoni", ""));
        DBhelper.InsertDate(app, user("100001", "player01", "secret01"));
        // The same gate call with a stored user opens auto login instead of the login screen.
        assertEquals(AutomaticLandingActivity.class.getName(), target(gate(game)));
    }

    @Test
    public void everyEmulatorSignClosesTheGate() throws Exception {
        GameSdkLogic.checkInit = true;
        Activity game = game();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        Runnable[] signs = {
                () -> ShadowBuild.setFingerprint("generic/sdk/generic:9/PSR1/1:userdebug/test-keys"),
                () -> ShadowBuild.setHardware("goldfish"),
                () -> shadowOf(tm).setNetworkOperatorName("Android"),
                () -> ShadowSystemProperties.override("ro.kernel.qemu", "1"),
        };
        // Before each sign, the loop resets Build, the operator name and ro.kernel.qemu to values
        // that don't match, so each refusal shows that one sign alone closes the gate.
        for (Runnable sign : signs) {
            ShadowBuild.reset();
            shadowOf(tm).setNetworkOperatorName("");
            ShadowSystemProperties.override("ro.kernel.qemu", "0");
            sign.run();
            // Clearing events and toasts for each sign makes the exact one-entry list prove a
            // single refusal per call.
            events.clear();
            ShadowToast.reset();
            assertNull(gate(game));
            assertEquals("不允许使用模拟器", ShadowToast.getTextOfLatestToast());
            assertEquals("[fail:1001:不允许使用模拟器]", events.toString());
        }
    }

    @Test
    public void accountLoginStoresTheAccountReportsSuccessAndAsksToBindAPhone() throws Exception {
        // The returned open id is what the login event and the stored user must carry.
        String openId = server.addAccount("player01", "secret01", null, 0);
        SdkLoginActivity screen = loginScreen("player01", "secret01");
        view(screen, "btn_login").performClick();
        awaitEvent("login:" + openId);
        User stored = DBhelper.QueryLoginData(app);
        assertEquals("player01", stored.getUsername());
        assertEquals("secret01", stored.getPassword());
        assertEquals(openId, stored.getId());
        assertEquals("true", PreferenceUtils.get(app, "loginsuccess", ""));
        // The account has no phone, so after the login the screen starts BindPhoneActivity with
        // the username and finishes itself.
        Intent next = awaitStarted(screen);
        assertEquals(BindPhoneActivity.class.getName(), target(next));
        assertEquals("player01", next.getStringExtra("username"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void userInfoRoutesToRealNameOrClosesTheScreen() throws Exception {
        // Both accounts have phones; the last argument differs, 0 for the first and 1 for the
        // second.
        server.addAccount("realname0", "secret01", "13800138000", 0);
        server.addAccount("verified1", "secret01", "13800138001", 1);
        // With isrelea set to "1", the 0 account goes to RealNameVerificationActivity with its
        // mobile, while the 1 account only closes the login screen and starts nothing.
        PreferenceUtils.put(app, "isrelea", "1");
        SdkLoginActivity screen = loginScreen("realname0", "secret01");
        view(screen, "btn_login").performClick();
        Intent next = awaitStarted(screen);
        assertEquals(RealNameVerificationActivity.class.getName(), target(next));
        assertEquals("13800138000", next.getStringExtra("mobile"));

        // This second screen is reached by switchAccount, because the first login stored a user.
        SdkLoginActivity second = loginScreen("verified1", "secret01");
        view(second, "btn_login").performClick();
        await(second::isFinishing);
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void inputRulesAndRefusedLogins() throws Exception {
        // Each row holds an account, a password and the string resource the toast must show: empty
        // input gives check_input, and an account or password shorter than four characters gives
        // account_error.
        String[][] bad = {{"", "", "check_input"}, {"abc", "1234", "account_error"},
                {"abcd", "", "account_error"}, {"abcd", "123", "account_error"}};
        for (String[] input : bad) {
            view(loginScreen(input[0], input[1]), "btn_login").performClick();
            assertEquals(app.getString(ResourceHelper.getStringId(app, input[2])), ShadowToast.getTextOfLatestToast());
        }
        // All four inputs fail before any request, so the server records no login.
        assertEquals(0, server.requests("/sdk/login").size());

        view(loginScreen("abcd", "1234"), "btn_login").performClick(); // 4 characters pass
        // An unknown account is refused by the server: the failure event carries code 900 and the
        // server's message, which is also toasted, and no user is stored.
        awaitEvent("fail:900:用户名或密码错误");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(DBhelper.QueryLoginData(app));
    }

    @Test
    public void antiAddictionAnswerStoresTheAccountAndLeadsToRealName() throws Exception {
        String openId = server.addAccount("player01", "secret01", null, 0);
        // The server answers this account's login with the anti-addiction reply.
        server.setAntiAddiction("player01");
        SdkLoginActivity screen = loginScreen("player01", "secret01");
        view(screen, "btn_login").performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof CommomDialog);
        // The user is stored even so, the toast shows the server's message, and no login event is
        // reported.
        assertEquals(openId, DBhelper.QueryLoginData(app).getId());
        assertEquals("您今天玩的时间已太久，要想玩更长时间请实名认证", ShadowToast.getTextOfLatestToast());
        assertTrue(events.isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's submit button opens RealNameVerificationActivity and dismisses the dialog.
        dialog.findViewById(id("submit")).performClick();
        assertEquals(RealNameVerificationActivity.class.getName(), target(shadowOf(screen).getNextStartedActivity()));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void savedAccountsFillDeleteAndShowPassword() throws Exception {
        // Two saved users; the popup shows first01 at position 1, so the later insert is listed
        // first.
        DBhelper.InsertDate(app, user("1", "first01", "pass0001"));
        DBhelper.InsertDate(app, user("2", "second02", "pass0002"));
        SdkLoginActivity screen = loginScreen("", "");
        view(screen, "more_account").performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(id("account_list"));
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("first01", ((TextView) row.findViewById(id("account_name"))).getText().toString());
        // Clicking a row fills both inputs from that saved user and closes the popup.
        list.performItemClick(row, 1, 1);
        assertEquals("first01", ((EditText) view(screen, "account_input")).getText().toString());
        assertEquals("pass0001", ((EditText) view(screen, "password_input")).getText().toString());
        assertFalse(popup.isShowing());

        view(screen, "more_account").performClick();
        // After reopening, the row view is taken fresh from the same adapter before its delete
        // button is pressed.
        row = list.getAdapter().getView(1, null, list);
        row.findViewById(id("account_delete")).performClick();
        // Cancel on the confirm dialog must leave both entries in the list.
        ShadowDialog.getLatestDialog().findViewById(id("cancel")).performClick();
        assertEquals(2, list.getAdapter().getCount());
        row.findViewById(id("account_delete")).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("删除账号", ((TextView) ask.findViewById(id("title"))).getText().toString());
        // Submit deletes the user from the database and from the adapter together, leaving
        // second02.
        ask.findViewById(id("submit")).performClick();
        assertEquals(1, DBhelper.QueryData(app).size());
        assertEquals("second02", DBhelper.QueryData(app).get(0).getUsername());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("second02", ((User) list.getAdapter().getItem(0)).getUsername());

        EditText password = (EditText) view(screen, "password_input");
        // The password field starts unmasked, and each show_password click toggles masking on,
        // then off.
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        view(screen, "show_password").performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        view(screen, "show_password").performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void autoLoginAfterThreeSecondsOrChangeAccountBefore() throws Exception {
        String openId = server.addAccount("player01", "secret01", "13800138000", 1);
        // The user is stored under the server's open id, so the auto login sends an account the
        // server knows.
        DBhelper.InsertDate(app, user(openId, "player01", "secret01"));
        GameSdkLogic.checkInit = true;
        AutomaticLandingActivity auto = open(gate(game()));
        assertEquals("player01", ((TextView) view(auto, "user_account")).getText().toString());
        // Advancing the main looper three seconds fires the delayed auto login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        awaitEvent("login:" + openId);
        // A successful auto login replaces the "old" token and sets loginsuccess to "true".
        assertNotEquals("old", DBhelper.QueryLoginData(app).getToken());
        assertEquals("true", PreferenceUtils.get(app, "loginsuccess", ""));
        await(auto::isFinishing);

        AutomaticLandingActivity second = open(gate(game()));
        // Pressing change before the delay opens the login screen. Idling past three seconds then
        // sends no second login, reports change and leaves no stored user.
        view(second, "change_accout").performClick();
        assertEquals(SdkLoginActivity.class.getName(), target(shadowOf(second).getNextStartedActivity()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, server.requests("/sdk/login").size());
        assertTrue(events.contains("change"));
        assertNull(DBhelper.QueryLoginData(app));
    }

    @Test
    public void logoutAndSwitchClearTheLoginAndOpenTheLoginScreen() throws Exception {
        GameSdkLogic.checkInit = true;
        Activity game = game();
        DBhelper.InsertDate(app, user("1", "player01", "secret01"));
        // With KEY_FLOAT_SHOW at "1" and loginsuccess at "true", onResume shows the float view,
        // added as the last child of the content view.
        PreferenceUtils.put(app, SdkConfig.KEY_FLOAT_SHOW, "1");
        PreferenceUtils.put(app, "loginsuccess", "true");
        GameSdkLogic.onResume(game);
        ViewGroup content = game.findViewById(android.R.id.content);
        View floatView = content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, floatView.getVisibility());
        // exit clears the stored login, hides the float view and sets loginsuccess to "false"
        // without reporting change; idle runs the work that exit leaves on the main looper.
        GameSdkLogic.exit(game);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DBhelper.QueryLoginData(app));
        assertEquals(View.GONE, floatView.getVisibility());
        assertEquals("false", PreferenceUtils.get(app, "loginsuccess", ""));
        assertTrue(events.isEmpty());

        // Each of these four entry points must act as a switch: clear the user, report change
        // exactly once and start SdkLoginActivity.
        Runnable[] switches = {
                () -> GameSdkLogic.ChangeUser(game),
                () -> GameSdkLogic.getInstance().Exit(game),
                () -> GameManager.getInstance().login(game),
                () -> GameManager.getInstance().switchAccount(game),
        };
        for (Runnable s : switches) {
            // The user is inserted again before each call, so every entry point has a login to
            // clear.
            DBhelper.InsertDate(app, user("1", "player01", "secret01"));
            events.clear();
            s.run();
            assertEquals("[change]", events.toString());
            assertEquals(SdkLoginActivity.class.getName(), target(shadowOf(game).getNextStartedActivity()));
            // With the user gone, the gate afterwards also opens the login screen.
            assertEquals(SdkLoginActivity.class.getName(), target(gate(game)));
        }
    }
}
