/*
 * Robolectric tests of the screens that the login screen opens for a result: normal register,
 * email register, change password and the agreement links. open clicks a button on the login
 * screen, takes the started intent from its shadow and builds the target activity from that
 * intent, keeping login and started in fields. Results are passed back by hand: receiveResult
 * hands the child's result code and intent to the login screen, and backToLogin expects code 2 to
 * log the new account in. Captcha and email codes come from the stub server, so the tests first
 * try a wrong value, then type the right one.
 */
package com.jallaren.views;

import static com.jallaren.views.LoginScreens.allowStorage;
import static com.jallaren.views.LoginScreens.click;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppDriver.app;
import static testsupport.AppDriver.find;
import static testsupport.AppDriver.freshInstall;
import static testsupport.AppDriver.startApp;
import static testsupport.AppDriver.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallaren.controller.JallaRenUserDBManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import demo.MainActivity;
import stubserver.StubServer;

import testsupport.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class RegisterScreensTest {
    /**
     * View id prefixes of the normal and email register screens; fill appends et_user, et_pwd1 and
     * et_pwd2 to them.
     */
    private static final String N = "jallaren_normal_register_view_";
    private static final String E = "jallaren_email_register_view_";
    private final AppDriver.Logins logins = new AppDriver.Logins();
    /**
     * Set by a test or lazily by open, then reused by receiveResult and backToLogin.
     */
    private JallaRenDefaultLoginView login;
    /**
     * The intent that open last saw started for a result; receiveResult is given this same intent.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void setUp() {
        freshInstall();
    }

    @Test
    public void normalRegisterWithCaptchaSavesThePictureAndLogsIn() throws Exception {
        // is_email false makes the register button open the normal view, and is_captcha 1 adds a
        // captcha.
        StubServer.config().put("is_email", false).put("is_captcha", "1");
        login = loginScreen(startAndLogin(logins));
        StubServer.expireSessions(); // the session that init began ends, as after a long pause
        JallaRenNormalRegisterView reg = open(JallaRenNormalRegisterView.class, "default_login_bt_register");
        ImageView captcha = view(reg, N + "piccode_iv");
        // The captcha image loads asynchronously, so the test waits until it is shown before
        // typing.
        waitFor(() -> captcha.getDrawable() != null);
        fill(reg, N, "player01", "secret1", "secret1");
        ((CheckBox) view(reg, "jallaren_normal_register_checkbox")).setChecked(true);
        type(reg, N + "et_piccode", "abcd");
        click(reg, N + "bt_register");
        // The stub server refuses abcd, and its wrong-captcha message becomes the toast.
        waitFor(() -> "wrong captcha".equals(ShadowToast.getTextOfLatestToast()));

        // The current captcha is accepted; registering then shows the storage prompt, whose
        // request must use code 32.
        type(reg, N + "et_piccode", StubServer.lastCaptcha());
        click(reg, N + "bt_register");
        allowStorage(reg, 32);
        assertTrue(reg.isFinishing());
        // One png named with jallaren_ followed by the register string is saved.
        assertEquals(1, pictures("jallaren_" + str("jallaren_register")));
        backToLogin(reg);
        // The login that backToLogin triggers stores the new password locally.
        assertEquals("secret1", savedPassword("player01"));
    }

    @Test
    public void normalRegisterRefusesShortMismatchedOrUnagreedPasswords() throws Exception {
        StubServer.config().put("is_email", false);
        // login is still null here, so open starts the app first.
        JallaRenNormalRegisterView reg = open(JallaRenNormalRegisterView.class, "default_login_bt_register");
        // Three device-side refusals in turn: "abc" is too short, the passwords then differ, then
        // the policy box is unchecked; none reaches the server.
        fill(reg, N, "player01", "abc", "abc");
        click(reg, N + "bt_register");
        assertEquals(str("jallaren_password_length_too_short"), ShadowToast.getTextOfLatestToast());
        fill(reg, N, "player01", "secret1", "secret2");
        click(reg, N + "bt_register");
        assertEquals(str("jallaren_password_diff"), ShadowToast.getTextOfLatestToast());
        fill(reg, N, "player01", "secret1", "secret1");
        click(reg, N + "bt_register");
        assertEquals(str("jallaren_policy_disagreed_tips"), ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.received("/oauth2/registerForEmail").isEmpty());

        // The result that back sets is handed to the login screen, which must stay open.
        reg.onBackPressed();
        shadowOf(login).receiveResult(started.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emailRegisterSendsACodeCountsDownAndRegisters() {
        // With the default config, the register button opens the email view.
        JallaRenEmailRegisterView reg = open(JallaRenEmailRegisterView.class, "default_login_bt_register");
        type(reg, E + "et_user", "p1@mail.com");
        click(reg, "jallaren_email_register_tv_send_code");
        waitFor(() -> ShadowToast.showedToast(str("jallaren_code_email_tips")));
        // The countdown text must reach 58 seconds, and the send button stays disabled while it
        // counts.
        waitFor(() -> text(reg, "jallaren_email_register_tv_send_code").equals(String.format(str("jallaren_second_count"), 58)));
        assertFalse(view(reg, "jallaren_email_register_tv_send_code").isEnabled());

        fill(reg, E, "p1@mail.com", "secret1", "secret1");
        ((CheckBox) view(reg, "jallaren_email_register_checkbox")).setChecked(true);
        type(reg, E + "et_code", "x");
        click(reg, E + "bt_register");
        waitFor(() -> "wrong code".equals(ShadowToast.getTextOfLatestToast()));

        // The permission is granted up front, so no storage prompt is answered before the picture
        // count.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        type(reg, E + "et_code", StubServer.lastEmailCode("p1@mail.com"));
        click(reg, E + "bt_register");
        waitFor(reg::isFinishing);
        assertEquals(1, pictures("jallaren_" + str("jallaren_register")));
        backToLogin(reg);
    }

    @Test
    public void changePasswordByEmailCodeClearsTheSavedPassword() {
        MainActivity main = startAndLogin(logins);
        createAccount(main, "p1@mail.com", "secret1");
        // Saved with secret1 so that the login screen shows the old password before the change.
        JallaRenUserDBManager.getInstance().addUserInfo("p1@mail.com", "secret1", "0", "p1@mail.com");
        login = loginScreen(main);
        JallaRenChangePwd cp = open(JallaRenChangePwd.class, "default_login_tv_change_pwd");
        type(cp, "jallaren_change_pwd_et_user", "p1@mail.com");
        click(cp, "jallaren_change_pwd_tv_send_code");
        waitFor(() -> StubServer.lastEmailCode("p1@mail.com") != null);
        type(cp, "jallaren_change_pwd_et_code", StubServer.lastEmailCode("p1@mail.com"));
        type(cp, "jallaren_change_pwd_et_newpwd1", "secret2");
        type(cp, "jallaren_change_pwd_et_newpwd2", "secret2");
        click(cp, "jallaren_change_pwd_bt_submit");
        waitFor(cp::isFinishing);
        assertEquals(str("jallaren_change_pwd_success"), ShadowToast.getTextOfLatestToast());

        // Before the result arrives the field still holds the old password; after it, the saved
        // password is 0 and the field is empty.
        assertEquals("secret1", text(login, "default_login_et_pwd"));
        shadowOf(login).receiveResult(started.intent, shadowOf(cp).getResultCode(), shadowOf(cp).getResultIntent());
        assertEquals("0", savedPassword("p1@mail.com"));
        assertEquals("", text(login, "default_login_et_pwd"));
    }

    @Test
    public void policyLinksOpenTheAgreementPages() {
        startApp();
        // Both register views are built directly rather than through open, since only their
        // agreement text is checked.
        for (Class<? extends Activity> cls : java.util.List.of(JallaRenEmailRegisterView.class, JallaRenNormalRegisterView.class)) {
            Activity reg = Robolectric.buildActivity(cls).setup().get();
            TextView agree = view(reg, cls == JallaRenNormalRegisterView.class
                    ? "jallaren_normal_register_agree_text" : "jallaren_email_register_agree_text");
            Spanned text = (Spanned) agree.getText();
            ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
            // Two links: the user agreement word selects jallaren_yhxy_url, and the other link
            // selects jallaren_ysxy_url.
            assertEquals(2, links.length);
            for (ClickableSpan link : links) {
                String word = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
                String page = word.equals(str("jallaren_user_agreement")) ? "jallaren_yhxy_url" : "jallaren_ysxy_url";
                link.onClick(agree);
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertTrue(dialog instanceof JallaRenWebXieYiDialog && dialog.isShowing());
                // The dialog's first TextView shows the clicked word, and its WebView's last URL
                // ends with /xy/ followed by the page resource.
                assertEquals(word, find(dialog.getWindow().getDecorView(), TextView.class).get(0).getText().toString());
                WebView web = find(dialog.getWindow().getDecorView(), WebView.class).get(0);
                assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/xy/" + str(page)));
                // Dismissed so that the next link's latest dialog is a new one.
                dialog.dismiss();
            }
        }
    }

    /** Opens the login screen, clicks the button that launches the screen and builds it from the started intent. */
    private <T extends Activity> T open(Class<T> cls, String button) {
        if (login == null) {
            login = loginScreen(startAndLogin(logins));
        }
        click(login, button);
        started = shadowOf(login).getNextStartedActivityForResult();
        assertNotNull(started);
        // The started intent must target cls, so a click that opens a different screen fails here.
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started.intent).setup().get();
    }

    private static void fill(Activity reg, String prefix, String user, String pwd1, String pwd2) {
        type(reg, prefix + "et_user", user);
        type(reg, prefix + "et_pwd1", pwd1);
        type(reg, prefix + "et_pwd2", pwd2);
    }

    /** Result 2 back on the login screen logs the new account in. */
    private void backToLogin(Activity reg) {
        // The register screen must finish with code 2; the test then waits for the one login and
        // for the login screen to close.
        assertEquals(2, shadowOf(reg).getResultCode());
        shadowOf(login).receiveResult(started.intent, 2, shadowOf(reg).getResultIntent());
        waitFor(() -> logins.users.size() == 1);
        assertTrue(login.isFinishing());
    }
}
