// Stand-in for the AppsFlyer SDK's AppsFlyerLib: each event goes to Log.d("AppsFlyer", "event <name> <params>").
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

    private static AppsFlyerLib instance;

    private String devKey;

    public static AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void start(Context context) {
        Log.d("AppsFlyer", "start " + devKey);
    }

    /**
     * Empty here. The SDK's version turns its debug logging on or off.
     */
    public void setDebugLog(boolean debug) {
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d("AppsFlyer", "event " + eventName + " " + eventValues);
    }
}
