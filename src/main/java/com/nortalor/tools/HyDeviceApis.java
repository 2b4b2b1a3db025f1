/*
 * Static device-info helpers. Some hand off to JallaRenDeviceInfo or JallaRenLanguage; the rest
 * read display metrics, screen configuration, connectivity, telephony, the time zone and Build
 * fields directly. Network and device type come back as fixed labels such as "NONE", "WIFI",
 * "MOBILE", "Tablet" and "Phone".
 */
package com.nortalor.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.jallaren.tools.JallaRenDeviceInfo;
import com.jallaren.tools.JallaRenLanguage;

import java.util.TimeZone;

public class HyDeviceApis {

    /**
     * The distinct id is the UUID that JallaRenDeviceInfo supplies.
     */
    public static String getDistinctId(Activity activity) {
        return JallaRenDeviceInfo.getUUID(activity);
    }

    public static String getSystemVersion() {
        return JallaRenDeviceInfo.getSystemVersion();
    }

    public static String getDeviceBrand() {
        return JallaRenDeviceInfo.getDeviceBrand();
    }

    /**
     * Always "Android", whatever the device.
     */
    public static String getOsType() {
        return "Android";
    }

    public static String getAndroidID(Activity activity) {
        return JallaRenDeviceInfo.getAndroidID(activity);
    }

    /**
     * Taken from the current resources, so height and width swap when the device rotates.
     */
    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getDeviceModel() {
        return JallaRenDeviceInfo.getDeviceModel();
    }

    public static String getDeviceType(Activity activity) {
        // Masks the size class out of screenLayout; LARGE and XLARGE count as tablets, and SMALL,
        // NORMAL and UNDEFINED as phones.
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "Tablet" : "Phone";
    }

    public static String getNetworkType(Activity activity) {
        // Reading the active network needs the ACCESS_NETWORK_STATE permission in the manifest.
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Returns NONE when there is no active network or when it is not connected.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Any connected type other than Wi-Fi, such as Ethernet, is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    public static String getCarrier(Activity activity) {
        TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // May be empty when no operator is registered, and a null name is also mapped to empty.
        String name = manager.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public static double getZoneOffset() {
        // The offset in hours, including any daylight saving now in effect, e.g. +05:30 gives
        // 19800000 / 3600000 = 5.5.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
    }

    public static boolean getIsEmulator(Activity activity) {
        // Returns true if any one of these Build checks matches; the activity argument is not
        // used.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for");
    }

    public static String getSystemLanguageType(Activity activity) {
        return JallaRenLanguage.getLanguage(activity);
    }
}
