/*
 * Drives the account flows of a login SDK: random account, email code, registration with or
 * without an email code, username registration, quick (tourist) login, password login, two kinds
 * of password change and an image captcha. Methods that take user input check it locally first and
 * report failures with code "-1"; most then sign the request as an uppercase MD5 over the app
 * secret and key-value pairs, send it through JallaRenHttpsApi and map the JSON reply to onSuccess
 * or onFailed. Both logins continue through getTokenByCode ("-3" on failure) and
 * getUserInfoByToken ("-4"), which saves the user, fills JallaRenStatus and fires login and
 * register events. The singleton keeps the last activity and the tourist credentials, so a new
 * tourist login can resume in onRequestPermissionsResult, which the host must forward here.
 */
package com.jallaren.controller;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jallaren.imp.JallaRenSDKImp;
import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.interfaces.JallaRenOnItemClickListener;
import com.jallaren.interfaces.JallaRenRegisterCallBack;
import com.jallaren.interfaces.JallaRenStrCallBack;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenDeviceInfo;
import com.jallaren.tools.JallaRenHttpsApi;
import com.jallaren.tools.JallaRenMD5;
import com.jallaren.tools.JallaRenPicTool;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenTimeTool;
import com.jallaren.tools.JallaRenToast;
import com.jallaren.tools.JallaRenUtils;
import com.jallaren.utils.JallaRenSDKConstants;
import com.jallaren.views.JallaRenLoginToast;

import org.json.JSONException;
import org.json.JSONObject;

public class JallaRenLoginController {

    /**
     * Public static field holding the shared instance; instance() creates it the first time it is
     * found null, and every caller then shares the fields below.
     */
    public static JallaRenLoginController loginController;
    /**
     * Overwritten by every public entry point except getPicCodeCtrl and
     * onRequestPermissionsResult; onRequestPermissionsResult reads it, so it must still hold the
     * activity that started the quick login.
     */
    private Activity ac;
    /**
     * Kept on the instance, not only in the response, because onRequestPermissionsResult needs
     * them after the permission dialog returns.
     */
    private String touristUserName;//游客登录返回的用户名
    private String touristPassWord;//游客登录返回的密码
    private String touristCode;//游客登录返回的登录码

    /**
     * Set only by startQuickLogin, so a deferred permission result finishes the login for the most
     * recent quick-login caller.
     */
    private JallaRenCommonCallBack touristCommonCallBack;//游客登录的回调参数


    /**
     * Lazy singleton: the first call builds the controller, and later calls return the same object
     * with its stored activity and tourist state.
     */
    public static JallaRenLoginController instance() {
        if (loginController == null) {
            loginController = new JallaRenLoginController();
        }
        return loginController;
    }




