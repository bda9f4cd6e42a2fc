// Stand-in for the ByteDance AppLog settings class (com.ss.android.applog.AppLogConfig), used because that SDK is
// not served by a package registry.
package com.ss.android.applog;

/**
 * The AppLog switch ActionLogger reads: whether collected events are sent.
 */
public class AppLogConfig {

    public static boolean enabled;
}
