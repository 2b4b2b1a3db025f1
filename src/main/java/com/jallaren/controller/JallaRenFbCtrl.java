/*
 * Drives Facebook login and link sharing, and turns a Facebook token into an account login for
 * this SDK. initFb must run with the host activity before startFbLogin, and the host must forward
 * onActivityResult and onRequestPermissionsResult here. On login, startFbLogin opens the Facebook
 * dialog, verifyFbToken signs the token and sends it to the server, and the returned username and
 * password are kept in uname and pwd. doFbAccountLoginAction then logs in through
 * JallaRenLoginController and reports to loginCallBack. A password that is not 32 characters is
 * first saved as an image, which can pause the flow for a storage permission request that resumes
 * in onRequestPermissionsResult.
 */
package com.jallaren.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.interfaces.JallaRenOnItemClickListener;
import com.jallaren.interfaces.JallaRenShareCallBack;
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

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook 登录、分享相关方法
 */
public class JallaRenFbCtrl {

    /**
     * Created on the first call to instance(); every caller shares it, and with it the activity,
     * credentials and callback stored below.
     */
    public static JallaRenFbCtrl fbCtrl;

    /**
     * Set by initFb and used for login, signing, dialogs and permission requests; fbShare uses its
     * own activity argument instead.
     */
    private Activity activity;

    /**
     * uname and pwd carry the server-issued credentials across the storage permission dialog, so
     * onRequestPermissionsResult can finish the login.
     */
    private String uname;
    private String pwd;

    /**
     * fb 回调管理器
     */
    private CallbackManager callbackManager;

    /**
     * Replaced by each startFbLogin call; doFbAccountLoginAction reports the final result here,
     * not to the callback captured inside the Facebook listener.
     */
    private JallaRenCommonCallBack loginCallBack;

    /**
     * 获取本控制器实例
     *
     * @return
     */
    public static JallaRenFbCtrl instance() {
        if (fbCtrl == null) {
            fbCtrl = new JallaRenFbCtrl();
        }
        return fbCtrl;
    }

