/*
 * Tests sign-in with Google, Facebook and Naver from the login screen against the stub server. A
 * first sign-in creates an account with a picture and logs in, a repeat Google sign-in reuses that
 * account, and cancels or an unreachable server leave the screen open with a toast. setUp opens
 * the login screen through a channel login; signIn imitates the provider page by returning
 * RESULT_OK with its own intent. Storage permission is granted with a per-provider request code
 * before the account is checked.
 */
package com.jallaren.controller;

import static com.jallaren.views.LoginScreens.allowStorage;
import static com.jallaren.views.LoginScreens.clickLoginType;
import static com.jallaren.views.LoginScreens.loginScreen;
import static com.jallaren.views.LoginScreens.pictures;
import static com.jallaren.views.LoginScreens.startAndLogin;
import static com.jallaren.views.LoginScreens.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppDriver.container;
import static testsupport.AppDriver.freshInstall;
import static testsupport.AppDriver.waitFor;

import android.app.Activity;

import com.jallaren.views.JallaRenDefaultLoginView;
import com.navercorp.nid.oauth.NidOAuthBridgeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import demo.MainActivity;
import stubserver.StubServer;

import testsupport.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartySignInTest {
    /**
     * Collects each user the channel login reports, in order.
     */
    private final AppDriver.Logins logins = new AppDriver.Logins();
    private MainActivity main;
    private JallaRenDefaultLoginView login;

    @Before
    public void setUp() {
        freshInstall();
        main = startAndLogin(logins);
        login = loginScreen(main);
    }

    @Test
    public void googleSignInMakesAnAccountWithItsPictureThenLogsStraightInNextTime() {
        signIn("Google", 51);
        // Grants the storage request, expected with code 31 for Google, before the account check.
        allowStorage(login, 31);
        assertNewAccountLoggedIn("jallaren_google_bind");

        // Logs out and reopens the login screen for a second sign-in.
        container().doJuHeChannelLogout(null);
        container().doJuHeChannelLogin(logins);
        login = loginScreen(main);
        signIn("Google", 51);
        // The second sign-in needs no permission step, gives the same user id, and leaves a single
        // picture for the binding.
        waitFor(() -> logins.users.size() == 2);
        assertEquals(logins.users.get(0).getChannel_userid(), logins.users.get(1).getChannel_userid());
        assertEquals(1, pictures(str("jallaren_google_bind")));
    }

    @Test
    public void facebookSignInMakesAnAccountWithItsPicture() {
        signIn("Facebook", 0xface);
        allowStorage(login, 30);
        assertNewAccountLoggedIn("jallaren_fb_bind");
    }

    @Test
    public void naverSignInMakesAnAccountWithItsPicture() {
        clickLoginType(login, str("jallaren_user_naver"));
        // Naver starts its bridge activity without a request code; building that activity from the
        // started intent completes sign-in.
        Robolectric.buildActivity(NidOAuthBridgeActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        allowStorage(login, 35);
        assertNewAccountLoggedIn("jallaren_naver_bind");
    }

    @Test
    public void cancelledSignInsShowTheirMessages() {
        clickLoginType(login, "Google");
        ShadowActivity.IntentForResult google = shadowOf(login).getNextStartedActivityForResult();
        // A cancelled Google result shows the status code 12501 as a toast.
        shadowOf(login).receiveResult(google.intent, Activity.RESULT_CANCELED, null);
        assertEquals("code:12501", ShadowToast.getTextOfLatestToast());

        clickLoginType(login, "Facebook");
        ShadowActivity.IntentForResult fb = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(fb.intent, Activity.RESULT_CANCELED, null);
        assertEquals("fb login cancel", ShadowToast.getTextOfLatestToast());

        clickLoginType(login, str("jallaren_user_naver"));
        // Pressing back on the Naver bridge activity counts as a user cancel.
        Robolectric.buildActivity(NidOAuthBridgeActivity.class, shadowOf(login).getNextStartedActivity()).create().get().onBackPressed();
        assertEquals("user_cancel", ShadowToast.getTextOfLatestToast());

        // No cancel logs anyone in or closes the screen.
        assertTrue(logins.users.isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void signInsWithTheServerUnreachableShowTheNetworkError() {
        // The server stays down for the whole block; finally restarts it even when an assertion
        // fails.
        StubServer.stop();
        try {
            signIn("Facebook", 0xface);
            waitFor(() -> str("jallaren_error_net").equals(ShadowToast.getTextOfLatestToast()));
            // Toasts are reset between providers so each wait sees only its own error toast.
            ShadowToast.reset();
            signIn("Google", 51);
            waitFor(() -> str("jallaren_error_net").equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            clickLoginType(login, str("jallaren_user_naver"));
            Robolectric.buildActivity(NidOAuthBridgeActivity.class, shadowOf(login).getNextStartedActivity()).setup();
            waitFor(() -> str("jallaren_error_net").equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StubServer.start();
        }
        assertTrue(logins.users.isEmpty());
        assertFalse(login.isFinishing());
    }

    /** Clicks the provider's button and hands its sign-in page's answer back, as that page would. */
    private void signIn(String button, int requestCode) {
        clickLoginType(login, button);
        ShadowActivity.IntentForResult page = shadowOf(login).getNextStartedActivityForResult();
        // Fails at once if the provider page was started with a different request code.
        assertEquals(requestCode, page.requestCode);
        shadowOf(login).receiveResult(page.intent, Activity.RESULT_OK, page.intent);
    }

    /**
     * Waits for the first login, then checks that the screen closed, one picture was saved for the
     * provider, and a toast names the provider and the new account's stored name.
     */
    private void assertNewAccountLoggedIn(String bind) {
        waitFor(() -> logins.users.size() == 1);
        assertTrue(login.isFinishing());
        assertEquals(1, pictures(str(bind)));
        String name = JallaRenUserDBManager.getInstance().getAllUserInfo().get(0).getUserName();
        assertTrue(ShadowToast.showedToast(String.format(str("jallaren_third_bind"), str(bind), name)));
    }
}
