/*
 * Builds and posts the SDK's server requests, each with the client_id and channel from baseParams.
 * Init is a chain: init, then requestNotice, then checkVersion. Each step's callback object gets
 * this manager so it can start the next step, and NoticeActivity also calls checkVersion when its
 * notice is closed. pay and the role reports read the logged-in user from DBhelper and send its id
 * and token. Before each role report, roleUser initialises the two level stores, which the role
 * callbacks then write to.
 */
package com.dy.dysdklib.permission;

import android.app.Activity;
import android.content.Context;

import com.dy.dysdklib.api.UserApi;
import com.dy.dysdklib.bean.MVPPayBean;
import com.dy.dysdklib.bean.MVPPlayerBean;
import com.dy.dysdklib.config.ApiUrls;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.dialog.DialogView;
import com.dy.dysdklib.helper.GameRoleCallBack;
import com.dy.dysdklib.helper.InitListener;
import com.dy.dysdklib.helper.PayListener;
import com.dy.dysdklib.net.HttpClient;
import com.dy.dysdklib.util.AppConfig;
import com.dy.dysdklib.util.DeviceInfo;
import com.dy.dysdklib.util.Logger;

import java.util.HashMap;

/**
 * Sends the SDK's own server requests: the init chain (init, notice, version), the pay order and
 * the role reports. Each result is handled by the callback class named for it in this package.
 */
public class SdkRequestManager {

    public static final String TAG = "SdkRequestManager";

    private static volatile SdkRequestManager instance;

    private SdkRequestManager() {
    }

    /**
     * Lazy singleton with double-checked locking on the class; the volatile field makes sure the
     * built instance is seen by every thread.
     */
    public static SdkRequestManager getInstance() {
        if (instance == null) {
            synchronized (SdkRequestManager.class) {
                if (instance == null) {
                    instance = new SdkRequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * First step of init; on success InitRetryCallback goes on to requestNotice.
     */
    public void init(Context context, InitListener listener) {
        HashMap<String, String> params = baseParams(context);
        String udid = AppConfig.getInstance().getDeviceId(context);
        if (udid.isEmpty()) {
            // the advertising id arrives later from a worker thread; until then send ANDROID_ID
            udid = DeviceInfo.getInstance().getDeviceId(context);
        }
        params.put("udid", udid);
        Logger.log(TAG, "init------->" + params);
        // The callback is given this manager, the context and the listener so it can go on to
        // requestNotice.
        HttpClient.getInstance().post(context, ApiUrls.getInitUrl(), params,
                new InitRetryCallback(this, context, listener));
    }

    /**
     * Second step of init; NoticeCallback stores the switches and shows the notice or goes on.
     */
    public void requestNotice(Context context, InitListener listener) {
        HashMap<String, String> params = baseParams(context);
        Logger.log(TAG, "requestNotice------->" + params);
        HttpClient.getInstance().post(context, ApiUrls.getNoticeUrl(), params,
                new NoticeCallback(this, context, listener));
    }

    /**
     * Last step of init; VersionCallback compares the server version with the app's version code.
     */
    public void checkVersion(Context context, InitListener listener) {
        HashMap<String, String> params = baseParams(context);
        // The installed version code is sent as a decimal string so the server can compare it with
        // its own version.
        params.put("version", String.valueOf(DeviceInfo.getInstance().getVersionCode(context)));
        Logger.log(TAG, "checkVersion------->" + params);
        HttpClient.getInstance().post(context, ApiUrls.getVersionUrl(), params,
                new VersionCallback(this, context, listener));
    }

    /**
     * Creates an order for the logged-in user; PayCallback opens the pay page with it.
     */
    public void pay(Activity activity, MVPPayBean payBean, PayListener listener) {
        User user = DBhelper.QueryLoginData(activity);
        // The loading dialog is shown before the order request is sent.
        DialogView.getInstance().createLoadingDialog(activity, "正在创建订单...").show();
        HashMap<String, String> params = baseParams(activity);
        params.put("open_id", user.getId());
        params.put("token", valueOf(user.getToken()));
        // amount is turned into a string with String.valueOf, while the text fields go through
        // valueOf so null becomes "".
        params.put("amount", String.valueOf(payBean.getAmount()));
        params.put("order_id", valueOf(payBean.getOrder_id()));
        params.put("product_id", valueOf(payBean.getProduct_id()));
        params.put("product_name", valueOf(payBean.getProduct_name()));
        params.put("server_id", valueOf(payBean.getServer_id()));
        params.put("server_name", valueOf(payBean.getServer_name()));
        params.put("role_id", valueOf(payBean.getRole_id()));
        params.put("role_name", valueOf(payBean.getRole_name()));
        params.put("ext", valueOf(payBean.getExt()));
        Logger.log(TAG, "pay------->" + params);
        UserApi.getInstance().postPayInfo(activity, params,
                new PayCallback(this, activity, payBean, listener));
    }

    /**
     * Reports a new role; RoleCallback saves its level and id on success.
     */
    public void createRole(Activity activity, MVPPlayerBean playerBean, GameRoleCallBack callBack) {
        // roleUser runs before roleParams, so the level stores have a context before any callback
        // writes to them.
        User user = roleUser(activity);
        HttpClient.getInstance().post(activity, ApiUrls.getCreateRoleUrl(), roleParams(activity, playerBean, user),
                new RoleCallback(this, callBack, playerBean, user));
    }

    /**
     * Reports a role's new level; RoleLevelCallback saves the level on success.
     */
    public void updateRole(Activity activity, MVPPlayerBean playerBean, GameRoleCallBack callBack) {
        User user = roleUser(activity);
        HttpClient.getInstance().post(activity, ApiUrls.getUpdateRoleUrl(), roleParams(activity, playerBean, user),
                new RoleLevelCallback(this, playerBean.getRoleid(), playerBean, user, callBack));
    }

    /** The logged-in user a role report is for; the role callbacks keep their values with this context. */
    private User roleUser(Activity activity) {
        UserLevelManager.getInstance().init(activity);
        RoleDataManager.getInstance().init(activity);
        return DBhelper.QueryLoginData(activity);
    }

    private HashMap<String, String> baseParams(Context context) {
        // Every request body starts with these two keys, and each method adds its own keys to this
        // fresh map.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("client_id", AppConfig.getInstance().getClientId(context));
        params.put("channel", AppConfig.getInstance().getChannel(context));
        return params;
    }

    private HashMap<String, String> roleParams(Context context, MVPPlayerBean playerBean, User user) {
        HashMap<String, String> params = baseParams(context);
        params.put("open_id", user.getId());
        params.put("token", valueOf(user.getToken()));
        // roleid is a number and is sent as decimal text; the other role fields are strings, and
        // null ones are sent as "".
        params.put("roleid", String.valueOf(playerBean.getRoleid()));
        params.put("rolename", valueOf(playerBean.getRolename()));
        params.put("rolelv", valueOf(playerBean.getRolelv()));
        params.put("serverid", valueOf(playerBean.getServerid()));
        params.put("servername", valueOf(playerBean.getServername()));
        Logger.log(TAG, "role------->" + params);
        return params;
    }

    /** A field the game left unset is sent empty (the request encoder takes no null values). */
    private static String valueOf(String value) {
        // For example, a null server name is sent as "", while "S1" is sent unchanged.
        return value == null ? "" : value;
    }
}
