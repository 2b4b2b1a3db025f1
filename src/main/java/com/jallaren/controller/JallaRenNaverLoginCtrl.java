/*
 * Runs a Naver sign-in that ends in an ordinary SDK account login. initNaverLogin reads the client
 * id, secret and name from resources and initializes NaverIdLoginSDK, and startNaverLogin runs its
 * authenticate flow. On success the access token is sent to the server with an MD5 signature. The
 * reply's username and password are then passed to JallaRenLoginController.startLogin. One shared
 * instance holds the activity, the caller's callback and the returned credentials, so
 * initNaverLogin must run before startNaverLogin, and onRequestPermissionsResult relies on the
 * fields set by the last verification.
 */
package com.jallaren.controller;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.interfaces.JallaRenOnItemClickListener;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenDeviceInfo;
import com.jallaren.tools.JallaRenHttpsApi;
import com.jallaren.tools.JallaRenMD5;
import com.jallaren.tools.JallaRenPicTool;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenToast;
import com.jallaren.tools.JallaRenUtils;
import com.jallaren.utils.JallaRenSDKConstants;
import com.navercorp.nid.NaverIdLoginSDK;
import com.navercorp.nid.oauth.OAuthLoginCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton: instance() builds it on first call without any locking, and every
 * caller shares its fields.
 */
public class JallaRenNaverLoginCtrl {
    public static JallaRenNaverLoginCtrl naverCtrl;
    private Activity activity;
    private JallaRenCommonCallBack naverCallBack;
    private String naver_oauth_client_id;
    /**
     * Filled from the verification reply and read again by onRequestPermissionsResult once the
     * storage permission prompt has been answered.
     */
    private String password;
    private String username;

    public static JallaRenNaverLoginCtrl instance() {
        if (naverCtrl == null) {
            naverCtrl = new JallaRenNaverLoginCtrl();
        }
        return naverCtrl;
    }

    /**
     * Stores the activity for every later step. When naver_oauth_client_id is missing or empty,
     * the SDK is not initialized and startNaverLogin later does nothing.
     */
    public void initNaverLogin(Activity activity) {
        Log.d("naver", "initNaverLogin ---------- 0");
        this.activity = activity;
        naver_oauth_client_id = JallaRenRes.getString(activity, "naver_oauth_client_id");
        if (naver_oauth_client_id != null && !naver_oauth_client_id.equals("")) {
            Log.d("naver", "initNaverLogin ---------- 1");
            String naver_oauth_client_secret = JallaRenRes.getString(activity, "naver_oauth_client_secret");
            String naver_oauth_client_name = JallaRenRes.getString(activity, "naver_oauth_client_name");
            NaverIdLoginSDK.INSTANCE.initialize(activity, naver_oauth_client_id, naver_oauth_client_secret, naver_oauth_client_name);
        }
    }

    /**
     * The callback is stored before any check, so it replaces the previous caller's even when the
     * method returns early. Nothing is reported to the callback if no activity was stored or the
     * client id is empty.
     */
    public void startNaverLogin(final JallaRenCommonCallBack commonCallBack) {
        naverCallBack = commonCallBack;
        Log.d("naver", "startNaverLogin ---------- 0");
        if (activity == null) {
            return;
        }
        Log.d("naver", "startNaverLogin ---------- 1");
        if (naver_oauth_client_id != null && !naver_oauth_client_id.equals("")) {
            Log.d("naver", "startNaverLogin ---------- 2");
            NaverIdLoginSDK.INSTANCE.authenticate(activity, new OAuthLoginCallback() {
                @Override
                public void onSuccess() {
                    Log.d("naver", "startNaverLogin authenticate ----------  onSuccess ");
                    Log.d("naver", "getExpiresAt = " + NaverIdLoginSDK.INSTANCE.getExpiresAt());
                    Log.d("naver", "getTokenType = " + NaverIdLoginSDK.INSTANCE.getTokenType());
                    Log.d("naver", "getState = " + NaverIdLoginSDK.INSTANCE.getState());
                    // Only the access token is carried forward; expiry, token type and state are
                    // just logged.
                    JallaRenNaverLoginCtrl.this.verifyNaverToken(NaverIdLoginSDK.INSTANCE.getAccessToken());
                }

                @Override
                public void onFailure(int httpStatus, String message) {
                    Log.d("naver", "startNaverLogin authenticate ----------  onFailure, " + httpStatus + ", " + message);
                    // The HTTP status becomes the string code, and the third argument names which
                    // SDK branch failed.
                    commonCallBack.onFailed(httpStatus + "", message, "onFailure");
                }

                @Override
                public void onError(int errorCode, String errorDesc) {
                    Log.d("naver", "startNaverLogin authenticate ----------  onError, " + errorCode + ", " + errorDesc);
                    commonCallBack.onFailed(errorCode + "", errorDesc, "onError");
                }
            });
        }
    }

