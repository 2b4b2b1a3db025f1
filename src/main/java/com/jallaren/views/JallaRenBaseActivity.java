package com.jallaren.views;

import android.annotation.SuppressLint;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.jallaren.tools.JallaRenLanguage;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.utils.JallaRenSDKConstants;

/**
 * Base of the SDK's screens.
 */
public class JallaRenBaseActivity extends AppCompatActivity {

    /**
     * Loads a page of the user-center site for the "accessToken" extra and the device language,
     * with the page's JS handlers added as "android".
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    protected void loadUserCenterPage(String webViewId, String page, Object jsHandlers) {
        WebView webView = findViewById(JallaRenRes.getId(this, webViewId));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(jsHandlers, "android");
        webView.loadUrl(JallaRenSDKConstants.JallaRenSDK_USERCENTER_URL + "/" + page + "?access_token="
                + getIntent().getStringExtra("accessToken") + "&language=" + JallaRenLanguage.getLanguage(this));
    }
}
