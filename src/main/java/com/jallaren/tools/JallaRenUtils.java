/*
 * Small helpers: an empty-string test, a one-button storage dialog, and the choice of storage
 * permission for the running Android version.
 */
package com.jallaren.tools;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.jallaren.interfaces.JallaRenOnItemClickListener;

public class JallaRenUtils {
    /**
     * Returns true only for null or ""; a string of spaces counts as not empty.
     */
    public static boolean checkEmpty(String str){
        if(str == null || str.equals("")){
            return true;
        }
        return str.length() == 0;
    }

    /**
     * Because the dialog is not cancelable, the confirm button is the only way to close it, and
     * pressing it reports 0 to the listener.
     */
    public static void showStorageTips(Activity activity, final JallaRenOnItemClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(JallaRenRes.getString(activity,"jallaren_storage_title"));
        builder.setMessage(JallaRenRes.getString(activity,"jallaren_storage_tips"));
        builder.setCancelable(false);

        builder.setPositiveButton(JallaRenRes.getString(activity,"jallaren_confirm"),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onClicked(0);
                }
            }
        );
        builder.create().show();
    }


    public static String[] getStoragePermission(Activity activity) {
        int targetSdkVersion = activity.getApplicationInfo().targetSdkVersion;
        Log.d("kxd","Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
        Log.d("kxd","targetSdkVersion = " + targetSdkVersion);
        String[] permissions;
        // Android 13 (TIRAMISU) and later get READ_MEDIA_IMAGES, earlier versions
        // WRITE_EXTERNAL_STORAGE. The choice depends on the running OS version; the target SDK
        // read above is only logged.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        else {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        return permissions;
    }
}
