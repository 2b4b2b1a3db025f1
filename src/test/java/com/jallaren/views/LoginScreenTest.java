/*
 * Robolectric tests of the login screen and the auto-login dialog. They use the LoginScreens
 * helpers and check the stub server, the local account DB, toasts and a shared Logins callback.
 * Each test begins from a fresh install; startAndLogin starts the app and asks the channel to log
 * in, and loginScreen then returns the launched login activity. The logins field records each
 * successful login in users, so tests wait on its size and compare user ids across logins. logIn
 * creates the server account first, then types and submits the credentials and waits for the first
 * recorded login.
 */
package com.jallaren.views;

import static com.jallaren.views.LoginScreens.allowStorage;
import static com.jallaren.views.LoginScreens.answerStorage;
import static com.jallaren.views.LoginScreens.click;
import static com.jallaren.views.LoginScreens.clickLoginType;
import static com.jallaren.views.LoginScreens.label;
import static com.jallaren.views.LoginScreens.loginTypes;
import static testsupport.AppDriver.createAccount;
import static com.jallaren.views.LoginScreens.loginScreen;
import static com.jallaren.views.LoginScreens.pictures;
import static com.jallaren.views.LoginScreens.savedPassword;
import static com.jallaren.views.LoginScreens.startAndLogin;
import static com.jallaren.views.LoginScreens.str;
import static com.jallaren.views.LoginScreens.text;
import static com.jallaren.views.LoginScreens.type;
import static com.jallaren.views.LoginScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppDriver.container;
import static testsupport.AppDriver.freshInstall;
import static testsupport.AppDriver.startApp;
import static testsupport.AppDriver.waitFor;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.jallaren.controller.JallaRenUserDBManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import demo.MainActivity;
import stubserver.StubServer;

