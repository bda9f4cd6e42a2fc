/*
 * Singleton facade over HttpClient for the SMS code, payment, login and user-info endpoints. Each
 * method pairs a URL from ApiUrls with parameters and relays HttpClient's callback to the caller.
 * Most methods pass the code and body through unchanged. queryUserInfo instead builds its own
 * parameters from the locally stored user and reports a bare success.
 */
package com.dy.dysdklib.api;

import android.content.Context;

import com.dy.dysdklib.config.ApiUrls;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.net.HttpClient;

import java.util.HashMap;

public class UserApi {

    private static volatile UserApi instance;

    /**
     * Private, so getInstance with its double-checked locking on the volatile field is the only
     * way to get an instance.
     */
    private UserApi() {
    }

    public static UserApi getInstance() {
        if (instance == null) {
            synchronized (UserApi.class) {
                if (instance == null) {
                    instance = new UserApi();
                }
            }
        }
        return instance;
    }


    public void postSmsCode(Context context, HashMap<String, String> params, final HttpCallback callback) {
        // The inner callback passes the code and response through unchanged, so callback must be
        // non-null by the time HttpClient replies.
        HttpClient.getInstance().post(context, ApiUrls.getSmsCodeUrl(), params, new HttpCallback() {
            @Override
            public void onSuccess(int code, String response) {
                callback.onSuccess(code, response);
            }

            @Override
            public void onFailure(int code, String response) {
                callback.onFailure(code, response);
            }
        });
    }

    public void postPayInfo(Context context, HashMap<String, String> params, final HttpCallback callback) {
        HttpClient.getInstance().post(context, ApiUrls.getPayUrl(), params, new HttpCallback() {
            @Override
            public void onSuccess(int code, String response) {
                callback.onSuccess(code, response);
            }

            @Override
            public void onFailure(int code, String response) {
                callback.onFailure(code, response);
            }
        });
    }

    public void getUserInfo(Context context, HashMap<String, String> params, final HttpCallback callback) {
        // The only GET in this class: params are sent to the query URL instead of being posted.
        HttpClient.getInstance().get(context, ApiUrls.getQueryUrl(), params, new HttpCallback() {
            @Override
            public void onSuccess(int code, String response) {
                callback.onSuccess(code, response);
            }

            @Override
            public void onFailure(int code, String response) {
                callback.onFailure(code, response);
            }
        });
    }

    public void postLogin(Context context, HashMap<String, String> params, final HttpCallback callback) {
        HttpClient.getInstance().post(context, ApiUrls.getLoginUrl(), params, new HttpCallback() {
            @Override
            public void onSuccess(int code, String response) {
                callback.onSuccess(code, response);
            }

            @Override
            public void onFailure(int code, String response) {
                callback.onFailure(code, response);
            }
        });
    }

    public void queryUserInfo(Context context, final HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // With no stored user, the fixed string "USERID" is sent as user_id; otherwise the stored
        // user's id is sent.
        User user = DBhelper.QueryLoginData(context);
        if (user == null) {
            params.put("user_id", "USERID");
        } else {
            params.put("user_id", user.getId());
        }
        HttpClient.getInstance().post(context, ApiUrls.getUserInfoUrl(), params, new HttpCallback() {
            @Override
            public void onSuccess(int code, String response) {
                // Success always reports 200 and an empty string, dropping the server's code and
                // body, while onFailure keeps both.
                callback.onSuccess(200, "");
            }

            @Override
            public void onFailure(int code, String response) {
                callback.onFailure(code, response);
            }
        });
    }

    /**
     * Mutable holder of two strings with no behaviour; both fields start as null.
     */
    public static class Pair {

        public String first;
        public String second;
    }
}
