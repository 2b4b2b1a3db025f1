package demo;

import android.app.Dialog;
import android.content.Context;

/**
 * Splash shown over the game while it loads.
 */
public class SplashDialog extends Dialog {
    public SplashDialog(Context context) {
        super(context);
    }
}
