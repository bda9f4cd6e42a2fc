/*
 * Public entry point the game calls, kept as a lazily created singleton. init must run first: it
 * clears the stored login flag and starts BaseSdk once the permission check is settled. The login
 * calls read the current user from the local database and then open SdkLoginActivity. pay and
 * submitRoleInfo pass the call to SdkRequestManager only when AppConfig reports the SDK as
 * enabled; otherwise they answer at once with an empty error message.
 */
package com.dy.dysdklib.api;

import android.app.Activity;
import android.content.Intent;

import com.dy.dysdklib.base.BaseSdk;
import com.dy.dysdklib.bean.MVPPayBean;
import com.dy.dysdklib.bean.MVPPlayerBean;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.helper.Delegate;
import com.dy.dysdklib.helper.GameRoleCallBack;
import com.dy.dysdklib.helper.InitListener;
import com.dy.dysdklib.helper.PayListener;
import com.dy.dysdklib.helper.PerssionListener;
import com.dy.dysdklib.permission.SdkRequestManager;
import com.dy.dysdklib.ui.AutomaticLandingActivity;
import com.dy.dysdklib.ui.SdkLoginActivity;
import com.dy.dysdklib.util.AppConfig;
import com.dy.dysdklib.util.DeviceInfo;
import com.dy.dysdklib.util.PermissionUtils;
import com.dy.dysdklib.util.PreferenceUtils;

public class GameManager {

    /**
     * volatile so that a thread seeing a non-null reference also sees a fully built object under
     * double-checked locking.
     */
    private static volatile GameManager instance;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each building an instance.
     */
    public static GameManager getInstance() {
        if (instance == null) {
            synchronized (GameManager.class) {
                if (instance == null) {
                    instance = new GameManager();
                }
            }
        }
        return instance;
    }

    public void init(final Activity activity, final boolean debug, final InitListener listener) {
        // Sets the stored login flag to the string "false" on every init, before any login can
        // succeed.
        PreferenceUtils.put(activity, "loginsuccess", "false");
        if (PermissionUtils.getInstance().hasPermissions(activity)) {
            BaseSdk.init(activity, debug, listener);
        } else {
            // initialise once the permission request has finished, granted or not
            PermissionUtils.getInstance().requestPermissions(activity, new PerssionListener() {
                @Override
                public void Success(String result) {
                    BaseSdk.init(activity, debug, listener);
                }

                @Override
                public void ErrorMsg(String result) {
                    BaseSdk.init(activity, debug, listener);
                }
            });
        }
    }

    public void login(Activity activity) {
        // If a user row is stored, its id goes to DBhelper.UpdateData before the login screen
        // opens; with no row that step is skipped.
        User user = DBhelper.QueryLoginData(activity);
        if (user != null) {
            DBhelper.UpdateData(activity, user.getId());
        }
        Delegate.LoginListerer.change("");//切换账号
        activity.startActivity(new Intent(activity, SdkLoginActivity.class));
    }

    /**
     * Runs the same steps as login: update the stored user, notify the login listener, then open
     * SdkLoginActivity.
     */
    public void switchAccount(Activity activity) {
        User user = DBhelper.QueryLoginData(activity);
        if (user != null) {
            DBhelper.UpdateData(activity, user.getId());
        }
        Delegate.LoginListerer.change("");//切换账号
        activity.startActivity(new Intent(activity, SdkLoginActivity.class));
    }

    public void autoLogin(Activity activity) {
        // When enabled and there is no network, the login listener gets a failure and no screen
        // opens. When disabled, the network is not checked and the manual login screen opens.
        if (AppConfig.getInstance().isEnabled(activity)) {
            if (!DeviceInfo.getInstance().isNetworkAvailable(activity)) {
                Delegate.LoginListerer.Fail(ResponseCallback.NETWORK_ERROR, ResponseCallback.NETWORK_ERROR_MSG);
                return;
            }
            activity.startActivity(new Intent(activity, AutomaticLandingActivity.class));
        } else {
            activity.startActivity(new Intent(activity, SdkLoginActivity.class));
        }

    }


    public void pay(Activity activity, MVPPayBean payBean, PayListener payListener) {
        if (AppConfig.getInstance().isEnabled(activity)) {
            SdkRequestManager.getInstance().pay(activity, payBean, payListener);
            // Keeps the listener in Delegate.payListener so that code outside this call can reach
            // it later.
            Delegate.payListener = payListener;
        } else {
            // The listener must be non-null even when disabled, because it receives ErrorMsg with
            // an empty string.
            payListener.ErrorMsg("");
        }
    }

    public void submitRoleInfo(Activity activity, int enumState, MVPPlayerBean playerBean, GameRoleCallBack listener) {
        if (AppConfig.getInstance().isEnabled(activity)) {
            // enumState 0 creates the role; any other value, such as 1 or -1, updates it.
            if (enumState == 0) {
                SdkRequestManager.getInstance().createRole(activity, playerBean, listener);
            } else {
                SdkRequestManager.getInstance().updateRole(activity, playerBean, listener);
            }
        } else {
            listener.ErrorMsg("");
        }
    }
}
