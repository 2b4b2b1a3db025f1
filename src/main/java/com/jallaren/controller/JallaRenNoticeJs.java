/*
 * Object exposed to JavaScript in a WebView: page script can close the hosting activity or open a
 * URL in an external viewer.
 */
package com.jallaren.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class JallaRenNoticeJs {
    private Activity activity = null;

    public JallaRenNoticeJs(Activity act) {
        this.activity = act;
    }

    /**
     * JavascriptInterface calls arrive off the UI thread, so finishing is posted with
     * runOnUiThread. The content argument is only logged.
     */
    @JavascriptInterface
    public void closeNotice(String content) {
        Log.d("kxd", "closeUserCenter 1 = " + content);
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                JallaRenNoticeJs.this.activity.finish();
            }
        });
    }

    /**
     * Hands the URL to an ACTION_VIEW intent; if no app handles it, startActivity throws
     * ActivityNotFoundException.
     */
    @JavascriptInterface
    public void openBrowser(final String url) {
        Log.d("kxd", "openBrowser 1 = " + url);
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                Uri uri = Uri.parse(url);
                JallaRenNoticeJs.this.activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });
    }
}
