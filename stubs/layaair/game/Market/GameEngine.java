// Stand-in for the LayaAir engine: no renderer, a plain view that shows the game URL it was given.
package layaair.game.Market;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;

public class GameEngine implements IPlugin {
    private final Context context;
    private final HashMap<String, String> options = new HashMap<String, String>();
    private IPluginRuntimeProxy proxy;
    private TextView view;

    public GameEngine(Context context) {
        this.context = context;
    }

    @Override
    public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void game_plugin_set_option(String key, String value) {
        options.put(key, value);
    }

    @Override
    public void game_plugin_init(int threadMode) {
        view = new TextView(context);
        view.setText(options.get("gameUrl"));
        Log.d("kxd", "GameEngine init, gameUrl = " + options.get("gameUrl"));
    }

    @Override
    public View game_plugin_get_view() {
        return view;
    }

    /**
     * Pause, resume and destroy only log here, while the LayaAir engine pauses, resumes and
     * releases its running game.
     */
    @Override
    public void game_plugin_onPause() {
        Log.d("kxd", "GameEngine onPause");
    }

    @Override
    public void game_plugin_onResume() {
        Log.d("kxd", "GameEngine onResume");
    }

    @Override
    public void game_plugin_onDestory() {
        Log.d("kxd", "GameEngine onDestroy");
    }
}
