/*
 * Keeps a reference to the game's current activity: onResume sets it, and onDestroy clears it only
 * when the activity being destroyed is the one held.
 */
package com.dy.dysdklib.util;

import android.app.Activity;

/**
 * Keeps the activity the game has in front (set on resume, cleared on its destroy).
 */
public class ActivityStateHelper {

    /**
     * Lazy singleton with double-checked locking; volatile publishes the built instance.
     */
    private static volatile ActivityStateHelper instance;

    private Activity currentActivity;

    private ActivityStateHelper() {
    }

    public static ActivityStateHelper getInstance() {
        if (instance == null) {
            synchronized (ActivityStateHelper.class) {
                if (instance == null) {
                    instance = new ActivityStateHelper();
                }
            }
        }
        return instance;
    }

    public void onResume(Activity activity) {
        currentActivity = activity;
    }

    public void onDestroy(Activity activity) {
        // The reference check means that destroying an older activity after a newer one has
        // resumed leaves the newer one in place.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
