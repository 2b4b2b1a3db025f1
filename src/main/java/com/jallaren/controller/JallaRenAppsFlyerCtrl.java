/*
 * Reports game lifecycle events to AppsFlyer through one lazily created shared instance. initAf
 * must run first: it stores the context that afActive uses, initializes the SDK with the dev key
 * read from resources, starts tracking and turns on debug logging. Each other event method takes
 * its own context from the caller, builds a flat map of parameters and logs one named event. The
 * role and level methods pass the caller's strings through unchanged.
 */
package com.jallaren.controller;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.jallaren.tools.JallaRenRes;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述: appsFlyer 控制器
 */
public class JallaRenAppsFlyerCtrl {


    /**
     * Created on the first call to instance() and reused afterwards; it is public, so callers can
     * also reach it directly.
     */
    public static JallaRenAppsFlyerCtrl appsFlyerCtrl;
    /**
     * Set only by initAf and read only by afActive, so calling afActive before initAf passes a
     * null context to the SDK.
     */
    private Context context;

    /**
     * 获取本实例
     */
    public static JallaRenAppsFlyerCtrl instance() {
        if (appsFlyerCtrl == null) {
            appsFlyerCtrl = new JallaRenAppsFlyerCtrl();
        }
        return appsFlyerCtrl;
    }

    /**
     * 初始化 AppsFlyer
     */
    public void initAf(Context ctx) {
        this.context = ctx;
        // All four attribution callbacks are empty, so conversion and deep-link data arrive but
        // are not used or stored.
        AppsFlyerLib.getInstance().init(
                JallaRenRes.getString(ctx, "af_dev_key"), new AppsFlyerConversionListener() {
                    @Override
                    public void onConversionDataSuccess(Map<String, Object> conversionData) {
                        //conversion data successfully retrieved
                    }

                    @Override
                    public void onConversionDataFail(String errorMessage) {
                        // failed to retrieve conversion data
                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> conversionData) {
                        //the attributed data successfully retrieved
                    }

                    @Override
                    public void onAttributionFailure(String errorMessage) {
                        // the attributed data is failed
                    }
                }, ctx);
        AppsFlyerLib.getInstance().start(ctx);
        AppsFlyerLib.getInstance().setDebugLog(true);
    }


    /**
     * 事件 - active
     */
    public void afActive() {
        //first_open
        Map<String, Object> params = new HashMap<>();

        // Sends first_open with an empty parameter map each time it is called; nothing here limits
        // it to one call.
        AppsFlyerLib.getInstance().logEvent(context, "first_open", params);
    }

    /**
     * 事件 - 注册事件
     *
     * @param name
     */
    public void afEventRegister(Context context, String name) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_name", name);

        AppsFlyerLib.getInstance().logEvent(context, "af_complete_registration", params);
    }


    /**
     * 事件 - 登录事件
     *
     * @param name
     */
    public void afEventLogin(Context context, String name) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_name", name);

        AppsFlyerLib.getInstance().logEvent(context, "af_login", params);
    }


    /**
     * 事件 - 创角
     *
     * @param roleId     角色id
     * @param roleName   角色名称
     * @param sid        区服id
     * @param serverName 区服名称
     */
    public void afEventCreateRole(Context context, String roleId, String roleName, String sid, String serverName) {
        Map<String, Object> params = new HashMap<>();
        params.put("roleId", roleId);
        params.put("roleName", roleName);
        params.put("serverId", sid);
        params.put("serverName", serverName);

        AppsFlyerLib.getInstance().logEvent(context, "create_role", params);
    }


    /**
     * 事件 - 角色升级
     *
     * @param roleId     角色id
     * @param roleName   角色名称
     * @param sid        区服id
     * @param serverName 区服名称
     * @param level      等级
     */
    public void afEventRoleLevelUp(Context context, String roleId, String roleName, String sid, String serverName, String level) {
        Map<String, Object> params = new HashMap<>();
        params.put("roleId", roleId);
        params.put("roleName", roleName);
        params.put("serverId", sid);
        params.put("serverName", serverName);
        params.put("roleLevel", level);

        // Integer.parseInt throws NumberFormatException for a non-numeric level, after the map is
        // built and before anything is logged. Example: "37" logs Lv37, "52" logs nothing, "55"
        // logs Lv55; "0" or a negative value also falls into the first branch, so "0" logs Lv0.
        int roleLevel = Integer.parseInt(level);
        //1-50级，每级以心跳上报
        if (roleLevel <= 50) {
            AppsFlyerLib.getInstance().logEvent(context, "Lv" + roleLevel, params);
        } else {
            //50级以后，每5级以心跳上报
            if (roleLevel % 5 == 0) {
                AppsFlyerLib.getInstance().logEvent(context, "Lv" + roleLevel, params);
            }
        }

    }


    /**
     * 事件 - 充值
     *
     * @param price 充值金额 美元
     */
    public void afEventPay(Context context, String price) {
        // The same price string goes under price, af_revenue and af_price, and the currency is
        // always USD, so the caller must pass a dollar amount.
        Map<String, Object> params = new HashMap<>();
        params.put("price", price);
        params.put("af_currency", "USD");
        params.put("af_revenue", price);
        params.put("af_price", price);

        AppsFlyerLib.getInstance().logEvent(context, "af_purchase", params);
    }

    /**
     * 事件 - 自定义事件
     *
     * @param obj 自定义事件名称
     */
    public void afZdyEvent(Context context, JSONObject obj) {
        // optString returns an empty string when event_name is missing, and the event is sent
        // without any parameters.
        final String event_name = obj.optString("event_name");
        AppsFlyerLib.getInstance().logEvent(context, event_name, null);
    }


}
