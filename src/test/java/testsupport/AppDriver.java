/*
 * Helpers shared by the tests that drive the app from outside. freshInstall() is meant to run
 * before each test: it starts and resets the stub server, clears logs and toasts, and nulls the
 * SDK's self-typed static instances. startApp(), createAccount() and logInOnLoginScreen() go
 * through the app's own activity, controllers and screens. waitFor() and settle() pump the main
 * looper while replies arrive from the server's thread. launched(), logs(), logged() and find()
 * inspect what the app started, logged or drew.
 */
package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.gartavia.callback.OnJuHeChannelLoginCallback;
import com.gartavia.container.IJuHeContainer;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.JuHeChannelUserInfo;
import com.jallaren.controller.JallaRenLoginController;
import com.jallaren.interfaces.JallaRenRegisterCallBack;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.views.JallaRenDefaultLoginView;

import demo.MainActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Starts the app as a person would (MainActivity through its lifecycle) against the stand-in
 * server, and waits for the answers the app gets on other threads.
 */
public final class AppDriver {
    /**
     * Every class here keeps its singleton in a static field of its own type; freshInstall() nulls
     * those fields so the next getInstance or instance call builds a new one.
     */
    private static final String[] SINGLETON_CLASSES = {
        "com.gartavia.juhesdk.JuHeSdk", "com.jallaren.imp.JallaRenSDKImp", "com.jallaren.imp.JallaRenExtendsApi",
        "com.jallaren.model.JallaRenStatus", "com.jallaren.tools.JallaRenHttpsApi",
        "com.jallaren.controller.JallaRenLoginController", "com.jallaren.controller.JallaRenUserDBManager",
        "com.jallaren.controller.JallaRenPayManager", "com.jallaren.controller.JallaRenGooglePayCtrl",
        "com.jallaren.controller.JallaRenGoogleLoginCtrl", "com.jallaren.controller.JallaRenFbCtrl",
        "com.jallaren.controller.JallaRenNaverLoginCtrl", "com.jallaren.controller.JallaRenPermissionCtrl",
        "com.jallaren.controller.JallaRenAppsFlyerCtrl", "com.jallaren.controller.JallaRenFirebaseCtrl",
        "com.jallaren.controller.JallaRenFbEventCtrl", "com.nortalor.NortaLorImp", "demo.NativeSave",
        "layaair.game.config.config",
    };

    /** The game's channel login callback, recording what it gets. */
    public static class Logins implements OnJuHeChannelLoginCallback {
        /**
         * Appended in callback order; failed logins are not recorded.
         */
        public final List<JuHeChannelUserInfo> users = new ArrayList<>();
        /**
         * Bumped on each logout success; the tests compare it with the exact number of logouts
         * they expect.
         */
        public int logouts;

        @Override
        public void onJuHeChannelLoginSuccess(JuHeChannelUserInfo userInfo) {
            users.add(userInfo);
        }

        @Override
        public void onJuHeChannelLoginFailed(String errorCode, String errorMsg, String errorExt) {
        }

        @Override
        public void onJuHeChannelLogoutSuccess(String msg) {
            logouts++;
        }
    }

    private AppDriver() {
    }

    /** A first launch: fresh SDK singletons and a fresh server. */
    public static void freshInstall() {
        // Starting comes before resetting so that a server stopped by an earlier test is running
        // again.
        StubServer.start();
        StubServer.reset();
        ShadowLog.clear();
        ShadowToast.reset();
        for (String name : SINGLETON_CLASSES) {
            try {
                Class<?> cls = Class.forName(name);
                for (Field field : cls.getDeclaredFields()) {
                    // Only static fields whose declared type is the class itself are cleared; all
                    // other static state is left as it was.
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == cls) {
                        field.setAccessible(true);
                        // If such a field were final this would throw IllegalAccessException,
                        // which turns into an AssertionError below, as would a class that cannot
                        // be found.
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts MainActivity with the notification permission already granted and waits for init. */
    public static MainActivity startApp() {
        // Pre-granting skips the permission prompt, so init starts right away.
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A failed init never shows this toast, so the wait fails after 15 seconds.
        waitFor(() -> "초기화성공".equals(ShadowToast.getTextOfLatestToast()));
        return activity;
    }

    public static IJuHeContainer container() {
        return JuHeSdk.getInstance().getContainer();
    }

    /** An account on the server, made through the app's own register calls (by email when name has an @). */
    public static void createAccount(Activity a, String name, String pwd) {
        // A one-element array, because the anonymous callback cannot assign a captured local.
        boolean[] done = new boolean[1];
        JallaRenRegisterCallBack cb = new JallaRenRegisterCallBack() {
            @Override
            public void onSuccess(JSONObject data) {
                done[0] = true;
            }

            @Override
            public void onFailed(String code, String msg, String detail) {
                // Any registration failure fails the test with the message the app reported.
                fail(msg);
            }
        };
        // A name with an @ goes through the email register call with an empty code; any other name
        // goes through the normal register call.
        if (name.contains("@")) {
            JallaRenLoginController.instance().startEmailRegisterCtrlWithoutCode(a, name, pwd, pwd, "", true, cb);
        } else {
            JallaRenLoginController.instance().startNormalRegisterCtrl(a, name, pwd, pwd, true, cb);
        }
        waitFor(() -> done[0]);
    }

    /** Logs in on the login screen that the app started, typing as a person would. */
    public static JallaRenDefaultLoginView logInOnLoginScreen(Activity main, String name, String password) {
        // Pops main's next started intent, which has to be the login screen.
        JallaRenDefaultLoginView view = launched(main, JallaRenDefaultLoginView.class).get();
        ((EditText) view.findViewById(JallaRenRes.getId(view, "default_login_et_account"))).setText(name);
        ((EditText) view.findViewById(JallaRenRes.getId(view, "default_login_et_pwd"))).setText(password);
        // The login completes later, so callers wait on the Logins callback.
        view.findViewById(JallaRenRes.getId(view, "default_login_bt_login")).performClick();
        return view;
    }

    /** Runs the main looper until the condition holds (answers come from the server's thread). */
    public static void waitFor(BooleanSupplier condition) {
        // Each round of the 15-second poll idles the main looper before testing the condition, so
        // callbacks posted from other threads run first; between rounds it sleeps 10 ms.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting");
    }

    /** Lets in-flight requests finish when a test expects nothing to happen. */
    public static void settle() {
        // Runs the full 500 ms even when nothing is pending, since there is no condition to stop
        // on.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity that the given one launched last, as the system would. */
    public static <T extends Activity> ActivityController<T> launched(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be launched only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null intent fails with "got null" instead of throwing on getComponent().
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + cls.getSimpleName() + " to be started, got " + intent);
        }
        // setup() takes the activity through create, start and resume with the intent that was
        // captured.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Log lines of a tag, newest last. */
    public static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        // Kept in the order they were logged, newest last.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * A prefix match, so callers can ignore the variable tail of a line.
     */
    public static boolean logged(String tag, String start) {
        for (String line : logs(tag)) {
            if (line.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    /** All views of a type under a root. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(find(group.getChildAt(i), type));
            }
        }
        return found;
    }
}
