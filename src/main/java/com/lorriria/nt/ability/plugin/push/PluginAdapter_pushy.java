/*
 * Integrates Pushy. init starts the listener service, then either returns the token cached in
 * SharedPreferences or, when the device is unregistered or nothing is cached, registers on an
 * AsyncTask that reports and caches the new token. onInit watches Core new intents for a
 * "customData" extra and keeps the latest payload for getPushData. It emits that payload as a
 * notification click through safeEmitNotificationClick, which suppresses the same payload within
 * 2000 ms.
 */
package com.lorriria.nt.ability.plugin.push;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.util.SPUtil;

import me.pushy.sdk.Pushy;

public class PluginAdapter_pushy extends PluginAdapter<Plugin_push> {

    private String TAG = "PluginAdapter_pushy";
    /**
     * SharedPreferences key for the token; it is written only after registration returns a
     * non-empty value.
     */
    private String PUSHY_DEVICE_TOKEN = "pushy_device_token";
    private String customData = "";
    private String lastEmittedData = "";
    private long lastEmitTime = 0;
    /**
     * For example, the same payload arriving 1500 ms after the last emit is skipped, while a
     * different payload or one arriving at 2000 ms or later goes out.
     */
    private static final long EMIT_INTERVAL = 2000; // 2秒内不重复发送相同的通知点击事件

    @Override
    protected void onInit(Context ctx) {
        super.onInit(ctx);

        Core.emitter.on(Core.ON_NEW_INTENT, new Emitter.Listener<Core.Data_new_intent>() {
            @Override
            public void onEvent(String eventType, Core.Data_new_intent data, Emitter emitter) {
                if (data.intent != null) {
                    if (data.intent.getStringExtra("customData") != null) {
                        customData = data.intent.getStringExtra("customData");
                        Log.e("Core", "onNewIntent customData = " + customData);
                        // The stored customData is updated even when the emit below is suppressed
                        // as a repeat.
                        safeEmitNotificationClick(customData);
                    }
                }
            }
        });

    }

    public PluginAdapter_pushy() {
        classPath2CheckEnabled = "me.pushy.sdk.Pushy";
        name = "pushy";
        version = "1.0.1";
        apiList.add("init");
        apiList.add("getPushData");
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
    }

    public void init(final Activity activity, Plugin_push.Opt_init opt, final Callback<Plugin_push.Result_init> callback) {
        // With a null activity nothing runs and the callback is never called.
        if (null != activity) {
            try {
                // 启动推送监听服务
                Pushy.listen(activity);
            } catch (Exception e) {
                // A failure to start listening is only logged; the token lookup below still
                // proceeds.
                Log.e(TAG, " pushy error : " + e.toString());
            }

            //Pushy device token
            String token = SPUtil.getInstance(activity).getString(PUSHY_DEVICE_TOKEN);
            // The cached token is used only when the SDK reports registration and the stored value
            // is non-empty; for example, a registered device with cleared preferences registers
            // again.
            if (!Pushy.isRegistered(activity) || TextUtils.isEmpty(token)) {
                new RegisterForPushNotificationsAsync(activity, callback).execute();
            } else {
                //如果已经注册过，就返回之前保存的 deviceToken
                callback.success(new Plugin_push.Result_init(token));
            }


        }
    }

    public void getPushData(final Activity activity, Plugin_push.Opt_getPushData opt, final Callback<Plugin_push.Result_getPushData> callback) {
        Log.e("push", "成功调用 --- result ： " + customData);
        callback.success(new Plugin_push.Result_getPushData(customData));
    }


    /**
     * The callback is invoked from doInBackground, so the caller hears the result on the
     * background thread, not the main thread.
     */
    private class RegisterForPushNotificationsAsync extends AsyncTask<Void, Void, Object> {

        Activity mActivity;
        Callback<Plugin_push.Result_init> callback;

        public RegisterForPushNotificationsAsync(Activity activity, Callback<Plugin_push.Result_init> mCallback) {
            mActivity = activity;
            callback = mCallback;
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                Log.e("Pushy", "开始获取pushy token: ... ");
                // 注册设备并获取设备令牌
                String deviceToken = Pushy.register(mActivity);
                // 成功后保存到 SharedPreferences 中
                if (!TextUtils.isEmpty(deviceToken)) {
                    // The callback fires before the token is saved; an empty token skips both the
                    // callback and the save, yet is still returned.
                    callback.success(new Plugin_push.Result_init(deviceToken));
                    SPUtil.getInstance(mActivity).putString(PUSHY_DEVICE_TOKEN, deviceToken);
                }
                // 将此信息记录到控制台
                Log.e("Pushy", "Pushy device token: " + deviceToken);
                return deviceToken;
            } catch (Exception exc) {
                // All registration failures share the fixed code "1000" with the exception text as
                // the message.
                callback.fail(new Msg_push("1000", exc.toString()));
                // 在任务期间错误，将异常传播到 postExecute() 方法
                return exc;
            }
        }

        @Override
        protected void onPostExecute(Object returnValue) {
            // 失败？该值现在是 Exception 对象
            if (returnValue instanceof Exception) {
                // The caller was already told inside doInBackground, so this only logs.
                Log.e("Pushy", returnValue.toString());
                ((Exception) returnValue).getMessage();
            } else {
                String deviceToken = returnValue.toString();
            }
        }


    }


    private synchronized void safeEmitNotificationClick(String customData) {
        // 当前时间戳
        long currentTime = System.currentTimeMillis();
        // Null or empty payloads return before the dedupe state is touched.
        if (customData == null || customData.isEmpty()) {
            return;
        }
        // 检查是否在冷却时间内且数据相同
        if (customData.equals(lastEmittedData) &&
                (currentTime - lastEmitTime) < EMIT_INTERVAL) {
            Log.e(TAG, "跳过重复发送通知点击事件: " + customData);
            return;
        }
        // 更新状态
        lastEmittedData = customData;
        // The lock keeps the comparison and this update atomic across concurrent intent events.
        lastEmitTime = currentTime;
        // 发送事件 - 使用NoForwardEventHelper防止事件转发
        NoForwardEventHelper.emitNoForward(this, Core.NOTIFICATION_CLICK, customData);
        Log.e(TAG, "发送通知点击事件Pushy: " + customData);
    }

}
