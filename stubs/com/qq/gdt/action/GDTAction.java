// Stand-in for the Tencent GDT conversion-tracking SDK (com.qq.gdt.action.GDTAction), used because that SDK is not
// served by a package registry. It records what it is given; nothing is sent.
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records the init ids and each logged action (type in {@link #actions}, parameters or null at the same index in
 * {@link #actionParams}).
 */
public class GDTAction {

    public static volatile String actionSetId;
    public static volatile String secretKey;
    public static final List<String> actions = Collections.synchronizedList(new ArrayList<String>());
    public static final List<JSONObject> actionParams = Collections.synchronizedList(new ArrayList<JSONObject>());

    public static void init(Context context, String userActionSetId, String appSecretKey) {
        actionSetId = userActionSetId;
        secretKey = appSecretKey;
    }

    public static void logAction(String actionType) {
        logAction(actionType, null);
    }

    public static synchronized void logAction(String actionType, JSONObject actionParam) {
        actions.add(actionType);
        actionParams.add(actionParam);
    }
}
