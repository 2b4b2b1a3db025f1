/*
 * A singleton that stands between the game and one channel container. onCreate must run first: it
 * reads the channel name from juhe_config.xml, creates the matching container class by reflection
 * and then calls that container's onCreate. Later calls go on to the same container. If loading
 * failed, the container stays null, doJuHeInit reports a failure and the other forwards do
 * nothing. Container methods with no forward here are reached through getContainer(), which
 * returns null until loading succeeds.
 */
package com.gartavia.juhesdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.gartavia.callback.OnJuHeAppExitCallBack;
import com.gartavia.callback.OnJuHeInitCallBack;
import com.gartavia.container.IJuHeContainer;

import org.json.JSONObject;

import utils.XmlTools;

/**
 * The JuHe aggregator: loads the channel container named by JuHe_Channel in juhe_config.xml and
 * hands the game's calls to it.
 */
public class JuHeSdk {
    /**
     * Created on the first getInstance call, and the same instance is shared by every caller after
     * that.
     */
    private static JuHeSdk instance;
    /**
     * Set only by onCreate, and null before it runs or after a failed load.
     */
    private IJuHeContainer container;

    public static JuHeSdk getInstance() {
        if (instance == null) {
            instance = new JuHeSdk();
        }
        return instance;
    }

    public IJuHeContainer getContainer() {
        return container;
    }

    public void onCreate(Activity activity) {
        try {
            String channelName = XmlTools.readXml(activity, "juhe_config.xml").get("JuHe_Channel");
            Log.d("kxd", "juhe channel_name = " + channelName);
            // The class name is the fixed prefix plus the channel name, e.g. "abc" loads
            // com.gartavia.container.JuHeSdkContainer_abc. If the entry is missing, the suffix
            // becomes "null" and the lookup fails here.
            Class<?> clazz = Class.forName("com.gartavia.container.JuHeSdkContainer_" + channelName);
            // The class needs an accessible no-argument constructor. If it does not implement
            // IJuHeContainer, the cast throws, and the catch handles that too.
            container = (IJuHeContainer) clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            // Clears a container left by an earlier onCreate, so a failed reload leaves none.
            container = null;
            return;
        }
        // This call is outside the try, so an exception from the container's own onCreate reaches
        // the caller.
        container.onCreate(activity);
    }

    public void doJuHeInit(Activity activity, final OnJuHeInitCallBack initCb) {
        if (container == null) {
            // Fails at once with code "-1", so the game still gets a result when no channel
            // loaded.
            initCb.onJuHeInitFailed("-1", "no channel container", "-1");
            return;
        }
        // The game's callback is wrapped so that success info can be replaced when null; failures
        // pass through unchanged.
        container.doJuHeChannelInit(activity, new OnJuHeInitCallBack() {
            @Override
            public void onJuHeInitSuccess(JSONObject info) {
                // The game reads the info, so a channel that reports none hands on an empty object.
                initCb.onJuHeInitSuccess(info == null ? new JSONObject() : info);
            }

            @Override
            public void onJuHeInitFailed(String errorCode, String errorMsg, String errorExt) {
                initCb.onJuHeInitFailed(errorCode, errorMsg, errorExt);
            }
        });
    }

    public void doJuHeAppExit(OnJuHeAppExitCallBack exitCb) {
        // With no container, exitCb is never called.
        if (container != null) {
            container.doJuHeChannelAppExit(exitCb);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (container != null) {
            container.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onPause(Activity activity) {
        if (container != null) {
            container.onPause(activity);
        }
    }

    public void onDestroy(Activity activity) {
        if (container != null) {
            container.onDestroy(activity);
        }
    }

    public void onRestart(Activity activity) {
        if (container != null) {
            container.onRestart(activity);
        }
    }

    public void onResume(Activity activity) {
        if (container != null) {
            container.onResume(activity);
        }
    }

    public void onStart(Activity activity) {
        if (container != null) {
            container.onStart(activity);
        }
    }

    public void onStop(Activity activity) {
        if (container != null) {
            container.onStop(activity);
        }
    }

    public void onNewIntent(Intent intent) {
        if (container != null) {
            container.onNewIntent(intent);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (container != null) {
            container.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
