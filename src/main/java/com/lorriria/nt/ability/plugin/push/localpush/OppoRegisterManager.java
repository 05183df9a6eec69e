/*
 * Wraps HeytapPushManager registration in a process-wide singleton that forwards results to one
 * caller-supplied callback. Each handleRegister call stamps the attempt with the current time in a
 * static field and gives the push SDK a callback object holding that stamp. Only the callback
 * whose stamp still matches forwards onRegister, then clears the stamp. A stamp still set when
 * handleRegister runs again is counted in timeoutCum, which is only logged.
 */
package com.lorriria.nt.ability.plugin.push.localpush;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.lorriria.modolibrary.R;

/**
 * 将oppo的注册功能单独封装
 */
public class OppoRegisterManager {

    private static final String TAG = "OppoRegisterManager";
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile OppoRegisterManager instance;
    private OppoRegisterCallback regCallback;
    private Context applicationContext;
    private long timeoutCum = 0;
    private static volatile long currentRegisterTime = 0;

    private OppoRegisterManager(Context context) {
        // Only the application context is kept, derived from whatever context the first
        // getInstance call passes; contexts given to later calls are ignored.
        applicationContext = context.getApplicationContext();
    }

    // 获取单例实例 (双重检查锁定)
    public static OppoRegisterManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OppoRegisterManager.class) {
                if (instance == null) {
                    instance = new OppoRegisterManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 发起推送注册
     */
    public void handleRegister(OppoRegisterCallback cb) {
        // The newest callback replaces any earlier one, so errors from an older, still-pending
        // registration also reach this callback.
        regCallback = cb;

        // 如果之前有注册尚未返回，说明业务端有可能未正常回调，则进行超时计数
        if (currentRegisterTime != 0) {
            // Example: a registration stamped 1000 has not returned when a new one starts at 2000,
            // so timeoutCum becomes 1 and the callback stamped 1000 is later ignored in
            // onRegister.
            timeoutCum++;
            Log.i(TAG, "注册超时 timeoutCum=" + timeoutCum + ",registerTime=" + currentRegisterTime);
        }

        // 记录当前正在注册中......
        currentRegisterTime = System.currentTimeMillis();

        Resources resources = applicationContext.getResources();
        // Key and secret come from string resources, so each app build supplies its own values.
        String appKey = resources.getString(R.string.ab_oppo_appkey);
        String appSecret = resources.getString(R.string.ab_oppo_appSecret);

        // 推送注册
        HeytapPushManager.register(applicationContext, appKey, appSecret, new MyCallBackResultService(currentRegisterTime));

    }

    private class MyCallBackResultService implements ICallBackResultService {
        /**
         * 注册时间戳，用于控制当前注册
         */
        private long registerTime;

        public MyCallBackResultService() {
        }

        public MyCallBackResultService(long registerTime) {
            this.registerTime = registerTime;
        }

        public long getRegisterTime() {
            return registerTime;
        }

        public void setRegisterTime(long registerTime) {
            this.registerTime = registerTime;
        }

        @Override
        public void onGetPushStatus(final int code, int status) {
            if (code == 0 && status == 0) {
                Log.i(TAG, "Push状态正常");
            } else {
                Log.i(TAG, "Push状态错误");
            }
        }

        @Override
        public void onGetNotificationStatus(final int code, int status) {
            Log.i(TAG, "onGetNotificationStatus code： " + code + "  ,status: " + status);
            if (code == 0 && status == 0) {
                Log.i(TAG, "通知状态正常");
            } else {
                Log.i(TAG, "通知状态错误");
            }
        }

        @Override
        public void onError(int responseCode, String message, String s1, String s2) {
            Log.i(TAG, "onError： " + message);

            // Errors are forwarded whatever the stamp and leave currentRegisterTime set, so the
            // next handleRegister counts a timeout.
            if (regCallback != null) {
                regCallback.onError(responseCode, message);
            }
        }

        @Override
        public void onRegister(int responseCode, String registerId, String s1, String s2) {
            Log.i(TAG, "onRegister");
            // 只处理当前这次注册的回调
            if (registerTime == currentRegisterTime) {

                Log.i(TAG, "responseCode：" + responseCode + "  ，onRegister：" + registerId);

                if (regCallback != null) {
                    regCallback.onRegister(responseCode, registerId);
                }

                // A zero stamp means no registration is pending; a repeated onRegister on this
                // callback no longer matches and is ignored.
                currentRegisterTime = 0;
            }
        }

        @Override
        public void onUnRegister(int i, String s, String s1) {
            Log.i(TAG, "onUnRegister");
        }

        @Override
        public void onSetPushTime(int i, String s) {

        }
    }

    /**
     * Receives forwarded results: onRegister once per current stamp, onError for an error from any
     * registration's callback.
     */
    public interface OppoRegisterCallback {
        void onRegister(int responseCode, String registerId);
        void onError(int responseCode, String errorMsg);
    }
}
