/*
 * Saves and loads strings for the JavaScript game in the private "MyPrefs" SharedPreferences of
 * MainActivity.activity, through a lazily created singleton. The static read methods look up a key
 * and pass the value, or "" if the key is missing, back to JavaScript with
 * ExportJavaFunction.CallBackToJS, named after the method. The save methods write to the fixed
 * keys "zipJson" and "version". The first call has to come after MainActivity.onCreate, because
 * building the instance reads MainActivity.activity.
 */
package demo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import layaair.game.browser.ExportJavaFunction;

public class NativeSave extends Activity {
    private static NativeSave instance;
    /**
     * Runs while the constructor runs, so the preferences object is fetched once, when the
     * singleton is created, and reused after that.
     */
    public SharedPreferences sharedPreferences = getSharedPreferencesObj();

    private NativeSave() {
    }

    /**
     * Synchronized so that two first calls at the same time still create one instance.
     */
    public synchronized static NativeSave getNative() {
        if (instance == null) {
            instance = new NativeSave();
        }
        return instance;
    }

    /**
     * 获取SharedPreferences对象
     * 如果没有则新建一个
     */
    public SharedPreferences getSharedPreferencesObj() {
        return MainActivity.activity.getSharedPreferences("MyPrefs", MODE_PRIVATE);
    }

    public void setSharedPreferencesData(String key, String value) {
        // 获取SharedPreferences编辑器
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // 通过编辑器将数据存储到SharedPreferences
        editor.putString(key, value);
        // apply makes the value readable at once from memory and writes it to disk in the
        // background.
        editor.apply();
    }

    public String getSharedPreferencesData(String key) {
        return sharedPreferences.getString(key, "");
    }

    /**
     * 取出缓存
     * @param key
     */
    public static void getVersionNumber(String key) {
        Log.d("NATIVESAVE", key);
        NativeSave nativeSave = NativeSave.getNative();
        // saveVersionNumber stores under the fixed key "version".
        String vNumber = nativeSave.getSharedPreferencesData(key);
        Log.d("NATIVESAVE", vNumber);
        // The result goes back asynchronously under the method's name, not as a return value.
        ExportJavaFunction.CallBackToJS(NativeSave.class, "getVersionNumber", vNumber);
    }

    public static void getZipJsonStr(String key) {
        Log.d("NATIVESAVE", key);
        NativeSave nativeSave = NativeSave.getNative();
        String str = nativeSave.getSharedPreferencesData(key);
        ExportJavaFunction.CallBackToJS(NativeSave.class, "getZipJsonStr", str);
    }


    /**
     * 存入缓存
     * @param zipJsonStr
     */
    public static void saveZipJsonStr(String zipJsonStr) {
        NativeSave nativeSave = NativeSave.getNative();
        nativeSave.setSharedPreferencesData("zipJson", zipJsonStr);
    }



    public synchronized static void saveVersionNumber(String versionNumber) {
        NativeSave nativeSave = NativeSave.getNative();
        nativeSave.setSharedPreferencesData("version", versionNumber);
    }

}
