// Stand-in for SafeDK's instrumentation logger (com.safedk.android.utils), not served by the
// registry: the SafeDK-rewritten startActivity wrappers log through it; here it writes to logcat.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String msg) {
        Log.d("SafeDK", msg);
    }
}
