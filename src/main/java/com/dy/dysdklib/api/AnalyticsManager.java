/*
 * Singleton that forwards SDK analytics to AppLog: init sets the app_id header, setUserId and
 * reportLogin set the unique user id, and reportLogin and reportPurchase send a "login" or
 * "purchase" event with JSON params. Every call is logged through Logger first.
 */
package com.dy.dysdklib.api;

import com.bytedance.applog.AppLog;
import com.dy.dysdklib.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Hands the SDK's analytics (app id, user id, login, purchase) on to the ByteDance AppLog SDK.
 */
public class AnalyticsManager {

    private static final String TAG = "AnalyticsManager";
    private static volatile AnalyticsManager instance;

    private AnalyticsManager() {
    }

    /**
     * Double-checked locking on the volatile field, so concurrent first callers still create only
     * one instance.
     */
    public static AnalyticsManager getInstance() {
        if (instance == null) {
            synchronized (AnalyticsManager.class) {
                if (instance == null) {
                    instance = new AnalyticsManager();
                }
            }
        }
        return instance;
    }

    public void init(int appId) {
        Logger.log(TAG, "init------->appId-----" + appId);
        HashMap<String, Object> header = new HashMap<>();
        header.put("app_id", appId);
        AppLog.setHeaderInfo(header);
    }

    public void setUserId(String userId) {
        Logger.log(TAG, "setUserId------->" + userId);
        AppLog.setUserUniqueID(userId);
    }

    public void reportLogin(String userId) {
        Logger.log(TAG, "reportLogin------->" + userId);
        // The unique id is set before the event is sent; reportPurchase does not set it, so its
        // event goes under whatever id was set last.
        AppLog.setUserUniqueID(userId);
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3("login", params);
    }

    public void reportPurchase(String userId, int amount) {
        Logger.log(TAG, "reportPurchase------->" + userId + "-----" + amount);
        // If a put fails, the trace is printed and the event is still sent with the params added
        // so far.
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            params.put("amount", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3("purchase", params);
    }
}
