/*
 * Declares the contract an extension module implements so a host can pass application and activity
 * lifecycle events, plus init, login and pay requests, on to it. Only init and login take
 * callbacks for reporting back. Pay and the lifecycle hooks return nothing, so any outcome from
 * them has to reach the host some other way.
 */
package com.jallaren.imp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenStrCallBack;

/**
 * Every method is abstract, so an implementer must supply all of them, including the pay hook,
 * whose twelve String parameters follow the order used by JallaRenSDK.pay.
 */
public interface IExtends {
		// 获取SDK 版本，必须填写
        String getExtendsSdkVersion();
        
        // application onCreate
        void onApplicationCreate(Application application);
        
        // attachBaseContext
        void attachBaseContext(Context base);

        // Activity onCreate
        void onCreate(Activity activity);

        // sdkInit
        void doExtendsInit(Activity activity, JallaRenStrCallBack callback);

        // sdkLogin
        void doExtendsLogin(JallaRenCommonCallBack callback);

        // sdkPay
        void doExtendsPay(
            String userid,
            String token,
            String order_id,
            String product_name,
            String product_id,
            String price,
            String extend_info,
            String server_id,
            String server_name,
            String role_id,
            String role_name,
            String role_level);

        /**
         * The five hooks from here down receive the activity whose Activity callback of the same
         * name fired.
         */
        void onStart(Activity activity);

        void onRestart(Activity activity);

        void onResume(Activity activity);

        void onPause(Activity activity);

        void onStop(Activity activity);

        // Activity onDestroy
        void onDestroy(Activity activity);
        
         // Activity onNewIntent
        void onNewIntent(Intent newIntent);

        // Activity onActivityResult
        void onActivityResult(int requestCode, int resultCode, Intent data);
    
        // Activity onRequestPermissionsResult
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
