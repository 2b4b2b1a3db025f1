/*
 * Holds game session state in one shared instance whose public fields any code may read or
 * overwrite: SDK account identifiers, the latest order and role details, payment totals, feature
 * switches, the current and main activities, and JSON property objects. Nothing here validates or
 * resets the fields. They stay null or false until a caller assigns them.
 */
package com.jallaren.model;

import android.app.Activity;

import org.json.JSONObject;

/**
 * 用于保存游戏中使用的数据
 */
public class JallaRenStatus {
    private static JallaRenStatus gameData;
    public String sdkUserId;
    public String sdkUserName;
    public String sdkAppId;
    public String sdkUserRegType;
    public String sdkUserLoginType;
    public String pushToken;
    public String sdkUserRegTime;
    public String sdkUserLoginTime;
    public String amount;
    public String orderId;
    public String productId;
    public String orderCurrency;
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String roleCreateTime;

    /**
     * Payment totals, times and counts are kept as strings, so callers must parse them before
     * doing arithmetic.
     */
    public String totalPayAmount;
    public String lastPayTime;
    public String firstPayTime;
    public String totalPayTimes;

    public String payType;
    public String payTime;

    /**
     * 各种开关
     */
    public boolean isRegister;
    public boolean is_exit;
    public boolean isOpenNotice;
    public boolean isOpenPicCodeAuth;
    public boolean isOpenEmailCodeAuth;

    public boolean firstPay;

    public Activity currentActivity;
    public Activity mainActivity;
    
    public JSONObject publicData;
    public JSONObject userData;

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static JallaRenStatus instance() {
        if (gameData == null) {
            gameData = new JallaRenStatus();
        }
        return gameData;
    }

}
