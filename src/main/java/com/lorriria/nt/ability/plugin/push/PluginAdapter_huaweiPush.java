/*
 * Bridges Huawei HMS push into the plugin's event stream. init fetches a token on a worker thread
 * and reports it to the caller, then through the static hwPushEmitter as an "onConnected" event,
 * which reaches plugin listeners through the relay that onInit registers. onInit also listens on
 * HuaweiHmsService.emitter for new tokens and click payloads, and on Core.emitter for new intents
 * carrying a "customData" extra. Both click paths go through safeEmitNotificationClick, which
 * drops quick repeats, and only the intent path stores the payload that getPushData returns.
 */
package com.lorriria.nt.ability.plugin.push;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.util.LogUtil;

public class PluginAdapter_huaweiPush extends PluginAdapter<Plugin_push> {

    private final String TAG = "Plugin_huaweiPush";

    /**
     * Public and static so any code can emit on it; once onInit has run, each "onConnected" string
     * is re-emitted to plugin listeners wrapped in a RegisterBean.
     */
    public static Emitter hwPushEmitter = new Emitter();

    /**
     * Starts as "", so getPushData returns "" until a Core new intent with the extra arrives; the
     * HuaweiHmsService listener does not update it because its parameter shadows this field.
     */
    private String customData = "";

    // 用于去重的变量
    private String lastEmittedData = "";
    private long lastEmitTime = 0;
    /**
     * Milliseconds: a payload equal to the last one arriving 1500 ms later is skipped, while at
     * 2000 ms or more it is emitted again.
     */
    private static final long EMIT_INTERVAL = 2000; // 2秒内不重复发送相同数据

    @Override
    protected void onInit(Context ctx) {
        super.onInit(ctx);
        hwPushEmitter.on("onConnected", new Emitter.Listener<String>() {
            @Override
            public void onEvent(String eventType, String registerID, Emitter emitter) {
                emit("onConnected", new RegisterBean(registerID));
            }
        });

        HuaweiHmsService.emitter.on("onNewToken", new Emitter.Listener<String>() {
            @Override
            public void onEvent(String eventType, String registerID, Emitter emitter) {
                emit("onNewToken", new RegisterBean(registerID));
            }
        });

        HuaweiHmsService.emitter.on(Core.ON_NEW_INTENT, new Emitter.Listener<String>() {
            @Override
            public void onEvent(String eventType, String customData, Emitter emitter) {
                Log.e("HuaweiHmsService", "收到 customData = "+customData);
                safeEmitNotificationClick(customData);
            }
        });

        Core.emitter.on(Core.ON_NEW_INTENT, new Emitter.Listener<Core.Data_new_intent>() {
            @Override
            public void onEvent(String eventType, Core.Data_new_intent data,
                                Emitter emitter) {
                // A null intent or a missing extra is ignored and leaves the stored customData
                // unchanged.
                if (data.intent != null) {
                    if (data.intent.getStringExtra("customData") != null) {
                        customData = data.intent.getStringExtra("customData");
                        Log.e("HuaweiHmsService", "onNewIntent customData = "+customData);
                        safeEmitNotificationClick(customData);
                    }
                }
            }
        });
    }

    public PluginAdapter_huaweiPush() {
        classPath2CheckEnabled = "com.huawei.hms.aaid.HmsInstanceId";
        name = "huawei";
        version = "1.0.1";
        apiList.add("init");
        apiList.add("getPushData");
    }

    /**
     * 统一的事件发送入口，增加去重逻辑
     * @param customData 自定义数据
     */
    private synchronized void safeEmitNotificationClick(String customData) {
        // 当前时间戳
        long currentTime = System.currentTimeMillis();
        // Null or empty payloads return before the dedupe state is read or written, so they never
        // restart the window.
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
        // The method is synchronized because two emitters feed it, which keeps this
        // check-then-update pair consistent; execution reaches here only for a new payload or an
        // expired window.
        lastEmitTime = currentTime;
        // 发送事件 - 使用NoForwardEventHelper防止事件转发
        NoForwardEventHelper.emitNoForward(this, Core.NOTIFICATION_CLICK, customData);
        Log.e(TAG, "发送通知点击事件: " + customData);
    }

    public void init(final Activity activity, Plugin_push.Opt_init opt, final Callback<Plugin_push.Result_init> callback) {
        // The app id is read from resources on the calling thread, before the worker starts.
        final String appID = activity.getResources().getString(R.string.huawei_app_id);
        new Thread() {
            @Override
            public void run() {
                try {
                    LogUtil.log(TAG, "appid :" + appID);
                    // getToken blocks, which is why it runs on its own thread rather than the
                    // caller's.
                    String hmsToken = HmsInstanceId.getInstance(activity).getToken(appID, "HCM");
                    LogUtil.log(TAG, "get token:" + hmsToken);
                    // This callback runs on the worker thread. An ApiException fails it with the
                    // HMS status code.
                    callback.success(new Plugin_push.Result_init(hmsToken));

                    // Runs after callback.success, so the caller gets the token before
                    // "onConnected" listeners do.
                    hwPushEmitter.emit("onConnected", hmsToken);
                } catch (ApiException e) {
                    LogUtil.log(TAG, "get token failed, " + e);
                    callback.fail(new Msg_push("" + e.getStatusCode(), e.getMessage()));
                }
            }

        }.start();
    }

    public void getPushData(final Activity activity, Plugin_push.Opt_getPushData opt, final Callback<Plugin_push.Result_getPushData> callback) {
        Log.e("push", "成功调用 --- result ： "+customData);
        // Returns the stored field synchronously; no request is made.
        callback.success(new Plugin_push.Result_getPushData(customData));
    }

}
