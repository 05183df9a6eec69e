// Stand-in for Xiaomi MiPush (com.xiaomi.mipush.sdk), not served by the registry. Plain:
// registerPush only records the app id and key it was handed.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static String registeredAppId;
    public static String registeredAppKey;

    public static void registerPush(Context context, String appId, String appKey) {
        registeredAppId = appId;
        registeredAppKey = appKey;
    }
}
