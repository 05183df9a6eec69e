// Stand-in for Pushy (me.pushy.sdk), not served by the registry. Plain: nothing is registered
// unless a run hands it a device token (setDeviceToken); register then answers that token, and
// without one it fails as the service would when it cannot be reached.
package me.pushy.sdk;

import android.content.Context;

public class Pushy {
    private static String deviceToken;
    private static boolean registered;
    public static boolean listening;

    /** The token the next register answers (null: the device is not registered and register fails). */
    public static void setDeviceToken(String token) {
        deviceToken = token;
        if (token == null) registered = false;
    }

    public static void listen(Context context) {
        listening = true;
    }

    public static boolean isRegistered(Context context) {
        return registered;
    }

    public static String register(Context context) throws Exception {
        if (deviceToken == null) {
            throw new Exception("Pushy: the push service cannot be reached");
        }
        registered = true;
        return deviceToken;
    }
}
