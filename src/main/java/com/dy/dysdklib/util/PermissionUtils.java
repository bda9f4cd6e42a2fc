/*
 * Wraps PermissionChecker for the fixed PERMISSIONS pair. hasPermissions checks both permissions.
 * requestPermissions asks for them and maps the checker's two callbacks onto the listener's
 * Success and ErrorMsg.
 */
package com.dy.dysdklib.util;

import android.Manifest;
import android.app.Activity;

import com.dy.dysdklib.helper.PerssionListener;
import com.dy.dysdklib.permission.PermissionCallback;
import com.dy.dysdklib.permission.PermissionChecker;

import java.util.List;

/**
 * The runtime permissions the SDK asks for (phone state and storage): checks them and requests the
 * missing ones, reporting exactly one Success or ErrorMsg per request.
 */
public class PermissionUtils {

    /**
     * Shared by hasPermissions and requestPermissions, so the check and the request always cover
     * the same two permissions.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static volatile PermissionUtils instance;

    private PermissionUtils() {
    }

    public static PermissionUtils getInstance() {
        if (instance == null) {
            synchronized (PermissionUtils.class) {
                if (instance == null) {
                    instance = new PermissionUtils();
                }
            }
        }
        return instance;
    }

    public boolean hasPermissions(Activity activity) {
        return PermissionChecker.hasPermission(activity, PERMISSIONS);
    }

    /**
     * listener must not be null, because both callbacks call it without a check.
     */
    public void requestPermissions(Activity activity, final PerssionListener listener) {
        PermissionChecker.request(activity, new PermissionCallback() {
            @Override
            public void onPermissionsGranted(List<String> permissions, boolean all) {
                // a partial grant also reaches onPermissionsDenied, which answers for it
                if (all) {
                    listener.Success("权限获取成功");
                }
            }

            @Override
            public void onPermissionsDenied(List<String> permissions, boolean never) {
                // The never flag picks which of the two failure texts is passed to ErrorMsg.
                listener.ErrorMsg(never ? "权限被拒绝，请在设置中开启" : "权限获取失败");
            }
        }, PERMISSIONS);
    }
}
