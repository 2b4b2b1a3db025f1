package com.jallaren.tools;

import android.content.Context;

import java.util.Locale;

public class JallaRenLanguage {
    /**
     * The device language sent with every request, e.g. "en" or "ko".
     */
    public static String getLanguage(Context context) {
        return Locale.getDefault().getLanguage();
    }
}
