/*
 * Checks the login controller's register, change-password, login and random-account calls against
 * the stub server. Each call gets an Answer that records either the success data or the failure
 * message, and await polls until one arrives, so each step finishes before the next starts. The
 * name checks in the register test read failures without await, so those refusals are expected to
 * be answered synchronously.
 */
package com.jallaren.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static testsupport.AppDriver.container;
import static testsupport.AppDriver.freshInstall;
import static testsupport.AppDriver.startApp;
import static testsupport.AppDriver.waitFor;

import com.gartavia.callback.OnJuHeChannelLoginCallback;
import com.gartavia.utils.JuHeChannelUserInfo;
import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenRegisterCallBack;
import com.jallaren.tools.JallaRenRes;

import demo.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JallaRenLoginControllerTest {
    private MainActivity main;
    /**
     * The controller's shared instance, the same one the app under test uses.
     */
    private final JallaRenLoginController ctrl = JallaRenLoginController.instance();

    /** One answer of a controller call: the success data or the failure message. */
    static class Answer implements JallaRenCommonCallBack, JallaRenRegisterCallBack {
        /**
         * volatile because the answer may be written on another thread while waitFor polls it.
         */
        volatile boolean done;
        JSONObject data;
        String failure;

        @Override
        public void onSuccess(JSONObject data) {
            this.data = data;
            done = true;
        }

        /**
         * Only the message is kept; code and extra are dropped.
         */
        @Override
        public void onFailed(String code, String msg, String extra) {
            failure = msg;
            done = true;
        }

        Answer await() {
            waitFor(() -> done);
            return this;
        }
    }

    @Before
    public void setUp() {
        freshInstall();
        main = startApp();
    }

    @Test
    public void changePasswordWithTheOldOneThenOnlyTheNewOneLogsIn() {
        Answer reg = new Answer();
        ctrl.startNormalRegisterCtrl(main, "player01", "secret1", "secret1", true, reg);
        assertNull(reg.await().failure);

        Answer wrongOld = new Answer();
        // A wrong old password must be refused with the server's "wrong password" message and
        // leave the password unchanged.
        ctrl.startChangePwdCtrl(main, "player01", "nope12", "secret2", "secret2", wrongOld);
        assertEquals("wrong password", wrongOld.await().failure);
        Answer change = new Answer();
        ctrl.startChangePwdCtrl(main, "player01", "secret1", "secret2", "secret2", change);
        assertNull(change.await().failure);

        // Starts a channel login whose callbacks ignore every outcome, before the direct
        // controller logins below.
        container().doJuHeChannelLogin(new OnJuHeChannelLoginCallback() {
            @Override
            public void onJuHeChannelLoginSuccess(JuHeChannelUserInfo userInfo) {
            }

            @Override
            public void onJuHeChannelLoginFailed(String errorCode, String errorMsg, String errorExt) {
            }

            @Override
            public void onJuHeChannelLogoutSuccess(String msg) {
            }
        });
        Answer oldLogin = new Answer();
        // After the change the old password is refused.
        ctrl.startLogin(main, "player01", "secret1", oldLogin);
        assertEquals("wrong password", oldLogin.await().failure);
        Answer newLogin = new Answer();
        ctrl.startLogin(main, "player01", "secret2", newLogin);
        // The new password logs in and the reply names the account under username_s.
        assertEquals("player01", newLogin.await().data.optString("username_s"));
    }

    @Test
    public void usernameRegisterRefusesBadNamesAndTakenOnes() {
        // An underscore is refused and five characters are too short; both messages come from the
        // app's string resources.
        assertEquals(msg("jallaren_username_have_wrong_element"), register("play_er1").failure);
        assertEquals(msg("jallaren_username_length_too_short"), register("abc12").failure);
        assertNull(register("player02").await().failure);
        // Registering the same name a second time is refused by the server.
        assertEquals("account already exists", register("player02").await().failure);
    }

    @Test
    public void randomAccountGivesNameAndPassword() {
        Answer random = new Answer();
        ctrl.getRandomAccount(main, random);
        JSONObject data = random.await().data;
        assertNotNull(data);
        // Random account data must carry non-empty userName and passWord fields.
        assertFalse(data.optString("userName").isEmpty());
        assertFalse(data.optString("passWord").isEmpty());
    }

    /**
     * Registers name with a fixed valid password pair and returns the Answer without waiting.
     */
    private Answer register(String name) {
        Answer answer = new Answer();
        ctrl.startNormalRegisterCtrl(main, name, "secret1", "secret1", true, answer);
        return answer;
    }

    private String msg(String name) {
        return JallaRenRes.getString(main, name);
    }
}
