package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppDriver.app;
import static testsupport.AppDriver.freshInstall;
import static testsupport.AppDriver.logged;
import static testsupport.AppDriver.startApp;
import static testsupport.AppDriver.waitFor;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        freshInstall();
    }

    @Test
    public void startAsksForNotificationsThenInitsAndShowsTheGame() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(40, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> "초기화성공".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("http://127.0.0.1:18086/game/mir2/index.html?channel=lulin&game_id=1001", MainActivity.GAME_URL);
        TextView engineView = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(MainActivity.GAME_URL, engineView.getText().toString());
        assertEquals(1, StubServer.received("/Interface/getConfig").size());
    }

    @Test
    public void configWithStatusFalseFailsInit() throws Exception {
        StubServer.config().put("status", false).put("message", "game closed");
        MainActivity activity = startWithoutWaiting();
        waitFor(() -> logged("kxd", "Demo init failed, errorCode= -2, errorMsg = game closed"));
        assertFalse("초기화성공".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void noServerFailsInitWithNetworkError() {
        StubServer.stop();
        try {
            startWithoutWaiting();
            String netError = app().getString(app().getResources().getIdentifier("jallaren_error_net", "string", app().getPackageName()));
            waitFor(() -> logged("kxd", "Demo init failed, errorCode= -2, errorMsg = " + netError));
        } finally {
            StubServer.start();
        }
    }

    private MainActivity startWithoutWaiting() {
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
