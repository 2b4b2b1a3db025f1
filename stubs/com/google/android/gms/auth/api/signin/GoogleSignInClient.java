// Stand-in for Google Sign-In's GoogleSignInClient: its sign-in intent already carries the account the sign-in page would hand back for this device.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class GoogleSignInClient {

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        SharedPreferences sp = activity.getSharedPreferences("stub_google", Context.MODE_PRIVATE);
        String userId = sp.getString("user_id", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            sp.edit().putString("user_id", userId).apply();
        }
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        intent.putExtra(GoogleSignIn.EXTRA_ID, userId);
        if (options.serverClientId != null) {
            intent.putExtra(GoogleSignIn.EXTRA_ID_TOKEN, userId + "." + UUID.randomUUID());
        }
        if (options.email) {
            intent.putExtra(GoogleSignIn.EXTRA_EMAIL, userId.substring(0, 8) + "@gmail.com");
        }
        return intent;
    }

    public void signOut() {
        // Returns nothing, where the real signOut returns a Task. The stored user id stays, so the
        // next sign-in gives the same id.
        GoogleSignIn.lastAccount = null;
    }
}
