package com.dy.dysdklib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dy.dysdklib.SdkTestBase;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Registration and account recovery screens, reached from the login screen or the login routing. */
public class RegistrationTest extends SdkTestBase {

    private static View v(Activity a, String id) {
        return a.findViewById(ResourceHelper.getResourceId(a, id));
    }

    private static String text(Activity a, String id) {
        return ((TextView) v(a, id)).getText().toString();
    }

    private static void type(Activity a, String id, String value) {
        ((TextView) v(a, id)).setText(value);
    }

    private static void click(Activity a, String id) {
        v(a, id).performClick();
    }

    private void clickToast(Activity a, String id, String toastName) {
        click(a, id);
        assertEquals(app.getString(ResourceHelper.getStringId(app, toastName)), ShadowToast.getTextOfLatestToast());
    }

    private void submitAccountForm(Activity a, String name, String password) {
        type(a, "account_input", name);
        type(a, "password_input", password);
        type(a, "surepassword_input", password);
        click(a, "checkbox_xieyi");
        click(a, "btn_reset_password");
    }

    private void submitPhoneForm(Activity a, String code, String password) {
        type(a, "code_input", code);
        type(a, "password_input", password);
        click(a, "checkbox_xieyi");
        click(a, "btn_reset_password");
    }

    private void awaitToast(String expected) throws Exception {
        await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private SdkLoginActivity loginScreen() {
        return Robolectric.buildActivity(SdkLoginActivity.class).setup().get();
    }

    /** Clicks the view and opens the screen it starts. */
    private <T extends Activity> T follow(Activity a, String id) throws Exception {
        click(a, id);
        return open(awaitStarted(a));
    }

    private static void assertStarted(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    /** Types the phone, asks for a code and returns the code the stand-in sent. */
    private String requestCode(Activity a, String phone) throws Exception {
        type(a, "account_input", phone);
        click(a, "btn_get_code");
        await(() -> !v(a, "btn_get_code").isEnabled());
        return server.smsCode(phone);
    }

    private String awaitLogin() throws Exception {
        await(() -> !events.isEmpty());
        return events.get(0).replace("login:", "");
    }

    private SdkLoginActivity logIn(String name, String password) {
        SdkLoginActivity login = loginScreen();
        type(login, "account_input", name);
        type(login, "password_input", password);
        click(login, "btn_login");
        return login;
    }

    @Test
    public void phoneRegistrationCountsDownRegistersAndLogsIn() throws Exception {
        SdkRegistActivity reg = follow(loginScreen(), "register_bar");
        String label = text(reg, "btn_get_code");
        String code = requestCode(reg, "13800138000");
        assertNotNull("the signed SMS request is accepted", code);
        assertEquals("60s", text(reg, "btn_get_code"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("1s", text(reg, "btn_get_code"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(label, text(reg, "btn_get_code"));
        assertTrue(v(reg, "btn_get_code").isEnabled());

        submitPhoneForm(reg, code, "pass1234");
        String id = awaitLogin();
        User u = DBhelper.QueryLoginData(app);
        assertEquals(id + " 13800138000 pass1234", u.getId() + " " + u.getUsername() + " " + u.getPassword());
        assertEquals("pass1234", server.passwordOf("13800138000"));
        await(reg::isFinishing); // the account has a mobile: no bind step
        assertNull(shadowOf(reg).getNextStartedActivity());

        // a user-info answer without data leaves the logged-in user on the form
        server.setNoData("/sdk/user_info");
        SdkRegistActivity again = follow(loginScreen(), "register_bar");
        submitPhoneForm(again, requestCode(again, "13800138001"), "pass1234");
        await(() -> server.requests("/sdk/user_info").size() == 2 && Thread.getAllStackTraces().values().stream()
                .flatMap(java.util.Arrays::stream).noneMatch(f -> f.getClassName().startsWith("com.dy.dysdklib.api.HttpTask")));
        shadowOf(Looper.getMainLooper()).idle(); // the answer's callback has been posted
        assertEquals("13800138001", DBhelper.QueryLoginData(app).getUsername());
        assertFalse(again.isFinishing());
    }

    @Test
    public void phoneRegistrationRejectsBadInputAndWrongCode() throws Exception {
        SdkRegistActivity reg = follow(loginScreen(), "register_bar");
        clickToast(reg, "btn_get_code", "sf_phone_hint");
        type(reg, "account_input", "12345");
        clickToast(reg, "btn_get_code", "phone_err");
        clickToast(reg, "btn_reset_password", "phone_err");
        type(reg, "account_input", "13800138000");
        clickToast(reg, "btn_reset_password", "sf_verify_code_hint");
        type(reg, "code_input", "000000");
        clickToast(reg, "btn_reset_password", "account_2");
        type(reg, "password_input", "pass1234");
        clickToast(reg, "btn_reset_password", "account_5");
        click(reg, "checkbox_xieyi");
        click(reg, "btn_reset_password");
        awaitToast("验证码错误");
        assertNull(DBhelper.QueryLoginData(app));

        AccountRegisterActivity acc = follow(reg, "account_register");
        assertNotNull(v(acc, "surepassword_input"));
        assertTrue(reg.isFinishing());
    }

    @Test
    public void accountRegistrationLogsInAndRoutesToBindPhone() throws Exception {
        AccountRegisterActivity acc = follow(loginScreen(), "third_login_bar");
        submitAccountForm(acc, "player07", "pass0007");
        String id = awaitLogin();
        assertEquals("player07", DBhelper.QueryLoginData(app).getUsername());
        assertEquals(id, DBhelper.QueryLoginData(app).getId());
        assertEquals("pass0007", server.passwordOf("player07"));
        Intent next = awaitStarted(acc);
        assertStarted(BindPhoneActivity.class, next);
        assertEquals("player07", next.getStringExtra("username"));
    }

    @Test
    public void accountRegistrationRejectsBadForms() throws Exception {
        server.addAccount("player01", "pass0001", null, 0);
        AccountRegisterActivity acc = follow(loginScreen(), "third_login_bar");
        clickToast(acc, "btn_reset_password", "check_input");
        type(acc, "account_input", "player01");
        type(acc, "password_input", "pass0009");
        clickToast(acc, "btn_reset_password", "account_3");
        type(acc, "surepassword_input", "other009");
        clickToast(acc, "btn_reset_password", "account_4");
        type(acc, "surepassword_input", "pass0009");
        clickToast(acc, "btn_reset_password", "account_5");
        click(acc, "checkbox_xieyi");
        type(acc, "account_input", "abc");
        clickToast(acc, "btn_reset_password", "account_error");
        type(acc, "account_input", "player01");
        click(acc, "btn_reset_password");
        awaitToast("用户名已存在");
        assertTrue(events.isEmpty());
    }

    @Test
    public void registrationRoutesToRealNameWhenTheNoticeAsksForIt() throws Exception {
        PreferenceUtils.put(app, "isrelea", "1");
        SdkRegistActivity reg = follow(loginScreen(), "register_bar");
        submitPhoneForm(reg, requestCode(reg, "13900139000"), "pass1234");
        Intent next = awaitStarted(reg);
        assertStarted(RealNameVerificationActivity.class, next);
        assertEquals("13900139000", next.getStringExtra("mobile"));

        AccountRegisterActivity acc = follow(loginScreen(), "third_login_bar");
        submitAccountForm(acc, "player08", "pass0008");
        next = awaitStarted(acc);
        assertStarted(RealNameVerificationActivity.class, next);
        assertNull(next.getStringExtra("mobile"));

        OneclickRegistrationActivity quick = follow(loginScreen(), "btn_quick_reg");
        click(quick, "btn_oneclick_register");
        assertStarted(RealNameVerificationActivity.class, awaitStarted(quick));
    }

    @Test
    public void agreementBackRestoresTheTypedForm() throws Exception {
        SdkRegistActivity reg = follow(loginScreen(), "register_bar");
        type(reg, "account_input", "13800138000");
        type(reg, "password_input", "pass1234");
        AgreementActivity agreement = follow(reg, "register_xieyi");
        assertEquals("用户协议", text(agreement, "title"));
        assertNotNull(v(agreement, "webview"));
        reg = follow(agreement, "btn_back");
        assertEquals("13800138000", text(reg, "account_input"));
        assertEquals("pass1234", text(reg, "password_input"));

        AccountRegisterActivity acc = follow(loginScreen(), "third_login_bar");
        type(acc, "account_input", "player07");
        type(acc, "password_input", "pass0007");
        acc = follow(follow(acc, "register_xieyi"), "btn_back");
        assertEquals("player07", text(acc, "account_input"));
        assertEquals("pass0007", text(acc, "password_input"));
        assertEquals("pass0007", text(acc, "surepassword_input"));
    }

    @Test
    public void quickRegistrationRegistersTheShownAccountAndBackReturns() throws Exception {
        OneclickRegistrationActivity quick = follow(loginScreen(), "btn_quick_reg");
        String name = text(quick, "oneclick_account");
        String password = text(quick, "oneclick_password");
        click(quick, "btn_oneclick_register");
        String id = awaitLogin();
        assertEquals(name, DBhelper.QueryLoginData(app).getUsername());
        assertEquals(password, DBhelper.QueryLoginData(app).getPassword());
        assertEquals(password, server.passwordOf(name));
        Intent next = awaitStarted(quick); // the new account has no mobile: bind one
        assertStarted(BindPhoneActivity.class, next);
        assertEquals(name, next.getStringExtra("username"));
        assertTrue(quick.isFinishing());
        // the stored account fills the login screen and fits its rules
        events.clear();
        SdkLoginActivity login = loginScreen();
        click(login, "btn_login");
        awaitEvent("login:" + id);
        awaitStarted(login);

        quick = follow(loginScreen(), "btn_quick_reg");
        click(quick, "btn_back");
        assertStarted(SdkLoginActivity.class, awaitStarted(quick));
        assertTrue(quick.isFinishing());
    }

    @Test
    public void findPasswordResetsServerAndStoredAccount() throws Exception {
        String id = server.addAccount("player05", "oldpass5", "13700137000", 1);
        SdkLoginActivity first = logIn("player05", "oldpass5");
        awaitEvent("login:" + id);
        await(first::isFinishing);
        events.clear();
        FindPasswordActivity find = follow(loginScreen(), "forget_pwd");
        type(find, "code_input", requestCode(find, "13700137000"));
        type(find, "password_input", "newpass5");
        click(find, "btn_reset_password");
        SdkLoginActivity login = open(awaitStarted(find));
        assertEquals("newpass5", server.passwordOf("player05"));
        assertEquals("newpass5", DBhelper.QueryLoginData(app).getPassword());
        assertEquals("newpass5", text(login, "password_input"));
        click(login, "btn_login");
        awaitEvent("login:" + id);
    }

    @Test
    public void bindPhoneFromLoginRoutingUpdatesPasswordAndReturnsToLogin() throws Exception {
        server.addAccount("player02", "pass0002", null, 1);
        BindPhoneActivity bind = open(awaitStarted(logIn("player02", "pass0002")));
        String code = requestCode(bind, "13600136000");
        type(bind, "code_input", "x" + code);
        type(bind, "password_input", "newpass2");
        click(bind, "btn_reset_password");
        awaitToast("验证码错误");
        assertEquals(1, events.size()); // the login only
        type(bind, "code_input", code);
        click(bind, "btn_reset_password");
        awaitEvent("change");
        assertStarted(SdkLoginActivity.class, shadowOf(bind).getNextStartedActivity());
        assertEquals("newpass2", DBhelper.QueryLoginData(app).getPassword());
        assertEquals("newpass2", server.passwordOf("player02"));
        assertEquals("13600136000", server.mobileOf("player02"));
    }

    @Test
    public void realNameCheckThenBindPhoneOrClose() throws Exception {
        PreferenceUtils.put(app, "isrelea", "1");
        server.addAccount("player03", "pass0003", null, 0);
        Intent next = awaitStarted(logIn("player03", "pass0003"));
        assertStarted(RealNameVerificationActivity.class, next);
        RealNameVerificationActivity real = open(next);
        clickToast(real, "btn_real_name", "realname_name_empty");
        type(real, "real_name_input", "张三");
        clickToast(real, "btn_real_name", "realname_idcard_empty");
        type(real, "id_card_input", "110101199003077777");
        click(real, "btn_real_name");
        next = awaitStarted(real);
        assertStarted(BindPhoneActivity.class, next);
        assertEquals("player03", next.getStringExtra("username"));
        assertEquals(1, server.isRealName("player03"));

        server.addAccount("player04", "pass0004", "13500135000", 0);
        real = open(awaitStarted(logIn("player04", "pass0004")));
        type(real, "real_name_input", "李四");
        type(real, "id_card_input", "110101199003071111");
        click(real, "btn_real_name");
        await(real::isFinishing);
        assertNull(shadowOf(real).getNextStartedActivity());
        assertEquals(1, server.isRealName("player04"));
    }
}
