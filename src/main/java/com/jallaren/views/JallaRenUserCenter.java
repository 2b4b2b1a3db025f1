/*
 * Sets its layout first, because the base class looks up the WebView in it. It then loads the
 * userCenter page, with JallaRenUserCenterJs handling calls from the page.
 */
package com.jallaren.views;

import android.os.Bundle;

import com.jallaren.controller.JallaRenUserCenterJs;
import com.jallaren.tools.JallaRenRes;

/**
 * The user-center page for the "accessToken" extra.
 */
public class JallaRenUserCenter extends JallaRenBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(JallaRenRes.getLayoutId(this, "jallaren_user_center_view"));
        loadUserCenterPage("jallaren_usercenter_webview", "userCenter", new JallaRenUserCenterJs(this));
    }
}