    /**
     * 保存 activity 并创建 CallbackManager，在 onActivityResult() 中交给 callbackManager.onActivityResult 处理
     *
     * @param activity
     */
    public void initFb(Activity activity) {
        // A new CallbackManager is created on each call; fbShare also replaces it, so a later
        // share changes the manager that onActivityResult forwards to.
        this.activity = activity;
        //创建 fb 回调管理器
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * 开始 fb 登录流程
     *
     * @param callBack
     */
    public void startFbLogin(final JallaRenCommonCallBack callBack) {

        // Without initFb the call returns quietly and the callback is never invoked.
        if (this.activity == null) {
            return;
        }
        this.loginCallBack = callBack;

        //注册回调，用以拿到 token 后进行后续流程
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        //获取 fb token
                        final String token = loginResult.getAccessToken().getToken();
                        Log.d("kxd", "fb login success, userid = " + loginResult.getAccessToken().getUserId());
                        // Only the token is passed on; the account comes from the server's
                        // verification result.
                        verifyFbToken(token, callBack);
                    }

                    @Override
                    public void onCancel() {
                        Log.d("kxd", "fb login onCancel");
                        // Cancel and error both report code -2 to the caller.
                        callBack.onFailed("-2", "fb login cancel", "-2");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d("kxd", "fb login onError" + "---" + exception.getMessage() + "---" + exception.getLocalizedMessage()
                                + "---" + exception.toString());
                        if (LoginManager.getInstance() != null) {
                            Log.d("kxd", "fb login onError 2");
                            // Logs out of the current Facebook session before reporting the error,
                            // so the next attempt starts from a fresh login.
                            LoginManager.getInstance().logOut();
                        }
                        callBack.onFailed("-2", "fb login error", "-2");

                    }
                });

        //启动登录
        LoginManager.getInstance().logInWithReadPermissions(this.activity, Arrays.asList("email"));
        LoginManager.getInstance().setAuthType("rerequest");
    }


    /**
     * 向服务端校验 fb 返回的 token
     *
     * @param token
     */
    private void verifyFbToken(final String token, final JallaRenCommonCallBack callBack) {
        //md5
        String signSource = JallaRenAppInfo.getAppSecret(activity)
                + "access_token" + token
                + "app_id" + JallaRenAppInfo.getAppId(activity)
                + "bundleId" + JallaRenAppInfo.getBundleId(activity)
                + "channel" + JallaRenAppInfo.getAppChannel(activity)
                + "deviceid" + JallaRenDeviceInfo.getAndroidID(activity);
        // The sign is the upper-case MD5 of the app secret followed by key and value pairs in the
        // fixed order access_token, app_id, bundleId, channel, deviceid; reordering or dropping a
        // part changes the signature.
        final String sign = JallaRenMD5.upperCaseMd5(signSource);

        JallaRenHttpsApi.getInstance().jallarenVerifyFbLoginToken(
                activity,
                JallaRenAppInfo.getAppId(activity),
                token,
                JallaRenDeviceInfo.getAndroidID(activity),
                JallaRenAppInfo.getBundleId(activity),
                sign,
                new JallaRenHttpsResult() {
                    @Override
                    public void result(String json) {
                        // A null response is treated as a network failure and reported as -3 with
                        // the localized network error text.
                        if (json == null) {
                            callBack.onFailed("-3", JallaRenRes.getString(activity, "jallaren_error_net"), "-3");
                            return;
                        }
                        try {
                            JSONObject json_result = new JSONObject(json);
                            if (json_result.optBoolean("status")) {
                                final String username = json_result.optJSONObject("data").optString("username");
                                final String password = json_result.optJSONObject("data").optString("password");

                                // Stored before the password branch because the permission path
                                // finishes later in onRequestPermissionsResult and reads them from
                                // these fields.
                                uname = username;
                                pwd = password;

                                // isNew marks this as a Facebook registration; otherwise
                                // isRegister is cleared and sdkUserRegType is left as it was.
                                if (json_result.optJSONObject("data").optBoolean("isNew")) {
                                    JallaRenStatus.instance().isRegister = true;
                                    JallaRenStatus.instance().sdkUserRegType = "facebook";
                                } else {
                                    JallaRenStatus.instance().isRegister = false;
                                }

                                //密码长度为 32 位时直接登录，否则先保存账密图片再登录
                                if (password.length() == 32) {
                                    // A 32-character password skips the image and logs in at once.
                                    doFbAccountLoginAction(username, password);
                                } else {
                                    // The permission check, dialogs and toast are posted to the
                                    // activity's UI thread rather than run in the network
                                    // callback.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            final String[] save_permissions = JallaRenUtils.getStoragePermission(activity);
                                            // Only the first entry of the storage permission array
                                            // is checked, although all of them are requested.
                                            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity,
                                                    save_permissions[0])) {
                                                // The tips dialog comes first; the system request is
                                                // made when it is clicked, and login continues in
                                                // onRequestPermissionsResult under the FB request
                                                // code.
                                                JallaRenUtils.showStorageTips(activity, new JallaRenOnItemClickListener() {
                                                    @Override
                                                    public void onClicked(int type) {
                                                        ActivityCompat.requestPermissions(activity, save_permissions, JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_FB);
                                                    }
                                                });
                                            } else {
                                                // With permission already granted, the account image
                                                // is saved and a toast names the binding and the
                                                // username before login.
                                                JallaRenPicTool.createPic(activity, JallaRenRes.getString(activity, "jallaren_fb_bind"), username, password);
                                                JallaRenToast.showMsg(activity,
                                                        String.format(JallaRenRes.getString(activity,
                                                                "jallaren_third_bind"),
                                                                JallaRenRes.getString(activity, "jallaren_fb_bind"), username));
                                                doFbAccountLoginAction(username, password);
                                            }
                                        }
                                    });

                                }


                            } else {
                                // A false status reports -3 with the server's message text.
                                callBack.onFailed("-3", json_result.optString("message"), "-3");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unparseable JSON also reports -3, with a fixed text in both the
                            // message and data fields.
                            callBack.onFailed("-3", "fb verify json error", "fb verify json error");
                        }
                    }
                }
        );
    }


    /**
     * fb token 校验成功后，做的账密登录操作
     *
     * @param username
     * @param password
     */
    private void doFbAccountLoginAction(String username, String password) {

        // Any failure from the account login is reported as -4 with its message; success reports a
        // null result.
        JallaRenLoginController.instance().startLogin(activity, username, password, new JallaRenCommonCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                loginCallBack.onSuccess(null);
            }

            @Override
            public void onFailed(String code, String msg, String data) {
                loginCallBack.onFailed("-4", msg, "-4");
            }
        });

    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("kxd", "fb ctrl onRequestPermissionsResult");
        // Only the FB request code is handled; other codes are ignored here.
        switch (requestCode) {
            case JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_FB:
                // When granted, the image and toast are made with the stored credentials, the same
                // as the already-granted path in verifyFbToken.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    JallaRenPicTool.createPic(activity, JallaRenRes.getString(activity, "jallaren_fb_bind"), uname, pwd);
                    JallaRenToast.showMsg(activity,
                            String.format(JallaRenRes.getString(activity,
                                    "jallaren_third_bind"),
                                    JallaRenRes.getString(activity, "jallaren_fb_bind"), uname));
                } else {
                    // When denied and is_exit is set, the activity is finished and the process
                    // ends, so the login below is never reached.
                    if (JallaRenStatus.instance().is_exit) {
                        activity.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                }
                // Runs in both branches unless the process was ended, so a denied permission still
                // logs in, just without saving the image.
                doFbAccountLoginAction(uname, pwd);
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before initFb or fbShare has created a manager are dropped.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * fb 分享
     *
     * @param url
     * @param callBack
     */
    public void fbShare(Activity activity, String url, final JallaRenShareCallBack callBack) {

        //创建 fb 回调管理器
        callbackManager = CallbackManager.Factory.create();

        // Built on the activity passed to this method, not the one stored by initFb.
        ShareDialog shareDialog = new ShareDialog(activity);

        // This request code is how the dialog's result is matched when it comes back through
        // onActivityResult.
        shareDialog.setRequestCode(JallaRenSDKConstants.JallaRenSDK_FB_SHARE_REQUEST_CODE);

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("kxd", "fb share onSuccess");
                callBack.onSuccess(null);
            }

            @Override
            public void onCancel() {
                Log.d("kxd", "fb share onCancel");
                // Cancel reports -1001 and an error reports -1000 with the exception text.
                callBack.onFailed("-1001", "cancel", "cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("kxd", "fb share onError");
                callBack.onFailed("-1000", error.toString(), "");
            }
        });

        ShareLinkContent shareContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
        // If a link dialog cannot be shown, nothing is displayed and the callback is never called.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(shareContent);
        }
    }

}
