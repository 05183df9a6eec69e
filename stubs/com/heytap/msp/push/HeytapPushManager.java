// Stand-in for HeyTap / OPPO push (com.heytap.msp.push), not served by the registry. Plain:
// register answers onRegister(0, id) when a run has handed a register id (setRegisterId),
// otherwise onError(-1) as on a device without the push service.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {
    private static String registerId;
    public static boolean inited;
    public static String appKey;
    public static String appSecret;

    public static void setRegisterId(String id) {
        registerId = id;
    }

    public static void init(Context context, boolean debug) {
        inited = true;
    }

    public static void register(Context context, String key, String secret, ICallBackResultService callback) {
        appKey = key;
        appSecret = secret;
        if (callback == null) return;
        if (registerId != null) {
            callback.onRegister(0, registerId, context.getPackageName(), "");
        } else {
            callback.onError(-1, "push service is not available", context.getPackageName(), "");
        }
    }
}
