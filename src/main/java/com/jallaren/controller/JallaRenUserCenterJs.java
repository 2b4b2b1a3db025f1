/*
 * Connects a web user-center page to the app: each public method can be called from page
 * JavaScript with one string argument, and either rewrites the saved account record through
 * JallaRenUserDBManager or acts on the hosting activity. The bind and password methods all rewrite
 * the same record, the first entry after sorting the full stored list, and keep every field except
 * the one being changed. Work that touches the activity or the SDK session is posted with
 * runOnUiThread, because bridge calls arrive off the main thread.
 */
package com.jallaren.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.jallaren.imp.JallaRenSDKImp;
import com.jallaren.model.JallaRenUserInfo;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JallaRenUserCenterJs {
    private Activity activity;
    public JallaRenUserCenterJs(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void closeUserCenter(String str) {
        Log.d("kxd", "closeUserCenter 1 = " + str);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    @JavascriptInterface
    public void bindEmail(String str) throws JSONException{
        Log.d("kxd", "bindEmail 1 = " + str);
        // Expects a JSON object with an "email" key. A missing key stores the string "0", and text
        // that is not JSON throws JSONException.
        JSONObject jsonObj = new JSONObject(str);
        String email = jsonObj.optString("email", "0");
        List<JallaRenUserInfo> userList = JallaRenUserDBManager.getInstance().getAllUserInfo();
        // getAllUserInfo returns null rather than an empty list when there are no rows, so this
        // check also makes get(0) safe.
        if(userList !=null) {
            // The order comes from JallaRenUserInfo's own comparison, and the record rewritten is
            // whichever sorts first.
            Collections.sort(userList);
            JallaRenUserInfo userInfo = userList.get(0);
            // addUserInfo matches the row by username, keeps its password and phone, and also
            // resets loginTime to now.
            JallaRenUserDBManager.getInstance().addUserInfo(userInfo.getUserName(), userInfo.getPassword(), userInfo.getPhone(), email);
        }
    }

    @JavascriptInterface
    public void bindPhone(String str) throws JSONException{
        Log.d("kxd", "bindPhone 1 = " + str);
        JSONObject jsonObj = new JSONObject(str);
        String phone = jsonObj.optString("phone", "0");
        List<JallaRenUserInfo> userList = JallaRenUserDBManager.getInstance().getAllUserInfo();
        if(userList !=null) {
            Collections.sort(userList);
            JallaRenUserInfo userInfo = userList.get(0);
            JallaRenUserDBManager.getInstance().addUserInfo(userInfo.getUserName(), userInfo.getPassword(), phone, userInfo.getEmail());
        }
    }

    @JavascriptInterface
    public void changePwdSuccess(String str) {
        Log.d("kxd", "changePwdSuccess 1 = " + str);
        List<JallaRenUserInfo> userList = JallaRenUserDBManager.getInstance().getAllUserInfo();
        if(userList !=null) {
            Collections.sort(userList);
            JallaRenUserInfo userInfo = userList.get(0);
            // Overwrites the stored password with the string "0". Logout and closing happen only
            // when at least one record exists.
            JallaRenUserDBManager.getInstance().addUserInfo(userInfo.getUserName(), "0", userInfo.getPhone(), userInfo.getEmail());
            Log.d("kxd", "changePwdSuccess 2 ");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JallaRenSDKImp.instance().logoutImp();
                    activity.finish();
                }
            });
        }
    }

    @JavascriptInterface
    public void switchUser(String str) {
        Log.d("kxd", "switchUser 1 = " + str);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike changePwdSuccess, this leaves the stored records untouched, and its
                // argument is only logged.
                JallaRenSDKImp.instance().logoutImp();
                activity.finish();
            }
        });
    }

    @JavascriptInterface
    public void openBrowser(final String url) {
        Log.d("kxd", "openBrowser 1 = " + url);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page's string is used as given. With no app able to view it, startActivity
                // throws ActivityNotFoundException.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        });

    }
}
