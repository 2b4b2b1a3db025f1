package com.jallaren.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppDriver.app;
import static testsupport.AppDriver.container;
import static testsupport.AppDriver.launched;
import static testsupport.AppDriver.startApp;
import static testsupport.AppDriver.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jallaren.controller.JallaRenUserDBManager;
import com.jallaren.model.JallaRenUserInfo;
import com.jallaren.tools.JallaRenRes;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import demo.MainActivity;

import testsupport.AppDriver;

/** What the login tests share: the game's channel login, the login screen's views, the storage prompt. */
public final class LoginScreens {

    private LoginScreens() {
    }

    /** Starts the app and asks the channel to log in. */
    public static MainActivity startAndLogin(AppDriver.Logins logins) {
        MainActivity main = startApp();
        container().doJuHeChannelLogin(logins);
        return main;
    }

    /** The login screen that the app started. */
    public static JallaRenDefaultLoginView loginScreen(MainActivity main) {
        return launched(main, JallaRenDefaultLoginView.class).get();
    }

    public static String str(String name) {
        return JallaRenRes.getString(app(), name);
    }

    public static <T extends View> T view(Activity a, String id) {
        return a.findViewById(JallaRenRes.getId(a, id));
    }

    public static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    public static void type(Activity a, String id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    public static void click(Activity a, String id) {
        view(a, id).performClick();
    }

    /** The saved password of an account in the local account DB, null when it is not saved. */
    public static String savedPassword(String name) {
        List<JallaRenUserInfo> users = JallaRenUserDBManager.getInstance().getAllUserInfo();
        if (users != null) {
            for (JallaRenUserInfo u : users) {
                if (u.getUserName().equals(name)) {
                    return u.getPassword();
                }
            }
        }
        return null;
    }

    /** The login-type buttons in the login screen's RecyclerView, laid out, in their order. */
    public static List<View> loginTypes(JallaRenDefaultLoginView login) {
        RecyclerView rv = view(login, "default_login_recyclerview");
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 300);
        List<View> items = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            items.add(rv.findViewHolderForAdapterPosition(i).itemView);
        }
        return items;
    }

    public static String label(View item) {
        return text(item, "jallaren_login_type_item_tv");
    }

    /** Clicks the login-type button with the given label in the login screen's RecyclerView. */
    public static void clickLoginType(JallaRenDefaultLoginView login, String label) {
        for (View item : loginTypes(login)) {
            if (label(item).equals(label)) {
                item.findViewById(JallaRenRes.getId(login, "jallaren_login_type_item")).performClick();
                return;
            }
        }
        fail("no login type " + label);
    }

    private static String text(View item, String id) {
        return ((TextView) item.findViewById(item.getResources().getIdentifier(id, "id", app().getPackageName()))).getText().toString();
    }

    /** Answers the storage prompt, then the system's permission request with "allow". */
    public static void allowStorage(Activity a, int requestCode) {
        answerStorage(a, requestCode, true);
    }

    /** Answers the storage prompt, then the system's permission request as given. */
    public static void answerStorage(Activity a, int requestCode, boolean allow) {
        waitFor(() -> storagePrompt() != null);
        storagePrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        if (allow) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        }
        a.onRequestPermissionsResult(requestCode, request.requestedPermissions,
                new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    public static AlertDialog storagePrompt() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** The pictures saved in the app's files dir whose names start with prefix. */
    public static int pictures(String prefix) {
        File[] files = app().getExternalFilesDir(null).listFiles((dir, name) -> name.startsWith(prefix) && name.endsWith(".png"));
        return files == null ? 0 : files.length;
    }
}
