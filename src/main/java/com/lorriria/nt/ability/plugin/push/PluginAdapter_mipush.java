/*
 * Connects Xiaomi push. init reads the app id and key from resources and registers only when
 * running in the app's main process. Otherwise it fails with origin code 10001 or 10002, whose
 * texts setDefaultMsg registers. onInit relays "onConnected" strings from the static miPushEmitter
 * as RegisterBean events, and stores and emits each new-intent "customData" extra as a
 * notification click for getPushData to return.
 */
package com.lorriria.nt.ability.plugin.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.reward_video.Msg_video;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class PluginAdapter_mipush extends PluginAdapter<Plugin_push> {

    private static final String TAG = "PluginAdapter_mipush";

    /**
     * Registration ids reach plugin listeners only if something emits them here after onInit has
     * run.
     */
    public static Emitter miPushEmitter = new Emitter();

    /**
     * Holds "" until the first intent carrying the extra arrives.
     */
    private String customData = "";

    @Override
    protected void onInit(Context ctx) {
        super.onInit(ctx);
        miPushEmitter.on("onConnected", new Emitter.Listener<String>() {
            @Override
            public void onEvent(String eventType, String registerID, Emitter emitter) {
                emit("onConnected", new RegisterBean(registerID));
            }
        });

        Core.emitter.on(Core.ON_NEW_INTENT, new Emitter.Listener<Core.Data_new_intent>() {
            @Override
            public void onEvent(String eventType, Core.Data_new_intent data,
                                Emitter emitter) {
                if (data.intent != null) {
                    if (data.intent.getStringExtra("customData") != null) {
                        customData = data.intent.getStringExtra("customData");
                        Log.e("Core", "onNewIntent customData = "+customData);
                        emit(Core.NOTIFICATION_CLICK, customData);
                    }
                }
            }
        });
    }

    public PluginAdapter_mipush() {
        classPath2CheckEnabled = "com.xiaomi.mipush.sdk.MiPushClient";
        name = "mipush";
        version = "1.0.1";
        apiList.add("init");
        apiList.add("getPushData");
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        // These two origin codes are the ones init fails with, passed through
        // getSubMsgCodeByOriginCode.
        mDefaultMsg.put(10001, "NOT_IN_MAIN_PROCESS");
        mDefaultMsg.put(10002, "APPID_OR_APPKEY_NUll");
    }

    public void init(Activity activity, Plugin_push.Opt_init opt, Callback<Plugin_push.Result_init> callback) {
        String appId = activity.getResources().getString(R.string.xiaomi_app_id);
        String appKey = activity.getResources().getString(R.string.xiaomi_app_key);
        if (appId != null && appKey != null) {
            //注册push服务，仅在主进程中注册
            if (isMainProcess(activity)) {
                MiPushClient.registerPush(activity, appId, appKey);
                // Success carries a fixed 1 right after registerPush returns; the registration id
                // is not part of this result.
                if(callback!=null)callback.success(new Plugin_push.Result_init(1));
            } else {
                // Failures are wrapped in Msg_video from the reward_video package rather than
                // Msg_push.
                if(callback!=null)callback.fail(new Msg_video(getSubMsgCodeByOriginCode(10001)));
            }
        } else {
            if(callback!=null)callback.fail(new Msg_video(getSubMsgCodeByOriginCode(10002)));
        }
    }

    //判断当前是否为主进程
    private boolean isMainProcess(Activity activity) {
        ActivityManager am = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = activity.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // Both pid and name must match: a secondary process such as "pkg:push" shares the
            // package but has a different name, so it yields false.
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        // Also reached when the current pid is not in the returned list.
        return false;
    }

    public void getPushData(final Activity activity, Plugin_push.Opt_getPushData opt, final Callback<Plugin_push.Result_getPushData> callback) {
        Log.e("push", "成功调用 --- result ： "+customData);
        // Returns whatever the last intent stored, or "".
        callback.success(new Plugin_push.Result_getPushData(customData));
    }

}
