/*
 * Reads the SDK's settings from two places: the host app's manifest meta-data through getMeta, and
 * values stored earlier in PreferenceUtils or the DBhelper login table. One lazily created
 * instance is shared. Each getter reads its source again on every call, so a changed value shows
 * up at once.
 */
package com.dy.dysdklib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dy.dysdklib.config.SdkConfig;
import com.dy.dysdklib.db.DBhelper;

/**
 * The SDK's settings: the app's manifest meta-data and a few stored flags.
 */
public class AppConfig {

    /**
     * volatile so that the double-checked lock in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile AppConfig instance;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    /** A meta-data value as a String (numbers are stored as ints), or "" when missing. */
    private String getMeta(Context context, String key) {
        try {
            // GET_META_DATA is required; without it the returned ApplicationInfo carries no
            // metaData bundle, and every key would read as "".
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta == null || meta.get(key) == null) {
                return "";
            }
            // Bundle.get returns the stored object, so an integer entry such as 1001 comes back as
            // the text "1001".
            return String.valueOf(meta.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getClientId(Context context) {
        return getMeta(context, SdkConfig.META_CLIENT_ID);
    }

    public String getChannel(Context context) {
        return getMeta(context, SdkConfig.META_CHANNEL);
    }

    public String getAppKey(Context context) {
        return getMeta(context, SdkConfig.META_APP_KEY);
    }

    public String getAppSecret(Context context) {
        return getMeta(context, SdkConfig.META_APP_SECRET);
    }

    public String getApiBase(Context context) {
        return getMeta(context, SdkConfig.META_API_BASE);
    }

    /** The device id sdkInit stored: the advertising id or ANDROID_ID. */
    public String getDeviceId(Context context) {
        // The String default makes PreferenceUtils read the key with getString. A missing key
        // gives "".
        return String.valueOf(PreferenceUtils.get(context, "googleid", ""));
    }

    public String getIsmoni(Context context) {
        return String.valueOf(PreferenceUtils.get(context, "ismoni", "false"));
    }

    public boolean isRealNameEnabled(Context context) {
        // Only the exact stored string "1" counts. "0", "true" or a missing key all give false.
        return "1".equals(PreferenceUtils.get(context, "isrelea", ""));
    }

    /** True when a logged-in account is stored. */
    public boolean isEnabled(Context context) {
        return DBhelper.QueryLoginData(context) != null;
    }
}
