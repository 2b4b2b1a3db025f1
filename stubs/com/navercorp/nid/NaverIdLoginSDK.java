// Stand-in for the Naver login SDK's NaverIdLoginSDK: authenticate opens NidOAuthBridgeActivity (the login page) and keeps the login it makes.
package com.navercorp.nid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.navercorp.nid.oauth.NidOAuthBridgeActivity;
import com.navercorp.nid.oauth.OAuthLoginCallback;

import java.util.UUID;

public class NaverIdLoginSDK {

    public static final NaverIdLoginSDK INSTANCE = new NaverIdLoginSDK();

    private String clientId;
    private OAuthLoginCallback callback;
    private String accessToken;
    private long expiresAt;
    private String tokenType;

    private NaverIdLoginSDK() {
    }

    /**
     * The secret and name are ignored. Only the client id is kept, which getState uses to tell
     * whether this was called.
     */
    public void initialize(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
    }

    public void authenticate(Activity activity, OAuthLoginCallback callback) {
        this.callback = callback;
        activity.startActivity(new Intent(activity, NidOAuthBridgeActivity.class));
    }

    /** Called by the login page stand-in: signed in for this device, or left with back. */
    public void onLoginPageDone(Context context, boolean signedIn) {
        if (!signedIn) {
            callback.onFailure(Activity.RESULT_CANCELED, "user_cancel");
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("stub_naver", Context.MODE_PRIVATE);
        String userId = sp.getString("user_id", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            sp.edit().putString("user_id", userId).apply();
        }
        accessToken = userId + "." + UUID.randomUUID();
        expiresAt = System.currentTimeMillis() / 1000 + 3600;
        tokenType = "bearer";
        callback.onSuccess();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public String getTokenType() {
        return tokenType;
    }

    /**
     * Gives a string here, where the real SDK returns an enum state.
     */
    public String getState() {
        if (clientId == null) {
            return "NEED_INIT";
        }
        return accessToken == null ? "NEED_LOGIN" : "OK";
    }
}
