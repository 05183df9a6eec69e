/*
 * Connects vivo push to the plugin push interface. onInit listens for Core.ON_NEW_INTENT; for
 * intents carrying a "customData" extra, it stores the value and emits Core.NOTIFICATION_CLICK
 * with it. init runs three steps in order: initialize with the privacy statement agreed,
 * checkManifest, then turnOnPush, failing the callback and stopping at the first
 * VivoPushException. When the switch reports state 0, init fetches the regId, publishes it on the
 * static vivoPushEmitter as "onConnected" and returns it. getPushData returns the last stored
 * customData.
 */
package com.lorriria.nt.ability.plugin.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.nt.ability.PluginAdapter;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;

import java.util.List;

public class PluginAdapter_vivoPush extends PluginAdapter<Plugin_push>
{
    private static final String TAG = "PluginAdapter_vivoPush"; // 日志标签
    
    // 事件发射器，用于触发和监听vivo推送事件
    public static Emitter vivoPushEmitter = new Emitter();
    
    /**
     * Replaced only by intents that carry a "customData" extra, so an earlier value survives
     * intents without one; it stays "" until the first such intent.
     */
    private String customData = ""; // 存储自定义推送数据

    public PluginAdapter_vivoPush()
    {
        this.classPath2CheckEnabled = "com.vivo.push.PushConfig";
        this.name = "vivopush";
        this.version = "1.0.0";
        this.apiList.add("init");
        this.apiList.add("getPushData");
    }

    @Override
    protected void onInit(Context context)
    {
        super.onInit(context);
        Core.emitter.on(Core.ON_NEW_INTENT, new Emitter.Listener<Core.Data_new_intent>()
        {
            @Override
            public void onEvent(String event, Core.Data_new_intent data, Emitter emitter)
            {
                // Intents without the extra return here with no state change and no click event.
                if (data.intent == null || data.intent.getStringExtra("customData")==null)
                {
                    return;
                }
                customData = data.intent.getStringExtra("customData");
                Log.e("Core", "onNewIntent customData = " + customData);
                // Emitted directly through this adapter's emit, after customData has been updated.
                PluginAdapter_vivoPush.this.emit(Core.NOTIFICATION_CLICK, customData);
            }
        });
    }
    
    @Override
    protected void setDefaultMsg(Context context)
    {
        super.setDefaultMsg(context);
        // Adds codes 10001 and 10002 to the default message table on top of the base class
        // entries.
        mDefaultMsg.put(10001, "NOT_IN_MAIN_PROCESS");
        mDefaultMsg.put(10002, "APPID_OR_APPKEY_NUll");
    }

    public void init(final Activity activity, Plugin_push.Opt_init opt, final Callback<Plugin_push.Result_init> cb)
    {
        try
        {
            // The privacy statement is agreed with true unconditionally before initialize runs.
            PushConfig config = new PushConfig.Builder().agreePrivacyStatement(true).build();
            PushClient.getInstance(activity).initialize(config);
        }
        catch (VivoPushException e)
        {
            e.printStackTrace();
            Log.d(TAG, "vivo 初始化报错 : " + e);
            cb.fail(new Msg_push("vivo 初始化报错 : " + e));
            return;
        }
        // 检查vivo推送清单文件配置
        try
        {
            // Reached only after initialize succeeded; a manifest problem fails the callback
            // before the push switch is touched.
            PushClient.getInstance(activity).checkManifest();
        }
        catch (VivoPushException e)
        {
            e.printStackTrace();
            Log.d(TAG, "vivo 清单文件配置报错 : " + e);
            cb.fail(new Msg_push("vivo 清单文件配置报错 : " + e));
            return;
        }
        PushClient.getInstance(activity).turnOnPush(state ->
        {
            // Any state other than 0 fails with "push开关关闭", and no regId is requested.
            if (state == 0)
            { // 推送开启成功
                PushClient.getInstance(activity).getRegId(new IPushQueryActionListener()
                {
                    @Override
                    public void onSuccess(String regId)
                    {
                        // The regId answers cb and is also published as "onConnected" with a
                        // RegisterBean on vivoPushEmitter.
                        vivoPushEmitter.emit("onConnected", new RegisterBean(regId));
                        Log.d(TAG, "vivo regid : " + regId);
                        cb.success(new Plugin_push.Result_init(regId));
                    }

                    @Override
                    public void onFail(Integer errorCode)
                    {
                        // The vivo error code is carried only inside the message text.
                        cb.fail(new Msg_push("push fail , errorCode ：" + errorCode));
                    }
                });
            }
            else
            {
                cb.fail(new Msg_push("push开关关闭"));
            }
        });
    }
    
    /**
     * 判断当前进程是否为主进程
     * 
     * @param activity 用于获取系统服务的Activity
     * @return 如果当前进程是主进程返回true，否则返回false
     */
    private boolean isMainProcess(Activity activity)
    {
        // 获取ActivityManager系统服务
        ActivityManager am = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE));
        // 获取所有正在运行的进程信息
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        // 获取当前应用的包名
        String mainProcessName = activity.getPackageName();
        // 获取当前进程ID
        int myPid = android.os.Process.myPid();
            
        // 遍历所有运行中的进程
        for (ActivityManager.RunningAppProcessInfo info : processInfoList)
        {
            // 找到当前进程的信息
            if (info.pid == myPid)
            {
                // 检查当前进程名是否与主进程名相同
                if (mainProcessName.equals(info.processName))
                {
                    // True only when the entry with this process's pid is named exactly like the
                    // package, e.g. "com.app" but not "com.app:push"; no matching entry gives
                    // false.
                    return true;  // 是主进程
                }
            }
        }
        return false;  // 不是主进程
    }

    public void getPushData(Activity activity, Plugin_push.Opt_getPushData opt, Callback<Plugin_push.Result_getPushData> cb)
    {
        Log.e("push", "成功调用 --- result ： " + customData);
        // customData is not cleared, so each call returns the most recent click data again.
        cb.success(new Plugin_push.Result_getPushData(customData));
    }
}
