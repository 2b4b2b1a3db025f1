/*
 * Produces identifiers and hardware details for the device. getDeviceID settles on one ID and
 * caches it under the hydevice SharedPreferences file. It uses the advertising ID if initADID has
 * already filled it, otherwise the Android ID, and otherwise a random UUID that getUUID also
 * stores. initADID fetches the advertising ID on a background thread, so a first-run call to
 * getDeviceID before that fetch finishes stores a fallback, and the stored value is reused on
 * later runs.
 */
package com.jallaren.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JallaRenDeviceInfo {

    /**
     * Set by the initADID worker thread and read by getADID and getDeviceID; it stays null until a
     * fetch succeeds.
     */
    public static String jallaren_advertising_id;


    /**
     * Returns the string stored under the ANDROID_ID setting key, read through the activity's
     * content resolver.
     */
    public static String getAndroidID(Activity activity) {
        return Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }



    public static String getUUID(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(
                "hydevice", Context.MODE_PRIVATE);
        String hyUUID = sharedPreferences.getString("hyuuid", null);
        Log.e("kxd", "hyuuid,  : " + hyUUID);
        // An empty stored value counts as missing and is replaced by a new random UUID. commit
        // writes the value before returning.
        if (hyUUID == null || hyUUID.equals("")) {
            hyUUID = UUID.randomUUID().toString();
            sharedPreferences.edit().putString(
                    "hyuuid", hyUUID).commit();
        }

        return hyUUID;
    }

    public static void initADID(final Context context) {
        // Runs the advertising-ID lookup off the calling thread. Any exception is printed and
        // leaves the field unchanged.
        ExecutorService pool = Executors.newSingleThreadExecutor();
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    jallaren_advertising_id = JallaRenAdvertisingID.getGoogleAdId(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static String getADID() {
        Log.d("kxd", "advertising id = " + jallaren_advertising_id);
        return jallaren_advertising_id;
    }

    public static String getDeviceID(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(
                "hydevice", Context.MODE_PRIVATE);
        String hydeviceID = sharedPreferences.getString("hydeviceid", null);
        Log.e("kxd", "hydeviceid in SharedPreferences,  : " + hydeviceID);
        // Example: with nothing cached and no advertising ID yet, a non-empty Android ID is stored
        // and returned. If the Android ID is also empty, the UUID from getUUID is stored under
        // hydeviceid as well.
        if (JallaRenUtils.checkEmpty(hydeviceID)) {
            String adid = getADID();
            if (JallaRenUtils.checkEmpty(adid)) {
                adid = getAndroidID(activity);
                if(!JallaRenUtils.checkEmpty(adid)){
                    Log.d("kxd","android id = " + adid);
                    sharedPreferences.edit().putString(
                            "hydeviceid", adid).commit();
                }else{
                    adid = getUUID(activity);
                    sharedPreferences.edit().putString(
                            "hydeviceid", adid).commit();
                }

            } else {
                sharedPreferences.edit().putString(
                        "hydeviceid", adid).commit();
            }

            return adid;
        }

        return hydeviceID;
    }

    public static String getSystemVersion(){
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel(){
        return Build.MODEL;
    }

    public static String getDeviceName(){
        return Build.DEVICE;
    }

    public static String getDeviceUserName(){
        return Build.SERIAL;
    }

    public static String getDeviceBrand(){
        return Build.BRAND;
    }
}