    /**
     * Fetches a generated account and hands the caller a new JSON object holding only userName and
     * passWord copied from the reply's data. The request is unsigned and nothing is validated
     * locally.
     */
    public void getRandomAccount(Activity ac, JallaRenCommonCallBack commonCallBack) {
        this.ac = ac;

        JallaRenHttpsApi.getInstance().getRandomAccount(ac, new JallaRenHttpsResult() {
            @Override
            public void result(String result) {
                // A null result is how JallaRenHttpsApi reports a transport failure here, so it
                // maps to the localized network error with code "-2".
                if (result == null) {
                    commonCallBack.onFailed("-2", JallaRenRes.getString(ac, "jallaren_error_net"), "-2");
                    return;
                }

                try {
                    JSONObject json = new JSONObject(result);

                    // optBoolean yields false when "status" is missing or not a boolean, so a
                    // reply without it takes the failure branch and shows the server's "message"
                    // (an empty string if that is absent too).
                    if (json.optBoolean("status")) {
                        JSONObject data = new JSONObject();
                        data.put("userName",json.optJSONObject("data").optString("userName"));
                        data.put("passWord",json.optJSONObject("data").optString("passWord"));
                        commonCallBack.onSuccess(data);
                    } else {
                        commonCallBack.onFailed("-2", json.optString("message"), "-2");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON is reported with the same fixed English text
                    // as both message and third argument.
                    commonCallBack.onFailed("-2", "get random account json error", "get random account json error");
                }

            }
        });
    }





    /**
     * Requests an email verification code of the given codeType. The only local check is a
     * non-empty email; on success the callback receives null because the reply carries nothing the
     * caller needs.
     */
    public void sendEmailRegisterCodeCtrl(Activity ac, String email, String codeType, JallaRenStrCallBack codeCallBack) {
        this.ac = ac;

        if (email.length() == 0) {
            codeCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_email"), "-1");
        } else {
            //请求签名：app secret 加上各请求参数的键值拼接后取大写 MD5
            String s = JallaRenAppInfo.getAppSecret(ac) + "app_id" + JallaRenAppInfo.getAppId(ac) + "email" + email + "type" + codeType;
            String sign = JallaRenMD5.upperCaseMd5(s);

            JallaRenHttpsApi.getInstance().jallarenSendCode(ac, email, codeType, sign, new JallaRenHttpsResult() {
                @Override
                public void result(String result) {
                    if (result == null) {
                        codeCallBack.onFailed("-2", JallaRenRes.getString(ac, "jallaren_error_net"), "-2");
                    } else {
                        try {
                            JSONObject json = new JSONObject(result);

                            if (json.optBoolean("status")) {
                                // Success carries no payload; callers only learn that the server
                                // accepted the request.
                                codeCallBack.onSuccess(null);
                            } else {
                                codeCallBack.onFailed("-2", json.optString("message"), "-2");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            codeCallBack.onFailed("-2", "get code json error", "get code json error");
                        }
                    }
                }
            });
        }
    }




    /**
     * Registers by email with a verification code. The checks run in a fixed order and only the
     * first failure is reported: email, password, confirmation, equality, password length, code,
     * then policy consent. So mismatched passwords are reported even if the code is also empty.
     */
    public void startEmailRegisterCtrl(Activity ac, String email, String code, String password, String confirm_password, String captcha, boolean isCheck, JallaRenRegisterCallBack registerCallBack) {
        this.ac = ac;

        if (email.length() == 0) {
            registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_email"), "-1");
        } else if (password.length() == 0) {
            registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_password"), "-1");
        } else if (confirm_password.length() == 0) {
            registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_password"), "-1");
        } else if (!password.equals(confirm_password)) {
            registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_password_diff"), "-1");
        }
        else if (password.length() < 6 || password.length() > 20) {
            registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_password_length_too_short"), "-1");

        }else if (code.length() == 0) {
            registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_code"), "-1");
        }
        else if (!isCheck) {
            registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_policy_disagreed_tips"), "-1");
        }
        else {
            // The password enters the sign already hashed, and keys follow ascending order; code
            // and captcha are sent but are not part of the signed text.
            String s = JallaRenAppInfo.getAppSecret(ac) + "app_id" + JallaRenAppInfo.getAppId(ac) + "bundleId" + JallaRenAppInfo.getBundleId(ac) + "channel" + JallaRenAppInfo.getAppChannel(ac) + "deviceid" + JallaRenDeviceInfo.getAndroidID(ac) + "email" + email + "password" + JallaRenMD5.upperCaseMd5(password);
            String sign = JallaRenMD5.upperCaseMd5(s);

            // The server receives the uppercase MD5 of the password, never the typed text,
            // together with the Android ID as device id.
            JallaRenHttpsApi.getInstance().jallarenEmailRegister(ac, email, code, captcha, JallaRenMD5.upperCaseMd5(password), JallaRenDeviceInfo.getAndroidID(ac), JallaRenAppInfo.getAppId(ac), JallaRenAppInfo.getBundleId(ac), sign, new JallaRenHttpsResult() {
                @Override
                public void result(String result) {
                    if (result == null) {
                        registerCallBack.onFailed("-2", JallaRenRes.getString(ac, "jallaren_error_net"), "-2");
                    } else {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.optBoolean("status")) {
                                // onSuccess runs before the status flags are set, so code inside
                                // the callback still sees the previous isRegister and
                                // sdkUserRegType values.
                                registerCallBack.onSuccess(null);

                                JallaRenStatus.instance().isRegister = true;
                                JallaRenStatus.instance().sdkUserRegType = "邮箱";
                            } else {
                                registerCallBack.onFailed("-2", json.optString("message"), "-2");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            registerCallBack.onFailed("-2", "register json error", "register json error");
                        }
                    }
                }
            });
        }
    }




    /**
     * Same as startEmailRegisterCtrl without the code check: validation skips the code step and
     * the request sends an empty string as the code.
     */
    public void startEmailRegisterCtrlWithoutCode(Activity ac, String email, String password, String confirm_password, String captcha, boolean isCheck,JallaRenRegisterCallBack registerCallBack) {
        this.ac = ac;

        if (email.length() == 0) {
            registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_email"), "-1");
        } else if (password.length() == 0) {
            registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_password"), "-1");
        } else if (confirm_password.length() == 0) {
            registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_password"), "-1");
        } else if (!password.equals(confirm_password)) {
            registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_password_diff"), "-1");
        }
        else if (password.length() < 6 || password.length() > 20) {
            registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_password_length_too_short"), "-1");
        }
        else if (!isCheck) {
            registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_policy_disagreed_tips"), "-1");
        }
        else {
            String s = JallaRenAppInfo.getAppSecret(ac) + "app_id" + JallaRenAppInfo.getAppId(ac) + "bundleId" + JallaRenAppInfo.getBundleId(ac) + "channel" + JallaRenAppInfo.getAppChannel(ac) + "deviceid" + JallaRenDeviceInfo.getAndroidID(ac) + "email" + email + "password" + JallaRenMD5.upperCaseMd5(password);
            String sign = JallaRenMD5.upperCaseMd5(s);

            // The empty string occupies the code argument; the sign is the same as with a code
            // because code is never signed.
            JallaRenHttpsApi.getInstance().jallarenEmailRegister(ac, email, "", captcha, JallaRenMD5.upperCaseMd5(password), JallaRenDeviceInfo.getAndroidID(ac), JallaRenAppInfo.getAppId(ac), JallaRenAppInfo.getBundleId(ac), sign, new JallaRenHttpsResult() {
                @Override
                public void result(String result) {
                    if (result == null) {
                        registerCallBack.onFailed("-2", JallaRenRes.getString(ac, "jallaren_error_net"), "-2");
                    } else {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.optBoolean("status")) {
                                registerCallBack.onSuccess(null);

                                JallaRenStatus.instance().isRegister = true;
                                JallaRenStatus.instance().sdkUserRegType = "邮箱";
                            } else {
                                registerCallBack.onFailed("-2", json.optString("message"), "-2");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            registerCallBack.onFailed("-2", "register json error", "register json error");
                        }
                    }
                }
            });
        }
    }


