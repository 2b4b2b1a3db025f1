// Stand-in for the Naver login SDK's login page: signs in when it shows (onResume); back before that cancels.
package com.navercorp.nid.oauth;

import android.app.Activity;

import com.navercorp.nid.NaverIdLoginSDK;

public class NidOAuthBridgeActivity extends Activity {

    private boolean done;

    @Override
    protected void onResume() {
        super.onResume();
        if (!done) {
            done = true;
            NaverIdLoginSDK.INSTANCE.onLoginPageDone(this, true);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (!done) {
            done = true;
            NaverIdLoginSDK.INSTANCE.onLoginPageDone(this, false);
        }
        finish();
    }
}
