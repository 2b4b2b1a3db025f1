/*
 * Adapts the generic channel interface onto static JallaRenSDK calls. doJuHeChannelInit registers
 * one listener that receives init, login, logout and pay results for the object's lifetime. Those
 * results go to the init callback passed in, and to the login and pay callbacks that
 * doJuHeChannelLogin and doJuHeChannelPay store in fields. The user id and access token saved on
 * login success are reused by pay, role data upload and the user center, so those calls send null
 * values until a login has succeeded. Activity lifecycle, result, intent and permission hooks are
 * forwarded to the SDK unchanged.
 */
package com.gartavia.container;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.jallaren.interfaces.JallaRenSDKListener;
import com.jallaren.interfaces.JallaRenShareCallBack;
import com.jallaren.sdk.JallaRenSDK;
import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.callback.OnJuHeAppExitCallBack;
import com.gartavia.callback.OnJuHeChannelLoginCallback;
import com.gartavia.callback.OnJuHeInitCallBack;
import com.gartavia.callback.OnJuHeLogoutCallBack;
import com.gartavia.callback.OnJuHePayCallBack;
import com.gartavia.callback.OnJuHeShiMingCallBack;
import com.gartavia.utils.JuHeChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;

import org.json.JSONObject;

/**
 * JallaRen SDK 渠道
 *
 */
public class JuHeSdkContainer_LuLin implements IJuHeContainer
{
    /**
     * Set by doJuHeChannelLogin. The listener reports login success, login failure and logout
     * through it, including logouts started by switch account or logout.
     */
    private OnJuHeChannelLoginCallback lcb;

    /**
     * Replaced on each pay call. The listener checks it for null, so pay events that arrive before
     * any pay call are dropped.
     */
    private OnJuHePayCallBack pcb;

    /**
     * Filled only by the listener's login success and null until then, like the token below.
     */
    private String userid_jallaren;

    private String accesstoken_jallaren;
    /**
     * Set by both init and onCreate. Login returns early while it is null.
     */
    private Activity activity;

    @Override
    public String getJuHeChannelSdkVersion() {
        return "1.0.4";
    }

    @Override
    public void doJuHeChannelInit(Activity activity,final OnJuHeInitCallBack initCb)
    {
        // Stored so that login, the user center and the extension actions have an activity to use.
        this.activity=activity;
        Log.d("kxd","do jallaren init");
        // This single listener is the only path for login, logout and pay results, so init must
        // run before those calls can report anything.
        JallaRenSDK.init(activity,new JallaRenSDKListener()
        {
            @Override
            public void onInitSuccess(JSONObject jsonObject) {
                Log.d("kxd","onInitSuccess, jsonObject = " + jsonObject);
                initCb.onJuHeInitSuccess(null);
            }

            @Override
            public void onInitFailed(String code, String msg, String extra) {
                Log.d("kxd","onInitFailed");
                initCb.onJuHeInitFailed(code, msg, extra);
            }

            @Override
            public void onLoginSuccess(String userid, String access_token) {
                Log.d("kxd","onLoginSuccess, userid = " + userid);
                userid_jallaren=userid;
                accesstoken_jallaren=access_token;
                // These view calls run on the activity's UI thread. The user center is hidden and
                // then shown again with the token just received.
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        JallaRenSDK.hideUserCenter();
                        JallaRenSDK.showUserCenter(accesstoken_jallaren);
                        JallaRenSDK.showNoticeView(accesstoken_jallaren);
                    }
                });

                // The channel user id doubles as the username, and the device id field carries a
                // fixed string rather than a device value.
                JuHeChannelUserInfo ui = new JuHeChannelUserInfo();
                ui.setChannel_deviceid("hyglobalsdk");
                ui.setChannel_token(accesstoken_jallaren);
                ui.setChannel_userid(userid_jallaren);
                ui.setChannel_username(userid_jallaren);
                lcb.onJuHeChannelLoginSuccess(ui);
            }

