/*
 * Builds a vertical layout in code: the title, a WebView, and a close button that dismisses the
 * dialog. The url is loaded after setContentView, and the WebView keeps its default settings, so
 * JavaScript stays off for these pages.
 */
package com.jallaren.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallaren.tools.JallaRenRes;

/**
 * The user agreement or privacy policy page, with its title and a close button.
 */
public class JallaRenWebXieYiDialog extends Dialog {
    private final String title;
    private final String url;

    public JallaRenWebXieYiDialog(Activity activity, String title, String url) {
        super(activity);
        this.title = title;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        layout.addView(titleView);
        WebView webView = new WebView(getContext());
        // A height of 0 with weight 1 gives the WebView all the height left after the title and
        // the button.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button close = new Button(getContext());
        // The button label comes from the jallaren_close string resource, so it follows the app's
        // language resources.
        close.setText(JallaRenRes.getString(getContext(), "jallaren_close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(close);
        setContentView(layout);
        webView.loadUrl(url);
    }
}
