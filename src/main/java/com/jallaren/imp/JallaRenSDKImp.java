/*
 * Singleton entry point that game code calls to start the SDK, log in and out, pay, report role
 * events and open SDK screens. initImp stores the activity and listener, waits for the permission
 * flow, then resets the shared JallaRenStatus session fields, starts the three event trackers,
 * reports activation once per install and fetches the init config whose flags and login types
 * later calls read. Most UI methods post their work to the stored activity's UI thread.
 * Role-upload methods sign their request with an upper-case MD5 of app and role fields, then copy
 * the role into JallaRenStatus. Three image downloads run on a background thread and save files
 * that the bitmap getters read back.
 */
package com.jallaren.imp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jallaren.controller.JallaRenAppsFlyerCtrl;
import com.jallaren.controller.JallaRenFbCtrl;
import com.jallaren.controller.JallaRenFbEventCtrl;
import com.jallaren.controller.JallaRenFirebaseCtrl;
import com.jallaren.controller.JallaRenPayManager;
import com.jallaren.controller.JallaRenPermissionCtrl;
import com.jallaren.controller.JallaRenUserDBManager;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.interfaces.JallaRenPermissionFinish;
import com.jallaren.interfaces.JallaRenSDKListener;
import com.jallaren.interfaces.JallaRenShareCallBack;
import com.jallaren.interfaces.JallaRenStrCallBack;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenDeviceInfo;
import com.jallaren.tools.JallaRenHttpsApi;
import com.jallaren.tools.JallaRenMD5;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenTimeTool;
import com.jallaren.utils.JallaRenSDKConstants;
import com.jallaren.views.JallaRenAutoLoginView;
import com.jallaren.views.JallaRenDefaultLoginView;
import com.jallaren.views.JallaRenFloatDialog;
import com.jallaren.views.JallaRenNoticeLandscape;
import com.jallaren.views.JallaRenNoticePortrait;
import com.jallaren.views.JallaRenUserCenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facade for the SDK. Lifecycle calls are forwarded to JallaRenExtendsApi, and most UI work is
 * posted to the activity given to initImp. ac is null until initImp runs, so methods that use it
 * need initImp called first.
 */
public class JallaRenSDKImp {
	/**
	 * Set by initImp and used as the UI thread, the files directory and the context for almost
	 * every call, so it is null and unusable until initImp has run.
	 */
	private Activity ac;
	/**
	 * Created lazily by instance() with no locking, so the first call should come from a single
	 * thread.
	 */
	public static JallaRenSDKImp imp;
	/**
	 * Built on the first showUserCenterImp and set back to null by hideUserCenterImp, so the next
	 * show after a hide builds a fresh dialog.
	 */
	private JallaRenFloatDialog floatDialog;
	private JallaRenSDKListener listener;
	/**
	 * Becomes true as soon as initImp starts, before the config request answers; loginImp and
	 * logoutImp do nothing while it is false.
	 */
	private boolean isInitSuccess;
	/**
	 * False makes loginImp show the auto-login view; logoutImp sets it true so the next login
	 * opens the full login screen, and setSwitchUserClick lets other code change it.
	 */
	private boolean isSwitchUserClick = false;
	/**
	 * login_type from the init config, "" when the field is absent, and null until a config with
	 * status true has been handled.
	 */
	private String loginTypes;
	
	/**
	 * Later calls return the same object, so every field here is shared by all callers for the
	 * life of the process.
	 */
	public static JallaRenSDKImp instance() {
		if (imp == null) {
			imp = new JallaRenSDKImp();
		}
		
		return imp;
	}
	
	/**
	 * Each lifecycle hook here only forwards to the JallaRenExtendsApi singleton, so the host
	 * activity must call them for that layer to see its events.
	 */
	public void onCreate(Activity activity) {
		JallaRenExtendsApi.instance().onCreate(activity);
	}
	
	public void onDestroy(Activity activity) {
		JallaRenExtendsApi.instance().onDestroy(activity);
	}
	
	public void onNewIntent(Intent intent) {
		JallaRenExtendsApi.instance().onNewIntent(intent);
	}
	
