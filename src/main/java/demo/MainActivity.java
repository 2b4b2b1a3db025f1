/*
 * Hosts a LayaAir game in a full-screen activity, started only after configuration and network
 * checks pass. onCreate initialises JuHeSdk, reads game_config.xml into static fields and calls
 * checkApkUpdate, which loads config.ini and checks connectivity. If the device is online and
 * IsHandleUpdateAPK is "0", initEngine builds the engine with GAME_URL. If it is offline, a dialog
 * opens the wireless settings, and onActivityResult runs the whole check again. Lifecycle,
 * permission and intent events go to JuHeSdk, and to the engine only once isLoad is set; back
 * presses go through the SDK exit flow.
 */
package demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.gartavia.callback.OnJuHeAppExitCallBack;
import com.gartavia.callback.OnJuHeInitCallBack;
import com.gartavia.juhesdk.JuHeSdk;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;
import layaair.game.config.config;

import org.json.JSONObject;

import utils.LogUtil;
import utils.XmlTools;

public class MainActivity extends Activity {
	/**
	 * Used both as the request code for the network settings screen and as the value
	 * checkApkUpdate passes to its callback to mean "no update, start the engine".
	 */
	static final public int AR_CHECK_UPDATE = 1;

	public static SplashDialog mSplashDialog;
	/**
	 * Set by initEngine; lifecycle methods check it because mPlugin stays null until the engine
	 * has been built.
	 */
	boolean isLoad;
	boolean isExit;

	private IPlugin mPlugin = null;
	/**
	 * Assigned in onCreate before initConfig runs, because initConfig and NativeSave both reach
	 * the application context through this static field.
	 */
	static public Activity activity;
	static public String Game_ID = null;
	static public String Game_Launch_ID = null;
	static public String Game_Channel_Type = null;
	/**
	 * Built by initConfig as "<Game_URL>?channel=<Game_Channel_Type>&game_id=<Game_ID>" and passed
	 * to the engine as its gameUrl option.
	 */
	static public String GAME_URL = null;
	public static String URL_SCHEME;
	public static String URL_DOMAIN;
	/**
	 * URL path plus "res/assets/", with exactly one slash between them.
	 */
	public static String RESOURCE_PATH;
	// URL 路径以点号分隔的形式
	public static String STORAGE_PATH;

	public static String Game_Parameter;

	public static String Game_server_id;

	/**
	 * Filled from the "serverid" field of the SDK init result; optString leaves it "" if that
	 * field is absent.
	 */
	public static String type;

