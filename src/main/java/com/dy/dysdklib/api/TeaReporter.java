/*
 * Singleton that writes a tagged log line and forwards login, registration, level, role and
 * purchase events to GameReportHelper. The pause and resume hooks only log and report nothing.
 */
package com.dy.dysdklib.api;

import android.app.Activity;

import com.bytedance.applog.GameReportHelper;
import com.dy.dysdklib.util.Logger;

public class TeaReporter {

    /**
     * Holds "TeaReporter" and is used as the tag on every log line.
     */
    private final String tag = TeaReporter.class.getSimpleName();
    private static volatile TeaReporter instance;

    public static TeaReporter getInstance() {
        if (instance == null) {
            synchronized (TeaReporter.class) {
                if (instance == null) {
                    instance = new TeaReporter();
                }
            }
        }
        return instance;
    }

    public void onPause(Activity activity) {
        Logger.log(tag, "TeaAgent----onPause--》");
    }

    public void onResume(Activity activity) {
        Logger.log(tag, "TeaAgent----onResume--》");
    }

    public void reportLogin() {
        Logger.log(tag, "TeaAgent----setLogin--》");
        // Takes no arguments, so every login is reported with the same fixed name and a true flag.
        GameReportHelper.onEventLogin("exampleSDK", true);
    }

    public void reportLevelUp(int level, int server_id) {
        Logger.log(tag, "TeaAgent----setUpdateLevel--》");
        GameReportHelper.onEventUpdateLevel(level);
    }

    public void reportCreateRole(String description) {
        // The only report method that writes no log line first.
        GameReportHelper.onEventCreateGameRole(description);

    }

    public void reportRegister() {
        Logger.log(tag, "TeaAgent----setRegister--》");
        // Uses the same fixed name and flag as reportLogin.
        GameReportHelper.onEventRegister("exampleSDK", true);
    }

    public void reportPurchase(int amount) {
        Logger.log(tag, "TeaAgent----setPurchase--》");
        // Every argument except amount is a literal, so all purchases are reported with identical
        // item fields.
        GameReportHelper.onEventPurchase("", "flower", "008", 1, "exampleSDK", "", true, amount);
    }

}
