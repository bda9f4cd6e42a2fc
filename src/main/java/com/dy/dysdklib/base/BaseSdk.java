/*
 * Start-up entry point: stores the init listener in the static Delegate.InitListener, sets
 * Logger's debug switch, then hands the activity and listener to the SdkRequestManager singleton,
 * in that order.
 */
package com.dy.dysdklib.base;

import android.app.Activity;

import com.dy.dysdklib.helper.Delegate;
import com.dy.dysdklib.helper.InitListener;
import com.dy.dysdklib.permission.SdkRequestManager;
import com.dy.dysdklib.util.Logger;

/**
 * SDK start-up: keeps the init listener, sets the log switch and starts the init requests.
 */
public class BaseSdk {

    public static void init(Activity activity, boolean debug, InitListener listener) {
        Delegate.InitListener = listener;
        Logger.setDebug(debug);
        SdkRequestManager.getInstance().init(activity, listener);
    }
}
