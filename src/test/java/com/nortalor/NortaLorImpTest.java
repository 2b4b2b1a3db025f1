/*
 * Tests for the event reporter NortaLorImp, checked through the reports that the stub server
 * records. Each test calls initImp, sets account, channel and role ids and super properties, and
 * then sends events or user properties. report(n) waits until exactly n reports have arrived and
 * returns the nth one. The assertions pin the precedence in an event: super properties override
 * the preset fields, the ids override the super properties, and the event's own fields override
 * the super properties. Changing the account or the role clears the super properties.
 */
package com.nortalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppDriver.freshInstall;
import static testsupport.AppDriver.settle;
import static testsupport.AppDriver.startApp;
import static testsupport.AppDriver.waitFor;

import demo.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NortaLorImpTest {
    private MainActivity main;
    private final NortaLorImp nl = NortaLorImp.instance();

    @Before
    public void setUp() {
        freshInstall();
        main = startApp();
    }

    @Test
    public void withoutAnAppIdNothingIsReported() throws Exception {
        // Deletes the NortaLor_APPID entry from the app's manifest meta-data in Robolectric's
        // package info, so initImp finds no app id.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName())
                .applicationInfo.metaData.remove("NortaLor_APPID");
        nl.initImp(main, "0");
        nl.setAccountIdImp("acc1");
        nl.setSuperPropertyApi(new JSONObject().put("vip", 1));
        nl.eventImp("login", new JSONObject());
        nl.setUserPropertyImp(new JSONObject().put("level", 3));
        // Nothing is awaited in this test, so the reporter gets half a second to send anything in
        // flight before the empty check.
        settle();
        assertTrue(StubServer.reports().isEmpty());
    }

    @Test
    public void eventAndUserReportsMergePresetSuperIdsAndOwnProperties() throws Exception {
        nl.initImp(main, "0");
        nl.setAccountIdImp("acc1");
        nl.setChannelUserIdImp("ch1");
        nl.setRoleIdImp("role1");
        // A second call with vip and guild merges into this one: vip becomes 2, guild is added,
        // and server, zl_lib and account_id remain, as the assertions below confirm.
        nl.setSuperPropertyApi(new JSONObject().put("vip", 1).put("server", "s1").put("zl_lib", "mine")
                .put("account_id", "fromSuper"));
        nl.setSuperPropertyApi(new JSONObject().put("vip", 2).put("guild", "g"));

        nl.eventImp("pay", new JSONObject().put("amount", 6).put("server", "s9"));
        // Waits until exactly one report exists; a second report arriving first would make the
        // wait time out.
        JSONObject event = report(1);
        assertEquals("reportEvent pay", event.getString("type") + " " + event.getString("eventName"));
        JSONObject data = event.getJSONObject("data");
        assertEquals("Android", data.getString("zl_os"));
        assertEquals("mine", data.getString("zl_lib"));       // super over preset
        assertEquals(2, data.getInt("vip"));                  // merged super property
        assertEquals("g", data.getString("guild"));
        assertEquals("s9", data.getString("server"));         // event's own over super
        assertEquals("acc1", data.getString("account_id"));   // ids over super
        assertEquals("ch1 role1", data.getString("channel_userid") + " " + data.getString("role_id"));
        assertEquals(6, data.getInt("amount"));
        // An event's update time and client time are expected to be the same value.
        assertEquals(data.getString("zl_update_time"), data.getString("zl_client_time"));
        // Kept to check that the user report that follows uses the same distinct id.
        String distinctId = data.getString("zl_distinct_id");
        assertFalse(distinctId.isEmpty());

        // Sent as a userSet action whose properties merge the super properties and the ids under
        // the caller's own values, so vip is 9 and not 2.
        nl.setUserPropertyImp(new JSONObject().put("vip", 9).put("level", 3));
        JSONObject user = report(2);
        assertEquals("reportUser", user.getString("type"));
        assertEquals("userSet", user.getJSONObject("data").getString("#action_type"));
        assertEquals(distinctId, user.getJSONObject("data").getString("zl_distinct_id"));
        JSONObject props = user.getJSONObject("data").getJSONObject("properties");
        assertEquals(9, props.getInt("vip"));                 // caller over super
        assertEquals("g s1 acc1 role1 3", props.getString("guild") + " " + props.getString("server") + " "
                + props.getString("account_id") + " " + props.getString("role_id") + " " + props.getInt("level"));
    }

    @Test
    public void anotherAccountOrRoleDropsTheSuperProperties() throws Exception {
        nl.initImp(main, "0");
        nl.setAccountIdImp("acc1");
        nl.setRoleIdImp("role1");
        nl.setSuperPropertyApi(new JSONObject().put("vip", 1));
        // Moving from acc1 to acc2 drops the super property vip and also the role id, as the next
        // assertions check.
        nl.setAccountIdImp("acc2");
        nl.eventImp("e1", new JSONObject());
        JSONObject data = report(1).getJSONObject("data");
        assertEquals("acc2", data.getString("account_id"));
        assertFalse(data.has("vip"));
        assertFalse(data.has("role_id"));

        nl.setRoleIdImp("role2");
        nl.setSuperPropertyApi(new JSONObject().put("vip", 2));
        // Setting the same role a second time keeps the super properties, so vip=2 still reaches
        // e2.
        nl.setRoleIdImp("role2");
        nl.eventImp("e2", new JSONObject());
        assertEquals(2, report(2).getJSONObject("data").getInt("vip"));
        // A different role clears the super properties again.
        nl.setRoleIdImp("role3");
        nl.eventImp("e3", new JSONObject());
        data = report(3).getJSONObject("data");
        assertEquals("role3", data.getString("role_id"));
        assertFalse(data.has("vip"));
    }

    /**
     * Polls until the recorded total equals count and returns the last report; a test must ask for
     * counts in the order the reports arrive.
     */
    private static JSONObject report(int count) {
        waitFor(() -> StubServer.reports().size() == count);
        return StubServer.reports().get(count - 1);
    }
}
