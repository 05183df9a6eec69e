/*
 * Bridges the RuStore push client to the plugin push interface. onInit does two things: it
 * forwards "onNewToken" events from RustorePushListenerService to this adapter's listeners, and on
 * each Core.ON_NEW_INTENT it stores the intent's "customData" extra and sends it as
 * Core.NOTIFICATION_CLICK through NoForwardEventHelper. init starts the RuStore client the first
 * time it runs on this instance, using the project ID string resource. It then requests a token
 * asynchronously and answers the callback with the token or with a code-1000 failure. getPushData
 * returns whatever customData holds, and the helpers inspect intents and the notification records
 * kept by RustorePushListenerService.
 */
package com.lorriria.nt.ability.plugin.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.util.SPUtil;

import java.util.Set;

import ru.rustore.sdk.pushclient.RuStorePushClient;
import ru.rustore.sdk.pushclient.common.logger.DefaultLogger;

/**
 * PluginAdapter_rustore - Rustore推送适配器
 *
 * 【主要功能】
 * - Rustore SDK初始化
 * - 获取推送Token
 * - 处理通知点击数据
 * - 提供统一的推送接口
 *
 * 【注意事项】
 * - 项目ID从资源 R.string.ru_project_id 读取
 */
public class PluginAdapter_rustore extends PluginAdapter<Plugin_push>
{
    private String TAG = "PluginAdapter_rustore";

    /**
     * Becomes true right after RuStorePushClient.init is called, before any token request
     * finishes, so later init calls skip initialization even when a token request has failed.
     */
    private boolean sdkIsInit = false; // SDK是否已初始化

    /**
     * Starts as "" and is replaced on every new intent, becoming null when that intent has no
     * "customData" extra; getPushData returns it as is.
     */
    private String customData = ""; // 推送数据

    /**
     * Written by handleAnyPendingNotification together with customData, after the chosen
     * notification record has been marked as clicked.
     */
    private String lastProcessedNotificationId = ""; // 上次处理的通知ID

    private String lastEmittedData = ""; // 上次发送的通知数据

    private long lastEmitTime = 0; // 上次发送事件的时间

    private static final long EMIT_INTERVAL = 2000; // 最小发送间隔(毫秒)

    /**
     * The names added to apiList match the public init and getPushData methods below, which share
     * the (Activity, option, Callback) shape.
     */
    public PluginAdapter_rustore()
    {
        // 设置Rustore推送服务的检测类
        classPath2CheckEnabled = "ru.rustore.sdk.pushclient.RuStorePushClient";

        name = "rustore";  // 适配器名称

        version = "1.0.1";  // 版本号
        
        // 添加适配器支持的API方法
        apiList.add("init");        // 初始化推送服务
        apiList.add("getPushData"); // 获取推送数据
    }

    @Override
    protected void onInit(Context context)
    {
        super.onInit(context);
        // 监听Rustore推送token更新事件
        RustorePushListenerService.emitter.on("onNewToken", new Emitter.Listener<String>()
        {
            @Override
            public void onEvent(String event, String data, Emitter emitter)
            {
                // Passes the token string through unchanged under the same event name, so users of
                // this adapter see RuStore token refreshes without listening to the service
                // themselves.
                emit("onNewToken", data);  // 发送Token更新通知
            }
        });

        // Every new intent reaches this listener, not only notification taps; an intent without
        // the "customData" extra still overwrites customData, and safeEmitNotificationClick then
        // drops it because the value is empty.
        com.lorriria.core.Core.emitter.on(com.lorriria.core.Core.ON_NEW_INTENT, new Emitter.Listener<Core.Data_new_intent>()
        {
            @Override
            public void onEvent(String event, Core.Data_new_intent data, Emitter emitter)
            {
                // 检查Intent是否为null
                if (data.intent != null)
                {
                    // The intent dump is logged only when extras exist, but the "customData"
                    // extraction below runs either way.
                    if (data.intent.getExtras() != null)
                    {
                        Log.d(TAG, "收到 Core.ON_NEW_INTENT 事件，检查Intent是否来自通知点击");
                        logIntent(data.intent);
                    }

                    // 获取推送数据并保存到customData
                    customData = data.intent.getStringExtra("customData");

                    // 使用安全发送方法
                    safeEmitNotificationClick(context, customData);
                }
            }
        });

    }

