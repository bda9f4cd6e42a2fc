/*
 * Singleton wrapper that sends events with fixed names through GDTAction.logAction; the start-app
 * and purchase events carry a one-field JSON payload.
 */
package com.dy.dysdklib.api;

import com.qq.gdt.action.GDTAction;

import org.json.JSONException;
import org.json.JSONObject;

public class GdtReporter {

    /**
     * Package-visible and volatile, and used by the double-checked locking in getInstance.
     */
    static volatile GdtReporter instance;

    public static GdtReporter getInstance() {
        if (instance == null) {
            synchronized (GdtReporter.class) {
                if (instance == null) {
                    instance = new GdtReporter();
                }
            }
        }
        return instance;
    }

    public void reportPageView() {
        GDTAction.logAction("PAGE_VIEW");
    }

    public void reportRegister() {
        GDTAction.logAction("REGISTER");
    }

    public void reportStartApp() {
        // If put throws, the stack trace is printed and the event is still logged with the object
        // as it stands.
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("audience_type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GDTAction.logAction("START_APP", jsonParam);
    }

    public void reportCompleteOrder() {
        GDTAction.logAction("COMPLETE_ORDER");
    }

    public void reportPurchase(String amount) {
        JSONObject jsonParam = new JSONObject();
        try {
            // The amount is sent as the string it was given, not converted to a number.
            jsonParam.put("price", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GDTAction.logAction("PURCHASE", jsonParam);
    }
}
