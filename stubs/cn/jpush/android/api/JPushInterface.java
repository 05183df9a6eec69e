// Stand-in for JPush (cn.jpush.android.api), not served by the registry. Plain: init and the debug
// switch are only recorded; no registration id ever arrives from it.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static boolean debugMode;
    public static Context initContext;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initContext = context;
    }

    /** No registration id ever arrives from the stand-in: always empty. */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
