package com.jallaren.views;

import android.os.Bundle;

import com.jallaren.controller.JallaRenNoticeJs;
import com.jallaren.tools.JallaRenRes;

/**
 * The notice page for the "accessToken" extra; the manifest locks this one to landscape.
 */
public class JallaRenNoticeLandscape extends JallaRenBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(JallaRenRes.getLayoutId(this, "jallaren_notice_view"));
        loadUserCenterPage("jallaren_notice_webview", "notice", new JallaRenNoticeJs(this));
    }
}
