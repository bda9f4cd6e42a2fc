/*
 * Runs GameSdkLogic.sdkInit against an SdkServer as a game would, and follows each branch to the
 * InitListener: the permission prompt, init, the notice screen, the version check with
 * UpdateActivity's skip, download and install, and the failure codes. Outcomes are read from the
 * recorded events, stored preferences, the requests the server logged and the screens the game
 * activity started. The last test binds an in-process Binder under the advertising-id service's
 * action. It checks which device id sdkInit stores and which one it sends.
 */
package com.dy.dysdklib.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Environment;
import android.os.Parcel;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dy.dysdklib.SdkTestBase;
import com.dy.dysdklib.config.SdkConfig;
import com.dy.dysdklib.ui.NoticeActivity;
import com.dy.dysdklib.ui.ResourceHelper;
import com.dy.dysdklib.ui.UpdateActivity;
import com.dy.dysdklib.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** sdkInit as a game calls it: permissions, init, notice, version and update, and the Google ad id beside it. */
public class InitTest extends SdkTestBase {

    /**
     * The same two permissions the SDK asks for, used to deny and grant them on the shadow
     * application.
     */
    private static final String[] PERMS = {"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private Activity game() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private String pref(String key) {
        // Reads with a String default, so a key stored as another type would throw here.
        return (String) PreferenceUtils.get(app, key, "");
    }

    private void click(Activity activity, String id) {
        activity.findViewById(ResourceHelper.getResourceId(activity, id)).performClick();
    }

