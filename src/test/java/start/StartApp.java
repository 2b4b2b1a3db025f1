/*
 * Runs one app launch against the stub server and prints what a player would meet. It answers any
 * permission prompt with Allow, then waits for either a toast or a failed-init log line. It then
 * prints the toast, the init log lines, any dialog still showing, what the screen holds and the
 * game URL, and finally stops the server.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import demo.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import testsupport.AppDriver;

/**
 * The app's start (README): the stand-in server, then MainActivity through its real lifecycle,
 * printing what a person would see. Not part of the test run (the name is outside Surefire's
 * patterns); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        StubServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Null when nothing was requested, for example when the permission is already granted.
        if (request != null) {
            System.out.println("[prompt] allow " + String.join(", ", request.requestedPermissions) + "? -> Allow");
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // Waiting for either outcome lets a failed init be printed instead of hitting waitFor's
        // 15-second timeout.
        AppDriver.waitFor(() -> ShadowToast.shownToastCount() > 0 || AppDriver.logged("kxd", "Demo init failed"));
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        for (String line : AppDriver.logs("kxd")) {
            if (line.startsWith("Demo init")) {
                System.out.println("[init] " + line);
            }
        }
        // Only the most recently shown dialog is reported, and only if it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog] " + dialog.getClass().getSimpleName());
        }
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // A TextView as the first content child is the game engine view; anything else, or no
        // child, counts as no game view.
        System.out.println("[screen] " + (content instanceof TextView
                ? "game engine view showing " + ((TextView) content).getText() : "no game view"));
        System.out.println("[game url] " + MainActivity.GAME_URL);
        // Stopped here because this run does not go through freshInstall's restart.
        StubServer.stop();
    }
}
