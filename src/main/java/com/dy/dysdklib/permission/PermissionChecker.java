/*
 * hasPermission answers from PermissionHelper for the install and overlay permissions and from
 * checkSelfPermission for the rest. request leaves the filtering to PermissionHelper and the
 * asking to PermissionFragment.
 */
package com.dy.dysdklib.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission checks and requests. A request asks only for what is not granted yet, through
 * a {@link PermissionFragment} added to the activity, and reports to a {@link PermissionCallback}.
 */
public final class PermissionChecker {

    static final String INSTALL_PACKAGES = "android.permission.REQUEST_INSTALL_PACKAGES";
    static final String SYSTEM_ALERT_WINDOW = "android.permission.SYSTEM_ALERT_WINDOW";

    private PermissionChecker() {
    }

    /**
     * True when every one of the permissions is granted; the install and overlay permissions are
     * read from their settings.
     */
    public static boolean hasPermission(Context context, String... permissions) {
        // An empty list returns true; the first denied permission ends the loop.
        for (String permission : permissions) {
            if (INSTALL_PACKAGES.equals(permission)) {
                if (!PermissionHelper.canInstallPackages(context)) {
                    return false;
                }
            } else if (SYSTEM_ALERT_WINDOW.equals(permission)) {
                if (!PermissionHelper.canDrawOverlays(context)) {
                    return false;
                }
            } else if (PermissionHelper.isRuntimePermissionSupported()
                    && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // Without runtime permission support, ordinary permissions count as granted, since
                // only this branch can deny them.
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions not granted yet. When none is missing, the callback hears at once
     * that all are granted. Throws when one of them is not declared in the manifest.
     */
    public static void request(Activity activity, PermissionCallback callback, String... permissions) {
        List<String> all = Arrays.asList(permissions);
        // Runs before filtering, so an undeclared permission fails here rather than inside the
        // fragment.
        PermissionHelper.ensurePermissionsRegistered(activity, all);
        ArrayList<String> toRequest = PermissionHelper.getPermissionsToRequest(activity, all);
        if (toRequest == null) {
            // A null list, not an empty one, means nothing is missing; the callback then gets a
            // copy of every asked permission with true, and no fragment is added.
            callback.onPermissionsGranted(new ArrayList<String>(all), true);
            return;
        }
        PermissionFragment.request(activity, toRequest, callback);
    }
}
