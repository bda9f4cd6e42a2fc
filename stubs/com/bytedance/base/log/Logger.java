// Stand-in for the ByteDance base logging class (com.bytedance.base.log.Logger), used because that SDK is not
// served by a package registry. It records and prints what it is given.
package com.bytedance.base.log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records each message in {@link #messages} as "I/tag: msg" or "E/tag: msg" and prints it.
 */
public class Logger {

    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void info(String tag, String msg) {
        record("I/" + tag + ": " + msg);
    }

    public static void error(String tag, String msg) {
        record("E/" + tag + ": " + msg);
    }

    private static void record(String line) {
        messages.add(line);
        System.out.println(line);
    }
}
