/*
 * Mutable static settings shared across the library: host addresses that start empty, feature and
 * debug flags, and the user UUID that BaseApplication.preInit loads or creates.
 */
package com.priveria.libs.hbird;

public class BaseInfo {

    public static String HOST_API = "";
    public static String HOST_BOARD = "";
    public static String HOST_BOARD_EMEGENCY = "";
    public static String HOST_AUTH = "";
    public static String HOST_NOAUTH = "";
    public static String HOST_CONFIG = "";
    public static String HOST_TURN = "";

    public static boolean DEBUG = true;
    public static final boolean USE_LOGWRAPPER = true;
    public static boolean DISPLAY_FPS = false;
    public static boolean DISPLAY_TIMES = false;
    public static boolean APPCHECK = true;

    public static boolean ALLOW_DUPLICATE_LOGINS = false;
    /**
     * Reset to false on every call to preInit.
     */
    public static boolean ALREADY_PEER_GLOBAL = false;
    /**
     * Null until preInit runs.
     */
    public static String uuid;
    public static final  String RootFolder = "Wisenet Life";

    public static int ICON_NOTI = 0;
}
