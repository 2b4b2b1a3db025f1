/*
 * Drives the channel container end to end under Robolectric: login through the login screen,
 * account switching, automatic login on a later launch, the share extension call and exit. Each
 * test starts from freshInstall and startApp, records callback outcomes as strings in events and
 * polls them with waitFor, so assertions depend on the exact strings the callbacks append. user
 * holds the last account delivered to loginCb.
 */
package com.gartavia.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppDriver.container;
import static testsupport.AppDriver.createAccount;
import static testsupport.AppDriver.logInOnLoginScreen;
import static testsupport.AppDriver.freshInstall;
import static testsupport.AppDriver.launched;
import static testsupport.AppDriver.startApp;
import static testsupport.AppDriver.waitFor;

import android.app.Activity;

import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.callback.OnJuHeAppExitCallBack;
import com.gartavia.callback.OnJuHeChannelLoginCallback;
import com.gartavia.utils.JuHeChannelUserInfo;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.views.JallaRenDefaultLoginView;
import com.jallaren.views.JallaRenFloatDialog;

import demo.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChannelContainerTest {
    /**
     * Callback outcomes in arrival order; tests check membership, position and the full toString.
     */
    private final List<String> events = new ArrayList<>();
    private JuHeChannelUserInfo user;
    private MainActivity main;

    /**
     * Shared login listener; success also stores the user for the field checks, and every logout
     * appends the same "logout" string, so repeats are told apart only by position.
     */
    private final OnJuHeChannelLoginCallback loginCb = new OnJuHeChannelLoginCallback() {
        @Override
        public void onJuHeChannelLoginSuccess(JuHeChannelUserInfo userInfo) {
            user = userInfo;
            events.add("login");
        }

        @Override
        public void onJuHeChannelLoginFailed(String errorCode, String errorMsg, String errorExt) {
            events.add("loginFailed " + errorMsg);
        }

        @Override
        public void onJuHeChannelLogoutSuccess(String msg) {
            events.add("logout");
        }
    };

    /**
     * Failure messages are appended after "shareFailed " so the cancel case can be matched
     * exactly.
     */
    private final JuHeCommonCb shareCb = new JuHeCommonCb() {
        @Override
        public void onJuHeSuccess(JSONObject data) {
            events.add("shared");
        }

        @Override
        public void onJuHeFail(String msg) {
            events.add("shareFailed " + msg);
        }
    };

    @Before
    public void setUp() {
        freshInstall();
        main = startApp();
    }

    /** Makes an account at the server and logs in to it on the login screen the channel opens. */
    private void loginThroughLoginScreen(String name, String password) {
        // The account must exist at the server before the login screen can accept it.
        createAccount(main, name, password);
        container().doJuHeChannelLogin(loginCb);
        JallaRenDefaultLoginView login = logInOnLoginScreen(main, name, password);
        // Waits for the success callback, then requires that the login screen has closed itself.
        waitFor(() -> events.contains("login"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginHandsTheGameTheAccountAndShowsTheFloatBall() {
        loginThroughLoginScreen("player01", "secret01");

        // The channel user id must equal the id held in the SDK status, and the same value is
        // reported as the user name.
        assertEquals(JallaRenStatus.instance().sdkUserId, user.getChannel_userid());
        assertFalse(user.getChannel_userid().isEmpty());
        assertEquals(user.getChannel_userid(), user.getChannel_username());
        assertEquals("hyglobalsdk", user.getChannel_deviceid());
        assertFalse(user.getChannel_token().isEmpty());
        // After login the most recent dialog must be the floating-ball dialog, still showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof JallaRenFloatDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void switchAccountLogsOutAndTheNextLoginOpensTheLoginScreen() {
        loginThroughLoginScreen("player02", "secret02");
        // Switching with a null callback is still expected to report a logout through loginCb
        // registered earlier.
        container().doJuHeChannelSwitchAccount(null);
        waitFor(() -> events.contains("logout"));

        container().doJuHeChannelLogin(loginCb);
        // After the switch, login no longer succeeds silently but opens the login screen.
        launched(main, JallaRenDefaultLoginView.class);

        container().doJuHeChannelLogout(null);
        // lastIndexOf exceeds indexOf only once two "logout" entries exist, proving a second
        // logout.
        waitFor(() -> events.lastIndexOf("logout") > events.indexOf("logout"));
    }

    @Test
    public void secondLaunchLogsInAutomaticallyWithTheSavedAccount() {
        loginThroughLoginScreen("player03", "secret03");
        String firstUserId = user.getChannel_userid();
        // Resets in-memory SDK state while keeping storage and server data.
        freshInstallKeepingData();

        container().doJuHeChannelLogin(loginCb);
        waitFor(() -> events.contains("login"));
        assertEquals(firstUserId, user.getChannel_userid());
        // No activity was started, so the saved account was used without the login screen.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /** A new launch of the app on the same device: new process state, same storage and server. */
    private void freshInstallKeepingData() {
        // Cleared so the earlier "login" entry cannot satisfy the next wait.
        events.clear();
        // For each of the two SDK classes, the static field whose type is the class itself is
        // nulled, dropping its held instance so the next startApp builds a fresh one.
        for (Class<?> cls : new Class<?>[]{com.gartavia.juhesdk.JuHeSdk.class, com.jallaren.imp.JallaRenSDKImp.class}) {
            try {
                // Starts from the first declared field as a fallback; the loop replaces it with
                // the last static self-typed field it finds.
                java.lang.reflect.Field field = cls.getDeclaredFields()[0];
                for (java.lang.reflect.Field f : cls.getDeclaredFields()) {
                    if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == cls) {
                        field = f;
                    }
                }
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                // A reflection failure fails the test instead of letting it run on stale state.
                throw new AssertionError(e);
            }
        }
        main = startApp();
    }

    @Test
    public void facebookShareReportsSuccessAndCancel() throws Exception {
        // Extension code 1001 with a share URL must start an activity for result with request code
        // 42.
        container().doJuHeChannelExtendsApi(1001, new JSONObject().put("fb_share_url", "https://game.example/share"), shareCb);
        ShadowActivity.IntentForResult share = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(42, share.requestCode);
        // Returning RESULT_OK makes the share callback report success.
        shadowOf(main).receiveResult(share.intent, Activity.RESULT_OK, share.intent);
        waitFor(() -> events.contains("shared"));

        container().doJuHeChannelExtendsApi(1001, new JSONObject().put("fb_share_url", "https://game.example/share"), shareCb);
        share = shadowOf(main).getNextStartedActivityForResult();
        // A cancelled result with no data is reported as a failure with the message "cancel".
        shadowOf(main).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> events.contains("shareFailed cancel"));
    }

    @Test
    public void exitGoesToTheGamesExitHandler() {
        container().doJuHeChannelAppExit(new OnJuHeAppExitCallBack() {
            @Override
            public void JuHeGameExit() {
                events.add("gameExit");
            }

            @Override
            public void JuHeChannelSDKExit() {
                events.add("channelExit");
            }
        });
        // Only the game's exit handler runs, exactly once; the channel exit handler is not called.
        assertEquals("[gameExit]", events.toString());
    }
}