    @Test
    public void initSucceedsAndStoresTheServerSwitches() throws Exception {
        // a notice URL with display 0 is not shown
        server.setNotice("1", 1, 0, server.baseUrl() + "/page/account", 0);
        Activity activity = game();
        GameSdkLogic.getInstance().sdkInit(activity, true, initListener());
        awaitEvent("init:200:初始化成功");
        assertTrue(GameSdkLogic.checkInit);
        // These switches come from the init response and are stored in preferences, where the
        // float and real-name code read them.
        assertEquals("1", pref(SdkConfig.KEY_FLOAT_SHOW));
        assertEquals("1", pref("isrelea"));
        assertEquals("0", pref("isshowpay"));
        assertEquals(server.baseUrl() + "/page/account", pref(SdkConfig.ACCOUNT_URL));
        assertEquals(server.baseUrl() + "/page/discuss", pref(SdkConfig.DISCUSS_URL));
        assertEquals("1001", server.requests("/sdk/init").get(0).get("client_id"));
        assertEquals("1", server.requests("/sdk/version").get(0).get("version"));
        // With no notice to show and no newer version, no screen is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void missingPermissionsAreAskedAndInitGoesOnGrantedOrDenied() throws Exception {
        // Two runs: the player first denies both permissions, then grants both. Init must finish
        // either way.
        int[][] answers = {
                {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED},
                {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}};
        for (int[] answer : answers) {
            events.clear();
            // Denied before each run so that sdkInit has to ask.
            shadowOf(app).denyPermissions(PERMS);
            Activity activity = game();
            GameSdkLogic.getInstance().sdkInit(activity, false, initListener());
            // Idling lets the fragment transaction commit before the fragment is looked up.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Fragment fragment = activity.getFragmentManager().findFragmentByTag("PermissionFragment");
            assertNotNull(fragment);
            Intent ask = shadowOf(activity).getNextStartedActivity();
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
            assertEquals(2, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES).length);
            // Logged requests accumulate over both runs. In the first run no init has been sent
            // yet (0); in the second, the first run's single init is still counted (1).
            assertEquals(answer[0] == PackageManager.PERMISSION_DENIED ? 0 : 1, server.requests("/sdk/init").size());
            if (answer[0] == PackageManager.PERMISSION_GRANTED) {
                // Granted on the shadow as well, so later permission checks agree with the answer
                // delivered below.
                shadowOf(app).grantPermissions(PERMS);
            }
            // Android's answer is delivered by calling the fragment's result method directly.
            fragment.onRequestPermissionsResult(1024, PERMS, answer);
            awaitEvent("init:200:初始化成功");
            // Whatever the answer, the fragment is removed once it has been handled.
            assertNull(activity.getFragmentManager().findFragmentByTag("PermissionFragment"));
        }
    }

    @Test
    public void noticeShowsItsUrlAndClosingGoesOnToTheVersionCheck() throws Exception {
        String url = server.baseUrl() + "/page/account";
        server.setNotice("0", 0, 1, url, 1);
        Activity activity = game();
        GameSdkLogic.getInstance().sdkInit(activity, false, initListener());
        Intent intent = awaitStarted(activity);
        assertEquals(NoticeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("Url"));
        NoticeActivity notice = open(intent);
        assertEquals(url, shadowOf((WebView) notice.findViewById(ResourceHelper.getResourceId(notice, "result_url"))).getLastLoadedUrl());
        assertFalse(((TextView) notice.findViewById(ResourceHelper.getResourceId(notice, "sj_title"))).getText().toString().isEmpty());
        // While the notice is open the chain waits: no version request has gone out and checkInit
        // is still false.
        assertTrue(server.requests("/sdk/version").isEmpty());
        assertFalse(GameSdkLogic.checkInit);
        // Closing the notice resumes the chain, which ends in Success.
        click(notice, "close");
        awaitEvent("init:200:初始化成功");
        assertTrue(notice.isFinishing());
        assertTrue(GameSdkLogic.checkInit);
    }

    @Test
    public void newerVersionOpensUpdateWhichSkipsOrDownloadsAndInstalls() throws Exception {
        // Version "2" is newer than the "1" the app sends, so UpdateActivity opens.
        server.setVersion("2", 0);
        Activity activity = game();
        GameSdkLogic.getInstance().sdkInit(activity, false, initListener());
        Intent intent = awaitStarted(activity);
        assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/download/game.apk", intent.getStringExtra("URL"));
        assertEquals("0", intent.getStringExtra("Force"));
        UpdateActivity update = open(intent);
        assertEquals(View.GONE, update.findViewById(ResourceHelper.getResourceId(update, "btn_quick_reg")).getVisibility());
        assertFalse(GameSdkLogic.checkInit);

        // Force "1" shows the skip button; skipping ends init in Success
        intent.putExtra("Force", "1");
        UpdateActivity skip = open(intent);
        assertEquals(View.VISIBLE, skip.findViewById(ResourceHelper.getResourceId(skip, "btn_quick_reg")).getVisibility());
        click(skip, "btn_quick_reg");
        // Skipping reports Success with an empty message, unlike the message the normal end of
        // init gives.
        assertTrue(events.contains("init:200:"));
        assertTrue(GameSdkLogic.checkInit);
        assertTrue(skip.isFinishing());

        // update with the install permission: download with the progress dialog, then the install intent
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // The Force "0" screen opened earlier is reused to start the download.
        click(update, "btn_login");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Intent install = awaitStarted(update);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent reaches the file through the SDK's content provider rather than a
        // file URI.
        assertEquals("content://com.dy.dysdklib.provider/download/game.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(Environment.getExternalStorageDirectory(), "download/game.apk");
        assertEquals("PK stand-in apk", new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8"));
        assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The dialog is dismissed only after the looper runs again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // without the install permission the SDK's permission request comes first
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        // Also denying the runtime permissions forces the permission request before any download.
        shadowOf(app).denyPermissions(PERMS);
        intent.putExtra("Force", "0");
        update = open(intent);
        click(update, "btn_login");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment fragment = update.getFragmentManager().findFragmentByTag("PermissionFragment");
        assertNotNull(fragment);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(update).getNextStartedActivity().getAction());
        // No new download has started yet: the count is still the 1 left from the earlier
        // download.
        assertEquals(1, server.requests("/download/game.apk").size());
        shadowOf(app).grantPermissions(PERMS);
        fragment.onRequestPermissionsResult(1024, PERMS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        install = awaitStarted(update);
        assertEquals("content://com.dy.dysdklib.provider/download/game.apk", install.getData().toString());
        // Granting resumes the flow, so the file is fetched a second time.
        assertEquals(2, server.requests("/download/game.apk").size());
    }

    @Test
    public void versionAnswerWithoutAVersionEndsInitInSuccess() throws Exception {
        // A version answer without a version number counts as no update.
        server.setVersion(null, 0);
        GameSdkLogic.getInstance().sdkInit(game(), false, initListener());
        awaitEvent("init:200:初始化成功");
        assertTrue(GameSdkLogic.checkInit);
    }

    @Test
    public void initRequestFailureReachesTheListener() throws Exception {
        // A refused init reports 403 and stops there: no notice request follows.
        server.setInitRefused(true);
        GameSdkLogic.getInstance().sdkInit(game(), false, initListener());
        awaitEvent("initFail:403:初始化失败");
        assertTrue(server.requests("/sdk/notice").isEmpty());

        // With the server gone the request fails outright, and the listener gets 900.
        server.stop();
        GameSdkLogic.getInstance().sdkInit(game(), false, initListener());
        awaitEvent("initFail:900:请检查您的网络");
        assertFalse(GameSdkLogic.checkInit);
        // Restarted so that the @After stop has a server to stop.
        server = stubserver.SdkServer.start(18931, "examplesecret");
    }

    /** Stands in for Play services' advertising-id service: getId is transaction 1. */
    private static class AdIdBinder extends Binder {
        private final String id;

        AdIdBinder(String id) {
            this.id = id;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Only transaction 1 is answered; any other code is refused with false.
            if (code != 1) {
                return false;
            }
            // The exception header is written before the string, because a Binder proxy reads that
            // header first.
            reply.writeNoException();
            reply.writeString(id);
            return true;
        }
    }

    private void bindAdIdService(String id) {
        // Registered under this action and package, so a bind with the matching intent resolves to
        // the component below and receives the binder.
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        ComponentName component = new ComponentName("com.google.android.gms", "com.google.android.gms.ads.identifier.service.AdvertisingIdService");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = component.getPackageName();
        info.serviceInfo.name = component.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, new AdIdBinder(id));
    }

    @Test
    public void googleAdIdIsStoredOrFallsBackToTheDeviceId() throws Exception {
        // ANDROID_ID is fixed so that the fallback value is known.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        bindAdIdService("38400000-8cf0-11bd-b23e-10b96e40000d");
        GameSdkLogic.getInstance().sdkInit(game(), false, initListener());
        // The stored googleid is the ad id with its dashes removed.
        await(() -> "384000008cf011bdb23e10b96e40000d".equals(pref("googleid")));
        awaitEvent("init:200:初始化成功");

        // This answer is not accepted, so googleid falls back to ANDROID_ID.
        bindAdIdService("not-an-ad-id");
        GameSdkLogic.getInstance().sdkInit(game(), false, initListener());
        await(() -> "a1b2c3d4e5f60718".equals(pref("googleid")));
        // The udid sent lags one run behind. The first init went out with ANDROID_ID before any ad
        // id was stored, and the second carried the ad id the first run had stored.
        assertEquals("a1b2c3d4e5f60718", server.requests("/sdk/init").get(0).get("udid"));
        assertEquals("384000008cf011bdb23e10b96e40000d", server.requests("/sdk/init").get(1).get("udid"));
    }
}
