/*
 * Builds and sends every request the SDK makes to its server. Each public method gathers a map of
 * form fields, partly from its arguments and partly from the app, device and language helpers.
 * paramEncode turns that map into a URL-encoded body, and an HYGameAsyncTask is queued with the
 * URL and the body. The task may show a loading dialog, performs one POST on the shared executor,
 * dismisses the dialog and hands the result to the callback. The single instance keeps the latest
 * session cookie in sessionId, so a cookie set by any response goes out with every later request
 * from any method; the executor exists only once getInstance has run.
 */
package com.jallaren.tools;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.utils.JallaRenSDKConstants;
import com.jallaren.views.JallaRenLoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client for the SDK server. Every public method posts a form-encoded body to
 * JallaRenSDK_SERVER_URL plus a fixed path on the shared single-thread executor. The raw response
 * text, or null on any failure, is handed to the callback on the main thread. These methods start
 * an AsyncTask, so they must be called on the main thread.
 */
public class JallaRenHttpsApi {

    /**
     * Tag for every log line written by this class and its task, including the setup errors caught
     * in each public method.
     */
    private static final String LOG_TAG = "JallaRenHttpsApi";

    /**
     * Cookie pair (name=value, attributes stripped) taken from the latest Set-Cookie header; null
     * until some response sends one. It lives on the outer instance rather than on a task, so it
     * outlives each request and is read and replaced by every HYGameAsyncTask in turn.
     */
    private String sessionId = null;

    /**
     * Lazily created instance handed out by getInstance; it stays null until the first call.
     */
    public static JallaRenHttpsApi mWebAPI = null;
    /**
     * Executor that every task is queued on. It has one worker thread, so requests run one at a
     * time in the order they were queued. A slow request delays all those behind it, and each task
     * sees sessionId as the previous task left it.
     */
    public static ExecutorService threadExecutor = null;

    private JallaRenHttpsApi() {

    }

    /**
     * Creates the instance and the executor on first use and returns the same instance afterwards.
     * The two null checks are independent, so if threadExecutor were ever cleared while the
     * instance survived, the next call would still create a fresh executor.
     */
    public static JallaRenHttpsApi getInstance() {
        if (mWebAPI == null) {
            mWebAPI = new JallaRenHttpsApi();
        }
        if (threadExecutor == null) {
            threadExecutor = Executors.newSingleThreadExecutor(); //定义固定大小的线程池
        }
        return mWebAPI;
    }

