/*
 * Static logging helpers for the billing code that write under the GoogleBilling tag, and only
 * while DEBUG is true, which is its starting value.
 */
package com.lorriria.nt.ability.plugin.adpter.google;

import android.util.Log;

/**
 * Billing模块日志工具类
 */
public class BillingLogger {
    private static final String TAG = "GoogleBilling";

    // 默认为true
    private static boolean DEBUG = true;

    /**
     * 调试日志
     */
    public static void d(String message) {
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }

    /**
     * 信息日志
     */
    public static void i(String message) {
        if (DEBUG) {
            Log.i(TAG, message);
        }
    }

    /**
     * 警告日志
     */
    public static void w(String message) {
        if (DEBUG) {
            Log.w(TAG, message);
        }
    }

    /**
     * 错误日志
     */
    public static void e(String message, Throwable t) {
        if (DEBUG) {
            // A null throwable falls back to the message-only Log.e call.
            if (t != null) {
                Log.e(TAG, message, t);
            } else {
                Log.e(TAG, message);
            }
        }
    }

}
