/*
 * Robolectric tests that follow a logged-in player from the game's user center call into the user
 * center page, the float ball and the notice page. Each test reaches a logged-in state through
 * login(). On the first call, login() starts the app and registers player01. Each call then logs
 * in through the channel container and the login screen, and records the new token. The fields
 * main, token and logins carry that state between the steps of one test. Pages are checked by
 * building the activity that main launched and calling the JavaScript interface that its WebView
 * exposes.
 */
package com.jallaren.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppDriver.container;
import static testsupport.AppDriver.createAccount;
import static testsupport.AppDriver.logInOnLoginScreen;
import static testsupport.AppDriver.find;
import static testsupport.AppDriver.freshInstall;
import static testsupport.AppDriver.launched;
import static testsupport.AppDriver.startApp;
import static testsupport.AppDriver.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jallaren.controller.JallaRenNoticeJs;
import com.jallaren.controller.JallaRenUserCenterJs;
import com.jallaren.controller.JallaRenUserDBManager;
import com.jallaren.model.JallaRenUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import demo.MainActivity;
import stubserver.StubServer;

import testsupport.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * Collects every channel login result and counts logouts across one test; login() finds the
     * newest user by the list size it saw before logging in.
     */
    private final AppDriver.Logins logins = new AppDriver.Logins();
    /**
     * Null until the first login(), then reused, so a second login in the same test neither
     * restarts the app nor registers the account again.
     */
    private MainActivity main;
    /**
     * Channel token of the most recent login; pages are expected to carry it as accessToken and
     * access_token.
     */
    private String token;

    @Before
    public void setUp() {
        freshInstall();
    }

    @Test
    public void gameCenterOpensTheUserCenterPageWithTheToken() {
        login();
        // A null here means that nothing was started after the login screen that login() consumed.
        assertNull(shadowOf(main).getNextStartedActivity()); // the config's notice is off
        container().doJuHeChannelShowGameCenter();
        // launched() fails the test unless the last intent main started targets
        // JallaRenUserCenter.
        JallaRenUserCenter page = launched(main, JallaRenUserCenter.class).get();
        assertEquals(token, page.getIntent().getStringExtra("accessToken"));
        // contains() is used because the host and the language value are left open; only the path,
        // the token and the parameter order are pinned.
        assertTrue(shadowOf(webView(page)).getLastLoadedUrl().contains("/userCenter?access_token=" + token + "&language="));
    }

    @Test
    public void userCenterHandlersBindCloseLogOutAndBrowse() throws Exception {
        login();
        container().doJuHeChannelShowGameCenter();
        // The launching intent is kept so that a fresh page can be built three times below,
        // because each of closeUserCenter, switchUser and changePwdSuccess finishes the page it
        // runs on.
        Intent intent = launched(main, JallaRenUserCenter.class).getIntent();
        JallaRenUserCenter page = Robolectric.buildActivity(JallaRenUserCenter.class, intent).setup().get();
        // The page registers its bridge under the JavaScript name "android"; calling its methods
        // directly plays the part of the page's script.
        JallaRenUserCenterJs js = (JallaRenUserCenterJs) shadowOf(webView(page)).getJavascriptInterface("android");
        js.bindEmail("{\"email\":\"x@y.z\"}");
        js.bindPhone("{\"phone\":\"01012345678\"}");
        // Binding writes through to the local account store, read back through latestAccount().
        assertEquals("x@y.z", latestAccount().getEmail());
        assertEquals("01012345678", latestAccount().getPhone());
        js.openBrowser("https://example.com/help");
        Intent browse = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://example.com/help", browse.getDataString());
        // Closing only finishes the page, so the logout count stays at 0.
        js.closeUserCenter("");
        assertTrue(page.isFinishing());
        assertEquals(0, logins.logouts);

        // A new instance is needed because the previous one is already finishing.
        page = Robolectric.buildActivity(JallaRenUserCenter.class, intent).setup().get();
        ((JallaRenUserCenterJs) shadowOf(webView(page)).getJavascriptInterface("android")).switchUser("");
        // switchUser reaches the game's logout callback exactly once.
        assertEquals(1, logins.logouts);
        assertTrue(page.isFinishing());

        page = Robolectric.buildActivity(JallaRenUserCenter.class, intent).setup().get();
        ((JallaRenUserCenterJs) shadowOf(webView(page)).getJavascriptInterface("android")).changePwdSuccess("");
        // A password change rewrites the stored password to "0" but keeps the bound email, and it
        // also logs out, which brings the count to 2.
        assertEquals("0", latestAccount().getPassword());
        assertEquals("x@y.z", latestAccount().getEmail());
        assertEquals(2, logins.logouts);
        assertTrue(page.isFinishing());
    }

    @Test
    public void floatBallAfterLoginOpensUserCenterAndGoesOnLogout() {
        login();
        container().doJuHeChannelLogout(null);
        // Dismissing the ball after logout is settled on the main looper, so the test polls
        // instead of checking once.
        waitFor(() -> floatBalls().isEmpty());
        login();
        List<JallaRenFloatDialog> balls = floatBalls();
        // Exactly one showing ball proves that the ball from the first login is gone and the
        // second login did not stack another one.
        assertEquals(1, balls.size());
        ((ViewGroup) balls.get(0).findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(token, launched(main, JallaRenUserCenter.class).getIntent().getStringExtra("accessToken"));
        container().doJuHeChannelLogout(null);
        waitFor(() -> floatBalls().isEmpty());
    }

    @Test
    public void noticeOpensInLandscapeWhenTheConfigTurnsItOn() throws Exception {
        // Set before login() starts the app, so the config the app fetches at start has the notice
        // turned on.
        StubServer.config().put("notice", true);
        login();
        JallaRenNoticeLandscape notice = launched(main, JallaRenNoticeLandscape.class).get();
        assertTrue(shadowOf(webView(notice)).getLastLoadedUrl().contains("/notice?access_token=" + token + "&language="));
        JallaRenNoticeJs js = (JallaRenNoticeJs) shadowOf(webView(notice)).getJavascriptInterface("android");
        js.openBrowser("https://example.com/news");
        assertEquals("https://example.com/news", shadowOf(notice).getNextStartedActivity().getDataString());
        js.closeNotice("");
        assertTrue(notice.isFinishing());
    }

    /**
     * Returns the first WebView in a depth-first walk of the window's views; get(0) throws when
     * the page holds none.
     */
    private static WebView webView(Activity page) {
        return find(page.getWindow().getDecorView(), WebView.class).get(0);
    }

    /**
     * Relies on JallaRenUserInfo's natural ordering to put the account under test first in the
     * stored accounts.
     */
    private static JallaRenUserInfo latestAccount() {
        List<JallaRenUserInfo> accounts = JallaRenUserDBManager.getInstance().getAllUserInfo();
        Collections.sort(accounts);
        return accounts.get(0);
    }

    /**
     * Robolectric keeps every dialog that was ever shown, dismissed ones included, so only dialogs
     * still showing count as live balls.
     */
    private static List<JallaRenFloatDialog> floatBalls() {
        List<JallaRenFloatDialog> balls = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof JallaRenFloatDialog && dialog.isShowing()) {
                balls.add((JallaRenFloatDialog) dialog);
            }
        }
        return balls;
    }

    private void login() {
        if (main == null) {
            main = startApp();
            createAccount(main, "player01", "secret1");
        }
        // The index the new login will take in logins.users, which is used for the wait and for
        // reading the token.
        int before = logins.users.size();
        container().doJuHeChannelLogin(logins);
        logInOnLoginScreen(main, "player01", "secret1");
        // Waits for both the login callback and the float ball, because the ball can appear after
        // the callback and the tests assert on it.
        waitFor(() -> logins.users.size() > before && !floatBalls().isEmpty());
        token = logins.users.get(before).getChannel_token();
    }
}
