// Stand-in for the ByteDance AppLog SDK's game event helper (com.bytedance.applog.GameReportHelper), used because
// that SDK is not served by a package registry. It records what it is given; nothing is sent.
package com.bytedance.applog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records each game event in {@link #events} as "method:arg1,arg2,...", e.g. "onEventLogin:exampleSDK,true".
 */
public class GameReportHelper {

    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void onEventLogin(String method, boolean isSuccess) {
        record("onEventLogin", method, isSuccess);
    }

    public static void onEventUpdateLevel(int level) {
        record("onEventUpdateLevel", level);
    }

    public static void onEventCreateGameRole(String roleId) {
        record("onEventCreateGameRole", roleId);
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        record("onEventRegister", method, isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        record("onEventPurchase", contentType, contentName, contentId, contentNumber, paymentChannel, currency,
                isSuccess, currencyAmount);
    }

    private static void record(String method, Object... args) {
        StringBuilder builder = new StringBuilder(method).append(':');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(args[i]);
        }
        events.add(builder.toString());
    }
}
