/*
 * Wraps android.util.Log behind a global switch and adds a chunked logger for long text. i and e
 * prefix the message with the tag and print nothing while the switch is off; logLong ignores the
 * switch.
 */
package com.lorriria.util;

import android.util.Log;

public class LogControl {
    private static boolean isShowLog = true;
    public static String TAG_PROCESS = "MAIN-PROCESS";
    public static void i(String tag, String msg) {
        if(!isShowLog) {
            return;
        }
        Log.i(tag, "【"+tag+"】 --> " + msg);
    }
    public static void e(String tag, String msg) {
        if(!isShowLog) {
            return;
        }
        Log.e(tag, "【"+tag+"】 --> " + msg);
    }

    public static void logLong(String tag,String msg){
        final int MAX_LENGTH = 3800;
        // Splits the message into 3800-character slices so each fits in one log entry. An
        // 8000-character message logs 0–3800, 3800–7600 and 7600–8000; an empty one logs nothing.
        for (int start = 0; start < msg.length(); start += MAX_LENGTH) {
            int end = Math.min(start + MAX_LENGTH, msg.length());
            String part = msg.substring(start, end);
            Log.i(tag, part);
        }
    }

    public static void isShowLog(boolean isShowLog) {
        LogControl.isShowLog = isShowLog;
    }
}
