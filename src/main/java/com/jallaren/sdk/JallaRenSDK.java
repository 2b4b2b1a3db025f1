/*
 * Public static entry point for the game: each method forwards its arguments unchanged to the
 * JallaRenSDKImp singleton, which does the work. The game calls init with an activity and a
 * listener, then login, the role upload methods, pay, and the user-center and notice views. It
 * must also relay its activity lifecycle, permission and activity-result callbacks through the
 * matching methods here. This class keeps no state, so any required call order is decided by
 * JallaRenSDKImp.
 */
package com.jallaren.sdk;

import android.app.Activity;
import android.content.Intent;

import com.jallaren.imp.JallaRenSDKImp;
import com.jallaren.interfaces.JallaRenSDKListener;
import com.jallaren.interfaces.JallaRenShareCallBack;

import org.json.JSONObject;

public class JallaRenSDK {
    /**
     * Hands the activity and listener to the implementation; this class keeps no reference to
     * either.
     */
    public static void init(Activity activity, JallaRenSDKListener listener) {
        JallaRenSDKImp.instance().initImp(activity, listener);
    }

    public static void login() {
        JallaRenSDKImp.instance().loginImp();
    }

    public static void logout() {
        JallaRenSDKImp.instance().logoutImp();
    }

    /**
     * The three role upload methods take the same parameters: uid, role fields, server fields, the
     * creation time as a string and an extra JSONObject. They differ only in which implementation
     * method receives them.
     */
    public static void uploadRoleCreate(
            String uid,
            String role_id,
            String role_name,
            String role_level,
            String server_id,
            String server_name,
            String role_create_time,
            JSONObject role_data
    ) {
        JallaRenSDKImp.instance().uploadRoleCreateImp(
                uid,
                role_id,
                role_name,
                role_level,
                server_id,
                server_name,
                role_create_time,
                role_data
        );
    }

    public static void uploadRoleLogin(
            String uid,
            String role_id,
            String role_name,
            String role_level,
            String server_id,
            String server_name,
            String role_create_time,
            JSONObject role_data
    ) {
        JallaRenSDKImp.instance().uploadRoleLoginImp(
                uid,
                role_id,
                role_name,
                role_level,
                server_id,
                server_name,
                role_create_time,
                role_data
        );
    }

    /**
     * Both ShuShu setters pass a JSONObject of properties straight through. How the properties are
     * merged or sent is left to the implementation.
     */
    public static void setShuShuPublicData(JSONObject property) {
        JallaRenSDKImp.instance().setShuShuPublicDataImp(property);
    }

    public static void setShuShuUserData(JSONObject property) {
        JallaRenSDKImp.instance().setShuShuUserDataImp(property);
    }

    public static void uploadRoleLevelUp(
            String uid,
            String role_id,
            String role_name,
            String role_level,
            String server_id,
            String server_name,
            String role_create_time,
            JSONObject role_data
    ) {
        JallaRenSDKImp.instance().uploadRoleLevelUpImp(
                uid,
                role_id,
                role_name,
                role_level,
                server_id,
                server_name,
                role_create_time,
                role_data
        );
    }

    /**
     * Every order field, including price, arrives as a String, so the caller formats amounts. The
     * twelve arguments follow the same order as IExtends.doExtendsPay.
     */
    public static void pay(
            String userid,
            String token,
            String order_id,
            String product_name,
            String product_id,
            String price,
            String extend_info,
            String server_id,
            String server_name,
            String role_id,
            String role_name,
            String role_level
    ) {
        JallaRenSDKImp.instance().payImp(
                userid,
                token,
                order_id,
                product_name,
                product_id,
                price,
                extend_info,
                server_id,
                server_name,
                role_id,
                role_name,
                role_level
        );
    }

    /**
     * The SDK sees activity results only if the game's own onActivityResult forwards them here.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        JallaRenSDKImp.instance().onActivityResultImp(requestCode, resultCode, data);
    }

    /**
     * openUserCenter takes an explicit activity, while showUserCenter and hideUserCenter leave the
     * choice of activity to the implementation.
     */
    public static void openUserCenter(Activity activity, String token) {
        JallaRenSDKImp.instance().openUserCenterImp(activity, token);
    }

    public static void showUserCenter(String token) {
        JallaRenSDKImp.instance().showUserCenterImp(token);
    }

    public static void hideUserCenter() {
        JallaRenSDKImp.instance().hideUserCenterImp();
    }

    /**
     * The implementation method is named showNoticeImp, not showNoticeViewImp, so look for that
     * name when tracing this call.
     */
    public static void showNoticeView(String token) {
        JallaRenSDKImp.instance().showNoticeImp(token);
    }

    public static void fbShare(Activity activity, String link, JallaRenShareCallBack callback) {
        // Unlike every other method here, this one calls a static method of JallaRenSDKImp rather
        // than going through instance().
        JallaRenSDKImp.fbShareImp(activity, link, callback);
    }

    public static void customEvent(Activity activity, JSONObject event) {
        JallaRenSDKImp.instance().customEvent(activity, event);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        JallaRenSDKImp.instance().onRequestPermissionsResultImp(requestCode, permissions, grantResults);
    }

    /**
     * The lifecycle relays from here down call implementation methods without the Imp suffix. The
     * game must call each one from its Activity callback of the same name.
     */
    public static void onCreate(Activity activity) {
        JallaRenSDKImp.instance().onCreate(activity);
    }

    public static void onDestroy(Activity activity) {
        JallaRenSDKImp.instance().onDestroy(activity);
    }

    public static void onNewIntent(Intent intent) {
        JallaRenSDKImp.instance().onNewIntent(intent);
    }

    public static void onPause(Activity activity) {
        JallaRenSDKImp.instance().onPause(activity);
    }

    public static void onRestart(Activity activity) {
        JallaRenSDKImp.instance().onRestart(activity);
    }
    public static void onResume(Activity activity) {
        JallaRenSDKImp.instance().onResume(activity);
    }
    public static void onStart(Activity activity) {
        JallaRenSDKImp.instance().onStart(activity);
    }
    public static void onStop(Activity activity) {
        JallaRenSDKImp.instance().onStop(activity);
    }
}
