/*
 * Lazily created singleton: startQuickLogin stores the given activity and callback in the shared
 * instance, replacing those from any earlier call.
 */
package com.jallaren.controller;

import android.app.Activity;

import com.jallaren.interfaces.JallaRenCommonCallBack;

public class JallaRenQuickLoginCtrl {
    public static JallaRenQuickLoginCtrl quickLoginCtrl;
    private Activity activity;
    private JallaRenCommonCallBack quickLoginCb;
    private String pwd;
    private String uname;

    public static JallaRenQuickLoginCtrl instance() {
        if (quickLoginCtrl == null) {
            quickLoginCtrl = new JallaRenQuickLoginCtrl();
        }
        return quickLoginCtrl;
    }

    public void startQuickLogin(Activity activity, String username, String password, JallaRenCommonCallBack commonCallBack) {
        this.activity = activity;
        this.quickLoginCb = commonCallBack;
    }
}