	private IPluginRuntimeProxy mProxy = null;
	/**
	 * False when game_config.xml had an empty entry or an unparsable URL; initEngine then does
	 * nothing.
	 */
	public boolean isInitConfig;
	public NativeSave nativeSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content view is set, so this comes first.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE); // 不显示标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 不显示系统的电池和信号栏
		JuHeSdk.getInstance().onCreate(this);
		activity = this;
		// Init results arrive through this callback and are posted to the UI thread before they
		// touch the Toast or the static fields.
		JuHeSdk.getInstance().doJuHeInit(MainActivity.this, new OnJuHeInitCallBack() {

			@Override
			public void onJuHeInitSuccess(final JSONObject info) {
				activity.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						Log.d("kxd","Demo init result = " + info.toString());
						Toast.makeText(activity, "초기화성공", Toast.LENGTH_SHORT).show();
						type = info.optString("serverid");
					}
				});
			}

			@Override
			public void onJuHeInitFailed(final String errorCode, final String errorMsg, final String errorExt) {
				activity.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						Log.d("kxd","Demo init failed, errorCode= "+errorCode+", errorMsg = "+errorMsg+", errorExt = "+errorExt);
					}
				});
			}
		});
		JSBridge.mMainActivity = this;
		mSplashDialog = new SplashDialog(this);
		// Needs activity to be set above, since the static initConfig reads it.
		isInitConfig = initConfig();
		hideBottomUIMenu();
		// Starts the network and update check that eventually calls initEngine.
		checkApkUpdate(this);
	}

	private static boolean initConfig() {
		try {
			// Each required key goes through validateValue, so a missing or empty one throws and
			// lands in the catch below.
			HashMap<String, String> gameMap = XmlTools.readXml(activity.getApplicationContext(), "game_config.xml");
			LogUtil.OPEN_LOG = "true".equals(gameMap.get("Game_Show_Log"));
			Game_ID = validateValue(gameMap.get("Game_ID"));
			Game_Launch_ID = validateValue(gameMap.get("Game_Launch_ID"));
			Game_Channel_Type = validateValue(gameMap.get("Game_Channel_Type"));

			String gameUrl = validateValue(gameMap.get("Game_URL"));
			// Formatted before the URL is parsed, so a malformed Game_URL can leave GAME_URL set
			// even though the method returns false.
			GAME_URL = String.format("%s?channel=%s&game_id=%s", gameUrl, Game_Channel_Type, Game_ID);

			URL url = new URL(gameUrl);
			URL_SCHEME = url.getProtocol();
			URL_DOMAIN = url.getHost();

			String urlPath = url.getPath();
			// Path "/h5/game/" becomes "/h5/game/res/assets/", and "/h5/game" gets the slash added
			// to give the same result.
			if (urlPath.endsWith("/")) {
				RESOURCE_PATH = urlPath + "res/assets/";
			} else {
				RESOURCE_PATH = urlPath + "/res/assets/";
			}
			// Drops the leading slash and turns the remaining slashes into dots: "/h5/game" gives
			// "h5.game" and "/h5/game/" gives "h5.game.".
			STORAGE_PATH =  url.getPath().substring(1).replace("/", ".");
			return true;
		} catch (Exception e) {
			Log.e("H5Games","游戏参数有配置为空项!");
			return false;
		}
	}

	/**
	 * Null and "" both count as empty and throw.
	 */
	private static String validateValue(String value) {
		if(TextUtils.isEmpty(value)) throw new RuntimeException("参数为空!");
		return value;
	}

	public void initEngine(){

		// Without valid config no view is set, so the activity stays blank.
		if(!isInitConfig) return;

		this.mProxy = new RuntimeProxy(this);
		this.mPlugin = new GameEngine(this);
		this.mPlugin.game_plugin_set_runtime_proxy(mProxy);
		this.mPlugin.game_plugin_set_option("localize", "false");
		this.mPlugin.game_plugin_set_option("gameUrl", GAME_URL);

		this.mPlugin.game_plugin_init(3);
		// The engine's view replaces the activity content.
		setContentView(this.mPlugin.game_plugin_get_view());
		isLoad = true;
	}

	//是否联网
	public boolean isOpenNetwork(Context context) {
		// When config.ini disables network checking, the device is always treated as online;
		// config must already be initialised, as checkApkUpdate(Context) ensures.
		boolean check = config.GetInstance().m_bCheckNetwork;
		if (!check) {
			return true;
		}
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network counts as offline, and so does one that is present but not both
		// available and connected.
		if (connManager.getActiveNetworkInfo() != null) {
			if (!connManager.getActiveNetworkInfo().isAvailable() || !connManager.getActiveNetworkInfo().isConnected()) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 未联网弹出提示窗
	 * @param context
	 */
	public void settingNetwork(final Context context, final int requestCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("连接失败，请检查网络或与开发商联系").setMessage("是否对网络进行设置?");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Intent intent;
					// Build.VERSION.SDK is a string, so it is parsed; above API 10 the standard
					// wireless settings action is used, otherwise the settings component is
					// addressed directly.
					if (Integer.valueOf(Build.VERSION.SDK).intValue() > Build.VERSION_CODES.GINGERBREAD_MR1) {
						intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					} else {
						intent = new Intent();
						ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
						intent.setComponent(comp);
						intent.setAction(Intent.ACTION_VIEW);
					}
					((Activity) context).startActivityForResult(intent, requestCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining closes the activity instead of retrying.
				dialog.cancel();
				((Activity) context).finish();
			}
		});
		AlertDialog dialog = builder.create();
		// Touching outside does not dismiss the dialog, so the user has to pick one of the two
		// buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void checkApkUpdate(final Context context,final ValueCallback<Integer> callback) {
		if(isOpenNetwork(context)){
			// With any value other than "0", the callback is never called and the engine is not
			// started from here.
			String app_handle = config.GetInstance().getProperty("IsHandleUpdateAPK", "0");
			if("0".equals(app_handle)){
				callback.onReceiveValue(AR_CHECK_UPDATE);
			}
		}else{
			// The settings screen is opened for a result, so onActivityResult can run the check
			// again when the user returns.
			settingNetwork(context,AR_CHECK_UPDATE);
		}
	}

	public void checkApkUpdate(final Context context) {
		// Reloads config.ini on every call, including the retry after the settings screen, so
		// isOpenNetwork sees current settings.
		InputStream stream = getClass().getResourceAsStream("/assets/config.ini");
		config.GetInstance().init(stream);
		checkApkUpdate(context, new ValueCallback<Integer>() {
			@Override
			public void onReceiveValue(Integer newCode) {
				// The shown caller only ever passes AR_CHECK_UPDATE, which leads to initEngine.
				if (newCode == AR_CHECK_UPDATE) {	// 没有更新
					initEngine();
				} else {
					finish();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the SDK first; only the network settings request code triggers the
		// check again.
		JuHeSdk.getInstance().onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case AR_CHECK_UPDATE:
			checkApkUpdate(this);
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Guarded because mPlugin is null until initEngine has run.
		if(isLoad){
			this.mPlugin.game_plugin_onPause();
		}
		JuHeSdk.getInstance().onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(isLoad){
			this.mPlugin.game_plugin_onDestory();
		}
		JuHeSdk.getInstance().onDestroy(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		JuHeSdk.getInstance().onNewIntent(intent);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		JuHeSdk.getInstance().onRestart(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(isLoad){
			this.mPlugin.game_plugin_onResume();
		}
		// Called again on every resume, since the system can bring the bars back while the
		// activity is in the background.
		hideBottomUIMenu();
		JuHeSdk.getInstance().onResume(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		JuHeSdk.getInstance().onStart(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		JuHeSdk.getInstance().onStop(this);
	}
	/** * 隐藏虚拟按键 */
	protected void hideBottomUIMenu() {
		// APIs 12 to 18 can only hide the navigation bar; API 11 and below get no change.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//for new api versions.
			View decorView = getWindow().getDecorView();
			// IMMERSIVE keeps the bars hidden until the user swipes, and the LAYOUT flags lay
			// content out as if the bars were absent, so the view does not jump.
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE
			;
			decorView.setSystemUiVisibility(uiOptions);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		JuHeSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onBackPressed() {
		// Back is not handled locally; the SDK decides which exit callback runs.
		JuHeSdk.getInstance().doJuHeAppExit(new OnJuHeAppExitCallBack() {

			@Override
			public void JuHeGameExit() {
				Log.d("kxd","GameExit");
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle("退出游戏");
				builder.setMessage("确认现在退出游戏吗？");
				// This button's listener is empty, so choosing it just closes the dialog and play
				// goes on.
				builder.setPositiveButton("再玩一会", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.setNegativeButton("确认退出", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						//退出游戏
						MainActivity.this.finish();
						// After finish the process is killed outright, so no further lifecycle
						// callbacks can be relied on.
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
				});
				builder.setCancelable(true);
				builder.show();
			}

			@Override
			public void JuHeChannelSDKExit() {
				Log.d("kxd","ChannelSDKExit");
			}
		});
	}

}
