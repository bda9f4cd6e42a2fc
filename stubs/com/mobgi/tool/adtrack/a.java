// Stand-in for the Mobgi ad-tracking SDK's entry class (com.mobgi.tool.adtrack.a, an obfuscated name), used because
// that SDK is not served by a package registry. It records what it is given; nothing is sent.
package com.mobgi.tool.adtrack;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records the calls in {@link #calls}: "init:appId,channel" for a(Context, String, String), "resume" for c() and
 * "pause" for d().
 */
public class a {

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static final a INSTANCE = new a();

    public static void a(Context context, String appId, String channel) {
        calls.add("init:" + appId + "," + channel);
    }

    public static a a() {
        return INSTANCE;
    }

    public void c() {
        calls.add("resume");
    }

    public void d() {
        calls.add("pause");
    }
}
