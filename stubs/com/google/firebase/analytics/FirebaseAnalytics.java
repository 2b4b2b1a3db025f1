// Stand-in for Firebase's FirebaseAnalytics: each event goes to Log.d("FirebaseAnalytics", "event <name> <params>").
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeMap;

public class FirebaseAnalytics {

    public static FirebaseAnalytics getInstance(Context context) {
        // A new object per call, where Firebase returns one shared instance.
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        Object printed = null;
        if (params != null) {
            TreeMap<String, Object> map = new TreeMap<>();
            for (String key : params.keySet()) {
                map.put(key, params.get(key));
            }
            printed = map;
        }
        Log.d("FirebaseAnalytics", "event " + name + " " + printed);
    }
}
