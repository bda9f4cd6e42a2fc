package com.dy.dysdklib.util;

import android.util.Log;

/**
 * The SDK's debug log: writes through android.util.Log while debug is on (set by BaseSdk.init).
 */
public class Logger {

    /**
     * Off until setDebug(true), so by default nothing is written.
     */
    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void log(String tag, String msg) {
        if (debug) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }
}