    /**
     * Registers a plain username account. Check order decides the message shown: empty fields,
     * password match, allowed characters, username length, password length, then policy consent.
     */
    public void startNormalRegisterCtrl(Activity ac, String username, String password, String confirm_password, boolean isCheck, JallaRenRegisterCallBack registerCallBack) {
        this.ac = ac;

        if (username.length() == 0) {
            registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_account"), "-1");
        } else if (password.length() == 0) {
            registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_password"), "-1");
        } else if (confirm_password.length() == 0) {
            registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_password"), "-1");
        } else if (!password.equals(confirm_password)) {
            registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_password_diff"), "-1");
        }else if(!isValidUsername(username)){
            registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_username_have_wrong_element"), "-1");
        }else if (username.length() < 6 || username.length() > 20) {
            registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_username_length_too_short"), "-1");
        } else if (password.length() < 6 || password.length() > 20) {
            registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_password_length_too_short"), "-1");
        }else if (!isCheck) {
            registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_policy_disagreed_tips"), "-1");
        }
        else {
            // Keys in ascending order end with password (hashed) then username, matching the order
            // startLogin uses for its sign.
            String s = JallaRenAppInfo.getAppSecret(ac) + "app_id" + JallaRenAppInfo.getAppId(ac) + "bundleId" + JallaRenAppInfo.getBundleId(ac) + "channel" + JallaRenAppInfo.getAppChannel(ac) + "deviceid" + JallaRenDeviceInfo.getAndroidID(ac) + "password" + JallaRenMD5.upperCaseMd5(password) + "username" + username;
            String sign = JallaRenMD5.upperCaseMd5(s);

            JallaRenHttpsApi.getInstance().jallarenRegister(ac, username, JallaRenMD5.upperCaseMd5(password), JallaRenDeviceInfo.getAndroidID(ac), JallaRenAppInfo.getAppId(ac), JallaRenAppInfo.getBundleId(ac), sign, new JallaRenHttpsResult() {
                @Override
                public void result(String result) {
                    if (result == null) {
                        registerCallBack.onFailed("-2", JallaRenRes.getString(ac, "jallaren_error_net"), "-2");
                    } else {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.optBoolean("status")) {
                                // As in the email flows, the callback fires first and the
                                // registration flags are set afterwards.
                                registerCallBack.onSuccess(null);

                                JallaRenStatus.instance().isRegister = true;
                                JallaRenStatus.instance().sdkUserRegType = "邮箱";
                            } else {
                                registerCallBack.onFailed("-2", json.optString("message"), "-2");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            registerCallBack.onFailed("-2", "register json error", "register json error");
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts a quick (tourist) login. The server returns username, password and a login code; for
     * an existing account the token chain starts at once, while a new account first saves an image
     * of its credentials, which may need a storage-permission round trip.
     */
    public void startQuickLogin(Activity ac, JallaRenCommonCallBack callBack) {
        this.ac = ac;

        // Stored so onRequestPermissionsResult can finish the login for this caller once the
        // permission answer arrives.
        touristCommonCallBack = callBack;

        // Unlike the other requests, this sign uses getDeviceID rather than getAndroidID as the
        // device id, and it has no user fields.
        String s = JallaRenAppInfo.getAppSecret(ac) + "app_id" + JallaRenAppInfo.getAppId(ac) + "bundleId" + JallaRenAppInfo.getBundleId(ac) + "channel" + JallaRenAppInfo.getAppChannel(ac) + "deviceid" + JallaRenDeviceInfo.getDeviceID(ac);
        String sign = JallaRenMD5.upperCaseMd5(s);
        JallaRenHttpsApi.getInstance().jallarenQuickLogin(ac, sign, new JallaRenHttpsResult() {
            @Override
            public void result(String result) {
                if (result == null)
                    callBack.onFailed("-2", JallaRenRes.getString(ac, "jallaren_error_net"), "-2");
                else {
                    try {
                        final JSONObject json = new JSONObject(result);
                        if (json.optBoolean("status")) {
                            // Saved before branching, so they are ready when the permission
                            // callback needs them.
                            touristUserName = json.optJSONObject("data").optString("username");
                            touristPassWord = json.optJSONObject("data").optString("password");
                            touristCode = json.optJSONObject("data").optString("code");
                            // isNew marks an account the server has just created; only then does
                            // the flow save the credentials image and mark the session as a
                            // registration.
                            if(json.optJSONObject("data").optBoolean("isNew")){
                                //新注册的游客账号：先保存账号图片，再继续登录
                                JallaRenStatus.instance().isRegister = true;
                                JallaRenStatus.instance().sdkUserRegType = "游客";
                                // Moves the permission check, the tips dialog, the image and the
                                // toast onto the activity's UI thread, since this result callback
                                // is not assumed to run there.
                                ac.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String[] save_permissions = JallaRenUtils.getStoragePermission(ac);
                                        // Only the first entry of the storage permission array is
                                        // checked; if it is missing, the login pauses until the
                                        // user answers the dialog shown by showStorageTips.
                                        if (ContextCompat.checkSelfPermission(ac, save_permissions[0]) !=
                                                PackageManager.PERMISSION_GRANTED) {
                                            Log.d("kxd","!!!!!!!!!!!!!!!!!!!!!!");
                                            JallaRenUtils.showStorageTips(ac, new JallaRenOnItemClickListener() {
                                                @Override
                                                public void onClicked(int index) {
                                                    //结果在 onRequestPermissionsResult 中以请求码 33 处理
                                                    ActivityCompat.requestPermissions(ac, save_permissions, JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_DEFAULTLOGIN_VIEW);
                                                }
                                            });
                                        } else {
                                            Log.d("kxd","----------------");
                                            // With the permission already granted, the credentials
                                            // image is written right away, labeled with the
                                            // localized quick-login text.
                                            JallaRenPicTool.createPic(ac, JallaRenRes.getString(ac, "jallaren_quick_login"),
                                                    json.optJSONObject("data").optString("username"),
                                                    json.optJSONObject("data").optString("password"));
                                            JallaRenToast.showMsg(ac.getApplicationContext(), JallaRenRes.getString(ac, "jallaren_register") + JallaRenRes.getString(ac, "jallaren_pic_save_success"));
                                            // Continues the chain with the server-issued password,
                                            // so the local user record stores that password.
                                            getTokenByCode(ac, json.optJSONObject("data").optString("username"),
                                                    json.optJSONObject("data").optString("password"),
                                                    json.optJSONObject("data").optString("code"), callBack);
                                        }
                                    }
                                });
                            }else{
                                // Reset here so a returning tourist does not trigger the register
                                // events in getUserInfoByToken.
                                JallaRenStatus.instance().isRegister = false;
                                getTokenByCode(ac, json.optJSONObject("data").optString("username"),
                                        json.optJSONObject("data").optString("password"),
                                        json.optJSONObject("data").optString("code"), callBack);

                            }
                        } else {
                            callBack.onFailed("-2", json.optString("message"), "-2");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onFailed("-2", "quick login json error", "quick login json error");
                    }
                }
            }
        });
    }


    /**
     * Logs in with username and password: it fetches a login code, then runs the token and
     * user-info steps. Only emptiness is checked locally.
     */
    public void startLogin(Activity ac, String username, String password, JallaRenCommonCallBack callBack) {
        this.ac = ac;

        if (username.length() == 0) {
            callBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_account"), "-1");
        } else if (password.length() == 0) {
            callBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_password"), "-1");
        } else {
            String md5Password;

            // Any 32-character input, including a typed password of that length, is sent without
            // hashing; anything else is hashed first.
            if (password.length() == 32) {
                //长度为 32 视为已是 MD5 值
                md5Password = password;

            } else {
                md5Password = JallaRenMD5.upperCaseMd5(password);
            }

            // Sign built over the hashed value, with keys in ascending order ending password,
            // username.
            String s = JallaRenAppInfo.getAppSecret(ac) + "app_id" + JallaRenAppInfo.getAppId(ac) + "bundleId" + JallaRenAppInfo.getBundleId(ac) + "channel" + JallaRenAppInfo.getAppChannel(ac) + "deviceid" + JallaRenDeviceInfo.getAndroidID(ac) + "password" + md5Password + "username" + username;
            final String sign = JallaRenMD5.upperCaseMd5(s);

            JallaRenHttpsApi.getInstance().jallarenGetLoginCode(ac, username, md5Password, JallaRenDeviceInfo.getAndroidID(ac), JallaRenAppInfo.getAppId(ac), JallaRenAppInfo.getBundleId(ac), sign, new JallaRenHttpsResult() {
                @Override
                public void result(String result) {
                    if (result == null) {
                        callBack.onFailed("-2", JallaRenRes.getString(ac, "jallaren_error_net"), "-2");
                    } else {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.optBoolean("status")) {
                                // The original password argument, not md5Password, is passed on,
                                // so that is what the local user record and the success data hold.
                                getTokenByCode(ac, username, password, json.optJSONObject("data").optString("code"), callBack);
                            } else {
                                callBack.onFailed("-2", json.optString("message"), "-2");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callBack.onFailed("-2", "code json error", "code json error");
                        }
                    }
                }
            });
        }
    }


    /**
     * Exchanges a login code for an access token. Failures use code "-3" so callers can tell this
     * stage from the first request ("-2") and from the user-info stage ("-4"). The request carries
     * the SDK version string, app id and app secret.
     */
    private void getTokenByCode(Activity ac, String username, String password, String code, JallaRenCommonCallBack callBack) {
        JallaRenHttpsApi.getInstance().getTokenByCode(ac, code, JallaRenRes.getString(ac, "jallaren_sdk_version"), JallaRenAppInfo.getAppId(ac), JallaRenAppInfo.getAppSecret(ac), new JallaRenHttpsResult() {
            @Override
            public void result(String result) {
                if (result == null) {
                    callBack.onFailed("-3", JallaRenRes.getString(ac, "jallaren_error_net"), "-3");
                } else {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.optBoolean("status")) {
                            // The token is read from data.access_token; a missing field becomes an
                            // empty string and is still passed on.
                            getUserInfoByToken(ac, username, password, json.optJSONObject("data").optString("access_token"), callBack);
                        } else {
                            callBack.onFailed("-3", json.optString("message"), "-3");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onFailed("-3", "token json error", "token json error");
                    }
                }
            }
        });
    }


    /**
     * Final login step: fetches the profile for the token, stores the account locally, returns
     * user data to the caller, notifies the SDK listener, starts Google billing order recovery and
     * reports analytics events. Failures use code "-4".
     */
    private void getUserInfoByToken(Activity ac, String username, String password, String token, JallaRenCommonCallBack callBack) {
        JallaRenHttpsApi.getInstance().getUserInfoByToken(ac, token, new JallaRenHttpsResult() {
            @Override
            public void result(String result) {
                if (result == null) {
                    callBack.onFailed("-4", JallaRenRes.getString(ac, "jallaren_error_net"), "-4");
                } else {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.optBoolean("status")) {
                            String email = json.optJSONObject("data").optString("email");
                            // An empty email is stored and returned as "0", so callers see "0"
                            // rather than "" for an account without an email.
                            if (email.length() == 0) {
                                email = "0";
                            }

                            // Saved with the username and password given to this step; the third
                            // column is written as "0".
                            JallaRenUserDBManager.getInstance().addUserInfo(username, password, "0", email);

                            // username_s is the name the server reports and username_l is the name
                            // used to log in; for a password login these can differ.
                            JSONObject data = new JSONObject();
                            data.put("userid", json.optJSONObject("data").optString("id"));
                            data.put("username_s", json.optJSONObject("data").optString("username"));
                            data.put("createDate", json.optJSONObject("data").optString("createDate"));
                            data.put("password", password);
                            data.put("email", email);
                            data.put("username_l", username);

                            // The caller's callback fires before the SDK-wide listener and before
                            // JallaRenStatus is filled, so code in onSuccess cannot read the new
                            // sdkUserId yet.
                            callBack.onSuccess(data);
                            JallaRenSDKImp.instance().getJallaRenSDKListener().onLoginSuccess(json.optJSONObject("data").optString("id"), token);
                            // Uses JallaRenStatus.mainActivity rather than ac for the billing
                            // setup and the login toast, so mainActivity must be set before any
                            // login completes.
                            JallaRenStatus.instance().mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("kxd","登陆后调用谷歌补单接口");
                                    JallaRenGooglePayCtrl.instance().initGoogle(JallaRenStatus.instance().mainActivity);
                                    JallaRenGooglePayCtrl.instance().selectOrder(json.optJSONObject("data").optString("id"));
                                    JallaRenLoginToast jallaRenLoginToast = new JallaRenLoginToast(JallaRenStatus.instance().mainActivity,username);
                                    jallaRenLoginToast.show();
                                }
                            });

                            // isRegister is set by the registration methods and by a new tourist
                            // account, and cleared only on the existing-tourist path; when set,
                            // register events are sent before the login events.
                            if (JallaRenStatus.instance().isRegister) {
                                // createDate is read as decimal seconds; appending "000" turns it
                                // into milliseconds, e.g. "1700000000" becomes 1700000000000.
                                JallaRenStatus.instance().sdkUserRegTime = JallaRenTimeTool.timeStampToDate(Long.parseLong(json.optJSONObject("data").optString("createDate")+"000"), null);
                                JallaRenStatus.instance().sdkUserName = json.optJSONObject("data").optString("username");
                                JallaRenStatus.instance().sdkUserId = json.optJSONObject("data").optString("id");
                                //注册事件上报：AppsFlyer、Firebase、Facebook
                                JallaRenAppsFlyerCtrl.instance().afEventRegister(ac, json.optJSONObject("data").optString("username"));
                                JallaRenFirebaseCtrl.instance().firebaseEventRegister(ac, json.optJSONObject("data").optString("username"));
                                JallaRenFbEventCtrl.instance().fbEventRegister(ac, json.optJSONObject("data").optString("username"));
                            }

                            // Filled again for every login whether or not it was a registration,
                            // so the login events below always see the current user.
                            JallaRenStatus.instance().sdkUserRegTime = JallaRenTimeTool.timeStampToDate(Long.parseLong(json.optJSONObject("data").optString("createDate")+"000"), null);
                            JallaRenStatus.instance().sdkUserName = json.optJSONObject("data").optString("username");
                            JallaRenStatus.instance().sdkUserId = json.optJSONObject("data").optString("id");
                            // Login time comes from the device clock, not from the server.
                            JallaRenStatus.instance().sdkUserLoginTime = JallaRenTimeTool.timeStampToDate(System.currentTimeMillis(), null);
                            //登录事件上报：AppsFlyer、Firebase、Facebook
                            JallaRenAppsFlyerCtrl.instance().afEventLogin(ac, json.optJSONObject("data").optString("username"));
                            JallaRenFirebaseCtrl.instance().firebaseEventLogin(ac, json.optJSONObject("data").optString("username"));
                            JallaRenFbEventCtrl.instance().fbEventLogin(ac, json.optJSONObject("data").optString("username"));
                        } else {
                            callBack.onFailed("-4", json.optString("message"), "-4");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onFailed("-4", "user json error", "user json error");
                    }
                }
            }
        });
    }


    /**
     * Resets a password using an emailed code. Both new-password fields are checked for emptiness,
     * equality and the 6 to 20 char range before the code, so a missing code is reported last.
     */
    public void startChangePwdByEmailCtrl(Activity ac, String email, String code, String new_password, String new_password2, JallaRenCommonCallBack callBack) {
        this.ac = ac;

        if (email.length() == 0) {
            callBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_email"), "-1");
        } else if (new_password2.length() == 0 || new_password.length() == 0) {
            callBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_password"), "-1");
        } else if (!new_password.equals(new_password2)) {
            callBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_new_password_diff"), "-1");
        } else if (new_password.length() < 6 || new_password.length() > 20) {
            callBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_password_length_too_short"), "-1");
        } else if (new_password2.length() < 6 || new_password2.length() > 20) {
            callBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_password_length_too_short"), "-1");
        } else if (code.length() == 0) {
            callBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_code"), "-1");
        } else {
            // Ascending keys app_id, code, email, newpwd; only the first new password is hashed
            // into the sign and sent.
            String s = JallaRenAppInfo.getAppSecret(ac) + "app_id" + JallaRenAppInfo.getAppId(ac) + "code" + code + "email" + email + "newpwd" + JallaRenMD5.upperCaseMd5(new_password);
            String sign = JallaRenMD5.upperCaseMd5(s);

            JallaRenHttpsApi.getInstance().jallarenChangePwdByEmail(ac, email, code, JallaRenMD5.upperCaseMd5(new_password), JallaRenAppInfo.getAppId(ac), sign, new JallaRenHttpsResult() {
                @Override
                public void result(String result) {
                    if (result == null) {
                        callBack.onFailed("-2", JallaRenRes.getString(ac, "jallaren_error_net"), "-2");
                    } else {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.optBoolean("status")) {
                                callBack.onSuccess(null);
                            } else {
                                callBack.onFailed("-2", json.optString("message"), "-2");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callBack.onFailed("-2", "change password json error", "change password json error");
                        }
                    }
                }
            });
        }
    }


    /**
     * Changes a password from the old one. The username must pass the same character and 6 to 20
     * length rules as registration; the old password is only checked for emptiness.
     */
    public void startChangePwdCtrl(Activity ac, String username, String old_password, String new_password, String new_password2, JallaRenCommonCallBack callBack) {
        this.ac = ac;

        if (username.length() == 0) {
            callBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_account"), "-1");
        } else if (old_password.length() == 0 || new_password2.length() == 0 || new_password.length() == 0) {
            callBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_password"), "-1");
        } else if (!new_password.equals(new_password2)) {
            callBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_new_password_diff"), "-1");
        }else if(!isValidUsername(username)){
            callBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_username_have_wrong_element"), "-1");
        }else if (username.length() < 6 || username.length() > 20) {
            callBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_username_length_too_short"), "-1");
        } else if (new_password.length() < 6 || new_password.length() > 20) {
            callBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_password_length_too_short"), "-1");
        } else if (new_password2.length() < 6 || new_password2.length() > 20) {
            callBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_password_length_too_short"), "-1");
        } else {
            // All three passwords are hashed separately and signed in ascending key order (newpwd,
            // newpwd2, oldpwd, username), and each is sent hashed.
            String s = JallaRenAppInfo.getAppSecret(ac) + "app_id" + JallaRenAppInfo.getAppId(ac) + "channel" + JallaRenAppInfo.getAppChannel(ac) + "deviceid" + JallaRenDeviceInfo.getAndroidID(ac) + "newpwd" + JallaRenMD5.upperCaseMd5(new_password) + "newpwd2" + JallaRenMD5.upperCaseMd5(new_password2) + "oldpwd" + JallaRenMD5.upperCaseMd5(old_password) + "username" + username;
            String sign = JallaRenMD5.upperCaseMd5(s);

            JallaRenHttpsApi.getInstance().jallarenChangePwd(ac, username, JallaRenMD5.upperCaseMd5(old_password), JallaRenMD5.upperCaseMd5(new_password), JallaRenMD5.upperCaseMd5(new_password2), JallaRenDeviceInfo.getAndroidID(ac), JallaRenAppInfo.getAppId(ac), sign, new JallaRenHttpsResult() {
                @Override
                public void result(String result) {
                    if (result == null) {
                        callBack.onFailed("-2", JallaRenRes.getString(ac, "jallaren_error_net"), "-2");
                    } else {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.optBoolean("status")) {
                                callBack.onSuccess(null);
                            } else {
                                callBack.onFailed("-2", json.optString("message"), "-2");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callBack.onFailed("-2", "change password json error", "change password json error");
                        }
                    }
                }
            });
        }
    }


    /**
     * Fetches an image captcha for the app id and passes the reply's data object to the caller
     * unchanged. It does not update the stored activity.
     */
    public void getPicCodeCtrl(Activity ac, JallaRenCommonCallBack callBack) {
        JallaRenHttpsApi.getInstance().jallarenGetCodeImage(ac, JallaRenAppInfo.getAppId(ac), new JallaRenHttpsResult() {
            @Override
            public void result(String result) {
                if (result == null) {
                    callBack.onFailed("-2", JallaRenRes.getString(ac, "jallaren_error_net"), "-2");
                } else {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.optBoolean("status")) {
                            // optJSONObject returns null when data is absent, so onSuccess may
                            // receive null here.
                            callBack.onSuccess(json.optJSONObject("data"));
                        } else {
                            callBack.onFailed("-2", json.optString("message"), "-2");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onFailed("-2", "getCodeImage json error", "getCodeImage json error");
                    }
                }
            }
        });
    }


    /**
     * Accepts only ASCII letters and digits: "user01" passes, "user_01" and any non-ASCII letter
     * fail on the first such char.
     */
    private boolean isValidUsername(String str){
        for(int i=0; i<str.length(); i++){
            char ch = str.charAt(i);

            if(ch>='A'&&ch<='Z'||ch>='a'&&ch<='z'||ch>='0'&&ch<='9'){
                continue;
            }else{
                 return false;
            }
        }
        // An empty string passes the loop; callers reject empty usernames before calling this.
        return true;
    }


    /**
     * Finishes a new tourist login after the storage permission prompt started in startQuickLogin.
     * It relies on ac, the tourist credentials and touristCommonCallBack stored by that call.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Log.d("kxd","registerview onRequestPermissionsResult");
        // Other request codes are ignored, leaving them to the host's own handling.
        if (requestCode == JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_DEFAULTLOGIN_VIEW) {
            // An empty grantResults, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 授权成功
                JallaRenPicTool.createPic(ac, JallaRenRes.getString(ac, "jallaren_quick_login"),
                        touristUserName,
                        touristPassWord);
                JallaRenToast.showMsg(ac.getApplicationContext(), JallaRenRes.getString(ac, "jallaren_register") + JallaRenRes.getString(ac, "jallaren_pic_save_success"));
                getTokenByCode(ac, touristUserName, touristPassWord, touristCode, touristCommonCallBack);
            } else {
                // With is_exit set, a denial closes the activity and ends the process, so the
                // login callback is never called.
                if (JallaRenStatus.instance().is_exit) {
                    //拒绝授权，直接强制退出
                    ac.finish();
                    // Kills the process after finishing the activity; System.exit is not reached
                    // once the process is gone.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                } else {
                    //拒绝授权但不强制退出时，不保存账号图片，继续登录
                    getTokenByCode(ac, touristUserName, touristPassWord, touristCode, touristCommonCallBack);
                }
            }
        }
    }

}