import testsupport.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    /**
     * One Logins per test instance; users grows by one for each successful channel login, so index
     * 0 is the first login and index 1 the second.
     */
    private final AppDriver.Logins logins = new AppDriver.Logins();

    @Before
    public void setUp() {
        freshInstall();
    }

    @Test
    public void accountLoginSavesTheAccountWelcomesAndCloses() {
        JallaRenDefaultLoginView login = loginScreen(startAndLogin(logins));
        logIn(login, "player01", "secret1");

        // A successful login stores the typed password for player01 in the local account DB.
        assertEquals("secret1", savedPassword("player01"));
        assertTrue(ShadowToast.showedToast(String.format(str("jallaren_login_welcome"), "player01")));
        assertTrue(login.isFinishing());
        // The first recorded login must carry a non-empty channel token.
        assertFalse(logins.users.get(0).getChannel_token().isEmpty());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        JallaRenDefaultLoginView login = loginScreen(startAndLogin(logins));
        // The account exists at the server, so only the wrong password below can fail there.
        createAccount(login, "player01", "secret1");
        // An empty account is refused on the device with the no-account toast, and an account
        // without a password gets the no-password toast, both before any request.
        click(login, "default_login_bt_login");
        assertEquals(str("jallaren_no_account"), ShadowToast.getTextOfLatestToast());
        type(login, "default_login_et_account", "player01");
        click(login, "default_login_bt_login");
        assertEquals(str("jallaren_no_password"), ShadowToast.getTextOfLatestToast());
        type(login, "default_login_et_pwd", "wrong12");
        click(login, "default_login_bt_login");
        // The stub server rejects the wrong password, and its message becomes the toast.
        waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));

        // A failed login reports nothing to the channel, keeps the screen open and saves no
        // account locally.
        assertTrue(logins.users.isEmpty());
        assertFalse(login.isFinishing());
        assertNull(savedPassword("player01"));
    }

    @Test
    public void autoLoginDialogLogsTheSavedAccountInAndCloses() {
        MainActivity main = startAndLogin(logins);
        // The first login saves player01 locally, so the next channel login shows the auto-login
        // dialog rather than the screen.
        logIn(loginScreen(main), "player01", "secret1");

        container().doJuHeChannelLogin(logins);
        Dialog autoLogin = autoLoginDialog();
        // The dialog logs in by itself: the second login must have the same user id, the dialog
        // must close and no activity may be started.
        waitFor(() -> logins.users.size() == 2);
        assertFalse(autoLogin.isShowing());
        assertEquals(logins.users.get(0).getChannel_userid(), logins.users.get(1).getChannel_userid());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void autoLoginDialogOpensTheLoginScreenForAThirdPartyAccount() {
        MainActivity main = startApp();
        // A gg_ account saved with password 0 is the third-party case named by the test; the
        // dialog closes and the login screen opens with only the name filled.
        JallaRenUserDBManager.getInstance().addUserInfo("gg_10001", "0", "0", "0");
        container().doJuHeChannelLogin(logins);

        JallaRenDefaultLoginView login = loginScreen(main);
        assertFalse(autoLoginDialog().isShowing());
        assertEquals("gg_10001", text(login, "default_login_et_account"));
        assertEquals("", text(login, "default_login_et_pwd"));
        // No /oauth2/login request may have been made for this account.
        assertTrue(StubServer.received("/oauth2/login").isEmpty());
    }

    @Test
    public void savedAccountsListPicksAndDeletes() {
        MainActivity main = startAndLogin(logins);
        // The save times 1000 and 2000 set the order: newer01, with the larger time, fills the
        // account field and sits at row 0, while older01 is row 1.
        JallaRenUserDBManager.getInstance().addUserInfoWithTime("older01", "pwdold", "0", "0", "1000");
        JallaRenUserDBManager.getInstance().addUserInfoWithTime("newer01", "pwdnew", "0", "0", "2000");
        JallaRenDefaultLoginView login = loginScreen(main);
        assertEquals("newer01", text(login, "default_login_et_account"));

        ListView list = view(login, "default_login_userlist");
        click(login, "default_login_arrow");
        assertEquals(View.VISIBLE, list.getVisibility());
        // populateItems creates the list rows so that performItemClick and getChildAt can reach
        // them.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(1);
        assertEquals("older01", text(login, "default_login_et_account"));
        assertEquals("pwdold", text(login, "default_login_et_pwd"));

        // Row 0 is newer01; its delete button removes it from the DB and leaves one row in the
        // adapter.
        list.getChildAt(0).findViewById(login.getResources().getIdentifier("default_login_list_delete_user", "id",
                login.getPackageName())).performClick();
        assertNull(savedPassword("newer01"));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void newGuestSavesItsPictureAfterThePromptAndAnExistingGuestLogsStraightIn() {
        MainActivity main = startAndLogin(logins);
        JallaRenDefaultLoginView login = loginScreen(main);
        // A tourist login with no saved guest creates one and shows the storage prompt, whose
        // permission request must use code 33.
        clickLoginType(login, str("jallaren_user_tourist"));
        allowStorage(login, 33);
        waitFor(() -> logins.users.size() == 1);
        assertTrue(login.isFinishing());
        // Exactly one png whose name starts with the quick-login string is saved in the external
        // files dir.
        assertEquals(1, pictures(str("jallaren_quick_login")));
        assertTrue(ShadowToast.showedToast(str("jallaren_register") + str("jallaren_pic_save_success")));

        // After logout and a new channel login, tourist login reuses the existing guest: the same
        // user id, no prompt answered and still one picture.
        container().doJuHeChannelLogout(null);
        container().doJuHeChannelLogin(logins);
        clickLoginType(loginScreen(main), str("jallaren_user_tourist"));
        waitFor(() -> logins.users.size() == 2);
        assertEquals(logins.users.get(0).getChannel_userid(), logins.users.get(1).getChannel_userid());
        assertEquals(1, pictures(str("jallaren_quick_login")));
    }

    @Test
    public void newGuestWhoRefusesStorageLogsInWithoutAPicture() {
        JallaRenDefaultLoginView login = loginScreen(startAndLogin(logins));
        clickLoginType(login, str("jallaren_user_tourist"));
        // Refusing the permission still completes the login, but no picture is saved.
        answerStorage(login, 33, false);
        waitFor(() -> logins.users.size() == 1);
        assertTrue(login.isFinishing());
        assertEquals(0, pictures(str("jallaren_quick_login")));
    }

    @Test
    public void loginScreenOpensWithNaverAndFewerThanThreeLoginTypesOrWithNoneItKnows() throws Exception {
        // The config value 4,6 must give exactly the tourist and Naver buttons, in that order.
        StubServer.config().put("login_type", "4,6");
        List<String> labels = new ArrayList<>();
        for (View item : loginTypes(loginScreen(startAndLogin(logins)))) {
            labels.add(label(item));
        }
        assertEquals(List.of(str("jallaren_user_tourist"), str("jallaren_user_naver")), labels);

        // A second fresh install, so that the next launch reads the new config.
        freshInstall();
        StubServer.config().put("login_type", "2");
        // With 2 alone the screen still opens, but it shows no login-type button.
        assertTrue(loginTypes(loginScreen(startAndLogin(logins))).isEmpty());
    }

    private void logIn(JallaRenDefaultLoginView login, String name, String pwd) {
        // The server account is created before the form is submitted, so the stub server accepts
        // the credentials.
        createAccount(login, name, pwd);
        type(login, "default_login_et_account", name);
        type(login, "default_login_et_pwd", pwd);
        click(login, "default_login_bt_login");
        waitFor(() -> logins.users.size() == 1);
    }

    /**
     * Returns the first shown auto-login dialog or fails the test; callers check isShowing because
     * a dialog that has closed is still found here.
     */
    private static Dialog autoLoginDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof JallaRenAutoLoginView) {
                return d;
            }
        }
        throw new AssertionError("no auto-login dialog");
    }
}
