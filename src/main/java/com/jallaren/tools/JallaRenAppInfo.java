/*
 * Reads facts about the running app: the package name, label, version name and version code from
 * PackageManager, a set of settings from meta-data entries in the manifest, and a landscape flag
 * from an XML asset. Every meta-data getter follows one pattern. It returns an empty string when
 * the key is absent and a fixed marker such as appid_exception when the package lookup throws
 * NameNotFoundException, so callers can tell the two cases apart. The channel getter is the one
 * exception: on lookup failure it returns default.
 */
package com.jallaren.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class JallaRenAppInfo {

    public static String getBundleId(Context context) {
        return context.getPackageName();
    }

    /**
     * Resolves the label declared in the manifest through the application context's
     * PackageManager.
     */
    public static String getAppName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext()
                    .getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) packageManager
                .getApplicationLabel(applicationInfo);
    }

    /**
     * Returns null, after printing the stack trace, when the package lookup fails.
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

    }


    public static String getAppVersionCode(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // versionCode is an int; appending an empty string turns it into text, so 42 becomes
            // "42".
            return info.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

    }


    public static String getAppId(Activity activity) {
        String pkgName = activity.getPackageName();
        try {

            // GET_META_DATA makes PackageManager fill ApplicationInfo.metaData, which the key
            // lookup on the next line reads.
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Object appID = appInfo.metaData.get("JallaRenSDK_APPID");
            if (appID == null) {
                return "";
            }
            // String.valueOf turns non-string values into text, so an integer 1001 written in the
            // manifest comes back as "1001".
            return String.valueOf(appID);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "appid_exception";
        }
    }

    public static String getAppKey(Activity activity) {
        String pkgName = activity.getPackageName();
        try {

            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Object appKey = appInfo.metaData.get("JallaRenSDK_APPKEY");
            if (appKey == null) {
                return "";
            }
            return String.valueOf(appKey);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "appkey_exception";
        }
    }

    public static String getAppSecret(Activity activity) {
        String pkgName = activity.getPackageName();
        try {

            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Object appSec = appInfo.metaData.get("JallaRenSDK_APPSECRET");
            if (appSec == null) {
                return "";
            }
            return String.valueOf(appSec);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "appsecret_exception";
        }
    }

    /**
     * Accepts any Context rather than an Activity, so it can also be called from an Application.
     */
    public static String getAppChannel(Context context) {
        String pkgName = context.getPackageName();
        try {

            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Object channel = appInfo.metaData.get("JallaRenSDK_CHANNEL");
            if (channel == null) {
                return "";
            }
            return String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "default";
        }
    }

    public static boolean isLandscape(Context context) {
        // The comparison with "true" is case-sensitive, so TRUE, any other text, or the null that
        // readXmlMsg returns for a missing file or tag all give false.
        boolean isLand = "true".equals(JallaRenXmlTools.readXmlMsg(context,"juhe_config.xml", "JuHe_Landscape"));
        Log.d("kxd", "isLandscape = " + isLand);
        return isLand;
    }

    /**
     * All three URL getters below return the same url_exception marker on failure, so the returned
     * value alone does not show which lookup failed.
     */
    public static String getServerUrl(Activity activity){
        String pkgName = activity.getPackageName();
        try {

            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Object url = appInfo.metaData.get("JallaRenSDK_SERVER_URL");
            if (url == null) {
                return "";
            }
            return String.valueOf(url);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "url_exception";
        }
    }

    public static String getUsercenterUrl(Activity activity){
        String pkgName = activity.getPackageName();
        try {

            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Object url = appInfo.metaData.get("JallaRenSDK_USERCENTER_URL");
            if (url == null) {
                return "";
            }
            return String.valueOf(url);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "url_exception";
        }
    }


    public static String getXYUrl(Activity activity){
        String pkgName = activity.getPackageName();
        try {

            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Object url = appInfo.metaData.get("JallaRenSDK_XY_URL");
            if (url == null) {
                return "";
            }
            return String.valueOf(url);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "url_exception";
        }
    }
}
