package utils;

/**
 * Game log switch, set from Game_Show_Log in game_config.xml.
 */
public class LogUtil {
    public static boolean OPEN_LOG = false;
}
