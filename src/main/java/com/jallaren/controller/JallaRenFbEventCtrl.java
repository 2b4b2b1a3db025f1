package com.jallaren.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import org.json.JSONObject;

/**
 * 描述: FB 事件上报 控制器
 */
public class JallaRenFbEventCtrl {


    public static JallaRenFbEventCtrl fbEventCtrl;
    private AppEventsLogger logger;

    /**
     * 获取本实例
     */
    public static JallaRenFbEventCtrl instance() {
        if (fbEventCtrl == null) {
            fbEventCtrl = new JallaRenFbEventCtrl();
        }
        return fbEventCtrl;
    }

    /**
     * 初始化 facebook 事件上报
     */
    public void initFbEventSDK(Activity activity) {
        logger = AppEventsLogger.newLogger(activity);
    }


    /**
     * 事件 - 注册事件
     *
     * @param context
     * @param name
     */
    public void fbEventRegister(Context context, String name) {
        Bundle params = new Bundle();
        params.putString("user_name", name);
        logger.logEvent("sign_up", params);
    }


    /**
     * 事件 - 登录事件
     *
     * @param context
     * @param name
     */
    public void fbEventLogin(Context context, String name) {
        Bundle params = new Bundle();
        params.putString("user_name", name);
        logger.logEvent("event_login", params);
    }


    /**
     * 事件 - 创角
     *
     * @param context
     * @param roleId     角色id
     * @param roleName   角色名称
     * @param sid        区服id
     * @param serverName 区服名称
     */
    public void fbEventCreateRole(Context context, String roleId, String roleName, String sid, String serverName) {
        Bundle params = new Bundle();
        params.putString("roleId", roleId);
        params.putString("roleName", roleName);
        params.putString("serverId", sid);
        params.putString("serverName", serverName);

        logger.logEvent("create_role", params);
    }


    /**
     * 事件 - 角色升级
     *
     * @param context
     * @param roleId     角色id
     * @param roleName   角色名称
     * @param sid        区服id
     * @param serverName 区服名称
     * @param level      角色等级
     */
    public void fbEventRoleLevelUp(Context context, String roleId, String roleName, String sid, String serverName, String level) {
        Bundle params = new Bundle();
        params.putString("roleId", roleId);
        params.putString("roleName", roleName);
        params.putString("serverId", sid);
        params.putString("serverName", serverName);
        params.putString("roleLevel", level);
        int roleLevel = Integer.parseInt(level);
        //1-50级，每级以心跳上报
        if (roleLevel <= 50) {
            logger.logEvent("Lv" + roleLevel, params);
        } else {
            //50级以后，每5级以心跳上报
            if (roleLevel % 5 == 0) {
                logger.logEvent("Lv" + roleLevel, params);
            }
        }
    }


    /**
     * 事件 - 充值
     *
     * @param context
     * @param price   金额 美元
     */
    public void fbEventPay(Context context, String price) {
        Bundle params = new Bundle();
        params.putString("price", price);
        logger.logEvent("fb_mobile_purchase", params);
    }


    /**
     * 事件 - 自定义事件上报
     *
     * @param context
     * @param obj
     */
    public void fbZdyEvent(Context context, JSONObject obj) {
        final String event_name = obj.optString("event_name");
        logger.logEvent(event_name);
    }


}
