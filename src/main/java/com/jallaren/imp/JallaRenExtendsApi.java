/*
 * Forwards SDK calls to an optional extension object, loaded by reflection from the class
 * com.jallaren.imp.JallaRenExtendsApi_Third. When that class is missing or cannot be created, the
 * extension is null and every method returns without acting, except doExtendsInit, which reports
 * success with an empty string. doExtendsInit and onCreate store the activity that login, pay,
 * onActivityResult, onNewIntent and onRequestPermissionsResult need later. Before either has run,
 * those calls return silently. Init, login and pay are posted to the UI thread, while the
 * lifecycle hooks call the extension directly on the caller's thread.
 */
package com.jallaren.imp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenStrCallBack;

public class JallaRenExtendsApi {
    /**
     * Static, so the extension loaded on the first instance() call serves every caller.
     */
    private static IExtends iExtends;
    public static JallaRenExtendsApi extendsApi = null;
    /**
     * Set by doExtendsInit and onCreate, and checked by the methods that have no activity
     * parameter.
     */
    private Activity activity;
    private JallaRenExtendsApi() {

    }

    public static JallaRenExtendsApi instance() {
        if(extendsApi == null) {
            extendsApi = new JallaRenExtendsApi();
            // Only this one class name is tried. The loaded class must have a no-argument
            // constructor that newInstance can use, and must implement IExtends.
            String channelName = "Third";
            Log.d("kxd","channel_name = " + channelName);
            String  className = "com.jallaren.imp.JallaRenExtendsApi_"+channelName;
            try {
                Class<?> clazz = Class.forName(className);
                try {
                    iExtends = (IExtends) clazz.newInstance();
                } catch (InstantiationException e) {
                    iExtends = null;
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    iExtends = null;
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    iExtends = null;
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException e) {
                // No class means no extension, so every later call takes the null path.
                e.printStackTrace();
                iExtends = null;
            }
        }

        return extendsApi;
    }

    public String getExtendsSdkVersion() {
        if(iExtends == null) {
            return "";
        }
        return iExtends.getExtendsSdkVersion();
    }

    public void doExtendsInit(Activity activity, final JallaRenStrCallBack callback) {
        if(iExtends == null) {
            Log.d("kxd", "doExtendsInit, null");
            // With no extension, init still finishes by calling onSuccess with an empty string, so
            // code waiting on the callback goes on.
            callback.onSuccess("");
            return;
        }

        this.activity = activity;
        // A null activity returns here without calling the callback.
        if(activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iExtends.doExtendsInit(activity, callback);
            }
        });
    }

    public void doExtendsLogin(final JallaRenCommonCallBack callback) {
        if(iExtends == null)
            return;

        // Needs an activity stored earlier by doExtendsInit or onCreate.
        if(activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iExtends.doExtendsLogin(callback);
            }
        });
    }

    public void doExtendsPay(
            final String userid,
            final String token,
            final String lulinOrderId,
            final String productName,
            final String productId,
            final String price,
            final String extendInfo,
            final String serverId,
            final String serverName,
            final String roleId,
            final String roleName,
            final String roleLevel) {
        if(iExtends == null)
            return;

        if(activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All twelve values are passed through unchanged, in the same order.
                iExtends.doExtendsPay(userid, token, lulinOrderId, productName, productId, price, extendInfo, serverId, serverName, roleId, roleName, roleLevel);
            }
        });
    }

    public void  onApplicationCreate(Application application){
        if(iExtends == null)
            return;

        // Needs no activity, so it can run before any activity exists.
        iExtends.onApplicationCreate(application);
    }

    public void  attachBaseContext(final Context context){
        if(iExtends == null)
            return;

        iExtends.attachBaseContext(context);
    }

    public void onCreate(Activity activity) {
        if(iExtends == null)
            return;

        // Storing the activity here also lets login and pay work without a prior doExtendsInit.
        this.activity = activity;
        if(activity == null) return;
        iExtends.onCreate(activity);
    }

    /**
     * Checks the stored activity, so results are dropped until doExtendsInit or onCreate has run.
     */
    public void  onActivityResult(final int requestCode, final int resultCode, final Intent data){
        if(iExtends == null)
            return;
        if(activity == null) return;
        iExtends.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * The parameter hides the stored field, so the null check is on the activity passed in.
     * onPause, onRestart, onResume, onStart and onStop do the same.
     */
    public void  onDestroy(Activity activity){
        if(iExtends == null)
            return;
        if(activity == null) return;
        iExtends.onDestroy(activity);
    }
    public void  onNewIntent(final Intent intent){
        if(iExtends == null)
            return;
        if(activity == null) return;
        iExtends.onNewIntent(intent);
    }
    public void  onPause(Activity activity){
        if(iExtends == null)
            return;
        if(activity == null) return;
        iExtends.onPause(activity);
    }
    public void  onRestart(Activity activity){
        if(iExtends == null)
            return;
        if(activity == null) return;
        iExtends.onRestart(activity);
    }
    public void  onResume(Activity activity){
        if(iExtends == null)
            return;
        if(activity == null) return;
        iExtends.onResume(activity);
    }
    public void  onStart(Activity activity){
        if(iExtends == null)
            return;
        if(activity == null) return;
        iExtends.onStart(activity);
    }
    public void  onStop(Activity activity){
        if(iExtends == null)
            return;
        if(activity == null) return;
        iExtends.onStop(activity);
    }
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults){
        if(iExtends == null)
            return;
        if(activity == null) return;
        iExtends.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
