/*
 * Each check method is an independent boolean probe with no shared state, so callers may run any
 * subset in any order. Build and property probes match lower-cased marks, the file probe looks for
 * qemu paths, and the device probe reads the telephony operator name. Property reads go through
 * reflection and fall back to an empty string, so no probe throws on a device that hides them.
 * compareVersion with parsePart is a separate pure helper.
 */
package com.dy.dysdklib.check;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Ordinary signs that the app runs on an emulator (generic/goldfish/ranchu builds, qemu files and
 * properties), plus the dotted version comparison used by the update check.
 */
public class EmulatorChecker {

    /** Lower-case marks of emulator builds, looked for in the Build fields. */
    private static final String[] BUILD_SIGNS = {
            "generic", "goldfish", "ranchu", "sdk_gphone", "emulator",
            "android sdk built for x86", "google_sdk", "vbox86p"
    };

    private static final String[] QEMU_FILES = {
            "/dev/qemu_pipe",
            "/dev/socket/qemud",
            "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/system/bin/qemu-props"
    };

    /** True when a Build field carries an emulator build mark. */
    public static boolean checkBuildInfo() {
        // Null fields are skipped below, and a match in any single field is enough, so a brand
        // alone containing "generic" returns true.
        String[] fields = {
                Build.FINGERPRINT, Build.MODEL, Build.MANUFACTURER, Build.BRAND,
                Build.DEVICE, Build.PRODUCT, Build.HARDWARE
        };
        for (String field : fields) {
            if (field == null) {
                continue;
            }
            // Locale.US keeps lower-casing stable on locales such as Turkish, where a locale-aware
            // lower case of "I" is not "i" and a mark could be missed.
            String value = field.toLowerCase(Locale.US);
            for (String sign : BUILD_SIGNS) {
                if (value.contains(sign)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when the network operator is the emulator's ("Android"). */
    public static boolean checkDeviceInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service yields false rather than an exception, and equalsIgnoreCase
        // also returns false for a null operator name.
        return tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName());
    }

    /** True when one of the qemu device files exists. */
    public static boolean checkSystemFiles() {
        for (String path : QEMU_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** True when ro.kernel.qemu is 1 or the hardware is goldfish or ranchu. */
    public static boolean checkSystemProperties() {
        if ("1".equals(getSystemProperty("ro.kernel.qemu"))) {
            return true;
        }
        // Concatenation turns a null Build.HARDWARE into "null", so this line never throws; a
        // failed property read leaves only the Build value to match.
        String hardware = getSystemProperty("ro.hardware") + " " + Build.HARDWARE;
        hardware = hardware.toLowerCase(Locale.US);
        return hardware.contains("goldfish") || hardware.contains("ranchu");
    }

    /** A system property through android.os.SystemProperties (hidden API), "" when unreadable. */
    private static String getSystemProperty(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Compares dotted numeric versions part by part: 1 when a is newer, -1 when b is newer, 0 when
     * equal. Missing parts count as 0, and so do parts that are not numbers.
     */
    public static int compareVersion(String a, String b) {
        // Example: "1.2" against "1.10" compares 1 with 1, then 2 with 10, and returns -1; "1.0"
        // against "1" pads the short side with 0 and returns 0.
        String[] partsA = a == null ? new String[0] : a.trim().split("\\.");
        // An empty string splits into one empty part, which parsePart reads as 0, so "" equals "0"
        // and a null version equals any all-zero one.
        String[] partsB = b == null ? new String[0] : b.trim().split("\\.");
        int length = Math.max(partsA.length, partsB.length);
        for (int i = 0; i < length; i++) {
            long x = i < partsA.length ? parsePart(partsA[i]) : 0;
            long y = i < partsB.length ? parsePart(partsB[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    /**
     * Parts are longs, so numbers beyond int range still compare; a part like "2b" fails parsing
     * and counts as 0, making "1.2b" equal "1.0".
     */
    private static long parsePart(String part) {
        try {
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
