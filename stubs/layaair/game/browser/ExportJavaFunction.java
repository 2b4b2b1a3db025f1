// Stand-in for the LayaAir engine's bridge to the game's JS: where the engine would call JS, it logs.
package layaair.game.browser;

import android.util.Log;

public class ExportJavaFunction {
    public static void CallBackToJS(Class<?> cls, String method, Object value) {
        Log.d("kxd", "CallBackToJS " + cls.getSimpleName() + "." + method + " = " + value);
    }
}