    /**
     * 主动处理任意未处理的通知 - 当无法获取特定通知ID时使用
     *
     * @param context 上下文
     */
    private void handleAnyPendingNotification(Context context)
    {
        // Uses the first id returned by RustorePushListenerService.getAllNotificationIds as the
        // notification to treat as clicked.
        Log.d(TAG, "尝试处理任意未处理的通知");

        // 获取所有通知ID
        String[] allIds = RustorePushListenerService.getAllNotificationIds(context);
        Log.d(TAG, "找到 " + allIds.length + " 条通知");

        // With no stored notifications, nothing is marked, customData keeps its current value and
        // no event is sent.
        if (allIds.length == 0)
        {
            Log.d(TAG, "没有找到任何通知，无法处理");
            return;
        }

        // 获取最新通知（第一个）
        String latestId = allIds[0];
        String data = RustorePushListenerService.getNotificationData(context, latestId);

        if (!TextUtils.isEmpty(data))
        {
            Log.d(TAG, "使用最新通知: ID=" + latestId);

            // 标记为已点击处理
            RustorePushListenerService.markNotificationClicked(context, latestId);

            // 更新customData和lastProcessedNotificationId
            customData = data;
            // Order matters: the record is marked clicked, then customData and
            // lastProcessedNotificationId are updated and the id is persisted under
            // "last_clicked_notification_id", all before the event goes out, so the stored state
            // already reflects the click when listeners run.
            lastProcessedNotificationId = latestId;

            // 存储到SharedPreferences
            SPUtil.getInstance(context).putString("last_clicked_notification_id", latestId);

            // 发送事件
            safeEmitNotificationClick(context, data);
        }
        else
        {
            Log.e(TAG, "没有找到有效的通知数据");
        }
    }

    /**
     * 从Intent中提取通知ID
     *
     * @param intent Intent
     * @return 通知ID，如果没有找到则返回空字符串
     */
    private String extractNotificationIdFromIntent(Intent intent)
    {
        // A null intent, or one with no extras, yields "" without consulting
        // RustorePushListenerService.
        if (intent == null || intent.getExtras() == null)
        {
            return "";
        }

        try
        {
            Bundle extras = intent.getExtras();

            // 优先读取notification_id
            if (extras.containsKey("notification_id"))
            {
                return extras.getString("notification_id");
            }

            // 存在vkpns.message_id时，取最新的一条通知ID
            if (extras.containsKey("vkpns.message_id"))
            {
                // The message id itself is only logged; the value returned is the first id in the
                // service's stored list, or "" when that list is empty.
                String messageId = extras.getString("vkpns.message_id");
                Log.d(TAG, "从vkpns.message_id找到消息ID: " + messageId);

                String[] allIds = RustorePushListenerService.getAllNotificationIds(null);
                if (allIds.length > 0)
                {
                    return allIds[0];
                }
                return ""; // 如果没有找到通知，返回空
            }

            // 其他可能包含消息ID的key只记录日志
            String[] possibleKeys = {"google.message_id", "message_id", "push_id", "id"};
            // These keys only mark a push for logging: the first one found ends the search with ""
            // rather than with its value.
            for (String key : possibleKeys)
            {
                if (extras.containsKey(key))
                {
                    Log.d(TAG, "找到可能的消息ID: key=" + key + ", value=" + extras.get(key));
                    return "";
                }
            }
        }
        catch (Exception e)
        {
            // Any exception while reading the extras also ends in "".
            Log.e(TAG, "提取通知ID时出错: " + e.getMessage());
        }

        return "";
    }

    /**
     * 检查Intent是否来自通知点击
     *
     * @param intent 应用启动的Intent
     * @return 如果是来自通知点击，返回true
     */
    private boolean isFromNotification(Intent intent)
    {
        // The decision comes entirely from RustorePushListenerService.isNotificationClick; this
        // method only adds a log line.
        Log.d(TAG, "检查Intent是否来自通知点击");

        // 直接使用RustorePushListenerService的判断逻辑
        return RustorePushListenerService.isNotificationClick(intent);
    }

