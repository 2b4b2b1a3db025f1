/*
 * Builds its layout in code: a row holding a spinner and the message. It cannot be cancelled, so
 * neither back nor an outside tap closes it; whoever shows it must dismiss it.
 */
package com.jallaren.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shown while a request that asks for it is under way.
 */
public class JallaRenLoadingDialog extends Dialog {
    private final String msg;

    public JallaRenLoadingDialog(Activity activity, String msg) {
        super(activity);
        this.msg = msg;
        // Keeps the user from leaving the spinner while the request is still running.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        // These padding values are raw pixels, not dp, so they look smaller on denser screens.
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(getContext()));
        TextView text = new TextView(getContext());
        text.setText(msg);
        text.setPadding(30, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
    }
}
