/*
 * Keeps SDK-wide static values: base URLs for the SDK server and user center, result-type tags for
 * Intent extras, and request codes for login, share and permission flows. instance() lazily
 * creates one shared object through which callers reach initUrl. initUrl must run before any
 * request is built, since until then both URL fields hold only bare prefixes.
 */
package com.jallaren.utils;

import android.app.Activity;

import com.jallaren.tools.JallaRenAppInfo;

public class  JallaRenSDKConstants{
    public static JallaRenSDKConstants sdkConstants;

    private static Activity activity;

    public static JallaRenSDKConstants instance(){
        if (sdkConstants ==null) {
            sdkConstants = new JallaRenSDKConstants();
        }
        return sdkConstants;
    }

    public static String JallaRenSDK_SERVER_URL="https://sdk.";     //网络请求链接地址

    public static String JallaRenSDK_USERCENTER_URL = "https://pesn."; //用户中心相关网址


    public static final  String JallaRenSDK_RESULT_TYPE_REGISTER="REGISTER"; //注册回调service区分是否注册

    public static final  String JallaRenSDK_RESULT_TYPE_CHANGEPWD="CHANGEPWD"; //修改密码回调service区分是否修改密码

    /**
     * The request codes are all distinct, so an activity-result or permission-result handler can
     * tell which flow a callback belongs to.
     */
    public static final int JallaRenSDK_FB_LOGIN_REQUEST_CODE =0xface;

    public static final int JallaRenSDK_FB_SHARE_REQUEST_CODE =42;

    public static final int JallaRenSDK_GOOGLE_LOGIN_REQUEST_CODE=51;

    public static final int JallaRenSDK_PERMISSION_REQUEST_CODE_FB=30;  //用来请求获取facebook需要的权限

    public static final int JallaRenSDK_PERMISSION_REQUEST_CODE_GOOGLE=31;  //用来请求获取google需要的权限

    public static final int JallaRenSDK_PERMISSION_REQUEST_CODE_REGISTER_VIEW=32; //用来请求获取注册view需要的权限

    public static final int JallaRenSDK_PERMISSION_REQUEST_CODE_DEFAULTLOGIN_VIEW=33; //用来请求获取登录view需要的权限

    public static final int JallaRenSDK_PERMISSION_REQUEST_CODE_HuaWei=34; //用来请求华为登陆需要的权限
    public static final int JallaRenSDK_PERMISSION_REQUEST_CODE_Naver=35; //用来请求Naver登陆需要的权限




    public void initUrl(Activity activity){
        // The Activity is kept in a static field, and both URLs are overwritten for every reader
        // of these fields.
        JallaRenSDKConstants.activity= activity;
        JallaRenSDKConstants.JallaRenSDK_SERVER_URL= JallaRenAppInfo.getServerUrl(activity);
        JallaRenSDKConstants.JallaRenSDK_USERCENTER_URL= JallaRenAppInfo.getUsercenterUrl(activity);
    }

}
