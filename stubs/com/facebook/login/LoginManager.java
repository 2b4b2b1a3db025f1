// Stand-in for the Facebook SDK's LoginManager: starts the login page for result (0xface) with a token made for this device.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    public static final int REQUEST_CODE = 0xface;
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";

    private static LoginManager instance;

    private String authType;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (data == null || data.getStringExtra(EXTRA_TOKEN) == null) {
                callback.onError(new FacebookException("login result without token"));
            } else {
                callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                        data.getStringExtra(EXTRA_USER_ID))));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        SharedPreferences sp = activity.getSharedPreferences("stub_facebook", Context.MODE_PRIVATE);
        String userId = sp.getString("user_id", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            sp.edit().putString("user_id", userId).apply();
        }
        Intent intent = new Intent("com.facebook.LOGIN");
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_TOKEN, userId + "." + UUID.randomUUID());
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        intent.putExtra("auth_type", authType);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public void logOut() {
        // Only forgets the auth type. The SDK's logOut also clears the current access token and
        // profile.
        authType = null;
    }
}