    /**
     * Verifies the Naver token with the server, then either logs in directly or first goes through
     * the storage-permission step, depending on the returned password.
     */
    private void verifyNaverToken(String accessToken) {
        // Upper-case MD5 of the app secret followed by key/value pairs in alphabetical key order
        // (access_token, app_id, bundleId, channel, deviceid), joined with no separators; the
        // server-side check needs this exact order.
        String sign = JallaRenMD5.upperCaseMd5(JallaRenAppInfo.getAppSecret(this.activity) + "access_token" + accessToken + "app_id" + JallaRenAppInfo.getAppId(this.activity) + "bundleId" + JallaRenAppInfo.getBundleId(this.activity) + "channel" + JallaRenAppInfo.getAppChannel(this.activity) + "deviceid" + JallaRenDeviceInfo.getAndroidID(this.activity));
        Activity activity = this.activity;
        JallaRenHttpsApi.getInstance().jallarenVerifyNaverLoginToken(activity, JallaRenAppInfo.getAppId(activity), accessToken, JallaRenDeviceInfo.getAndroidID(this.activity), JallaRenAppInfo.getBundleId(this.activity), sign, new JallaRenHttpsResult() {
            public void result(String resultString) {
                // A null reply is reported as code -3 with the localized network error text.
                if (resultString == null) {
                    JallaRenNaverLoginCtrl.this.naverCallBack.onFailed("-3", JallaRenRes.getString(activity, "jallaren_error_net"), "-3");
                    return;
                }
                try {
                    JSONObject result = new JSONObject(resultString);
                    if (result.optBoolean("status")) {
                        JallaRenNaverLoginCtrl.this.username = result.optJSONObject("data").optString("username");
                        JallaRenNaverLoginCtrl.this.password = result.optJSONObject("data").optString("password");
                        // isNew marks a newly created account: JallaRenStatus records a
                        // registration with reg type "naver". Otherwise only isRegister is cleared
                        // and sdkUserRegType keeps its earlier value.
                        if (result.optJSONObject("data").optBoolean("isNew")) {
                            JallaRenStatus.instance().isRegister = true;
                            JallaRenStatus.instance().sdkUserRegType = "naver";
                        } else {
                            JallaRenStatus.instance().isRegister = false;
                        }
                        // A password whose length is not exactly 32 takes the storage-permission
                        // branch before logging in; a 32-character one logs in at once.
                        if (JallaRenNaverLoginCtrl.this.password.length() != 32) {
                            // Posted to the UI thread because this branch may show UI and request
                            // permissions.
                            JallaRenNaverLoginCtrl.this.activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    final String[] save_permissions = JallaRenUtils.getStoragePermission(JallaRenNaverLoginCtrl.this.activity);
                                    // Only the first permission from getStoragePermission is
                                    // checked. When it is not held, the login pauses: the tips
                                    // listener requests the permissions with the Naver request
                                    // code, and onRequestPermissionsResult finishes the login.
                                    if (ContextCompat.checkSelfPermission(JallaRenNaverLoginCtrl.this.activity, save_permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                                        JallaRenUtils.showStorageTips(JallaRenNaverLoginCtrl.this.activity, new JallaRenOnItemClickListener() {
                                            public void onClicked(int type) {
                                                ActivityCompat.requestPermissions(JallaRenNaverLoginCtrl.this.activity, save_permissions, JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_Naver);
                                            }
                                        });
                                    } else {
                                        // Permission already held: createPic gets the bind label,
                                        // username and password, and a toast formats
                                        // jallaren_third_bind with the label and username. Then
                                        // the account login runs.
                                        JallaRenPicTool.createPic(JallaRenNaverLoginCtrl.this.activity, JallaRenRes.getString(JallaRenNaverLoginCtrl.this.activity, "jallaren_naver_bind"), JallaRenNaverLoginCtrl.this.username, JallaRenNaverLoginCtrl.this.password);
                                        JallaRenToast.showMsg(JallaRenNaverLoginCtrl.this.activity, String.format(JallaRenRes.getString(JallaRenNaverLoginCtrl.this.activity, "jallaren_third_bind"), JallaRenRes.getString(JallaRenNaverLoginCtrl.this.activity, "jallaren_naver_bind"), JallaRenNaverLoginCtrl.this.username));
                                        JallaRenNaverLoginCtrl.this.doNaverAccountLoginAction(JallaRenNaverLoginCtrl.this.username, JallaRenNaverLoginCtrl.this.password);
                                    }
                                }
                            });
                        } else {
                            JallaRenNaverLoginCtrl.this.doNaverAccountLoginAction(JallaRenNaverLoginCtrl.this.username, JallaRenNaverLoginCtrl.this.password);
                        }
                    } else {
                        // A false status passes the server's message through with code -3.
                        JallaRenNaverLoginCtrl.this.naverCallBack.onFailed("-3", result.optString("message"), "-3");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable reply JSON is also reported with code -3.
                    JallaRenNaverLoginCtrl.this.naverCallBack.onFailed("-3", "naver verify json error", "naver verify json error");
                }
            }
        });
    }

    /**
     * Signs in with the credentials through the general login controller and translates its
     * outcome. Success reaches the Naver callback with a null object. Any failure becomes code -4,
     * keeping only the message, so the inner code and extra are dropped.
     */
    private void doNaverAccountLoginAction(String loginName, String loginPassword) {
        JallaRenLoginController.instance().startLogin(this.activity, loginName, loginPassword, new JallaRenCommonCallBack() {
            public void onSuccess(JSONObject object) {
                JallaRenNaverLoginCtrl.this.naverCallBack.onSuccess(null);
            }

            public void onFailed(String code, String msg, String extra) {
                JallaRenNaverLoginCtrl.this.naverCallBack.onFailed("-4", msg, "-4");
            }
        });
    }

    /**
     * Must be forwarded from the host activity. It reacts only to the Naver request code and uses
     * the username and password stored by the last verification.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("naver", "naver ctrl onRequestPermissionsResult");
        if (requestCode == JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_Naver) {
            // On denial or an empty result array, the app is shut down only when
            // JallaRenStatus.is_exit is set. Otherwise it falls through and logs in without
            // creating the picture.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (JallaRenStatus.instance().is_exit) {
                    this.activity.finish();
                    Process.killProcess(Process.myPid());
                    System.exit(0);
                }
            } else {
                // Granted: the same picture and toast as the path where the permission was already
                // held.
                JallaRenPicTool.createPic(this.activity, JallaRenRes.getString(this.activity, "jallaren_naver_bind"), this.username, this.password);
                JallaRenToast.showMsg(this.activity, String.format(JallaRenRes.getString(this.activity, "jallaren_third_bind"), JallaRenRes.getString(this.activity, "jallaren_naver_bind"), this.username));
            }
            // Runs after both outcomes unless the process was killed above.
            doNaverAccountLoginAction(this.username, this.password);
        }
    }
}
