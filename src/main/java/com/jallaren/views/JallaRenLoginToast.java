/*
 * Fills the jallaren_login_welcome string with the username as its only format argument and shows
 * it as a short toast. The string should hold one %s placeholder.
 */
package com.jallaren.views;

import android.app.Activity;

import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenToast;

/**
 * The welcome after a login.
 */
public class JallaRenLoginToast {
    private final Activity activity;
    private final String username;

    public JallaRenLoginToast(Activity activity, String username) {
        this.activity = activity;
        this.username = username;
    }

    public void show() {
        JallaRenToast.showMsg(activity, String.format(JallaRenRes.getString(activity, "jallaren_login_welcome"), username));
    }
}
