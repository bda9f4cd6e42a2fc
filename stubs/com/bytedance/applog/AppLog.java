// Stand-in for the ByteDance AppLog analytics SDK (com.bytedance.applog.AppLog), used because that SDK is not
// served by a package registry. It records what it is given; nothing is sent.
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records the AppLog calls: the init config, the log switch, the user id, the header info and each event
 * (name in {@link #events}, parameters at the same index in {@link #eventParams}).
 */
public class AppLog {

    public static volatile Context context;
    public static volatile InitConfig config;
    public static volatile boolean enableLog;
    public static volatile String userUniqueId;
    public static final Map<String, Object> headerInfo = Collections.synchronizedMap(new HashMap<String, Object>());
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public static final List<JSONObject> eventParams = Collections.synchronizedList(new ArrayList<JSONObject>());

    public static void init(Context context, InitConfig config) {
        AppLog.context = context;
        AppLog.config = config;
    }

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static void setHeaderInfo(HashMap<String, Object> custom) {
        if (custom != null) {
            headerInfo.putAll(custom);
        }
    }

    public static synchronized void onEventV3(String event, JSONObject params) {
        events.add(event);
        eventParams.add(params);
    }
}