    /**
     * 打印Intent中的所有参数，用于调试
     *
     * @param intent 应用启动的Intent
     */
    public static void logIntent(Intent intent)
    {
        // Needs a non-null intent, since getAction is called on it first; categories are listed
        // only when the intent has any.
        StringBuilder builder = new StringBuilder();
        builder.append("Action: ").append(intent.getAction()).append("\n");
        builder.append("Data: ").append(intent.getData()).append("\n");

        Set<String> categories = intent.getCategories();
        if (categories != null)
        {
            builder.append("Categories: ").append(android.text.TextUtils.join(", ", categories)).append("\n");
        }

        builder.append("Extras:").append("\n");
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            for (String key : extras.keySet())
            {
                Object value = extras.get(key);
                // Each extra is printed with its runtime class name, or "null" for a null value,
                // e.g. "  customData: abc (java.lang.String)".
                builder.append("  ").append(key).append(": ").append(value)
                        .append(" (").append(value != null ? value.getClass().getName() : "null").append(")").append("\n");
            }
        }
        else
        {
            builder.append("  No extras").append("\n");
        }

        // Written under the tag "PushListenerService" rather than TAG.
        Log.d("PushListenerService", builder.toString());
    }

    @Override
    protected void setDefaultMsg(Context context)
    {
        super.setDefaultMsg(context);
        // Code 1000 is the origin code that init maps through getSubMsgCodeByOriginCode when the
        // token request fails.
        mDefaultMsg.put(1000, "init_err");
    }

    private void safeEmitNotificationClick(Context context, String data)
    {
        // Both null and "" are dropped here, which is how intents without push data are filtered
        // out before any click event.
        if (TextUtils.isEmpty(data))
        {
            Log.e(TAG, "尝试发送空通知数据，忽略");
            return;
        }

        // The event is sent through NoForwardEventHelper.emitNoForward with this adapter as the
        // source, instead of calling emit directly.
        Log.d(TAG, "直接发送通知点击事件: " + data);

        // 发送事件
        NoForwardEventHelper.emitNoForward(this, Core.NOTIFICATION_CLICK, data);
    }

    public void init(final Activity activity, Plugin_push.Opt_init opt, final Callback<Plugin_push.Result_init> callback)
    {
        // 从资源中获取Rustore项目ID
        String projectId = activity.getString(R.string.ru_project_id);
        // The project ID is read on every call but is used only for the first initialization on
        // this instance.
        if (!sdkIsInit)
        {
            // 初始化Rustore推送客户端
            RuStorePushClient.INSTANCE.init(activity.getApplication(), projectId, new DefaultLogger());
            sdkIsInit = true;
        }

        // 获取推送Token
        RuStorePushClient.INSTANCE.getToken().addOnSuccessListener(result ->
                {
                    // Each init call starts a new token request; these listeners run later, when
                    // the request completes.
                    Log.e("rustoreLog", "result = " + result);  // 输出Token到日志
                    callback.success(new Plugin_push.Result_init(result));  // 返回Token给调用者
                })
                .addOnFailureListener(throwable ->
                {
                    Log.e("rustoreLog", "throwable.getMessage() = " + throwable.toString());  // 输出错误信息到日志
                    // The failure carries the sub-code mapped from 1000 plus the throwable's
                    // message, which may be null.
                    callback.fail(new Msg_push(getSubMsgCodeByOriginCode(1000), throwable.getMessage())); // 返回错误信息给调用
                });
    }


    public void getPushData(Activity activity, Plugin_push.Opt_getPushData opt, Callback<Plugin_push.Result_getPushData> callback)
    {
        // 返回推送数据
        Log.e(TAG, "返回推送数据: " + customData);
        // The value is not cleared after reading, so repeated calls return the same data until the
        // next intent replaces it.
        callback.success(new Plugin_push.Result_getPushData(customData));
    }
    
    /**
     * 判断应用是否从启动器启动
     * 
     * 判断逻辑：
     * 1. 如果Intent为null，认为是启动器启动
     * 2. ACTION_MAIN 且带有 LAUNCHER、HOME 或 DEFAULT Category，认为是启动器启动
     * 3. 带有历史记录、新任务或重置任务标志位，认为是启动器启动
     * 4. 没有extras、带有启动器标记，或无通知标记且extras较少，认为是启动器启动
     * 5. ACTION_VIEW、ACTION_SEND 或带数据URI，认为不是启动器启动
     * 6. 其他情况默认认为是启动器启动
     * 
     * @param intent 应用启动的Intent
     * @return 如果是从启动器启动返回true，否则返回false
     */
    private boolean isLauncherStart(Intent intent)
    {
        // The checks run in a fixed order and the first match decides, so a flag test can return
        // true before any extras are examined.
        if (intent == null)
        {
            return true; // 如果Intent为null，认为是启动器启动
        }
        
        try
        {
            // 记录Intent的基本信息用于调试
            Log.d(TAG, "检查是否从启动器启动，Intent信息: Action=" + intent.getAction() + 
                       ", Categories=" + intent.getCategories() + 
                       ", Data=" + intent.getDataString() +
                       ", Flags=" + intent.getFlags());
            
            // 检查Action是否是ACTION_MAIN
            if (Intent.ACTION_MAIN.equals(intent.getAction()))
            {
                // 检查是否有启动器相关的Category
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER))
                {
                    Log.d(TAG, "✅ 检测到从启动器启动: ACTION_MAIN + CATEGORY_LAUNCHER");
                    return true;
                }
                
                // 一些情况下可能只有CATEGORY_HOME或其他Category
                if (intent.hasCategory(Intent.CATEGORY_HOME) || 
                    intent.hasCategory(Intent.CATEGORY_DEFAULT))
                {
                    Log.d(TAG, "✅ 检测到从主屏幕或默认类别启动");
                    return true;
                }
            }
            
            // 检查是否有启动器特有的标记
            int flags = intent.getFlags();
            
            // 检查是否从历史记录、新任务或重置任务启动
            if ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0 ||
                (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 ||
                (flags & Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) != 0)
            {
                // Example: an intent with FLAG_ACTIVITY_NEW_TASK and a "vkpns.click_event_marker"
                // extra returns true here, because this test runs before the notification-key
                // scan.
                Log.d(TAG, "✅ 检测到从历史记录或新任务启动，标志位: " + flags);
                return true;
            }
            
            // 检查Extras中的标记
            Bundle extras = intent.getExtras();
            if (extras != null)
            {
                // 检查是否有明确的启动器标记
                if (extras.containsKey("startFromLauncher") ||
                    extras.containsKey("android.intent.extra.LAUNCHER_EXTRA") ||
                    extras.containsKey("from_launcher"))
                {
                    Log.d(TAG, "✅ 检测到启动器相关标记: " + extras.keySet());
                    return true;
                }
                
                // 检查是否有通知相关的标记
                String[] notificationKeys = {
                    "notification", "from_notification", "push_notification",
                    "vkpns.click_event_marker", "message_id", "push_intent"
                };
                
                boolean hasNotificationMarker = false;
                for (String key : notificationKeys)
                {
                    if (extras.containsKey(key))
                    {
                        hasNotificationMarker = true;
                        break;
                    }
                }
                
                // Example: extras holding only "customData" have no marker key and size 1, so the
                // result is true; three unmarked extras fall through to the action and data
                // checks.
                if (!hasNotificationMarker && extras.size() < 3)
                {
                    Log.d(TAG, "✅ 未检测到通知标记，extras较少，判断为从启动器启动");
                    return true;
                }
            }
            else
            {
                Log.d(TAG, "✅ Intent没有extras，判断为从启动器启动");
                return true;
            }
            
            // 检查Intent的Action是否来自其他应用
            if (Intent.ACTION_VIEW.equals(intent.getAction()) || 
                Intent.ACTION_SEND.equals(intent.getAction()))
            {
                // Reached only when extras exist and they either carry a notification key or
                // number three or more.
                Log.d(TAG, "❌ 检测到从其他应用打开: " + intent.getAction());
                return false;
            }
            
            // 检查是否有数据URI（深度链接）
            if (intent.getData() != null)
            {
                Log.d(TAG, "❌ Intent有数据URI，不是从启动器启动: " + intent.getData());
                return false;
            }
            
            // 默认判断：如果没有明确的依据，认为可能是从启动器启动
            Log.d(TAG, "默认判断为可能从启动器启动");
            return true;
        }
        catch (Exception e)
        {
            // Any exception during inspection is treated the same as a launcher start.
            Log.e(TAG, "判断启动方式异常: " + e.getMessage());
            // 出错时默认认为是启动器启动
            return true;
        }
    }
}
