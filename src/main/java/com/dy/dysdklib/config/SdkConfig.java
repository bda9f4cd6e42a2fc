/*
 * Holds only constants and one mutable switch; the meta-data names must match the keys in the host
 * app's manifest, and the URL preference keys are what FloatManager reads for its pages.
 */
package com.dy.dysdklib.config;

/**
 * Preference keys, manifest meta-data names and switches of the SDK.
 */
public class SdkConfig {

    // preference keys
    public static final String KEY_FLOAT_SHOW = "float_show";
    /**
     * Read by the account menu entry; an unset value opens the page with an empty URL, and the
     * discuss key below behaves the same for help.
     */
    public static final String ACCOUNT_URL = "account_url";
    public static final String DISCUSS_URL = "discuss_url";

    // manifest meta-data names
    public static final String META_TODAY_ID = "TODAY_ID";
    public static final String META_TODAY_NAME = "TODAY_NAME";
    public static final String META_CLIENT_ID = "DY_CLIENT_ID";
    public static final String META_CHANNEL = "DY_CHANNEL";
    public static final String META_APP_KEY = "DY_APP_KEY";
    public static final String META_APP_SECRET = "DY_APP_SECRET";
    /**
     * The base address AppConfig.getApiBase returns, which HttpClient and the gift page put in
     * front of every path.
     */
    public static final String META_API_BASE = "DY_API_BASE";

    /** Whether login requests carry the emulator flag "ismoni". */
    public static boolean sendIsmoni = true;
}
