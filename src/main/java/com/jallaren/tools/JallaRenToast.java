/*
 * Shows msg as a short toast; call it from the main thread.
 */
package com.jallaren.tools;

import android.content.Context;
import android.widget.Toast;

public class JallaRenToast {
    public static void showMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
