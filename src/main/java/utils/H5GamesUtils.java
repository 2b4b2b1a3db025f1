/*
 * Loads game settings from the game_config.xml asset through XmlTools and keeps them, with values
 * derived from the game URL, in static fields shared across the app. initGameConfig must succeed
 * before getResourcePrefix or getResourcePath are called, because both only read those fields. Any
 * failure while loading is reported as a false result rather than thrown.
 */
package utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * Description: H5Games配置
 * 包括文件存储、资源文件加载等路径
 *
 */
public class H5GamesUtils {

    public static String Game_Parameter = "";

    public static String Game_ID = "";

    public static String Game_Channel_Type = "";

    public static final String CACHE_PATH = "cache/";

    public static String URL_SCHEME = "https";

    public static String RESOURCE_PATH = "";

    public static String GAME_URL = "";

    public static String URL_DOMAIN = "";

    public static String STORAGE_PATH = "";


    /**
     * Trace for a URL path of /a/b: RESOURCE_PATH becomes /a/b/res/assets/ and STORAGE_PATH
     * becomes a.b, while a path of /a/ gives /a/res/assets/ and a. instead.
     */
    public static boolean initGameConfig(Context context, String channelType) {
        try {
            HashMap<String, String> gameConfigMap = XmlTools.readXml(context, "game_config.xml");
            // Logging turns on only for the exact text true, and a missing key leaves it off
            // without failing.
            LogUtil.OPEN_LOG = "true".equals(gameConfigMap.get("Game_Show_Log"));
            Game_ID = validateValue(gameConfigMap.get("Game_ID"));
            Game_Parameter = validateValue(gameConfigMap.get("Game_Parameter"));
            Game_Channel_Type = channelType;
            String url = validateValue(gameConfigMap.get("Game_URL"));

            // 拼接游戏启动地址
            GAME_URL = String.format("%s?channel=%s&game_id=%s&Game_Parameter=%s",url, Game_Channel_Type, Game_ID, Game_Parameter);

            URL pageUrl = new URL(url);
            URL_SCHEME = pageUrl.getProtocol();
            // getPort is -1 when the URL names no port, so only the host is kept.
            URL_DOMAIN = pageUrl.getPort() < 0 ? pageUrl.getHost() : pageUrl.getHost() + ":" + pageUrl.getPort();

            String urlPath = pageUrl.getPath();
            if (urlPath.endsWith("/")) {
                RESOURCE_PATH = String.format("%sres/assets/",urlPath);
            } else {
                RESOURCE_PATH = String.format("%s/res/assets/", urlPath);
            }

            // A URL with an empty path makes substring(1) throw here, which ends in a false
            // result.
            STORAGE_PATH = pageUrl.getPath().substring(1).replace("/", ".");
            return true;
        }catch(Exception e){
            Log.e("H5Games","游戏参数有配置为空项!");
            return false;
        }
    }

    /**
     * 验证Xml配置文件中的值,不能为空
     */
    private static String validateValue(String value){
        if(TextUtils.isEmpty(value)){
            throw new RuntimeException("参数为空!");
        }
        return value;
    }

    /**
     * Before a successful initGameConfig this yields only the scheme and separator, since the
     * other fields are still empty.
     */
    public static String getResourcePrefix(){
        return String.format("%s://%s%s",URL_SCHEME,URL_DOMAIN,RESOURCE_PATH);
    }

    public static String getResourcePath(String path) {
        return getResourcePrefix()+path;
    }

    /**
     * 计算字符串的MD5值(十六进制小写)
     */
    public static String md5(final String key) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            byte[] result = digest.digest(key.getBytes());
            StringBuilder sb = new StringBuilder(result.length * 2);
            for (byte b : result) {
                // Masking maps the signed byte to 0..255 and the padding keeps two digits per
                // byte, so 0x0A gives 0a and the result is always 32 characters.
                int i = b & 0xFF;
                if (i < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(i));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