	public void onPause(Activity activity) {
		JallaRenExtendsApi.instance().onPause(activity);
	}
	
	public void onRestart(Activity activity) {
		JallaRenExtendsApi.instance().onRestart(activity);
	}
	
	public void onResume(Activity activity) {
		JallaRenExtendsApi.instance().onResume(activity);
	}
	
	public void onStart(Activity activity) {
		JallaRenExtendsApi.instance().onStart(activity);
	}
	
	public void onStop(Activity activity) {
		JallaRenExtendsApi.instance().onStop(activity);
	}
	
	/**
	 * 初始化
	 * @param activity
	 * @param listener
	 */
	public void initImp(final Activity activity, final JallaRenSDKListener listener) {
		// ac must be assigned before the runOnUiThread call below, which posts through it.
		ac = activity;
		isInitSuccess = true;
		this.listener = listener;
		// Published through JallaRenStatus so other SDK classes can reach the host activity.
		JallaRenStatus.instance().mainActivity = ac;
		
		ac.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// All remaining setup runs only once the permission controller calls onComplete,
				// so nothing below happens if that flow never finishes.
				JallaRenPermissionCtrl.instance().requestPermission(ac, new JallaRenPermissionFinish() {
					@Override
					public void onComplete() {
						// URLs and the user database are prepared first because the requests
						// further down depend on them.
						JallaRenSDKConstants.instance().initUrl(activity);
						JallaRenUserDBManager.getInstance().init(activity);
						
						// Clears user, role and server fields so nothing from an earlier session
						// carries into this one; only the app id is filled in.
						JallaRenStatus.instance().sdkAppId = JallaRenAppInfo.getAppId(activity);
						JallaRenStatus.instance().sdkUserId = "";
						JallaRenStatus.instance().sdkUserName = "";
						JallaRenStatus.instance().sdkUserRegTime = "";
						JallaRenStatus.instance().publicData = null;
						JallaRenStatus.instance().sdkUserLoginType = "";
						JallaRenStatus.instance().roleCreateTime = "";
						JallaRenStatus.instance().roleId = "";
						JallaRenStatus.instance().roleLevel = "";
						JallaRenStatus.instance().roleName = "";
						JallaRenStatus.instance().serverName = "";
						JallaRenStatus.instance().serverId = "";
						
						// The trackers start before the activation check so afActive below reports
						// through an initialized tracker.
						JallaRenFbEventCtrl.instance().initFbEventSDK(ac);
						JallaRenFirebaseCtrl.instance().initFirebase(activity);
						JallaRenAppsFlyerCtrl.instance().initAf(ac);
						
						// IS_ACTIVED is written only inside the upload callback, which ignores the
						// response, so activation is sent and afActive fires again on each launch
						// until that callback has run once.
						final SharedPreferences activeData = activity.getSharedPreferences("hyglobalsdk", Context.MODE_PRIVATE);
						Log.e("kxd", "activeData, IS_ACTIVED : " + activeData.getBoolean("IS_ACTIVED", false));
						if(!activeData.getBoolean("IS_ACTIVED", false)) {
							JallaRenHttpsApi.getInstance().jallarenUploadActive(activity, new JallaRenHttpsResult() {
								@Override
								public void result(String res) {
									activeData.edit().putBoolean("IS_ACTIVED", true).commit();
								}
							});
							
							JallaRenAppsFlyerCtrl.instance().afActive();
						}
						
						// The response is reposted to the activity's UI thread before the listener
						// is called, so listener callbacks arrive on the UI thread.
						JallaRenHttpsApi.getInstance().jallarenGetInitConfig(activity, new JallaRenHttpsResult() {
							@Override
							public void result(final String res) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// A null response is reported as a network error with code
										// "-2" and the SDK stays without config flags.
										if (res == null) {
											listener.onInitFailed(
													"-2",
													JallaRenRes.getString(activity,
															"jallaren_error_net"),
													"-2");
											return;
										}
										
										try {
											final JSONObject json = new JSONObject(res);
											// optBoolean yields false when status is missing,
											// which takes the onInitFailed branch with the
											// server's message.
											boolean status = json.optBoolean("status");
											if (status) {
												JallaRenStatus.instance().isOpenEmailCodeAuth = json.optJSONObject("data").optBoolean("is_email");
												JallaRenStatus.instance().isOpenNotice = json.optJSONObject("data").optBoolean("notice");
												JallaRenStatus.instance().is_exit = json.optJSONObject("data").optBoolean("is_exit");
												
												// Only a value of exactly 1 turns picture captcha
												// on; any other value, or none, turns it off.
												if(json.optJSONObject("data").optInt("is_captcha") == 1) {
													JallaRenStatus.instance().isOpenPicCodeAuth = true;
												}else {
													JallaRenStatus.instance().isOpenPicCodeAuth = false;
												}
												
												// Exposed through getLoginTypes for login screens to
												// read.
												loginTypes = json.optJSONObject("data").optString("login_type", "");
												
												// Network I/O cannot run on Android's main thread,
												// so the three image downloads go to a new thread;
												// they run one after another and each failure is
												// logged without stopping the next.
												new Thread(new Runnable() {
													@Override
													public void run() {
														downLoadJallaRenLogo(json.optJSONObject("data").optString("logo"));
														downLoadJallaRenNormalFloat(json.optJSONObject("data").optString("ball"));
														downLoadJallaRenNotBindFloat(json.optJSONObject("data").optString("ball2"));
													}
												}).start();
												
												// Both outcomes report onInitSuccess(null), so a
												// failure in the extension layer never blocks SDK
												// initialization.
												JallaRenExtendsApi.instance().doExtendsInit(ac, new JallaRenStrCallBack() {
													@Override
													public void onSuccess(String data) {
														listener.onInitSuccess(null);
													}
													
													@Override
													public void onFailed(String code, String msg, String data) {
														listener.onInitSuccess(null);
													}
												});
											}else {
												// Status false from the server passes its message
												// text on with code "-2".
												listener.onInitFailed("-2", json.optString("message"), "-2");
											}
										} catch (JSONException e) {
											e.printStackTrace();
											// Unparseable config text also ends init with code
											// "-2", but with a fixed message.
											listener.onInitFailed("-2", "get init config json error", "get init config json error");
										}
									}
								});
							}
						});
					}
				});
			}
		});
	}
	
	/**
	 * 登录
	 */
	public void loginImp() {
		// Does nothing before initImp has run.
		if (!isInitSuccess) return;
		
		ac.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Login type and registration type are both set to the same fixed label before
				// either login view opens.
				JallaRenStatus.instance().sdkUserLoginType = "邮箱";
				JallaRenStatus.instance().sdkUserRegType = "邮箱";
				
				// First login after start shows the auto-login view; after a logout the full login
				// activity is started instead.
				if (!isSwitchUserClick) {
					new JallaRenAutoLoginView(ac).show();
				}else {
					Intent intent = new Intent();
					intent.setClass(ac, JallaRenDefaultLoginView.class);
					ac.startActivity(intent);
					
					//去除activity跳转动画
					ac.overridePendingTransition(0, 0);
				}
			}
		});
	}
	
	/**
	 * 登出
	 */
	public void logoutImp() {
		if (!isInitSuccess) return;
		
		ac.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// The flag is set before the listener runs, so if the game calls loginImp from
				// onLogoutSuccess it already gets the full login screen.
				isSwitchUserClick = true;
				listener.onLogoutSuccess();
				// hideUserCenterImp posts another runnable, so the float is dismissed after this
				// one returns.
				hideUserCenterImp();
			}
		});
	}
	
	/**
	 * 支付
	 * @param userid
	 * @param token
	 * @param orderId
	 * @param productName
	 * @param productId
	 * @param price
	 * @param extendInfo
	 * @param serverId
	 * @param serverName
	 * @param roleId
	 * @param roleName
	 * @param roleLevel
	 */
	public void payImp(final String userid,
			final String token,
			final String orderId,
			final String productName,
			final String productId,
			final String price,
			final String extendInfo,
			final String serverId,
			final String serverName,
			final String roleId,
			final String roleName,
			final String roleLevel) {
		// Unlike login, there is no init check here, yet ac must already be set by initImp.
		ac.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				JallaRenPayManager.instance().createOrder(ac, userid, token, orderId, productName, productId, price, extendInfo, serverId, serverName, roleId, roleName, roleLevel);
			}
		});
	}
	
	/**
	 * 返回onActivityResult
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResultImp(final int requestCode, final int resultCode, final Intent data) {
		Log.d("kxd", "onActivityResultImp, requestCode = " + requestCode + ", resultCode = " + resultCode);
		ac.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// The share request code goes to the share controller and every other code to the
				// pay manager; the extension layer receives every result either way.
				if (requestCode == JallaRenSDKConstants.JallaRenSDK_FB_SHARE_REQUEST_CODE) {
					JallaRenFbCtrl.instance().onActivityResult(requestCode, resultCode, data);
				}else {
					JallaRenPayManager.instance().onActivityResult(requestCode, resultCode, data);
				}
				
				JallaRenExtendsApi.instance().onActivityResult(requestCode, resultCode, data);
			}
		});
	}
	
	/**
	 * fb分享
	 * @param activity
	 * @param link
	 * @param callBack
	 */
	public static void fbShareImp(final Activity activity, final String link, final JallaRenShareCallBack callBack) {
		// Static and posting through the given activity, so sharing does not need initImp to have
		// run.
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				JallaRenFbCtrl.instance().fbShare(activity, link, callBack);
			}
		});
	}
	
	/**
	 * 单独打开sdk用户中心页面
	 * @param activity
	 * @param token
	 */
	public void openUserCenterImp(final Activity activity, final String token) {
		// Posts on the stored activity but starts the screen from the given one, passing the token
		// as the accessToken extra.
		ac.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Intent intent = new Intent(activity, JallaRenUserCenter.class);
				intent.putExtra("accessToken", token);
				activity.startActivity(intent);
			}
		});
	}
	
	/**
	 * 显示玩家中心浮标
	 * @param token
	 */
	public void showUserCenterImp(final String token) {
		ac.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// The existing dialog is reused, and the token is updated on every call even when
				// it is already showing.
				if (floatDialog == null) {
					floatDialog = new JallaRenFloatDialog(ac, 0, 0.5f);
				}
				
				floatDialog.setAccessToken(token);
				
				if (!floatDialog.isShowing()) {
					floatDialog.show();
				}
			}
		});
	}
	
	/**
	 * 隐藏玩家中心浮标
	 */
	public void hideUserCenterImp() {
		ac.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Dismissing only when showing avoids acting on a hidden dialog, and the reference
				// is cleared in both cases.
				if (floatDialog != null) {
					if (floatDialog.isShowing()) {
						floatDialog.dismiss();
					}
					
					floatDialog = null;
				}
			}
		});
	}
	
	/**
	 * 显示用户中心公告页
	 * @param token
	 */
	public void showNoticeImp(final String token) {
		ac.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// isOpenNotice comes from the init config, so nothing opens before config loads or
				// when the server turns notices off.
				if (JallaRenStatus.instance().isOpenNotice) {
					// Orientation of the host activity picks between the landscape and portrait
					// notice screens, both given the same accessToken extra.
					if (JallaRenAppInfo.isLandscape(ac)) {
						Intent intent = new Intent(ac, JallaRenNoticeLandscape.class);
						intent.putExtra("accessToken", token);
						ac.startActivity(intent);
					}else {
						Intent intent = new Intent(ac, JallaRenNoticePortrait.class);
						intent.putExtra("accessToken", token);
						ac.startActivity(intent);
					}
				}
			}
		});
	}
	
	/**
	 * 上传创建角色信息
	 * @param uid
	 * @param roleId
	 * @param roleName
	 * @param roleLevel
	 * @param serverId
	 * @param serverName
	 * @param createTime
	 * @param jsonObject
	 */
	public void uploadRoleCreateImp(String uid, final String roleId, final String roleName, final String roleLevel, final String serverId, final String serverName, final String createTime, JSONObject jsonObject) {
		// Source is the app secret followed by key and value pairs joined with no separators in
		// fixed key order, e.g. role_id "7" then role_level "3" gives "...role_id7role_level3...",
		// and that text is MD5 hashed in upper case.
		String signSource = JallaRenAppInfo.getAppSecret(ac) + "app_id" + JallaRenAppInfo.getAppId(ac) + "bundleId" + JallaRenAppInfo.getBundleId(ac) + "channel" + JallaRenAppInfo.getAppChannel(ac) + "deviceid" + JallaRenDeviceInfo.getAndroidID(ac) + "role_create_time" + createTime + "role_id" + roleId + "role_level" + roleLevel + "role_name" + roleName + "server_id" + serverId + "server_name" + serverName + "user_id" + uid;
		String sign = JallaRenMD5.upperCaseMd5(signSource);
		JallaRenHttpsApi.getInstance().jallarenUploadRoleCreate(ac, uid, roleId, roleName, roleLevel, serverId, serverName, createTime, sign);
		
		JallaRenStatus.instance().roleId = roleId;
		JallaRenStatus.instance().roleLevel = roleLevel;
		JallaRenStatus.instance().roleName = roleName;
		JallaRenStatus.instance().serverId = serverId;
		JallaRenStatus.instance().serverName = serverName;
		// createTime is taken as seconds and "000" turns it into milliseconds, e.g. "12" becomes
		// 12000; non-numeric text throws NumberFormatException after the upload has already been
		// sent.
		JallaRenStatus.instance().roleCreateTime = JallaRenTimeTool.timeStampToDate(Long.parseLong(createTime + "000"), null);
		
		// The same role creation is reported to all three event trackers.
		JallaRenAppsFlyerCtrl.instance().afEventCreateRole(ac, roleId, roleName, serverId, serverName);
		JallaRenFirebaseCtrl.instance().firebaseEventCreateRole(ac, roleId, roleName, serverId, serverName);
		JallaRenFbEventCtrl.instance().fbEventCreateRole(ac, roleId, roleName, serverId, serverName);
	}
	
	public void uploadRoleLoginImp(String uid, final String roleId, final String roleName, final String roleLevel, final String serverId, final String serverName, final String loginTime, JSONObject jsonObject) {
		// Same signature layout as role creation, with the login time placed under the
		// role_create_time key.
		String signSource = JallaRenAppInfo.getAppSecret(ac) + "app_id" + JallaRenAppInfo.getAppId(ac) + "bundleId" + JallaRenAppInfo.getBundleId(ac) + "channel" + JallaRenAppInfo.getAppChannel(ac) + "deviceid" + JallaRenDeviceInfo.getAndroidID(ac) + "role_create_time" + loginTime + "role_id" + roleId + "role_level" + roleLevel + "role_name" + roleName + "server_id" + serverId + "server_name" + serverName + "user_id" + uid;
		String sign = JallaRenMD5.upperCaseMd5(signSource);
		JallaRenHttpsApi.getInstance().jallarenUploadRoleLogin(ac, uid, roleId, roleName, roleLevel, serverId, serverName, loginTime, sign);//无回调
		
		JallaRenStatus.instance().roleId = roleId;
		JallaRenStatus.instance().roleLevel = roleLevel;
		JallaRenStatus.instance().roleName = roleName;
		JallaRenStatus.instance().serverId = serverId;
		JallaRenStatus.instance().serverName = serverName;
		// roleCreateTime is overwritten with the login time, converted from seconds the same way.
		JallaRenStatus.instance().roleCreateTime = JallaRenTimeTool.timeStampToDate(Long.parseLong(loginTime + "000"), null);
    }
	
	/**
	 * Stored as given for other code to read; initImp resets it to null.
	 */
	public void setShuShuPublicDataImp(JSONObject data) {
		JallaRenStatus.instance().publicData = data;
		Log.d("kxd", "setShuShuPublicDataImp = " + JallaRenStatus.instance().publicData);
	}
	
	public void setShuShuUserDataImp(JSONObject data) {
		JallaRenStatus.instance().userData = data;
	}
	
	public void uploadRoleLevelUpImp(String uid, final String roleId, final String roleName, final String newLevel, final String serverId, final String serverName, final String upTime, JSONObject jsonObject) {
		// The new level is used both in the signature and as the stored roleLevel.
		String signSource = JallaRenAppInfo.getAppSecret(ac) + "app_id" + JallaRenAppInfo.getAppId(ac) + "bundleId" + JallaRenAppInfo.getBundleId(ac) + "channel" + JallaRenAppInfo.getAppChannel(ac) + "deviceid" + JallaRenDeviceInfo.getAndroidID(ac) + "role_create_time" + upTime + "role_id" + roleId + "role_level" + newLevel + "role_name" + roleName + "server_id" + serverId + "server_name" + serverName + "user_id" + uid;
		String sign = JallaRenMD5.upperCaseMd5(signSource);
		JallaRenHttpsApi.getInstance().jallarenUploadRoleLevelUp(ac, uid, roleId, roleName, newLevel, serverId, serverName, upTime, sign);
		
		JallaRenStatus.instance().roleId = roleId;
		JallaRenStatus.instance().roleLevel = newLevel;
		JallaRenStatus.instance().roleName = roleName;
		JallaRenStatus.instance().serverId = serverId;
		JallaRenStatus.instance().serverName = serverName;
		JallaRenStatus.instance().roleCreateTime = JallaRenTimeTool.timeStampToDate(Long.parseLong(upTime + "000"), null);
		
		JallaRenAppsFlyerCtrl.instance().afEventRoleLevelUp(ac, roleId, roleName, serverId, serverName, newLevel);
		JallaRenFirebaseCtrl.instance().firebaseEventRoleLevelUp(ac, roleId, roleName, serverId, serverName, newLevel);
		JallaRenFbEventCtrl.instance().fbEventRoleLevelUp(ac, roleId, roleName, serverId, serverName, newLevel);
	}
	
	/**
	 * 自定义事件
	 * @param activity
	 * @param params
	 */
	public void customEvent(Activity activity, JSONObject params) {
		// The same params object is passed in turn to each of the three trackers.
		JallaRenAppsFlyerCtrl.instance().afZdyEvent(activity, params);
		
		JallaRenFirebaseCtrl.instance().firebaseZdyEvent(activity, params);
		
		JallaRenFbEventCtrl.instance().fbZdyEvent(activity, params);
	}
	
	/**
	 * 返回onRequestPermissionsResult
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	public void onRequestPermissionsResultImp(int requestCode, String[] permissions, int[] grantResults) {
		// The permission controller sees the result first so a pending initImp can continue, then
		// the extension layer gets it too.
		JallaRenPermissionCtrl.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		JallaRenExtendsApi.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	public JallaRenSDKListener getJallaRenSDKListener() {
		return listener;
	}
	
	public boolean isSwitchUserClick() {
		return isSwitchUserClick;
	}
	
	public void setSwitchUserClick(boolean value) {
		isSwitchUserClick = value;
	}
	
	public String getLoginTypes() {
		return loginTypes;
	}
	
	/**
	 * Size of the copy buffer used by the three downloads.
	 */
	private final static int KB = 1024;
	/**
	 * GET with a 10 second connect timeout that overwrites files/lulinimages/logo.png on HTTP 200;
	 * any other code leaves an earlier file in place, and an empty or malformed address raises
	 * MalformedURLException, which the IOException catch logs.
	 */
	private void downLoadJallaRenLogo(String address) {
		try {
            // 利用字符串生成URL对象
            URL url = new URL(address);
            // 利用url打开一个连接
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 设置请求方式为"GET"
            conn.setRequestMethod("GET");
            // 超时响应时间为10秒
            conn.setConnectTimeout(10 * 1000);
            conn.connect();
            int code = conn.getResponseCode();
            Log.d("kxd", "--------------- logo code = " + code);
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                // The directory is one level under the app's files directory, so a single mkdir is
                // enough.
                File file = new File(ac.getFilesDir() + "/lulinimages");//绝对路径
                if (!file.exists()) {
                    file.mkdir();
                }
                File file2 = new File(file, "logo.png");
                FileOutputStream fs = new FileOutputStream(file2);
                int len;
                byte[] buffer = new byte[KB];
                // Copies the body in chunks of up to KB bytes until read returns -1 at end of
                // stream.
                while ((len = inputStream.read(buffer)) != -1) {
                	Log.d("kxd", "logo len = " + len);
                    fs.write(buffer, 0, len);
                }
                fs.close();
                inputStream.close();
            }else {
            	Log.d("kxd", "logo 服务启发生错误");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("kxd", "logo 网络连接错误");
        }
	}
	
	/**
	 * Same download steps as the logo, saving to normal.png in the same directory.
	 */
	private void downLoadJallaRenNormalFloat(String address) {
		try {
            // 利用字符串生成URL对象
            URL url = new URL(address);
            // 利用url打开一个连接
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 设置请求方式为"GET"
            conn.setRequestMethod("GET");
            // 超时响应时间为10秒
            conn.setConnectTimeout(10 * 1000);
            conn.connect();
            int code = conn.getResponseCode();
            Log.d("kxd", "--------------- normal code = " + code);
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                File file = new File(ac.getFilesDir() + "/lulinimages");//绝对路径
                if (!file.exists()) {
                    file.mkdir();
                }
                File file2 = new File(file, "normal.png");
                FileOutputStream fs = new FileOutputStream(file2);
                int len;
                byte[] buffer = new byte[KB];
                while ((len = inputStream.read(buffer)) != -1) {
                	Log.d("kxd", "normal len = " + len);
                    fs.write(buffer, 0, len);
                }
                fs.close();
                inputStream.close();
            }else {
            	Log.d("kxd", "normal 服务启发生错误");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("kxd", "normal 网络连接错误");
        }
	}
	
	/**
	 * Same download steps again, saving to notbind.png.
	 */
	private void downLoadJallaRenNotBindFloat(String address) {
		try {
            // 利用字符串生成URL对象
            URL url = new URL(address);
            // 利用url打开一个连接
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 设置请求方式为"GET"
            conn.setRequestMethod("GET");
            // 超时响应时间为10秒
            conn.setConnectTimeout(10 * 1000);
            conn.connect();
            int code = conn.getResponseCode();
            Log.d("kxd", "--------------- notbind code = " + code);
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                File file = new File(ac.getFilesDir() + "/lulinimages");//绝对路径
                if (!file.exists()) {
                    file.mkdir();
                }
                File file2 = new File(file, "notbind.png");
                FileOutputStream fs = new FileOutputStream(file2);
                int len;
                byte[] buffer = new byte[KB];
                while ((len = inputStream.read(buffer)) != -1) {
                	Log.d("kxd", "notbind len = " + len);
                    fs.write(buffer, 0, len);
                }
                fs.close();
                inputStream.close();
            }else {
            	Log.d("kxd", "notbind 服务启发生错误");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("kxd", "notbind 网络连接错误");
        }
	}
	
	/**
	 * Returns null until a logo download has succeeded; BitmapFactory.decodeFile also returns null
	 * when the file cannot be decoded.
	 */
	public Bitmap getJallaRenLogoBitmap() {
		String path = ac.getFilesDir() + "/lulinimages/logo.png";
		if (new File(path).exists()) {
			return BitmapFactory.decodeFile(path);
		}else {
			return null;
		}
	}
	
	/**
	 * Reads the file written by downLoadJallaRenNormalFloat, with the same null cases as the logo
	 * getter.
	 */
	public Bitmap getJallaRenNormalFloat() {
		String path = ac.getFilesDir() + "/lulinimages/normal.png";
		if (new File(path).exists()) {
			return BitmapFactory.decodeFile(path);
		}else {
			return null;
		}
	}
	
	/**
	 * Reads the file written by downLoadJallaRenNotBindFloat, with the same null cases as the logo
	 * getter.
	 */
	public Bitmap getJallaRenNotBindFloat() {
		String path = ac.getFilesDir() + "/lulinimages/notbind.png";
		if (new File(path).exists()) {
			return BitmapFactory.decodeFile(path);
		}else {
			return null;
		}
		
	}
}
