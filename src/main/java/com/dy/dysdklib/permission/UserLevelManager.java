/*
 * Saves the level of the logged-in user's role under a key built from the user id, using the
 * application context that init stores. init must come before saveLevel;
 * SdkRequestManager.roleUser does this before every role report.
 */
package com.dy.dysdklib.permission;

import android.content.Context;

import com.dy.dysdklib.util.PreferenceUtils;

/**
 * Keeps the level of the logged-in user's role, per user id, in the SDK preferences.
 */
public class UserLevelManager {

    private static volatile UserLevelManager instance;

    private Context context;

    private UserLevelManager() {
    }

    public static UserLevelManager getInstance() {
        if (instance == null) {
            synchronized (UserLevelManager.class) {
                if (instance == null) {
                    instance = new UserLevelManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context so this singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public void saveLevel(String level, String userId) {
        // One key per user; for example, user "abc" at level "12" stores "12" under "level_abc".
        PreferenceUtils.put(context, "level_" + userId, level);
    }
}
