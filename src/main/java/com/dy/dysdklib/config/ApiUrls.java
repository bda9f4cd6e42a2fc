/*
 * Each getter returns a fixed relative path with a leading slash; HttpClient.resolveUrl prefixes
 * the API base only to strings starting with "/", so dropping the slash would send the bare path
 * as the URL.
 */
package com.dy.dysdklib.config;

/**
 * The server's endpoint paths; HttpClient resolves them against the DY_API_BASE meta-data address.
 */
public class ApiUrls {

    public static String getInitUrl() {
        return "/sdk/init";
    }

    public static String getNoticeUrl() {
        return "/sdk/notice";
    }

    public static String getVersionUrl() {
        return "/sdk/version";
    }

    public static String getLoginUrl() {
        return "/sdk/login";
    }

    /** Account (name and password) register. */
    public static String registerUrl() {
        return "/sdk/register";
    }

    public static String getPhoneRegisterUrl() {
        return "/sdk/phone_register";
    }

    /** Sends an SMS code. */
    public static String getSmsCodeUrl() {
        return "/sdk/sms";
    }

    /** User info by username (GET). */
    public static String getQueryUrl() {
        // The user_info path belongs to this getter; getUserInfoUrl, despite its name, returns the
        // report path.
        return "/sdk/user_info";
    }

    public static String getBindPhoneUrl() {
        return "/sdk/bind_phone";
    }

    public static String getResetPasswordUrl() {
        return "/sdk/reset_password";
    }

    public static String getRealNameUrl() {
        return "/sdk/real_name";
    }

    public static String getPayUrl() {
        return "/sdk/pay";
    }

    public static String getConfirmOrderUrl() {
        return "/sdk/confirm_order";
    }

    /** User report by user_id. */
    public static String getUserInfoUrl() {
        return "/sdk/user_report";
    }

    public static String getCreateRoleUrl() {
        return "/sdk/role/create";
    }

    public static String getUpdateRoleUrl() {
        return "/sdk/role/update";
    }

    /** The gift HTML page; a WebView caller prepends AppConfig.getApiBase. */
    public static String getGiftUrl() {
        // This path does not go through HttpClient, so nothing prefixes it automatically;
        // FloatManager's gift entry joins it to the base itself.
        return "/sdk/gift";
    }
}
