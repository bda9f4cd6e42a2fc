/*
 * Facade the game calls for init, login, payment, role submission, exit and the activity
 * lifecycle, handing most work to GameManager. Shared static state links the calls: checkInit
 * gates login, payment and role submission, and floatManager is built lazily and reused across
 * activities until onDestroy drops it. The stored float flag and the "loginsuccess" preference
 * decide whether onResume shows the float and whether close hides it. Login failures are reported
 * through Delegate.LoginListerer, so OnCreate or OnOneActivityCreate must set it before sdkLogin
 * runs.
 */
package com.dy.dysdklib.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dy.dysdklib.bean.MVPPayBean;
import com.dy.dysdklib.bean.MVPPlayerBean;
import com.dy.dysdklib.api.GameManager;
import com.dy.dysdklib.api.GdtReporter;
import com.dy.dysdklib.api.TeaReporter;
import com.dy.dysdklib.api.UserApi;
import com.dy.dysdklib.api.HttpCallback;
import com.dy.dysdklib.config.SdkConfig;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.dialog.CommomDialog;
import com.dy.dysdklib.util.ActivityStateHelper;
import com.dy.dysdklib.util.Logger;
import com.dy.dysdklib.util.DeviceInfo;
import com.dy.dysdklib.util.PreferenceUtils;
import com.dy.dysdklib.floattwo.FloatManager;
import com.dy.dysdklib.check.EmulatorChecker;
import com.dy.dysdklib.ui.ResourceHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameSdkLogic {

    /**
     * volatile is required by the double-checked locking in getInstance, so no thread sees a
     * partly built instance.
     */
    private static volatile GameSdkLogic sdkLogic;
    private static FloatManager floatManager;
    public static boolean checkInit;
    public static Handler handler;

    public static GameSdkLogic getInstance() {
        if (sdkLogic == null) {
            synchronized (GameSdkLogic.class) {
                if (sdkLogic == null) {
                    sdkLogic = new GameSdkLogic();
                }
            }
        }
        return sdkLogic;
    }

    public void sdkInit(Activity activity, boolean debug, InitListener listener) {
        // new Handler() binds to the calling thread's Looper, so sdkInit must run on a thread that
        // has one, normally the main thread.
        handler = new Handler();
        GameManager.getInstance().init(activity, debug, listener);
        // onCall runs on the executor's worker thread, not the caller's. A failed lookup passes
        // "", whose length is 0, so the device id is stored under "googleid" instead.
        GameSdkLogic.getInstance().getGoogleID(activity, new GoogleIdCall() {
            @Override
            public void onCall(String id) {
                Logger.log("", "@@-----googleid---" + id);
                // a valid advertising id is 32 hex characters; otherwise fall back to a device id
                if (id.length() == 32) {
                    PreferenceUtils.put(activity, "googleid", id);
                } else {
                    PreferenceUtils.put(activity, "googleid", DeviceInfo.getInstance().getDeviceId(activity));
                }
            }
        });

    }


    public static void exit(Activity activity) {
        // The login record is updated only when a logged-in user is found; close runs in either
        // case.
        User user = DBhelper.QueryLoginData(activity);
        if (user != null) {
            DBhelper.UpdateData(activity, user.getId());
        }
        close(activity);

    }

    public static void ChangeUser(Activity activity) {
        // The login flow starts before close resets "loginsuccess" and hides the float.
        GameManager.getInstance().login(activity);
        close(activity);
    }


    public void sdkLogin(Activity activity) {
        // Each of the four emulator checks must return false for login to proceed; if any one
        // returns true, a toast is shown and Fail(1001) is reported.
        if (!EmulatorChecker.checkBuildInfo() && !EmulatorChecker.checkDeviceInfo(activity) && !EmulatorChecker.checkSystemFiles() && !EmulatorChecker.checkSystemProperties()) {
            if (checkInit) {
                // "ismoni" is reset to "false" before every auto-login that passes the checks.
                PreferenceUtils.put(activity, "ismoni", "false");
                GameManager.getInstance().autoLogin(activity);
            } else {
                // Delegate.LoginListerer must already be set, here and in the emulator branch
                // below.
                Delegate.LoginListerer.Fail(1001, "请先初始化");
            }
        } else {
            Toast.makeText(activity, "不允许使用模拟器", Toast.LENGTH_SHORT).show();
            Delegate.LoginListerer.Fail(1001, "不允许使用模拟器");
        }

    }


    /**
     * Unlike the static exit, this switches account instead of updating the stored login record.
     */
    public void Exit(Activity activity) {
        GameManager.getInstance().switchAccount(activity);
        close(activity);
    }


    public static void onBack(Activity activity, ExitCall exitCall) {
        CommomDialog dialog = new CommomDialog(activity, ResourceHelper.getStyleId(activity, "dialog"), "", new CommomDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                if (confirm) {
                    // Confirm runs on both success and failure, so the exit proceeds whatever the
                    // request returns.
                    UserApi.getInstance().queryUserInfo(activity, new HttpCallback() {
                        @Override
                        public void onSuccess(int code, String obj) {
                            exitCall.Confirm();
                        }

                        @Override
                        public void onFailure(int code, String obj) {
                            exitCall.Confirm();
                        }
                    });

                } else {
                    exitCall.Cancle();
                }
                // The dialog is dismissed straight after the choice, while the user info request
                // may still be pending.
                dialog.dismiss();

            }
        }).setTitle("您确定退出游戏吗？");
        dialog.show();


    }

    public void sdkPay(Activity activity, MVPPayBean payBean, PayListener listener) {
        if (checkInit) {
            GameManager.getInstance().pay(activity, payBean, listener);
        } else {
            // The listener receives the error directly; GameManager is never reached without
            // initialization.
            listener.ErrorMsg("请先初始化");
        }
    }

    public void subGameInfoMethod(Activity activity, int type, MVPPlayerBean playerBean, GameRoleCallBack callBack) {
        if (checkInit) {
            // type and playerBean are passed through unchanged.
            GameManager.getInstance().submitRoleInfo(activity, type, playerBean, callBack);
        } else {
            callBack.ErrorMsg("请先初始化");
        }
    }


    /**
     * OnCreate and OnOneActivityCreate only store the listener, so the last call decides who
     * receives login results.
     */
    public static void OnCreate(Activity activity, LoginListerer listerer) {
        Delegate.LoginListerer = listerer;

    }

    /**
     * Empty hook, kept so the host can call it from its launcher activity.
     */
    public static void OnLaucherCreate(Activity activity) {


    }


    public static void OnOneActivityCreate(Activity activity, LoginListerer listerer) {
        Delegate.LoginListerer = listerer;
    }


    /**
     * Shows the float only when the stored flag is exactly "1". The manager is built with the
     * first activity passed and reused until onDestroy drops it.
     */
    public static void showfloat(Activity activity) {
        Logger.log("", "THREAD---" + Thread.currentThread().getName());
        // Any flag value other than exactly "1", including the "" default, leaves the float
        // hidden.
        String isfloat = PreferenceUtils.get(activity, SdkConfig.KEY_FLOAT_SHOW, "").toString();
        if (isfloat.equals("1")) {
            if (floatManager == null) {
                floatManager = new FloatManager(activity);
                floatManager.SHOW(true);
            } else {
                floatManager.SHOW(true);
            }
        }
    }

    public static Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            // The null check covers close running before any float exists or after onDestroy has
            // cleared it.
            if (GameSdkLogic.floatManager != null) {
                GameSdkLogic.floatManager.hideFloat();
            }

        }
    };

    public static void close(Activity activity) {

        // A main-looper handler makes the hide run on the main thread whatever thread calls close;
        // this also replaces the handler made in sdkInit.
        handler = new Handler(Looper.getMainLooper());
        String isfloat = PreferenceUtils.get(activity, SdkConfig.KEY_FLOAT_SHOW, "").toString();
        // Resetting the flag keeps onResume from showing the float again until "loginsuccess" is
        // set back to "true".
        PreferenceUtils.put(activity, "loginsuccess", "false");
        if (isfloat.equals("1")) {
            handler.post(runnableUi);
        }
    }

    public static void onResume(final Activity activity) {
        String log = (String) PreferenceUtils.get(activity, "loginsuccess", "false");
        String isfloat = PreferenceUtils.get(activity, SdkConfig.KEY_FLOAT_SHOW, "").toString();
        // Both flags are required: after close sets "loginsuccess" to "false", a flag of "1" alone
        // shows nothing.
        if (isfloat.equals("1") && log.equals("true")) {
            if (floatManager == null) {
                floatManager = new FloatManager(activity);
                floatManager.SHOW(true);
            } else {
                floatManager.SHOW(true);
            }

        }

        // These reporters run on every resume, whether or not the float is shown.
        ActivityStateHelper.getInstance().onResume(activity);
        TeaReporter.getInstance().onResume(activity);
        GdtReporter.getInstance().reportStartApp();
        com.mobgi.tool.adtrack.a.a().c();
    }

    public static void onPause(Activity activity) {
        // Mirrors onResume's TeaReporter call for the pause side.
        TeaReporter.getInstance().onPause(activity);
        com.mobgi.tool.adtrack.a.a().d();
    }

    /**
     * Empty hook, like onRestart, onConfigurationChanged, onActivityResult, onNewIntent and
     * onStart below.
     */
    public static void onStop(Activity activity) {

    }

    public static void onDestroy(final Activity activity) {
        String isfloat = PreferenceUtils.get(activity, SdkConfig.KEY_FLOAT_SHOW, "").toString();
        PreferenceUtils.put(activity, "loginsuccess", "false");
        if (isfloat.equals("1")) {
            if (floatManager != null) {
                // Destroying and nulling the manager makes the next showfloat or onResume build a
                // new one on the new activity.
                floatManager.destroyFloat();
                floatManager = null;
            }
        }
        // The request's result is ignored; both callbacks are empty.
        UserApi.getInstance().queryUserInfo(activity, new HttpCallback() {
            @Override
            public void onSuccess(int code, String obj) {

            }

            @Override
            public void onFailure(int code, String obj) {

            }
        });
        // ActivityStateHelper is called last, after the float and login state have been cleared.
        ActivityStateHelper.getInstance().onDestroy(activity);
    }


    public static void onRestart(Activity activity) {

    }


    public static void onConfigurationChanged(Configuration newConfig) {

    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public static void onNewIntent(Intent intent) {

    }

    public void getGoogleID(final Context context, final GoogleIdCall callback) {
        // A new single-thread executor is made for each call.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception hands on an empty id, so the device id is stored instead.
                    String strGoogleId = AdvertisingIdClient.getGoogleAdId(context.getApplicationContext());
                    callback.onCall(strGoogleId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    callback.onCall("");
                }
            }
        });
        // shutdown lets the queued lookup finish, then lets the thread end; the executor takes no
        // further tasks.
        executor.shutdown();
    }

    public static void onStart() {
    }

}
