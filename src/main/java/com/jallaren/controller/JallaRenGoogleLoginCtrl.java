/*
 * Runs Google sign-in for a host activity and turns the result into an SDK account login.
 * initGoogleLogin stores the activity and builds the sign-in client. startGoogleLogin then either
 * verifies a cached account at once or opens the sign-in screen, whose result the host forwards to
 * onActivityResult. The ID token is signed and sent to the server. The returned username and
 * password are kept in fields, may be drawn into an image after a storage-permission check that
 * can resume in onRequestPermissionsResult, and are then passed to JallaRenLoginController. One
 * shared instance carries the activity, callback and credentials across these asynchronous steps.
 */
package com.jallaren.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google登录控制器 <br/>
 */
public class JallaRenGoogleLoginCtrl {

    /**
     * Set on each startGoogleLogin call and read when sign-in, verification or login finishes, so
     * results go to the most recent caller.
     */
    private JallaRenCommonCallBack googleCallBack;
    private GoogleSignInClient mGoogleSignInClient;
    private Activity activity;

    /**
     * Filled from the server reply in verifyGoogleToken and read again in
     * onRequestPermissionsResult, so they must stay set until the permission answer arrives.
     */
    private String username;
    private String password;

    /**
     * Created lazily on the first instance() call and then reused, so every caller shares one
     * activity, client and credential state.
     */
    public static JallaRenGoogleLoginCtrl googleCtrl = null;

    public static JallaRenGoogleLoginCtrl instance() {
        if (googleCtrl == null) {
            googleCtrl = new JallaRenGoogleLoginCtrl();
        }
        return googleCtrl;
    }

