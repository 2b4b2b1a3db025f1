/*
 * Robolectric tests that drive the demo app through the channel container. They check what the SDK
 * posts to a stub server, which events the analytics trackers log and what JallaRenStatus keeps.
 * Each test starts from freshInstall, launches MainActivity, calls container methods and then
 * waits until the stub server has recorded the expected form posts. The userId field is shared
 * between the login callback and the role-data test: the callback writes it on a login success,
 * and the test reads it to check the user_id field of each post. expectedSign rebuilds the sign
 * from the posted form, so the signing rule is checked apart from the SDK's own code.
 */
package com.jallaren.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static testsupport.AppDriver.app;
import static testsupport.AppDriver.container;
import static testsupport.AppDriver.createAccount;
import static testsupport.AppDriver.freshInstall;
import static testsupport.AppDriver.launched;
import static testsupport.AppDriver.logged;
import static testsupport.AppDriver.settle;
import static testsupport.AppDriver.startApp;
import static testsupport.AppDriver.waitFor;

import android.graphics.Bitmap;
import android.provider.Settings;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.gartavia.callback.OnJuHeChannelLoginCallback;
import com.gartavia.utils.JuHeChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.jallaren.controller.JallaRenUserDBManager;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.views.JallaRenDefaultLoginView;

import demo.MainActivity;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class JallaRenSDKImpTest {
    /**
     * Tracker log tags that must each show a tracked event; assertTracked and the Lv51 check both
     * loop over every entry.
     */
    private static final String[] TRACKERS = {"AppsFlyer", "FirebaseAnalytics", "AppEventsLogger"};
    /**
     * Written only by the success callback from loginCallback, so it stays null until a channel
     * login succeeds, and login waits on that.
     */
    private String userId;

    @Before
    public void setUp() {
        freshInstall();
    }

    @Test
    public void activationIsUploadedOnTheFirstLaunchOnly() {
        MainActivity main = startApp();
        // Activation counts as done once the hyglobalsdk preferences hold IS_ACTIVED as true, so
        // waiting on it makes the install post countable.
        waitFor(() -> main.getSharedPreferences("hyglobalsdk", 0).getBoolean("IS_ACTIVED", false));
        // Exactly one install post is expected for the first launch.
        assertEquals(1, StubServer.received("/data/install").size());
        assertTrue(logged("AppsFlyer", "event first_open"));

        freshInstall(); // the next launch: new process, same storage
        // Clears the first launch's toasts so that nothing shown then is counted for the second
        // launch.
        ShadowToast.reset();
        startApp();
        // settle lets pending work run, so the empty checks that follow mean no second upload
        // happened, not only that it had not happened yet.
        settle();
        assertTrue(StubServer.received("/data/install").isEmpty());
        assertFalse(logged("AppsFlyer", "event first_open"));
    }

    @Test
    public void configImagesAreSavedAndTheLoginScreenShowsTheLogo() {
        MainActivity main = startApp();
        File dir = new File(main.getFilesDir(), "lulinimages");
        // Waits until all three config images are written non-empty under files/lulinimages before
        // asking for the login screen.
        waitFor(() -> new File(dir, "logo.png").length() > 0 && new File(dir, "normal.png").length() > 0
                && new File(dir, "notbind.png").length() > 0);

        container().doJuHeChannelLogin(loginCallback());
        JallaRenDefaultLoginView login = launched(main, JallaRenDefaultLoginView.class).get();
        ImageView logo = login.findViewById(JallaRenRes.getId(login, "default_login_view_logo"));
        // The cast requires the logo drawable to be a BitmapDrawable; any other drawable fails the
        // test here.
        Bitmap shown = ((BitmapDrawable) logo.getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        assertEquals(64, shown.getHeight());
    }

    @Test
    public void roleDataIsPostedSignedAndTracked() throws Exception {
        // A device answers Settings.System's android_id from Settings.Secure; Robolectric has none there.
        Settings.System.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        MainActivity main = startApp();
        login(main, "player01", "secret01");
        // Unix seconds, as sent in role_create_time; the status check below multiplies by 1000
        // before formatting, e.g. 1700000000 becomes 1700000000000 ms.
        String created = String.valueOf(System.currentTimeMillis() / 1000);

        container().doJuHeChannelSubmitGameData(role("1", created), JuHeConstants.JUHE_DATA_CREATE_ROLE);
        // posted waits for the first /data/create form and returns it as a field map.
        Map<String, String> form = posted("/data/create", 1);
        assertEquals(userId, form.get("user_id"));
        assertEquals("r1", form.get("role_id"));
        assertEquals("Hero", form.get("role_name"));
        assertEquals("s1", form.get("server_id"));
        assertEquals(created, form.get("role_create_time"));
        assertEquals(expectedSign(form), form.get("sign"));
        JallaRenStatus status = JallaRenStatus.instance();
        // JallaRenStatus keeps the last submitted role; joining the five fields with spaces checks
        // them all in one assertion.
        assertEquals("r1 Hero 1 s1 Server One", status.roleId + " " + status.roleName + " " + status.roleLevel
                + " " + status.serverId + " " + status.serverName);
        // The status holds the create time as formatted local time, while the server received the
        // raw seconds.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(created) * 1000)),
                status.roleCreateTime);
        assertTracked("event create_role");

        container().doJuHeChannelSubmitGameData(role("7", created), JuHeConstants.JUHE_DATA_ROLE_LOGIN);
        // Both calls use count 1 and so return the same first gameLogin form; its sign is checked
        // against its own fields.
        assertEquals(expectedSign(posted("/data/gameLogin", 1)), posted("/data/gameLogin", 1).get("sign"));
        // The role login at level 7 replaces the level 1 kept from role creation.
        assertEquals("7", status.roleLevel);

        // n counts level-up posts so that each pass fetches the newest form: 1, then 2, then 3.
        int n = 0;
        for (String level : new String[]{"50", "51", "55"}) {
            container().doJuHeChannelSubmitGameData(role(level, created), JuHeConstants.JUHE_DATA_ROLE_LEVELUP);
            form = posted("/data/level", ++n);
            assertEquals(level, form.get("role_level"));
            assertEquals(expectedSign(form), form.get("sign"));
        }
        assertEquals("55", status.roleLevel);
        // Levels 50 and 55 must reach every tracker, while 51 must reach none, so only some
        // level-ups are tracked.
        assertTracked("event Lv50 ");
        assertTracked("event Lv55 ");
        for (String tag : TRACKERS) {
            assertFalse(logged(tag, "event Lv51"));
        }

        // An unrecognised type string is only logged under the kxd tag; the unchanged counts below
        // show it posted to none of the three endpoints.
        container().doJuHeChannelSubmitGameData(role("56", created), "exitServer");
        settle();
        assertTrue(logged("kxd", "do jallaren SubmitGameData exitServer"));
        assertEquals(1, StubServer.received("/data/create").size());
        assertEquals(1, StubServer.received("/data/gameLogin").size());
        assertEquals(3, StubServer.received("/data/level").size());
    }

    @Test
    public void extendsApiCustomEventGoesToAllTrackersAndPublicDataIsKept() throws Exception {
        startApp();
        // Extension code 1010 with an event_name is a custom event that every tracker must log.
        container().doJuHeChannelExtendsApi(1010, new JSONObject().put("event_name", "x"), null);
        assertTracked("event x ");

        JSONObject publicData = new JSONObject().put("vip", 3);
        container().doJuHeChannelExtendsApi(1011, publicData, null);
        // assertSame requires code 1011 to keep the very JSONObject that was passed in.
        assertSame(publicData, JallaRenStatus.instance().publicData);
    }

    /**
     * Always role r1 named Hero on server s1; only the level and the create time vary between
     * calls.
     */
    private static JuHeGameData role(String level, String time) {
        JuHeGameData data = new JuHeGameData();
        data.setRoleId("r1");
        data.setRoleName("Hero");
        data.setRoleLevel(level);
        data.setServerId("s1");
        data.setServerName("Server One");
        data.setRoleCreateTime(time);
        return data;
    }

    private static Map<String, String> posted(String path, int count) {
        // Waits until exactly count forms have arrived at path, then returns the newest one, e.g.
        // count 3 gives index 2.
        waitFor(() -> StubServer.received(path).size() == count);
        return StubServer.received(path).get(count - 1);
    }

    private static void assertTracked(String start) {
        for (String tag : TRACKERS) {
            // The failure message names the tracker that lacked the line, e.g. "AppsFlyer event x
            // ".
            assertTrue(tag + " " + start, logged(tag, start));
        }
    }

    /** The sign the server checks: upper MD5 of the secret and the sent fields, keys in ASCII order. */
    private static String expectedSign(Map<String, String> f) throws Exception {
        // Each key and its value are appended after the prefix with no separators, e.g. role_id
        // with value r1 adds role_idr1; a missing field appends the text null.
        StringBuilder s = new StringBuilder("jr-local-secret");
        for (String key : new String[]{"app_id", "bundleId", "channel", "deviceid", "role_create_time", "role_id",
                "role_level", "role_name", "server_id", "server_name", "user_id"}) {
            s.append(key).append(f.get(key));
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest(s.toString().getBytes(StandardCharsets.UTF_8));
        // %032X pads the unsigned digest to 32 uppercase hex digits, keeping the leading zeros
        // that BigInteger alone would drop.
        return String.format("%032X", new BigInteger(1, md5));
    }

    /** An account at the server, saved on the device, logged in automatically by the channel. */
    private void login(MainActivity main, String name, String password) {
        // The server account must exist before the automatic login sends it; a non-null userId
        // then marks the success callback.
        createAccount(main, name, password);
        JallaRenUserDBManager.getInstance().addUserInfo(name, password, "0", "0");
        container().doJuHeChannelLogin(loginCallback());
        waitFor(() -> userId != null);
    }

    /**
     * Only success is handled: a failure or a logout leaves userId unchanged, so a failed login
     * keeps waitFor waiting.
     */
    private OnJuHeChannelLoginCallback loginCallback() {
        return new OnJuHeChannelLoginCallback() {
            @Override
            public void onJuHeChannelLoginSuccess(JuHeChannelUserInfo userInfo) {
                userId = userInfo.getChannel_userid();
            }

            @Override
            public void onJuHeChannelLoginFailed(String errorCode, String errorMsg, String errorExt) {
            }

            @Override
            public void onJuHeChannelLogoutSuccess(String msg) {
            }
        };
    }
}
