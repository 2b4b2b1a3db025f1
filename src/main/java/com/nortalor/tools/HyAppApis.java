/*
 * Static helpers that report app facts from an Activity: the NortaLor_APPID manifest meta-data,
 * the version name and bundle id through JallaRenAppInfo, and the first install time. A missing
 * package or a missing app id gives null rather than an exception.
 */
package com.nortalor.tools;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.jallaren.tools.JallaRenAppInfo;

public class HyAppApis {

    public static String getAppId(Activity activity) {
        String pkgName = activity.getPackageName();
        try {

            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            // Manifest meta-data can come back as a number rather than text, so it is read as an
            // Object and turned into a String below.
            Object appID = appInfo.metaData.get("NortaLor_APPID");
            if (appID == null) {
                return null;
            }
            // A numeric value of 123 becomes "123".
            return String.valueOf(appID);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getAppVersionName(Activity activity) {
        return JallaRenAppInfo.getAppVersionName(activity);
    }

    public static String getBundleId(Activity activity) {
        return JallaRenAppInfo.getBundleId(activity);
    }

    public static String getAppInstallTime(Activity activity) {
        try {
            // firstInstallTime is in milliseconds since the epoch; NortaLorUtils turns it into
            // text.
            long time = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).firstInstallTime;
            return NortaLorUtils.getTimeFormat(time, null);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