    /**
     * Turns a field map into key=value pairs joined by &, and writes keys as given. Each non-empty
     * value is URL-encoded as UTF-8, and a null or empty value still keeps its key as key= with
     * nothing after it. Pairs follow the map's iteration order, which for the HashMaps built here
     * is not the order the fields were put in. Example: a=x y and b empty give a=x+y&b= or
     * b=&a=x+y.
     */
    private String paramEncode(Map<String, String> params) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            // Each entry yields exactly one pair followed by &, so after the loop the body always
            // ends in one surplus & that is trimmed below.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                //如果参数不为空则进行拼接,否则置为空
                if (entry.getValue() != null && !entry.getValue().equals("")) {
                    // URLEncoder turns spaces into + and percent-escapes characters such as &, =
                    // and +, so a value cannot split or merge pairs.
                    stringBuffer.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "utf-8")).append("&");
                } else {
                    // The empty-value branch skips encoding, but the key is still written, so the
                    // field is present but blank in the body.
                    stringBuffer.append(entry.getKey()).append("=").append("&");
                }
            }
            //去除最后多拼的 &
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        } catch (Exception e) {
            // An empty map leaves no trailing & to remove, so deleteCharAt(-1) throws. That
            // exception ends up here, and the method returns an empty body.
            e.printStackTrace();
        }
        return stringBuffer.toString();
    }

    /**
     * Generic entry point where the caller supplies the full URL and field map and chooses whether
     * a dialog with loadingMsg is shown. Unlike the fixed-endpoint methods, it adds no language or
     * app fields. In every public method, if building or queueing the task throws, the exception
     * is printed and logged and mres is never called.
     */
    public void jallarenDoPostAction(Activity activity, String url, Map<String, String> params, boolean bShowLoading, String loadingMsg, JallaRenHttpsResult mres) {
        try {
            // A fresh task is built on every call because an AsyncTask instance can be executed
            // only once; running the same one again throws IllegalStateException.
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingMsg, bShowLoading, mres);
            myTask.executeOnExecutor(threadExecutor, url, paramEncode(params));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Requests this app's configuration behind a dialog with the jallaren_loading_web text. The
     * app id and language come from the helper classes rather than from arguments, so an Activity
     * and a callback are all it needs.
     */
    public void jallarenGetInitConfig(Activity activity, JallaRenHttpsResult mres) {
        try {
            String loadingRes = JallaRenRes.getString(activity, "jallaren_loading_web");
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, true, mres);
            String getConfigUrl = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/Interface/getConfig";
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("app_id", JallaRenAppInfo.getAppId(activity));
            mapParams.put("language", JallaRenLanguage.getLanguage(activity));
            // executeOnExecutor rather than execute sends the task to this class's single-thread
            // executor. The URL comes first and the encoded body second, which is the order
            // doInBackground reads them in.
            myTask.executeOnExecutor(threadExecutor, getConfigUrl, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    //发送邮箱验证码
    public void jallarenSendCode(Activity activity, String email, String type, String sign, JallaRenHttpsResult mres) {
        // Asks the server to send a verification code to the given email. type and sign are passed
        // through unchanged, and the app id is read from JallaRenAppInfo rather than taken as an
        // argument.
        try {
            String loadingRes = JallaRenRes.getString(activity, "jallaren_loading_getemailcode");
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, true, mres);
            String sendEmailUrl = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/user/sendEmail";
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("app_id", JallaRenAppInfo.getAppId(activity));
            mapParams.put("email", email);
            mapParams.put("type", type);
            mapParams.put("sign", sign);
            mapParams.put("language", JallaRenLanguage.getLanguage(activity));
            myTask.executeOnExecutor(threadExecutor, sendEmailUrl, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    //邮箱注册
    public void jallarenEmailRegister(Activity activity, String email, String code,String captcha, String pwd, String deviceid, String appid, String bundleId, String sign,JallaRenHttpsResult mres) {
        // Registers an account by email. Channel and language come from the helpers, and
        // everything else comes from the caller, including appid, which here is an argument
        // instead of being read from the app info.
        try {
            String loadingRes = JallaRenRes.getString(activity, "jallaren_loading_register");
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, true, mres);
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("email", email);
            // An empty code leaves the key out of the body entirely, whereas paramEncode would
            // have sent it as code=; captcha below works the same way. If either string is null,
            // equals throws here, so nothing is sent and mres is not called.
            if(!code.equals("")) {
                mapParams.put("code", code);
            }
            // Whatever cookie the jallarenGetCodeImage response stored is still in sessionId here,
            // unless a later response replaced it, so this request carries that same cookie.
            if(!captcha.equals("")) {
                mapParams.put("captcha", captcha);
            }
            mapParams.put("password", pwd);
            mapParams.put("deviceid", deviceid);
            mapParams.put("channel", JallaRenAppInfo.getAppChannel(activity));
            mapParams.put("app_id", appid);
            mapParams.put("bundleId", bundleId);
            mapParams.put("sign", sign);
            mapParams.put("language", JallaRenLanguage.getLanguage(activity));
            String registerUrl = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/registerForEmail";
            myTask.executeOnExecutor(threadExecutor, registerUrl, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }


    //注册账户
    public void jallarenRegister(Activity activity, String name, String pwd, String deviceid, String appid, String bundleId, String sign,JallaRenHttpsResult mres) {
        // Registers by username and password. It has the same fields as the email variant without
        // email, code and captcha, and has no optional keys, so every field is sent even when
        // blank.
        try {
            String loadingRes = JallaRenRes.getString(activity, "jallaren_loading_register");
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, true, mres);
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("username", name);
            mapParams.put("password", pwd);
            mapParams.put("deviceid", deviceid);
            mapParams.put("channel", JallaRenAppInfo.getAppChannel(activity));
            mapParams.put("app_id", appid);
            mapParams.put("bundleId", bundleId);
            mapParams.put("sign", sign);
            mapParams.put("language", JallaRenLanguage.getLanguage(activity));
            String  registerUrl = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/register";
            myTask.executeOnExecutor(threadExecutor, registerUrl, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    //设备登录 获取code
    public void jallarenQuickLogin(Activity activity, String sign, JallaRenHttpsResult mres) {
        // Device login. Apart from sign, every field is read from the device, app and language
        // helpers, so the request identifies the account by what JallaRenDeviceInfo.getDeviceID
        // reports. The version key carries the system version here, not the app version.
        try {
            String loadingRes = JallaRenRes.getString(activity, "jallaren_loading_getcode");
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, true, mres);
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("deviceid", JallaRenDeviceInfo.getDeviceID(activity));
            mapParams.put("channel", JallaRenAppInfo.getAppChannel(activity));
            mapParams.put("app_id", JallaRenAppInfo.getAppId(activity));
            mapParams.put("bundleId", JallaRenAppInfo.getBundleId(activity));
            mapParams.put("version", JallaRenDeviceInfo.getSystemVersion());
            mapParams.put("device_name", JallaRenDeviceInfo.getDeviceModel());
            mapParams.put("sign", sign);
            mapParams.put("language", JallaRenLanguage.getLanguage(activity));
            String getCodeUrl = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/DeviceIdLogin";
            myTask.executeOnExecutor(threadExecutor, getCodeUrl, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    //登录 获取code
    public void jallarenGetLoginCode(Activity activity, String name, String pwd, String deviceid, String appid, String bundleId, String sign, JallaRenHttpsResult mres) {
        // Account login with the same fields as jallarenRegister. It also sends the system version
        // and device model, which are read on the spot rather than passed in.
        try {
            String loadingRes = JallaRenRes.getString(activity, "jallaren_loading_getcode");
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, true, mres);
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("username", name);
            mapParams.put("password", pwd);
            mapParams.put("deviceid", deviceid);
            mapParams.put("channel", JallaRenAppInfo.getAppChannel(activity));
            mapParams.put("app_id", appid);
            mapParams.put("bundleId", bundleId);
            mapParams.put("version", JallaRenDeviceInfo.getSystemVersion());
            mapParams.put("device_name", JallaRenDeviceInfo.getDeviceModel());
            mapParams.put("sign", sign);
            mapParams.put("language", JallaRenLanguage.getLanguage(activity));
            String getCodeUrl = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/login";
            myTask.executeOnExecutor(threadExecutor, getCodeUrl, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    //通过code获取token
    public void getTokenByCode(Activity activity, String code, String version, String appId, String appSecret, JallaRenHttpsResult mres) {
        // Exchanges a code from one of the login calls for a token. The app id and its secret both
        // travel in the form body, as client_id and client_secret.
        try {
            String loadingRes = JallaRenRes.getString(activity, "jallaren_loading_gettoken");
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, true, mres);
            Map<String, String> mapParams = new HashMap<String, String>();
            // grant_type and redirect_uri are fixed literals; only code, version and the client
            // pair vary from call to call.
            mapParams.put("grant_type", "authorization_code");
            mapParams.put("client_id", appId);
            mapParams.put("client_secret", appSecret);
            mapParams.put("redirect_uri", "obb");
            mapParams.put("code", code);
            mapParams.put("version", version);
            mapParams.put("language", JallaRenLanguage.getLanguage(activity));
            String getTokenUrl = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/token";
            myTask.executeOnExecutor(threadExecutor, getTokenUrl, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    //通过token获取用户信息
    public void getUserInfoByToken(Activity activity, String token, JallaRenHttpsResult mres) {
        // Fetches the user record for an access token. The body holds only the token and the
        // language, with no sign field.
        try {
            String loadingRes = JallaRenRes.getString(activity, "jallaren_loading_getuserinfo");
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, true, mres);
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("access_token", token);
            mapParams.put("language", JallaRenLanguage.getLanguage(activity));
            String getUserInfoUrl = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/user/me";
            myTask.executeOnExecutor(threadExecutor, getUserInfoUrl, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    //随机账号
    public void getRandomAccount(Activity activity, JallaRenHttpsResult mres) {
        // The body holds just a single language pair, so the response depends on nothing else this
        // client sends apart from the session cookie, if one is held.
        try {
            String loadingRes = JallaRenRes.getString(activity, "jallaren_loading_getrandom");
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, true, mres);
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("language", JallaRenLanguage.getLanguage(activity));
            String randomAccountUrl = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/randomMember";
            myTask.executeOnExecutor(threadExecutor, randomAccountUrl, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    //通过邮箱修改密码
    public void jallarenChangePwdByEmail(Activity activity, String email, String code, String newpwd,String appid,String sign, JallaRenHttpsResult mres){
        // Changes the password using an emailed code as proof instead of the old password. Unlike
        // jallarenChangePwd, it sends no username, device id or channel.
        try {
            String loadingRes = JallaRenRes.getString(activity, "jallaren_loading_changepwd");
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, true, mres);
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("email", email);
            mapParams.put("code", code);
            mapParams.put("newpwd", newpwd);
            mapParams.put("app_id", appid);
            mapParams.put("sign", sign);
            mapParams.put("language", JallaRenLanguage.getLanguage(activity));
            String  changepwdUrl = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/user/changePwdForEmail";
            myTask.executeOnExecutor(threadExecutor, changepwdUrl, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    //修改密码
    public void jallarenChangePwd(Activity activity, String name, String oldpwd, String newpwd, String newpwd2, String deviceid, String appid, String sign, JallaRenHttpsResult mres) {
        // Sends both copies of the new password as newpwd and newpwd2 without comparing them here,
        // so any match check happens outside this method.
        try {
            String loadingRes = JallaRenRes.getString(activity, "jallaren_loading_changepwd");
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, true, mres);
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("username", name);
            mapParams.put("oldpwd", oldpwd);
            mapParams.put("newpwd", newpwd);
            mapParams.put("newpwd2", newpwd2);
            mapParams.put("deviceid", deviceid);
            mapParams.put("channel", JallaRenAppInfo.getAppChannel(activity));
            mapParams.put("app_id", appid);
            mapParams.put("sign", sign);
            mapParams.put("language", JallaRenLanguage.getLanguage(activity));
            String changePwdUrl = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/changePassWord";
            myTask.executeOnExecutor(threadExecutor, changePwdUrl, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Passes a third-party access token to the server for login, together with device, app,
     * channel, system version and model fields. The four token methods after this one build the
     * same fields except for the token keys. jallarenVerifyHuaWeiLoginToken and
     * jallarenVerifyNaverLoginToken also send access_token. jallarenVerifyGoogleLoginToken sends
     * id_token, and jallarenVerifyAppleLoginToken sends code plus id_token.
     */
    public void jallarenVerifyFbLoginToken(Activity activity, String appid, String accessToken, String deviceid, String bundleid, String sign, JallaRenHttpsResult mres) {
        try {
            String loadingRes = JallaRenRes.getString(activity, "jallaren_loading_fblogin");
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, true, mres);
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("access_token", accessToken);
            mapParams.put("deviceid", deviceid);
            mapParams.put("channel", JallaRenAppInfo.getAppChannel(activity));
            mapParams.put("app_id", appid);
            mapParams.put("bundleId", bundleid);
            mapParams.put("version", JallaRenDeviceInfo.getSystemVersion());
            mapParams.put("device_name", JallaRenDeviceInfo.getDeviceModel());
            mapParams.put("sign", sign);
            mapParams.put("language", JallaRenLanguage.getLanguage(activity));
            String  getFbLoginCodeUrl = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/FaceBookLogin";
            myTask.executeOnExecutor(threadExecutor, getFbLoginCodeUrl, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Same field set and flow as jallarenVerifyFbLoginToken; only the loading text key and the
     * endpoint path differ.
     */
    public void jallarenVerifyHuaWeiLoginToken(Activity activity, String appid, String accessToken, String deviceid, String bundleid, String sign, JallaRenHttpsResult mres) {
        try {
            String loadingRes = JallaRenRes.getString(activity, "jallaren_loading_huaweilogin");
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, true, mres);
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("access_token", accessToken);
            mapParams.put("deviceid", deviceid);
            mapParams.put("channel", JallaRenAppInfo.getAppChannel(activity));
            mapParams.put("app_id", appid);
            mapParams.put("bundleId", bundleid);
            mapParams.put("version", JallaRenDeviceInfo.getSystemVersion());
            mapParams.put("device_name", JallaRenDeviceInfo.getDeviceModel());
            mapParams.put("sign", sign);
            mapParams.put("language", JallaRenLanguage.getLanguage(activity));
            String  getHuaweiLoginCodeUrl = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/HuaWeiLoginForClient";
            myTask.executeOnExecutor(threadExecutor, getHuaweiLoginCodeUrl, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Sends the token under id_token rather than access_token; otherwise it matches
     * jallarenVerifyFbLoginToken.
     */
    public void jallarenVerifyGoogleLoginToken(Activity activity, String appid, String idToken, String deviceid, String bundleid, String sign, JallaRenHttpsResult mres) {
        try {
            String loadingRes = JallaRenRes.getString(activity, "jallaren_loading_googlelogin");
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, true, mres);
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("id_token", idToken);
            mapParams.put("deviceid", deviceid);
            mapParams.put("channel", JallaRenAppInfo.getAppChannel(activity));
            mapParams.put("app_id", appid);
            mapParams.put("bundleId", bundleid);
            mapParams.put("version", JallaRenDeviceInfo.getSystemVersion());
            mapParams.put("device_name", JallaRenDeviceInfo.getDeviceModel());
            mapParams.put("sign", sign);
            mapParams.put("language", JallaRenLanguage.getLanguage(activity));
            String  getGoogleLoginCodeUrl = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/GoogleLogin";
            myTask.executeOnExecutor(threadExecutor, getGoogleLoginCodeUrl, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Needs two values from the sign-in result: authorizationCode goes out as code and idToken as
     * id_token, next to the usual device and app fields.
     */
    public void jallarenVerifyAppleLoginToken(Activity activity, String appid, String authorizationCode,String idToken, String deviceid, String bundleid, String sign, JallaRenHttpsResult mres) {
        try {
            String loadingRes = JallaRenRes.getString(activity, "jallaren_loading_applelogin");
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, true, mres);
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("code", authorizationCode);
            mapParams.put("id_token", idToken);
            mapParams.put("deviceid", deviceid);
            mapParams.put("channel", JallaRenAppInfo.getAppChannel(activity));
            mapParams.put("app_id", appid);
            mapParams.put("bundleId", bundleid);
            mapParams.put("version", JallaRenDeviceInfo.getSystemVersion());
            mapParams.put("device_name", JallaRenDeviceInfo.getDeviceModel());
            mapParams.put("sign", sign);
            mapParams.put("language", JallaRenLanguage.getLanguage(activity));
            String  getAppleLoginCodeUrl = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/AppStoreLogin";
            myTask.executeOnExecutor(threadExecutor, getAppleLoginCodeUrl, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Builds the same fields as jallarenVerifyHuaWeiLoginToken; only the loading text key and the
     * endpoint path differ.
     */
    public void jallarenVerifyNaverLoginToken(Activity activity, String appid, String accessToken, String deviceid, String bundleid, String sign, JallaRenHttpsResult mres) {
        try {
            String loadingRes = JallaRenRes.getString(activity, "jallaren_loading_naverlogin");
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, true, mres);
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("access_token", accessToken);
            mapParams.put("deviceid", deviceid);
            mapParams.put("channel", JallaRenAppInfo.getAppChannel(activity));
            mapParams.put("app_id", appid);
            mapParams.put("bundleId", bundleid);
            mapParams.put("version", JallaRenDeviceInfo.getSystemVersion());
            mapParams.put("device_name", JallaRenDeviceInfo.getDeviceModel());
            mapParams.put("sign", sign);
            mapParams.put("language", JallaRenLanguage.getLanguage(activity));
            String  getNaverLoginCodeUrl = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/NaverLogin";
            myTask.executeOnExecutor(threadExecutor, getNaverLoginCodeUrl, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Creates a payment order on the server. Most fields come from the arguments, while app name,
     * bundle id, app id, channel, app version code and Android ID are read here. Keys do not
     * always match the argument names: userid is sent as user_id, appOrderId as app_order_id, and
     * the bundle id travels as gamename.
     */
    public void jallarenCreateOrder(Activity activity, String userid, String token, String platform, String appOrderId, String productname, String productid, String account, String extend, String serverId, String ordertype, String extra, String roleid, String rolename, String sign, JallaRenHttpsResult mres) {
        try {
            String loadingRes = JallaRenRes.getString(activity, "jallaren_loading_createorder");
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, true, mres);
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("access_token", token);
            mapParams.put("user_id", userid);
            mapParams.put("product_name", productname);
            mapParams.put("product_id", productid);
            mapParams.put("account", account);
            mapParams.put("app_order_id", appOrderId);
            mapParams.put("app_name", JallaRenAppInfo.getAppName(activity));
            mapParams.put("gamename", JallaRenAppInfo.getBundleId(activity));
            mapParams.put("client_id", JallaRenAppInfo.getAppId(activity));
            // serverId is written twice, once here as gateway and once below as server_id, so both
            // keys always carry the same value.
            mapParams.put("gateway", serverId);
            mapParams.put("channel", JallaRenAppInfo.getAppChannel(activity));
            mapParams.put("platform", platform);
            mapParams.put("order_type", ordertype);
            mapParams.put("extra", extra);
            mapParams.put("extend", extend);
            // version here is the app's version code, whereas the login methods send the system
            // version under the same key.
            mapParams.put("version", JallaRenAppInfo.getAppVersionCode(activity));
            // The imei key is filled from JallaRenDeviceInfo.getAndroidID, the same source the
            // role uploads use for deviceid.
            mapParams.put("imei", JallaRenDeviceInfo.getAndroidID(activity));
            mapParams.put("server_id", serverId);
            mapParams.put("role_id", roleid);
            mapParams.put("role_name", rolename);
            mapParams.put("sign", sign);
            mapParams.put("language", JallaRenLanguage.getLanguage(activity));
            String  createOrderUrl = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/pay/create_order_new";
            myTask.executeOnExecutor(threadExecutor, createOrderUrl, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Looks up one product by id and reuses the order-creation loading text. The body has no
     * language field, unlike the other calls that show a dialog. deviceid comes from getAndroidID
     * here, whereas jallarenQuickLogin fills the same key from getDeviceID.
     */
    public void jallarenGetProductInfo(Activity activity, String productId, String sign, JallaRenHttpsResult mres) {
        try {
            String loadingRes = JallaRenRes.getString(activity, "jallaren_loading_createorder");
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, true, mres);
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("app_id", JallaRenAppInfo.getAppId(activity));
            mapParams.put("product_id", productId);
            mapParams.put("deviceid", JallaRenDeviceInfo.getAndroidID(activity));
            mapParams.put("bundleId", JallaRenAppInfo.getBundleId(activity));
            mapParams.put("sign", sign);
            String  getProductUrl = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/pay/getProduct";
            myTask.executeOnExecutor(threadExecutor, getProductUrl, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Asks for an authorization code tied to an existing order number. The caller supplies device
     * id, app id and bundle id instead of this method reading them.
     */
    public void jallarenGetMyCardAuthCode(Activity activity, String deviceid, String appid, String bundleid, String orderNo, String sign, JallaRenHttpsResult mres) {
        try {
            String loadingRes = JallaRenRes.getString(activity, "jallaren_loading_createorder");
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, true, mres);
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("order_id", orderNo);
            mapParams.put("bundleId", bundleid);
            mapParams.put("deviceid", deviceid);
            mapParams.put("app_id", appid);
            mapParams.put("sign", sign);
            mapParams.put("language", JallaRenLanguage.getLanguage(activity));
            String  getAuthCodeUrl = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/Mycard/getAuthcode";
            myTask.executeOnExecutor(threadExecutor, getAuthCodeUrl, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Builds exactly the same body as jallarenGetMyCardAuthCode and differs only in the endpoint
     * path, so the difference in what comes back lies entirely with the server.
     */
    public void jallarenGetPayermaxToken(Activity activity, String deviceid, String appid, String bundleid, String orderNo, String sign, JallaRenHttpsResult mres) {
        try {
            String loadingRes = JallaRenRes.getString(activity, "jallaren_loading_createorder");
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, true, mres);
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("order_id", orderNo);
            mapParams.put("bundleId", bundleid);
            mapParams.put("deviceid", deviceid);
            mapParams.put("app_id", appid);
            mapParams.put("sign", sign);
            mapParams.put("language", JallaRenLanguage.getLanguage(activity));
            String  getPayermaxTokenUrl = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/pay/getPayerMaxParam";
            myTask.executeOnExecutor(threadExecutor, getPayermaxTokenUrl, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Queries an order paid with an auth code. authCode is sent under the key description, not
     * under a key named after the code.
     */
    public void jallarenVerifyMyCardOrder(Activity activity, String deviceid, String appid, String bundleid, String orderNo, String authCode, String sign, JallaRenHttpsResult mres) {
        try {
            String loadingRes = JallaRenRes.getString(activity, "jallaren_loading_verifyorder");
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, true, mres);
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("order_id", orderNo);
            mapParams.put("bundleId", bundleid);
            mapParams.put("deviceid", deviceid);
            mapParams.put("app_id", appid);
            mapParams.put("description", authCode);
            mapParams.put("sign", sign);
            mapParams.put("language", JallaRenLanguage.getLanguage(activity));
            String  myCardOrderUrl = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/mycard/tradeQuery";
            myTask.executeOnExecutor(threadExecutor, myCardOrderUrl, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Reports a completed store purchase for checking on the server. originalJson is passed
     * through unchanged and URL-encoded by paramEncode, so braces, quotes and colons in the JSON
     * arrive escaped and decode back intact.
     */
    public void jallarenVerifyGoogleOrder(Activity activity, String userid, String orderid, String client_id,String client_package,String client_version, String originalJson,String sign, JallaRenHttpsResult mres) {
        try {
            String loadingRes = JallaRenRes.getString(activity, "jallaren_loading_verifyorder");
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, true, mres);
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("orderid", orderid);
            mapParams.put("client_id", client_id);
            mapParams.put("client_package", client_package);
            mapParams.put("client_version", client_version);
            mapParams.put("originalJson", originalJson);
            mapParams.put("user_id", userid);
            mapParams.put("sign", sign);
            mapParams.put("language", JallaRenLanguage.getLanguage(activity));
            String  verifyUrl = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/pay/notifyGoogle";
            myTask.executeOnExecutor(threadExecutor, verifyUrl, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    public void jallarenVerifyHuaWeiOrder(Activity activity, String orderid, String client_id,String client_package,String client_version, String inAppPurchaseData,String sign, JallaRenHttpsResult mres) {
        try {
            String loadingRes = JallaRenRes.getString(activity, "jallaren_loading_verifyorder");
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, true, mres);
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("orderid", orderid);
            mapParams.put("client_id", client_id);
            mapParams.put("client_package", client_package);
            mapParams.put("client_version", client_version);
            mapParams.put("InAppPurchaseData", inAppPurchaseData);
            mapParams.put("sign", sign);
            mapParams.put("language", JallaRenLanguage.getLanguage(activity));
            String  verifyUrl = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/pay/notifyHuaWei";
            myTask.executeOnExecutor(threadExecutor, verifyUrl, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Polls the order's state with the same fields as jallarenGetMyCardAuthCode. The verify-order
     * loading text is shown, so every check puts a dialog on screen while it runs.
     */
    public void jallarenCheckOrderStatus(Activity activity, String deviceid, String appid, String bundleid, String orderNo, String sign, JallaRenHttpsResult mres) {
        try {
            String loadingRes = JallaRenRes.getString(activity, "jallaren_loading_verifyorder");
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, true, mres);
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("order_id", orderNo);
            mapParams.put("bundleId", bundleid);
            mapParams.put("deviceid", deviceid);
            mapParams.put("app_id", appid);
            mapParams.put("sign", sign);
            mapParams.put("language", JallaRenLanguage.getLanguage(activity));
            String  tradeQueryUrl = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/pay/tradeQuery";
            myTask.executeOnExecutor(threadExecutor, tradeQueryUrl, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    //上报激活
    public void jallarenUploadActive(Activity activity, JallaRenHttpsResult mres) {
        // Reports an install without a dialog. bShowLoading is false, so the empty loadingRes is
        // never displayed, but the caller's callback still receives the response or null.
        try {
            String loadingRes = "";
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, false, mres);
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("app_id", JallaRenAppInfo.getAppId(activity));
            mapParams.put("imei", JallaRenDeviceInfo.getAndroidID(activity));
            // idfa is always empty, which paramEncode writes as idfa= so the key stays present;
            // platform is fixed to android.
            mapParams.put("idfa", "");
            mapParams.put("channel", JallaRenAppInfo.getAppChannel(activity));
            mapParams.put("model", JallaRenDeviceInfo.getDeviceModel());
            mapParams.put("os", JallaRenDeviceInfo.getSystemVersion());
            mapParams.put("platform", "android");
            mapParams.put("gamename", JallaRenAppInfo.getBundleId(activity));
            mapParams.put("language", JallaRenLanguage.getLanguage(activity));
            String  upInstall = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/data/install";
            myTask.executeOnExecutor(threadExecutor, upInstall, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    //上传创角事件
    public void jallarenUploadRoleCreate(Activity activity, String userid, String roleid, String rolename, String roleLevel, String serverid, String serverName, String roleCreateTime, String sign) {
        // Reports a created role with no dialog and no caller callback. The anonymous
        // JallaRenHttpsResult ignores the result, so a failed upload shows up only in the log. The
        // body matches jallarenUploadRoleLogin and jallarenUploadRoleLevelUp, and the three differ
        // only in the endpoint path.
        try {
            String loadingRes = "";
            // A callback object is still passed because onPostExecute calls mRes.result without a
            // null check.
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, false, new JallaRenHttpsResult() {
                @Override
                public void result(String result) {

                }
            });
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("app_id", JallaRenAppInfo.getAppId(activity));
            mapParams.put("user_id", userid);
            mapParams.put("deviceid", JallaRenDeviceInfo.getAndroidID(activity));
            mapParams.put("channel", JallaRenAppInfo.getAppChannel(activity));
            mapParams.put("bundleId", JallaRenAppInfo.getBundleId(activity));
            mapParams.put("server_id", serverid);
            mapParams.put("server_name", serverName);
            mapParams.put("role_id", roleid);
            mapParams.put("role_name", rolename);
            //角色等级
            mapParams.put("role_level", roleLevel);
            //角色出生时间
            mapParams.put("role_create_time", roleCreateTime);
            mapParams.put("sign", sign);
            mapParams.put("language", JallaRenLanguage.getLanguage(activity));
            String  roleCreateUrl = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/data/create";
            myTask.executeOnExecutor(threadExecutor, roleCreateUrl, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    //上传角色登录事件
    public void jallarenUploadRoleLogin(Activity activity, String userid, String roleid, String rolename, String roleLevel, String serverid, String serverName, String roleCreateTime, String sign) {
        // Same fields, no dialog and the same result-ignoring callback as
        // jallarenUploadRoleCreate; only the endpoint differs.
        try {
            String loadingRes = "";
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, false, new JallaRenHttpsResult() {
                @Override
                public void result(String result) {

                }
            });
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("app_id", JallaRenAppInfo.getAppId(activity));
            mapParams.put("user_id", userid);
            mapParams.put("deviceid", JallaRenDeviceInfo.getAndroidID(activity));
            mapParams.put("channel", JallaRenAppInfo.getAppChannel(activity));
            mapParams.put("bundleId", JallaRenAppInfo.getBundleId(activity));
            mapParams.put("server_id", serverid);
            mapParams.put("server_name", serverName);
            mapParams.put("role_id", roleid);
            mapParams.put("role_name", rolename);
            //角色等级
            mapParams.put("role_level", roleLevel);
            //角色出生时间
            mapParams.put("role_create_time", roleCreateTime);
            mapParams.put("sign", sign);
            mapParams.put("language", JallaRenLanguage.getLanguage(activity));
            String  roleLoginUrl = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/data/gameLogin";
            myTask.executeOnExecutor(threadExecutor, roleLoginUrl, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Sends the same role fields as the two uploads above to the level endpoint. The new level
     * travels as role_level, and roleCreateTime is sent again unchanged.
     */
    public void jallarenUploadRoleLevelUp(Activity activity, String userid, String roleid, String rolename, String roleLevel, String serverid, String serverName, String roleCreateTime, String sign) {
        try {
            String loadingRes = "";
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, false, new JallaRenHttpsResult() {
                @Override
                public void result(String result) {

                }
            });
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("app_id", JallaRenAppInfo.getAppId(activity));
            mapParams.put("user_id", userid);
            mapParams.put("deviceid", JallaRenDeviceInfo.getAndroidID(activity));
            mapParams.put("channel", JallaRenAppInfo.getAppChannel(activity));
            mapParams.put("bundleId", JallaRenAppInfo.getBundleId(activity));
            mapParams.put("server_id", serverid);
            mapParams.put("server_name", serverName);
            mapParams.put("role_id", roleid);
            mapParams.put("role_name", rolename);
            //角色等级
            mapParams.put("role_level", roleLevel);
            //角色出生时间
            mapParams.put("role_create_time", roleCreateTime);
            mapParams.put("sign", sign);
            mapParams.put("language", JallaRenLanguage.getLanguage(activity));
            String  upRoleLevel = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/data/level";
            myTask.executeOnExecutor(threadExecutor, upRoleLevel, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Fetches account statistics for an access token without a dialog, so the screen stays
     * interactive while it runs. The result still goes to mres.
     */
    public void jallarenGetUserPayData(Activity activity, String accessToken, JallaRenHttpsResult mres) {
        try {
            String loadingRes = "";
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, false, mres);
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("access_token", accessToken);
            mapParams.put("language", JallaRenLanguage.getLanguage(activity));
            String  getUserDataUrl = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/User/getStatData";
            myTask.executeOnExecutor(threadExecutor, getUserDataUrl, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    //获取验证码图片的sessionid
    public void jallarenGetCodeImage(Activity activity, String appid, JallaRenHttpsResult mres) {
        // The cookie from this response, if it sends one, becomes the session cookie held.
        try {
            // Uses the generic web loading text and takes the app id from the caller rather than
            // from JallaRenAppInfo, unlike jallarenGetInitConfig.
            String loadingRes = JallaRenRes.getString(activity, "jallaren_loading_web");
            HYGameAsyncTask myTask = new HYGameAsyncTask(activity, loadingRes, true, mres);
            String getCodeImageUrl = JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/Interface/getCodeImage";
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("app_id", appid);
            mapParams.put("language", JallaRenLanguage.getLanguage(activity));
            myTask.executeOnExecutor(threadExecutor, getCodeImageUrl, paramEncode(mapParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * One POST request per instance, holding the callback, the dialog flag and text, and the
     * Activity that hosts the dialog. As an inner class, it reads and writes the outer instance's
     * sessionId. It is constructed and started on the main thread. onPreExecute and onPostExecute
     * then run on the main thread, and doInBackground runs on the executor's worker.
     */
    class HYGameAsyncTask extends AsyncTask<String, Integer, String> {
        private JallaRenHttpsResult mRes;
        private boolean bShowLoading;
        private Activity activity;
        /**
         * Created in onPreExecute and dismissed in onPostExecute. It stays null when bShowLoading
         * is false, which is why the dismiss path checks for null.
         */
        private JallaRenLoadingDialog loadingDialog;
        private String loadingMsg;


        public HYGameAsyncTask(Activity activity, String loadingMsg, boolean bShowLoading, JallaRenHttpsResult mRes) {
            this.mRes = mRes;
            this.bShowLoading = bShowLoading;
            this.activity = activity;
            this.loadingMsg = loadingMsg;
        }

        /**
         * Runs on the main thread when the task is queued, not when the worker picks it up.
         * runOnUiThread runs the Runnable at once when called from the main thread, so the dialog
         * is already showing as soon as the request is queued.
         */
        @Override
        protected void onPreExecute() {
            Log.d(LOG_TAG, "onPreExecute >>>>>>>>>>>>>>>>>>");
            super.onPreExecute();
            if(bShowLoading) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each task builds its own dialog, and onPreExecute runs at queue time.
                        // Several calls queued close together can therefore each put a dialog on
                        // screen while they wait their turn.
                        loadingDialog = new JallaRenLoadingDialog(activity, loadingMsg);
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    }
                });
            }
        }

        /**
         * Runs on the executor's worker thread. params[0] is the URL and params[1] the form body.
         * It returns the response text for HTTP 200, and null for any other status, a malformed
         * URL or an I/O failure.
         */
        @Override
        protected String doInBackground(String... params) {
            Log.d(LOG_TAG, "doInBackground >>>>>>>>>>>>>>>>>>  url = " + params[0]);
            // A null body is replaced with the string 0 so getBytes below has something to act on;
            // paramEncode itself always returns a string.
            if (params[1] == null) {
                params[1] = "0";
            }
            HttpURLConnection connection = null;
            try {
                /* 创建HTTP连接 */
                URL url = new URL(params[0]);
                // openConnection only builds the connection object; no network traffic happens
                // until the output stream is requested below.
                connection = (HttpURLConnection) url.openConnection();
                // Request headers must be set before the output stream is opened, which is why
                // Accept and the cookie are added first.
                connection.setRequestProperty("Accept", "application/json;charset=UTF-8");
                // 设置请求方式
                connection.setRequestMethod("POST");
                // setDoOutput(true) is what allows getOutputStream below; without it, writing the
                // body would throw.
                connection.setDoOutput(true);
                // 设置连接超时时间
                connection.setConnectTimeout(15000);
                // The read timeout limits each wait for data to 15 seconds, not the whole
                // download, so a slow but steady response can take longer overall.
                connection.setReadTimeout(15000);
                // The cookie is attached only once an earlier response has set one, so requests
                // sent before that go without it.
                if (sessionId != null) {
                    connection.setRequestProperty("cookie", sessionId);
                }
                /* post请求的参数 */
                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                // getBytes uses the platform default charset, which is UTF-8 on Android; the
                // URL-encoded body is plain ASCII in practice anyway.
                dos.write(params[1].getBytes());
                dos.flush();
                dos.close();
                // Each response that carries Set-Cookie replaces the session cookie held, so a
                // session that the server renewed (for example after the old one expired) is the
                // one sent next. Asking for a response header is what sends the request, so this
                // must come after the body is written and closed. If the server sends several
                // Set-Cookie headers, only one value is returned here.
                String cookieVal = connection.getHeaderField("set-cookie");
                if (cookieVal != null) {
                    // Keeps only the text before the first semicolon, dropping attributes:
                    // name=value; Path=/; HttpOnly is stored as name=value. A header with no
                    // semicolon is stored whole.
                    int end = cookieVal.indexOf(";");
                    sessionId = end >= 0 ? cookieVal.substring(0, end) : cookieVal;
                }
                // Logs only whether a cookie is held, never its value.
                Log.d(LOG_TAG, "sessionId >>>>>>>>>>>>>>>> set = " + (sessionId != null));
                // 获取响应状态码
                int statusCode = connection.getResponseCode();
                // The status is read after the cookie, but both come from the same response, so
                // the cookie is updated even when the status is not 200.
                Log.e(LOG_TAG, "statusCode = " + statusCode);
                // 获取服务器响应的数据
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    // Only exactly 200 reads the body. Any other status, including other 2xx
                    // codes, returns null without reading, so the callback cannot tell a server
                    // error from a network failure.
                    InputStream is = connection.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // 判断是否读到数据
                    byte[] buffer = new byte[1024];
                    int len;
                    // Copies the stream in chunks of up to 1024 bytes until read returns -1 at end
                    // of stream, so a body of any length is collected. For example, 2500 bytes
                    // might arrive as 1024, 1024 and 452.
                    while ((len = is.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                    is.close();
                    bos.close();
                    // Decodes with the platform default charset, UTF-8 on Android, which matches
                    // the charset named in the Accept header.
                    return new String(bos.toByteArray());
                } else {
                    return null;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                // Timeouts and failed host lookups are IOException subclasses, so they also end
                // here and the callback receives null.
                e.printStackTrace();
                return null;
            } finally {
                // Runs on every exit path, including the returns above, so the connection is
                // released whether the request succeeded or failed.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Runs on the main thread with doInBackground's return value. The dismiss is queued or run
         * first, so the loading dialog is closed before or while the callback starts anything of
         * its own.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(bShowLoading) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // loadingDialog may be null if it was never created, and the isShowing
                        // check avoids dismissing a dialog that has already closed.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
            Log.e(LOG_TAG, "onPostExecute >>>>>>>>>>>>>>>>>result received = " + (result != null));
            // Called once per task that reaches this point, with null for every failure the
            // background step caught, so each callback must handle null.
            mRes.result(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.d(LOG_TAG, "onProgressUpdate >>>>>>>>>>>>>>>>>>");
        }

    }
}