            @Override
            public void onLoginFailed(String code, String msg, String extra) {
                Log.d("kxd","onLoginFailed, code = " + code + ", msg = " + msg);
                lcb.onJuHeChannelLoginFailed(code, msg, extra);
            }

            @Override
            public void onLogoutSuccess() {
                Log.d("kxd","onLogoutSuccess");
                // Logout success is reported to the login callback, because switch account and
                // logout do not keep the callback they are given.
                lcb.onJuHeChannelLogoutSuccess("channel hyglobalsdk logout");
            }

            @Override
            public void onPaySuccess() {
                Log.d("kxd","onPaySuccess");
                if (pcb != null)
                {
                    pcb.onJuHePaySuccess("success");
                }
            }

            @Override
            public void onPayFailed(String code, String msg, String extra) {
                Log.d("kxd","onPayFailed, code = " + code + ", msg = " + msg);
                if (pcb != null)
                {
                    pcb.onJuHePayFailed(code, msg, extra);
                }
            }
        });

        Log.d("kxd","do jallaren init 11111111111");
    }

    @Override
    public void doJuHeChannelLogin(final OnJuHeChannelLoginCallback lcb)
    {
        // With no activity from init or onCreate, the request is dropped and the login callback is
        // not called.
        if(activity == null)
            return;
        Log.d("kxd","do jallaren login");
        this.lcb=lcb;
        JallaRenSDK.login();
    }

    @Override
    public void doJuHeChannelSwitchAccount(OnJuHeLogoutCallBack back) {
        Log.d("kxd","do jallaren switch");
        // Switch account only logs out. Its result arrives through the listener's onLogoutSuccess,
        // not through back.
        JallaRenSDK.logout();
    }

    @Override
    public void doJuHeChannelLogout(OnJuHeLogoutCallBack back) {
        Log.d("kxd","do jallaren logout");
        JallaRenSDK.logout();
    }

    @Override
    public void doJuHeChannelAppExit(OnJuHeAppExitCallBack aecb)
    {
        // Exit is reported to the game at once, with no channel step in between.
        aecb.JuHeGameExit();
    }

    /**
     * Only logs; shimingCb is not called.
     */
    @Override
    public void doJuHeChannelShiMing(int val, OnJuHeShiMingCallBack shimingCb) {
        Log.d("kxd","ShiMing start");
    }

    @Override
    public void doJuHeChannelShowGameCenter() {
        // Passes the stored token, which is null before login.
        JallaRenSDK.openUserCenter(activity,accesstoken_jallaren);
    }

    @Override
    public void doJuHeChannelShowFloat() {
        Log.d("kxd","do jallaren doChannelShowFloat1");
    }

    @Override
    public void doJuHeChannelShowFloat(Activity act) {
        Log.d("kxd","do jallaren doChannelShowFloat2");
    }

    @Override
    public void doJuHeChannelHideFloat() {
        Log.d("kxd","do jallaren doChannelHideFloat");
    }

    @Override
    public void doJuHeChannelPay(JuHePayInfo jhPayInfo, OnJuHePayCallBack payCb)
    {
        Log.d("kxd","do jallaren Pay");
        this.pcb=payCb;
        // The user id and token from the last login go first. The aggregator order id is passed in
        // two argument positions.
        JallaRenSDK.pay(userid_jallaren,accesstoken_jallaren,jhPayInfo.getJuHeOrderId(),jhPayInfo.getProductName(),jhPayInfo.getProductId(),jhPayInfo.getProductPrice(),jhPayInfo.getJuHeOrderId(),jhPayInfo.getServerId(),jhPayInfo.getServerName(),jhPayInfo.getRoleId(),jhPayInfo.getRoleName(),jhPayInfo.getRoleLevel());
    }

    @Override
    public void doJuHeChannelSubmitGameData(JuHeGameData jhGameData, String dataType) {
        Log.d("kxd","do jallaren SubmitGameData "+dataType);
        Log.d("kxd","do jallaren SubmitGameData role_id=="+jhGameData.getRoleId()+"/nrole_name=="+jhGameData.getRoleName() +"/nserver_id=="+jhGameData.getServerId()
        +"/nserver_name=="+jhGameData.getServerName() +"/nrole_level=="+jhGameData.getRoleLevel()  +"/n");

        // Only these three constants trigger an upload; any other dataType is just logged. All
        // three uploads send the role create time, including level ups and logins, plus the stored
        // user id.
        if(dataType.equals(JuHeConstants.JUHE_DATA_CREATE_ROLE))
        {
            JallaRenSDK.uploadRoleCreate(userid_jallaren,jhGameData.getRoleId(),jhGameData.getRoleName(),jhGameData.getRoleLevel(),jhGameData.getServerId(),jhGameData.getServerName(),jhGameData.getRoleCreateTime(),null);
        }
        else if(dataType.equals(JuHeConstants.JUHE_DATA_ROLE_LEVELUP))
        {
            JallaRenSDK.uploadRoleLevelUp(userid_jallaren,jhGameData.getRoleId(),jhGameData.getRoleName(),jhGameData.getRoleLevel(),jhGameData.getServerId(),jhGameData.getServerName(),jhGameData.getRoleCreateTime(),null);
        }
        else if(dataType.equals(JuHeConstants.JUHE_DATA_ROLE_LOGIN))
        {
            JallaRenSDK.uploadRoleLogin(userid_jallaren,jhGameData.getRoleId(),jhGameData.getRoleName(),jhGameData.getRoleLevel(),jhGameData.getServerId(),jhGameData.getServerName(),jhGameData.getRoleCreateTime(),null);

        }
    }

    @Override
    public void doJuHeChannelChooseServer(String card,OnJuHeChannelLoginCallback callback) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lifecycle and result callbacks from here on are passed straight to the SDK with the same
        // arguments.
        JallaRenSDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(Activity act) {
        JallaRenSDK.onDestroy(act);
    }

    @Override
    public void onNewIntent(Intent intent) {
        JallaRenSDK.onNewIntent(intent);
    }

    @Override
    public void onPause(Activity act) {
        JallaRenSDK.onPause(act);
    }

    @Override
    public void onRestart(Activity act) {
        JallaRenSDK.onRestart(act);
    }

    @Override
    public void onResume(Activity act) {
        JallaRenSDK.onResume(act);
    }

    @Override
    public void onStart(Activity act) {
        JallaRenSDK.onStart(act);
    }

    @Override
    public void onStop(Activity act) {
        JallaRenSDK.onStop(act);
    }

    @Override
    public void onCreate(Activity act) {
        // Also records the activity, so login can proceed even if onCreate runs before init.
        activity=act;
        JallaRenSDK.onCreate(act);
    }

    @Override
    public void onBackPressed(Activity activity) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("kxd","channel onRequestPermissionsResult");
        JallaRenSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void doJuHeChannelExtendsApi(final int actionType, JSONObject params, final JuHeCommonCb cb) {
        // actionType selects the call. 1001 shares the fb_share_url value and reports the outcome
        // through cb. 1010 and 1011 pass params straight to the SDK and do not call cb. Any other
        // value does nothing.
        switch (actionType)
        {
            case 1001://fb分享
            {
                JallaRenSDK.fbShare(activity, params.optString("fb_share_url"), new JallaRenShareCallBack()
                {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        cb.onJuHeSuccess(null);
                    }

                    @Override
                    public void onFailed(String code, String msg, String extra) {
                        // Only msg reaches cb; code and extra are dropped.
                        cb.onJuHeFail(msg);
                    }
                });
                break;
            }
            case 1010:
            {
                JallaRenSDK.customEvent(activity, params);
                break;
            }
            case 1011:
            {
                JallaRenSDK.setShuShuPublicData(params);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(Activity activity, KeyEvent keyEvent) {
        // Returns true for every key event without passing it to the SDK.
        return true;
    }
}