    /**
     * Must run before startGoogleLogin. The options ask for an ID token bound to the
     * "server_client_id" string resource, plus the email and the account id. Calling it again
     * replaces both the activity and the client.
     */
    public void initGoogleLogin(Activity activity) {
        this.activity = activity;

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(JallaRenRes.getString(this.activity, "server_client_id"))
                .requestEmail()
                .requestId()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this.activity, gso);
    }

    /**
     * The callback is stored before the null check, so a call made before initGoogleLogin returns
     * quietly and the callback is never invoked.
     */
    public void startGoogleLogin(JallaRenCommonCallBack googleCallBack) {

        this.googleCallBack = googleCallBack;
        if (this.activity == null) {
            return;
        }

        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        mGoogleSignInClient.signOut();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this.activity);
        // With no cached account, the sign-in screen is launched under the Google login request
        // code, and its result comes back through onActivityResult.
        if (account == null) {
            Log.d("kxd", "account == null");
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            this.activity.startActivityForResult(signInIntent, JallaRenSDKConstants.JallaRenSDK_GOOGLE_LOGIN_REQUEST_CODE);
        } else {
            Log.d("kxd", "account != null, id = " + account.getId());
            // A cached account skips the UI and goes straight to server verification with its
            // stored ID token.
            verifyGoogleToken(account.getId(), account.getIdToken(), googleCallBack);
        }

    }

    /**
     * getResult throws ApiException when sign-in failed. For example, a status code of 7 is
     * reported as onFailed("-2", "code:7", "7").
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            String id = account.getId();
            String idToken = account.getIdToken();
            Log.d("kxd", "handleSignInResult, id = " + id);


            verifyGoogleToken(id, idToken, googleCallBack);
        } catch (ApiException e) {
            Log.w("kxd", "signInResult:failed code=" + e.getStatusCode() + ", message = " + e.getMessage());
            googleCallBack.onFailed("-2", "code:" +  e.getStatusCode() , "" + e.getStatusCode() );
        }
    }

    private void verifyGoogleToken(String id, String idToken, final JallaRenCommonCallBack commonCallBack) {
        // The signature is the uppercase MD5 of the app secret followed by the key/value pairs
        // app_id, bundleId, channel, deviceid and id_token, joined in that fixed order with no
        // separators. Reordering them or changing any value changes the digest.
        String sign = JallaRenMD5.upperCaseMd5(
                (JallaRenAppInfo.getAppSecret(activity)
                        + "app_id" + JallaRenAppInfo.getAppId(activity)
                        + "bundleId" + JallaRenAppInfo.getBundleId(activity)
                        + "channel" + JallaRenAppInfo.getAppChannel(activity)
                        + "deviceid" + JallaRenDeviceInfo.getAndroidID(activity)
                        + "id_token" + idToken));

        JallaRenHttpsApi.getInstance().jallarenVerifyGoogleLoginToken(activity,
                JallaRenAppInfo.getAppId(activity),
                idToken,
                JallaRenDeviceInfo.getAndroidID(activity),
                JallaRenAppInfo.getBundleId(activity),
                sign,
                new JallaRenHttpsResult() {

                    @Override
                    public void result(String message) {
                        // A null reply is treated as a network failure, code "-3", with the
                        // localized network error text.
                        if (message == null) {
                            commonCallBack.onFailed("-3", JallaRenRes.getString(activity, "jallaren_error_net"), "-3");
                            return;
                        }

                        JSONObject contentJson;
                        try {
                            contentJson = new JSONObject(message);
                            // A false or missing "status" sends the server's "message" back with
                            // code "-3".
                            if (contentJson.optBoolean("status")) {
                                username = contentJson.optJSONObject("data").optString("username");
                                password = contentJson.optJSONObject("data").optString("password");

                                //google 注册状态
                                if (contentJson.optJSONObject("data").optBoolean("isNew")){
                                    JallaRenStatus.instance().isRegister = true;
                                    JallaRenStatus.instance().sdkUserRegType = "google";
                                }else{
                                    JallaRenStatus.instance().isRegister = false;
                                }

                                // When the returned password's length is not 32, the credentials
                                // are saved as an image before login. runOnUiThread is used
                                // because a permission dialog and a toast may be shown.
                                if(password.length() != 32) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String[] save_permissions = JallaRenUtils.getStoragePermission(activity);
                                            // Only the first entry of the permission array is
                                            // checked, but the request below asks for all of them.
                                            if (ContextCompat.checkSelfPermission(activity, save_permissions[0])
                                                    != PackageManager.PERMISSION_GRANTED) {
                                                // A tip is shown first, and the permission is
                                                // requested only when it is clicked. Login then
                                                // waits until onRequestPermissionsResult resumes it.
                                                JallaRenUtils.showStorageTips(activity, new JallaRenOnItemClickListener() {
                                                    @Override
                                                    public void onClicked(int position) {
                                                        ActivityCompat.requestPermissions(activity, save_permissions, JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_GOOGLE);
                                                    }
                                                });
                                            } else {
                                                //生成密码图
                                                JallaRenPicTool.createPic(activity, JallaRenRes.getString(activity, "jallaren_google_bind"), username, password);
                                                JallaRenToast.showMsg(activity, String.format(JallaRenRes.getString(activity, "jallaren_third_bind"), JallaRenRes.getString(activity, "jallaren_google_bind"), username));

                                                doGoogleAccountLoginAction(username, password);
                                            }
                                        }
                                    });
                                }else{
                                    // A password of length 32 logs in directly, with no image or
                                    // permission step.
                                    doGoogleAccountLoginAction(username, password);
                                }


                            } else {
                                commonCallBack.onFailed("-3", contentJson.optString("message"), "-3");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that fails to parse is reported with code "-3" and a fixed
                            // text.
                            commonCallBack.onFailed("-3", "google verify json error", "google verify json error");
                        }
                    }

                });
    }


    /**
     * Logs in with the server-issued credentials. Success is passed on with a null payload, and
     * any failure is remapped to code "-4` while keeping the login message.
     */
    private void doGoogleAccountLoginAction(String username, String password) {

        JallaRenLoginController.instance().startLogin(activity,
                username,
                password,
                new JallaRenCommonCallBack() {
                    @Override
                    public void onSuccess(JSONObject contentJson) {
                        googleCallBack.onSuccess(null);
                    }

                    @Override
                    public void onFailed(String code, String message, String originCode) {
                        googleCallBack.onFailed("-4", message, "-4");
                    }
                });
    }


    /**
     * The host activity must forward permission results here, and only the Google permission
     * request code is handled. If permission is granted, the image and toast are produced. If it
     * is denied and is_exit is set, the activity is finished and the process killed. In every
     * other case login continues.
     */
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        Log.d("kxd", "google ctrl onRequestPermissionsResult");
        switch (requestCode){
            case JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_GOOGLE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    JallaRenPicTool.createPic(activity, JallaRenRes.getString(activity, "jallaren_google_bind"), username, password);
                    JallaRenToast.showMsg(activity, String.format(JallaRenRes.getString(activity, "jallaren_third_bind"), JallaRenRes.getString(activity, "jallaren_google_bind"), username));
                }else{
                    if (JallaRenStatus.instance().is_exit) {
                        activity.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                }
                doGoogleAccountLoginAction(username, password);
                break;
        }

    }


    /**
     * The host activity must forward its results here. Other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == JallaRenSDKConstants.JallaRenSDK_GOOGLE_LOGIN_REQUEST_CODE) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }


}
