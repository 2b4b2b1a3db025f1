/*
 * Sends analytics events to Firebase Analytics and fetches the FCM push token, through one lazily
 * created shared instance. initFirebase must run before any event method, because it creates the
 * analytics object they all use; it also logs app_open and stores the push token in JallaRenStatus
 * when the asynchronous fetch completes. Each event method builds a Bundle of string parameters
 * and logs one named event; none of them uses its context argument.
 */
package com.jallaren.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jallaren.model.JallaRenStatus;


import org.json.JSONObject;

public class JallaRenFirebaseCtrl {

    public static JallaRenFirebaseCtrl firebaseCtrl;
    /**
     * Null until initFirebase runs, so an event method called earlier throws NullPointerException.
     */
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * 获取本实例
     */
    public static JallaRenFirebaseCtrl instance() {
        if (firebaseCtrl == null) {
            firebaseCtrl = new JallaRenFirebaseCtrl();
        }
        return firebaseCtrl;
    }

    /**
     * 初始化 firebase AnalyLog
     */
    public void initFirebase(Activity activity) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // app_open is logged on every initFirebase call, not just the first.
        firebaseAnalytics.logEvent("app_open", null);

        //获取 FCM token，并保存到 JallaRenStatus 中
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure the warning is logged and pushToken keeps whatever value it
                        // had.
                        if (!task.isSuccessful()) {
                            Log.w("FirebasePushLog", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        Log.d("FirebasePushLog", "FCM token = " + token);
                        // Set inside the completion listener, so code that reads pushToken right
                        // after initFirebase may still see the old value.
                        JallaRenStatus.instance().pushToken = token;
                    }
                });
    }

    /**
     * 事件 - 注册事件
     *
     * @param context
     * @param name
     */
    public void firebaseEventRegister(Context context, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("user_name", name);

        // Logs register, while the login method below logs login; both send the user name as
        // user_name.
        firebaseAnalytics.logEvent("register", bundle);
    }


    /**
     * 事件 - 登录事件
     *
     * @param context
     * @param name
     */
    public void firebaseEventLogin(Context context, String name) {

        Bundle params = new Bundle();
        params.putString("user_name", name);

        firebaseAnalytics.logEvent("login", params);
    }


    /**
     * 事件 - 创角
     *
     * @param context
     * @param roleId     角色id
     * @param roleName   角色名称
     * @param sid        区服id
     * @param serverName 区服名字
     */
    public void firebaseEventCreateRole(Context context, String roleId, String roleName, String sid, String serverName) {

        Bundle params = new Bundle();
        params.putString("roleId", roleId);
        params.putString("roleName", roleName);
        params.putString("serverId", sid);
        params.putString("serverName", serverName);

        firebaseAnalytics.logEvent("create_role", params);
    }


    /**
     * 事件 - 角色升级
     *
     * @param context
     * @param roleId     角色id
     * @param roleName   角色名称
     * @param sid        区服id
     * @param serverName 区服名字
     * @param level      当前等级
     */
    public void firebaseEventRoleLevelUp(Context context, String roleId, String roleName, String sid, String serverName, String level) {
        Bundle params = new Bundle();
        params.putString("roleId", roleId);
        params.putString("roleName", roleName);
        params.putString("serverId", sid);
        params.putString("serverName", serverName);
        params.putString("roleLevel", level);
        // parseInt throws NumberFormatException for a non-numeric level. Example: "12" logs Lv12,
        // "51" logs nothing, "60" logs Lv60; "0" logs Lv0 because it is under 50.
        int roleLevel = Integer.parseInt(level);

        //1-50级，每级以心跳上报
        if (roleLevel <= 50) {
            firebaseAnalytics.logEvent("Lv" + roleLevel, params);
        } else {
            //50级以后，每5级以心跳上报
            if (roleLevel % 5 == 0) {
                firebaseAnalytics.logEvent("Lv" + roleLevel, params);
            }
        }
    }


    /**
     * 事件 - 充值
     *
     * @param context
     * @param price   金额 美元
     */
    public void firebaseEventPay(Context context, String price) {

        Bundle params = new Bundle();
        // Only the price string is sent; no currency or revenue parameter is added here.
        params.putString("price", price);

        firebaseAnalytics.logEvent("purchase", params);
    }


    /**
     * 事件 - 自定义事件上报
     *
     * @param context
     * @param obj
     */
    public void firebaseZdyEvent(Context context, JSONObject obj) {
        // A missing event_name becomes an empty string, and the event is logged with no
        // parameters.
        final String event_name = obj.optString("event_name");

        firebaseAnalytics.logEvent(event_name, null);
    }

}
