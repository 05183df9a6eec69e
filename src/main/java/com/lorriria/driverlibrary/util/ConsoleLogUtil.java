package com.lorriria.driverlibrary.util;

import android.util.Log;

/** Start-up console log of the old flow: each line goes to logcat under "ConsoleLog" with its step tag and code. */
public class ConsoleLogUtil {

    private static final String TAG = "ConsoleLog";

    public static void logI(String msg) {
        Log.i(TAG, msg);
    }

    public static void logI(String msg, String tag, int code) {
        Log.i(TAG, "[" + tag + "][" + code + "] " + msg);
    }

    public static void logE(String msg, String tag, int code) {
        Log.e(TAG, "[" + tag + "][" + code + "] " + msg);
    }
}
