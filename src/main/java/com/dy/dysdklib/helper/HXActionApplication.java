/*
 * Application subclass that starts ad tracking and analytics when the process is created, using
 * the app and channel ids read from manifest meta-data. The terminate, low-memory and trim-memory
 * callbacks each log a line and send a user info request whose result is ignored, so these memory
 * events also trigger a network call.
 */
package com.dy.dysdklib.helper;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.dy.dysdklib.config.SdkConfig;
import com.dy.dysdklib.api.AnalyticsManager;
import com.dy.dysdklib.api.UserApi;
import com.dy.dysdklib.api.HttpCallback;
import com.dy.dysdklib.util.Logger;
import com.dy.dysdklib.floattwo.BaseFloatDailog;
import com.mobgi.tool.adtrack.a;
import com.qq.gdt.action.GDTAction;

public class HXActionApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();

        // If the lookup fails or the manifest declares no meta-data, the ids read as missing.
        ApplicationInfo appInfo = null;
        try {
            // GET_META_DATA is required, or appInfo.metaData would not be filled in.
            appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //广点通
        a.a(this, "test", "2323");
        GDTAction.init(getApplicationContext(), "YOUR_GDT_ACTION_SET_ID", "YOUR_GDT_SECRET_KEY");

        //头条
        Bundle metaData = appInfo != null && appInfo.metaData != null ? appInfo.metaData : new Bundle();
        // getInt returns 0 for a missing key and getString returns null, so with no meta-data the
        // id is 0 and the name is null.
        int today_id = metaData.getInt(SdkConfig.META_TODAY_ID);
        String today_name = metaData.getString(SdkConfig.META_TODAY_NAME);
        Logger.log("log", "today_id-------" + today_id);
        Logger.log("log", "today_name-------" + today_name);
        // The numeric id goes in as text: 0 becomes "0".
        InitConfig config = new InitConfig(String.valueOf(today_id), today_name);
        config.setUriConfig(0);
        // Logging is enabled whatever the build type.
        AppLog.setEnableLog(true);
        config.setEnablePlay(true);
        AppLog.init(this, config);
        // AnalyticsManager receives the same numeric id as AppLog.
        AnalyticsManager.getInstance().init(today_id);
    }

    @Override
    public void onTerminate() {
        Log.d(BaseFloatDailog.TAG, "onTerminate");
        super.onTerminate();
        // Here super runs before the request; in onLowMemory and onTrimMemory the request is sent
        // first.
        UserApi.getInstance().queryUserInfo(this, new HttpCallback() {
            @Override
            public void onSuccess(int code, String obj) {

            }

            @Override
            public void onFailure(int code, String obj) {

            }
        });
    }

    @Override
    public void onLowMemory() {
        Log.d(BaseFloatDailog.TAG, "onLowMemory");
        // The request is sent on every low-memory event, and its result is ignored.
        UserApi.getInstance().queryUserInfo(this, new HttpCallback() {
            @Override
            public void onSuccess(int code, String obj) {

            }

            @Override
            public void onFailure(int code, String obj) {

            }
        });
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Log.d(BaseFloatDailog.TAG, "onTrimMemory");
        // level is only passed on to super; the request is sent whatever its value.
        UserApi.getInstance().queryUserInfo(this, new HttpCallback() {
            @Override
            public void onSuccess(int code, String obj) {

            }

            @Override
            public void onFailure(int code, String obj) {

            }
        });
        super.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Logs only; no state here depends on the configuration.
        Log.d(BaseFloatDailog.TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }
}
