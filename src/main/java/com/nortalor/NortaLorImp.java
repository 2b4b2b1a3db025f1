/*
 * Collects device, app and session data into JSON payloads for event and user-property reports,
 * and posts them through NortaLorWebApi with callbacks that ignore the response. Every method
 * reads the Activity stored by initImp, both for the app-id check and for device lookups. The
 * account and role setters reset the global properties when the session changes, and
 * setSuperPropertyApi merges new keys into them. getEventProperties and setUserPropertyImp layer
 * these with preset and caller data, and later layers override earlier ones.
 */
package com.nortalor;

import android.app.Activity;
import android.util.Log;

import com.nortalor.interfaces.NortaLorWebResult;
import com.nortalor.tools.HyAppApis;
import com.nortalor.tools.NortaLorUtils;
import com.nortalor.tools.NortaLorWebApi;
import com.nortalor.tools.HyDeviceApis;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder of the tracking session: account, role, channel, global (super) properties
 * and the last user properties. It builds JSON payloads and posts them through NortaLorWebApi. Each
 * public setter and report does nothing while HyAppApis.getAppId(activity) returns null.
 */
public class NortaLorImp {

    private Activity activity;
    /**
     * Stored by initImp; no method in this class reads it.
     */
    public String debugMode;
    private String accountId;
    private String channelUserId;
    private String roleId;
    
    private JSONObject userProperty; // 实时的用户属性
    private JSONObject superProperty; // 全局属性
    public static NortaLorImp imp;

    /**
     * Created lazily on the first call; later calls return the same object as long as imp is not
     * replaced.
     */
    public static NortaLorImp instance() {
        if (imp == null) {
            imp = new NortaLorImp();
        }
        return imp;
    }

