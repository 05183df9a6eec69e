// Stand-in for Tencent Cloud real-time speech recognition (com.tencent.aai), not served by the registry:
// the SDK's logger, here the Android log.
package com.tencent.aai.log;

import android.util.Log;

public class AAILogger {
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
