package demo;

import android.app.Activity;

/**
 * Bridge between the game's JS and the activity; holds the running activity.
 */
public class JSBridge {
    public static Activity mMainActivity;
}