    /**
     * 初始化SDK
     *
     * @param activity
     * @param debugMode
     */
    public void initImp(Activity activity, String debugMode) {
        this.activity = activity;
        this.debugMode = debugMode;
        if (HyAppApis.getAppId(activity) == null) {
            return;
        }
        try {
            // A JSONException from building the preset properties is rethrown as an unchecked
            // RuntimeException.
            getPreSetProperties();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void setAccountIdImp(String accountId) {
        if (HyAppApis.getAppId(activity) == null) {
            return;
        }
        // The first call only stores the id. Any later call, even with the same id, clears the
        // global properties and the role, so attributes from the previous login are not sent with
        // the new account.
        if (this.accountId == null) {
            this.accountId = accountId;
        } else {
            // 当前账号有值
            // 清除上一次登陆账号信息, 主要为属性信息
            superProperty = null;
            this.roleId = null;
            this.accountId = accountId;
        }
    }

    /**
     * 设置用户渠道codeId
     *
     * @param channelUserId 渠道码
     */
    public void setChannelUserIdImp(String channelUserId) {
        if (HyAppApis.getAppId(activity) == null) {
            return;
        }
        this.channelUserId = channelUserId;
    }

    /**
     * 设置角色id
     *
     * @param roleId
     */
    public void setRoleIdImp(String roleId) {
        if (HyAppApis.getAppId(activity) == null) {
            return;
        }
        // The global properties are dropped only when the role really changes: going from role A
        // to B clears them, while setting A again keeps them. A null argument after a stored role
        // counts as a change.
        if (this.roleId == null) {
            this.roleId = roleId;
        } else {
            // 与上次保存的角色不一样
            if (!this.roleId.equals(roleId)) {
                superProperty = null;
            }
            this.roleId = roleId;
        }
    }

    /**
     * 事件上报接口
     *
     * @param eventName 事件名称
     * @param eventProperty 事件属性
     */
    public void eventImp(String eventName, JSONObject eventProperty) {
        // The log happens before the app-id check, so the event is logged even when nothing is
        // sent.
        Log.d("NortaLor", "event_name = " + eventName + ", event_property = " + eventProperty);
        if (HyAppApis.getAppId(activity) == null) {
            return;
        }

        try {
            JSONObject jsonObject = getEventProperties(eventName, eventProperty);
            // The empty callback ignores the server response, and JSON errors while building the
            // payload surface as a RuntimeException.
            NortaLorWebApi.instance().doPostAction(activity, jsonObject, new NortaLorWebResult() {

                @Override
                public void result(String result) {
                }
            });
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 用户自定义属性接口，供客户使用
     *
     * @param properties
     */
    public void setUserPropertyImp(JSONObject properties) {
        if (HyAppApis.getAppId(activity) == null) {
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("type", "reportUser");
            json.put("eventName", "用户属性");
            JSONObject data = new JSONObject();
            data.put("#action_type", "userSet");
            data.put("zl_distinct_id", HyDeviceApis.getDistinctId(activity));

            long timeMillis = System.currentTimeMillis();
            data.put("zl_update_time", NortaLorUtils.getTimeFormat(timeMillis, null));
            data.put("zl_client_time", NortaLorUtils.getTimeFormat(timeMillis, null));

            // 防止superProperty为空 导致挂掉
            JSONObject superProperty = null;
            if (this.superProperty == null) {
                superProperty = new JSONObject();
            } else {
                superProperty = this.superProperty;
            }

            // org.json's put removes a key when the value is null, so an account or channel id
            // that was never set leaves no key at all.
            superProperty.put("account_id", accountId);
            superProperty.put("channel_userid", channelUserId);
            if (roleId != null) {
                superProperty.put("role_id", roleId);
            }

            // 合并superProperty和用户所传入的property
            JSONObject propertiesData = new JSONObject();
            Iterator<String> superKeys = superProperty.keys();
            Iterator<String> propertyKeys = properties.keys();

            while (superKeys.hasNext()) {
                String key = superKeys.next();
                propertiesData.put(key, superProperty.get(key));
            }

            // 再以用户传入的property为准
            while (propertyKeys.hasNext()) {
                String key = propertyKeys.next();
                propertiesData.put(key, properties.get(key));
            }

            // Kept as the latest merged set, which getUserPropertyApi returns.
            this.userProperty = propertiesData;
            data.put("properties", propertiesData);
            json.put("data", data);
            Log.d("NortaLor", "UserProperties = " + json.toString());
            NortaLorWebApi.instance().doPostAction(activity, json, new NortaLorWebResult() {

                @Override
                public void result(String result) {
                }
            });
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void setSuperPropertyApi(JSONObject superProperty) {
        Log.d("NortaLor", "setSuperPropertyApi, , befroe set = " + this.superProperty);
        Log.d("NortaLor", "setSuperPropertyApi, , superProperty = " + superProperty);
        if (HyAppApis.getAppId(activity) == null) {
            return;
        }

        // Existing global properties are updated key by key, so keys the caller leaves out
        // survive, and a key that fails is logged while the rest are still copied. When nothing is
        // stored yet, the caller's own object is kept, so later changes to either one show up in
        // both.
        if (this.superProperty != null) {
            Iterator<String> iterator = superProperty.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    this.superProperty.put(key, superProperty.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            this.superProperty = superProperty;
        }
        Log.d("NortaLor", "setSuperPropertyApi, , after set = " + this.superProperty);

    }

    /**
     * 组装事件上报数据
     *
     * @param eventName 事件名称
     * @param properties 事件属性
     * @return JSONObject
     * @throws JSONException
     */
    private JSONObject getEventProperties(String eventName, JSONObject properties) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", "reportEvent");
        json.put("eventName", eventName);

        // The layering order decides precedence: preset device fields first, then global
        // properties, then identity and timestamps, then the event's own properties. Each later
        // put overwrites any earlier key of the same name.
        JSONObject dataJSON = getPreSetProperties();

        if (superProperty != null) {
            // 合并 全局属性
            Iterator<String> iterator = superProperty.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                dataJSON.put(key, superProperty.get(key));
            }
        }

        dataJSON.put("zl_distinct_id", HyDeviceApis.getDistinctId(activity));
        // Both time fields are formatted from this single instant, so update time and client time
        // match.
        long timeMillis = System.currentTimeMillis();
        dataJSON.put("zl_update_time", NortaLorUtils.getTimeFormat(timeMillis, null));
        dataJSON.put("zl_client_time", NortaLorUtils.getTimeFormat(timeMillis, null));
        if (roleId != null) {
            dataJSON.put("role_id", roleId);
        }
        dataJSON.put("account_id", accountId);
        dataJSON.put("channel_userid", channelUserId);

        // 合并 预置属性和 事件属性
        Iterator<String> propertyIterator = properties.keys();
        while (propertyIterator.hasNext()) {
            String key = propertyIterator.next();
            dataJSON.put(key, properties.get(key));
        }

        json.put("data", dataJSON);
        Log.d("NortaLor", "EventProperties = " + json.toString());
        return json;
    }

    /**
     * 获取预置属性
     *
     * @return 预置属性
     */
    public JSONObject getPreSetProperties() throws JSONException {
        // A new object is built on each call, so getEventProperties can add to it without changing
        // any shared state.
        JSONObject props = new JSONObject();
        props.put("zl_os_version", HyDeviceApis.getSystemVersion());
        props.put("zl_manufacturer", HyDeviceApis.getDeviceBrand());
        props.put("zl_os", HyDeviceApis.getOsType());
        props.put("zl_device_id", HyDeviceApis.getAndroidID(activity));
        props.put("zl_screen_height", HyDeviceApis.getScreenHeight(activity));
        props.put("zl_screen_width", HyDeviceApis.getScreenWidth(activity));
        props.put("zl_device_model", HyDeviceApis.getDeviceModel());
        props.put("zl_device_type", HyDeviceApis.getDeviceType(activity));
        props.put("zl_app_version", HyAppApis.getAppVersionName(activity));
        props.put("zl_bundle_id", HyAppApis.getBundleId(activity));
        props.put("zl_lib", "Android");
        // The two library fields are fixed strings, while the other fields are read fresh from the
        // device and the app on each call.
        props.put("zl_lib_version", "1.0.2");
        props.put("zl_network_type", HyDeviceApis.getNetworkType(activity));
        props.put("zl_carrier", HyDeviceApis.getCarrier(activity));
        props.put("zl_zone_offset", HyDeviceApis.getZoneOffset());
        props.put("zl_install_time", HyAppApis.getAppInstallTime(activity));
        props.put("zl_simulator", HyDeviceApis.getIsEmulator(activity));
        props.put("zl_system_language", HyDeviceApis.getSystemLanguageType(activity));
        return props;
    }

    public JSONObject getSuperPropertyApi() {
        // Returns the stored object itself, which may be null, so changes the caller makes to it
        // alter what later reports send.
        return superProperty;
    }

    public JSONObject getUserPropertyApi() {
        return userProperty;
    }

}
