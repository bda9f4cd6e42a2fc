/*
 * Answers device questions from Android system services: connectivity, the ANDROID_ID setting, the
 * wlan0 hardware address and the app's version code. Each method reads its source fresh. A missing
 * value or a caught failure becomes a neutral result (false, "" or 0) instead of an exception. One
 * lazily created instance is shared.
 */
package com.dy.dysdklib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Facts about the device: network state, ids, MAC address and the app's version code.
 */
public class DeviceInfo {

    private static volatile DeviceInfo instance;

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is present but not connected, such as one still connecting, counts as
        // unavailable.
        return info != null && info.isConnected();
    }

    public String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings may return null, so callers always get a string.
        return id == null ? "" : id;
    }

    /** The wlan0 hardware address as "aa:bb:..", or "" when it cannot be read. */
    public String getMacAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0, in any letter case, is used. If there is none,
                // the loop ends and "" is returned.
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02x on a byte prints its unsigned value as two digits, so 10 gives "0a" and
                    // -86 gives "aa".
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // Any failure here, such as a SocketException from getNetworkInterfaces, is logged and
            // falls through to "".
            Logger.log("DeviceInfo", "getMacAddress failed: " + e);
        }
        return "";
    }

    public int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 means the package could not be found.
            return 0;
        }
    }
}
