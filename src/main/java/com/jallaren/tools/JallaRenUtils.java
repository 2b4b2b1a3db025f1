package com.jallaren.tools;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.jallaren.interfaces.JallaRenOnItemClickListener;

public class JallaRenUtils {
    public static boolean checkEmpty(String str){
        if(str == null || str.equals("")){
            return true;
        }
        return !(str.length() != 0);
    }

    public static void showStorageTips(Activity activity, final JallaRenOnItemClickListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(JallaRenRes.getString(activity,"jallaren_storage_title"));
        dialog.setMessage(JallaRenRes.getString(activity,"jallaren_storage_tips"));
        dialog.setCancelable(false);

        dialog.setPositiveButton(JallaRenRes.getString(activity,"jallaren_confirm"),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onClicked(0);
                }
            }
        );
        dialog.create().show();
    }


    public static String[] getStoragePermission(Activity activity) {
        int targetSdkVersion = activity.getApplicationInfo().targetSdkVersion;
        Log.d("kxd","Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
        Log.d("kxd","targetSdkVersion = " + targetSdkVersion);
        String[] requestCode;
        if(Build.VERSION.SDK_INT >= 33){
            String[] permissions = {Manifest.permission.READ_MEDIA_IMAGES};
            requestCode = permissions;
        }
        else {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestCode = permissions;
        }

        return requestCode;
    }
}
