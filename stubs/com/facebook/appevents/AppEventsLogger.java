// Stand-in for the Facebook SDK's AppEventsLogger: each event goes to Log.d("AppEventsLogger", "event <name> <params>").
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeMap;

public class AppEventsLogger {

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    /**
     * Events are only written to Logcat here, while the SDK's logger queues them and sends them to
     * Facebook.
     */
    public void logEvent(String eventName, Bundle parameters) {
        Object params = null;
        if (parameters != null) {
            TreeMap<String, Object> map = new TreeMap<>();
            for (String key : parameters.keySet()) {
                map.put(key, parameters.get(key));
            }
            params = map;
        }
        Log.d("AppEventsLogger", "event " + eventName + " " + params);
    }
}
