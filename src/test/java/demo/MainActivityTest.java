/*
 * Tests MainActivity's startup and its dialogs against the stub server. The app asks for the
 * notification permission, fetches the config, and on success shows the init toast and an engine
 * view that displays GAME_URL. Config failures, an unreachable server and a missing network each
 * take their own path, and the network prompt can send the player to wireless settings. Other
 * tests cover the back-press exit dialog and NativeSave's callbacks to JS. engineView() reads the
 * first child of the content view, which is null while no game view has been added.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppDriver.app;
import static testsupport.AppDriver.freshInstall;
import static testsupport.AppDriver.logged;
import static testsupport.AppDriver.logs;
import static testsupport.AppDriver.startApp;
import static testsupport.AppDriver.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallaren.model.JallaRenStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        freshInstall();
    }

    @Test
    public void startAsksForNotificationsThenInitsAndShowsTheGame() {
        // Built without granting the permission first, so the activity has to ask for it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Answers the request as a granted permission, which lets init go on.
        activity.onRequestPermissionsResult(40, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Success is detected by the text of the latest toast.
        waitFor(() -> "초기화성공".equals(ShadowToast.getTextOfLatestToast()));

        // The port comes from the stub.port system property, 18086 when it is unset.
        assertEquals("http://127.0.0.1:" + Integer.getInteger("stub.port", 18086) + "/game/mir2/?channel=lulin&game_id=1001",
                MainActivity.GAME_URL);
        assertEquals(MainActivity.GAME_URL, engineView(activity).getText().toString());
        // One startup fetches the config exactly once.
        assertEquals(1, StubServer.received("/Interface/getConfig").size());
    }

    @Test
    public void configWithStatusFalseFailsInit() throws Exception {
        // A config with status false fails init with code -2 and the server's message as the error
        // text.
        StubServer.config().put("status", false).put("message", "game closed");
        // startApp() would wait for the success toast and time out, so this only starts the
        // activity.
        MainActivity activity = startWithoutWaiting();
        waitFor(() -> logged("kxd", "Demo init failed, errorCode= -2, errorMsg = game closed"));
        assertFalse("초기화성공".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void configWithoutTheCaptchaFieldStillInitsWithTheCaptchaOff() {
        // Without is_captcha in the config, init still succeeds and the picture code check stays
        // off.
        StubServer.config().remove("is_captcha");
        startApp();
        assertFalse(JallaRenStatus.instance().isOpenPicCodeAuth);
    }

    @Test
    public void noServerFailsInitWithNetworkError() {
        // The finally block restarts the server, so later tests that only reset it still find it
        // running.
        StubServer.stop();
        try {
            startWithoutWaiting();
            // The expected text is looked up by the resource name jallaren_error_net, so the test
            // follows the app's own string.
            String netError = app().getString(app().getResources().getIdentifier("jallaren_error_net", "string", app().getPackageName()));
            waitFor(() -> logged("kxd", "Demo init failed, errorCode= -2, errorMsg = " + netError));
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void noNetworkPromptOpensWirelessSettingsAndRechecksOnReturn() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // No active network makes the app prompt instead of starting; the real value is saved so
        // it can be restored later.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = startWithoutWaiting();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否对网络进行设置?", shadowOf(prompt).getMessage().toString());
        assertNull(engineView(activity));

        // The positive button should open wireless settings, and the click's work runs once the
        // main looper is idled.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.intent.getAction());
        // Settings is started for a result with request code 1, and that result is what makes the
        // app check again.
        assertEquals(1, settings.requestCode);
        shadowOf(cm).setActiveNetworkInfo(network);
        // Delivered as cancelled with the network restored: the check looks at connectivity rather
        // than the result code, so the game view appears.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.GAME_URL, engineView(activity).getText().toString());
    }

    @Test
    public void noNetworkPromptNoFinishesTheGame() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = startWithoutWaiting();
        // The negative button finishes the activity without ever creating the game view.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertNull(engineView(activity));
    }

    @Test
    public void backShowsExitDialogAndKeepPlayingCloses() {
        MainActivity activity = startApp();
        // Back press opens the exit dialog; its positive button should keep the game running and
        // close the dialog.
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏", shadowOf(exit).getTitle().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(MainActivity.GAME_URL, engineView(activity).getText().toString());
    }

    @Test
    public void nativeSaveAnswersSavedValuesThroughCallBackToJs() {
        startApp();
        // Asked before anything was saved, the callback carries an empty value.
        NativeSave.getZipJsonStr("zipJson");
        NativeSave.saveVersionNumber("1.0.7");
        NativeSave.getVersionNumber("version");
        NativeSave.saveZipJsonStr("{\"a\":1}");
        NativeSave.getZipJsonStr("zipJson");
        // containsAll does not check order; the three lines only have to be present.
        assertTrue(logs("kxd").containsAll(List.of("CallBackToJS NativeSave.getZipJsonStr = ",
                "CallBackToJS NativeSave.getVersionNumber = 1.0.7", "CallBackToJS NativeSave.getZipJsonStr = {\"a\":1}")));
    }

    /**
     * getChildAt(0) returns null when the content view has no child, so this returns null before
     * the game view exists.
     */
    private static TextView engineView(Activity activity) {
        return (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Pre-grants the permission so no prompt appears, but does not wait for init to succeed or
     * fail.
     */
    private MainActivity startWithoutWaiting() {
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
