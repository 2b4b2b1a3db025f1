/*
 * Each channel container covers init, login, account switch, logout, exit, real-name, pay, role
 * data, float ball and game center, plus Android lifecycle, permission and key hooks. Results come
 * back through the callback passed to each call, not through return values; only the version
 * string and dispatchKeyEvent return anything. Implementations need a public no-argument
 * constructor, because JuHeSdk creates them with Class.newInstance and then calls their onCreate
 * at once.
 */
package com.gartavia.container;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.callback.OnJuHeAppExitCallBack;
import com.gartavia.callback.OnJuHeChannelLoginCallback;
import com.gartavia.callback.OnJuHeInitCallBack;
import com.gartavia.callback.OnJuHeLogoutCallBack;
import com.gartavia.callback.OnJuHePayCallBack;
import com.gartavia.callback.OnJuHeShiMingCallBack;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;

import org.json.JSONObject;

/**
 * A channel SDK as the JuHe aggregator drives it. JuHeSdk loads the implementation named in
 * juhe_config.xml (com.gartavia.container.JuHeSdkContainer_<name>).
 */
public interface IJuHeContainer {
    String getJuHeChannelSdkVersion();

    void doJuHeChannelInit(Activity activity, OnJuHeInitCallBack initCb);

    void doJuHeChannelLogin(OnJuHeChannelLoginCallback lcb);

    void doJuHeChannelSwitchAccount(OnJuHeLogoutCallBack back);

    void doJuHeChannelLogout(OnJuHeLogoutCallBack back);

    void doJuHeChannelAppExit(OnJuHeAppExitCallBack aecb);

    /**
     * val is passed to the channel as it is; nothing here gives it a meaning.
     */
    void doJuHeChannelShiMing(int val, OnJuHeShiMingCallBack shimingCb);

    void doJuHeChannelShowGameCenter();

    void doJuHeChannelShowFloat();

    /**
     * Overload that names the activity to show the float ball over; the other takes none.
     */
    void doJuHeChannelShowFloat(Activity act);

    void doJuHeChannelHideFloat();

    void doJuHeChannelPay(JuHePayInfo jhPayInfo, OnJuHePayCallBack payCb);

    /**
     * dataType is one of the JuHeConstants values, e.g. JUHE_DATA_ROLE_LEVELUP for a level change.
     */
    void doJuHeChannelSubmitGameData(JuHeGameData jhGameData, String dataType);

    /**
     * The result comes back as a login success or failure on the login callback.
     */
    void doJuHeChannelChooseServer(String card, OnJuHeChannelLoginCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy(Activity act);

    void onNewIntent(Intent intent);

    void onPause(Activity act);

    void onRestart(Activity act);

    void onResume(Activity act);

    void onStart(Activity act);

    void onStop(Activity act);

    void onCreate(Activity act);

    /**
     * JuHeSdk has no forward for this method or for dispatchKeyEvent.
     */
    void onBackPressed(Activity activity);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * Covers channel features outside this interface: an action code and JSON params go in, and
     * the result comes out through cb.
     */
    void doJuHeChannelExtendsApi(int actionType, JSONObject params, JuHeCommonCb cb);

    boolean dispatchKeyEvent(Activity activity, KeyEvent keyEvent);
}
