/*
 * Asks for runtime permissions and reports the outcome through callbacks. requestPermission
 * handles the notification permission with request code 40. requestStoragePermission shows a
 * non-cancelable dialog before asking for storage permissions with code 99. The host activity must
 * forward its permission results to onRequestPermissionsResult, which matches those codes to the
 * callback stored by the last request of each kind.
 */
package com.jallaren.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jallaren.interfaces.JallaRenPermissionFinish;
import com.jallaren.interfaces.JallaRenPermissionStatus;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenUtils;

public class JallaRenPermissionCtrl {
    public static JallaRenPermissionCtrl permissionCtrl = null;
    private Activity activity;
    private JallaRenPermissionFinish permissionFinished;
    /**
     * Single notification permission, asked for only from API level 33 (TIRAMISU) upward.
     */
    private String[] push_permissions = {"android.permission.POST_NOTIFICATIONS"};

    private JallaRenPermissionStatus status;

    public static JallaRenPermissionCtrl instance() {
        if (permissionCtrl == null) {
            permissionCtrl = new JallaRenPermissionCtrl();
        }
        return permissionCtrl;
    }


    /**
     * The prompt appears only when the app's targetSdkVersion and the device's SDK level are both
     * at least TIRAMISU and the permission is not yet held. Every other case completes at once;
     * e.g. an app targeting 31 never asks, even on a newer device.
     */
    public void requestPermission(Activity act, JallaRenPermissionFinish callback) {
        this.activity = act;
        this.permissionFinished = callback;

        int targetSdk = act.getApplicationInfo().targetSdkVersion;
        Log.d("kxd", "jallaren targetSdkVersion = " + targetSdk);
        if (targetSdk >= Build.VERSION_CODES.TIRAMISU)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Log.d("kxd", "jallaren checkPermission   3");
                if (ContextCompat.checkSelfPermission(act, push_permissions[0]) !=
                        PackageManager.PERMISSION_GRANTED) {
                    // The answer arrives in onRequestPermissionsResult, which calls onComplete
                    // whether or not the permission was granted.
                    ActivityCompat.requestPermissions(act, push_permissions, 40);
                } else {
                    callback.onComplete();
                }
            } else {
                Log.d("kxd", "jallaren checkPermission   2");
                callback.onComplete();
            }
        } else {
            Log.d("kxd", "jallaren checkPermission   1");
            callback.onComplete();
        }


    }

    /**
     * Checks only the first permission from getStoragePermission. If it is held, agreed() runs at
     * once. Otherwise the dialog's single button requests all of them, and agreed or refused comes
     * later through onRequestPermissionsResult.
     */
    public void requestStoragePermission(final Activity act, String tips, JallaRenPermissionStatus callback) {
        this.activity = act;
        this.status = callback;

        final String[] save_permissions = JallaRenUtils.getStoragePermission(act);

        int targetSdk = act.getApplicationInfo().targetSdkVersion;
        Log.d("kxd", "jallaren targetSdkVersion = " + targetSdk);
        int state = ContextCompat.checkSelfPermission(act, save_permissions[0]);
        if (state != PackageManager
                .PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setTitle(JallaRenRes.getString(act, "jallaren_storage_title"));
            builder.setMessage(tips);
            // Not cancelable, so the confirm button is the only way out of the dialog.
            builder.setCancelable(false);
            builder.setPositiveButton(JallaRenRes.getString(act, "jallaren_confirm"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ActivityCompat.requestPermissions(act, save_permissions, 99);

                }
            });

            Dialog dialog = builder.create();
            dialog.show();
        } else {
            callback.agreed();
        }


    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Log.e("kxd", "jallaren requestCode = " + requestCode + ", permissions.num = " + permissions.length + ", grantResults.num = " + grantResults.length);

        // Codes other than 40 and 99 are ignored, and a request whose callback is unset returns
        // quietly.
        if (requestCode == 40) {
            JallaRenPermissionFinish callback = permissionFinished;
            if (callback == null) return;
            callback.onComplete();
        }else if(requestCode == 99){
            JallaRenPermissionStatus callback = status;
            if (callback == null) return;

            // An empty result array, as when the request is interrupted, counts as refused.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                callback.agreed();
            }else{
                callback.refused();
            }
        }
    }
}
