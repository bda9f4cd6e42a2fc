/*
 * Saves the role id and each role's level under fixed preference keys, using the application
 * context that init stores. init must be called before either setter; SdkRequestManager.roleUser
 * does this before every role report.
 */
package com.dy.dysdklib.permission;

import android.content.Context;

import com.dy.dysdklib.util.PreferenceUtils;

/**
 * Keeps the reported role id and each role's level in the SDK preferences.
 */
public class RoleDataManager {

    /**
     * The instance is made lazily with double-checked locking; volatile makes sure other threads
     * see it fully built.
     */
    private static volatile RoleDataManager instance;

    private Context context;

    private RoleDataManager() {
    }

    public static RoleDataManager getInstance() {
        if (instance == null) {
            synchronized (RoleDataManager.class) {
                if (instance == null) {
                    instance = new RoleDataManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept instead of the caller's, so no activity is held by this
        // singleton.
        this.context = context.getApplicationContext();
    }

    public void setRoleId(int roleId) {
        PreferenceUtils.put(context, "roleid", roleId);
    }

    public void updateRoleLevel(int roleId, int level) {
        // Each role has its own key; for example, role 7 at level 30 stores 30 under "rolelv_7".
        PreferenceUtils.put(context, "rolelv_" + roleId, level);
    }
}
