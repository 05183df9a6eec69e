/*
 * Receives RuStore push callbacks, turns each data message into a local notification whose tap
 * intent carries the payload, and records that notification in SPUtil storage. onMessageReceived
 * flattens the data map to JSON, stores it with saveNotificationData and addNotificationId, then
 * calls showCustomNotification, which ensures the channel exists and builds the tap intent through
 * createNotificationClickIntent. Storage holds a comma-separated id list, newest first and capped
 * at five, plus a payload string and a clicked flag per id. The static helpers let other code read
 * that list, look up payloads, track clicks and test a launch Intent with isNotificationClick. New
 * push tokens are only forwarded through the static emitter as an "onNewToken" event.
 */
package com.lorriria.nt.ability.plugin.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lorriria.core.Emitter;
import com.lorriria.util.SPUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import ru.rustore.sdk.pushclient.messaging.exception.RuStorePushClientException;
import ru.rustore.sdk.pushclient.messaging.model.RemoteMessage;
import ru.rustore.sdk.pushclient.messaging.service.RuStoreMessagingService;

/**
 * RuStore推送服务监听类
 * 用于接收和处理RuStore推送消息
 */
public class RustorePushListenerService extends RuStoreMessagingService {
    private static final String LOG_TAG = "PushListenerService";
    /**
     * Shared static instance, so any code that wants the "onNewToken" event must subscribe on this
     * same object rather than on a service instance.
     */
    public static Emitter emitter = new Emitter();

    // 通知渠道信息
    private static final String NOTIFICATION_CHANNEL_ID = "rustore_push_channel";
    /**
     * Used with the fixed id rustore_push_channel; Android keeps one channel per id, so changing
     * these strings later only updates the displayed name and description.
     */
    private static final String NOTIFICATION_CHANNEL_NAME = "RuStore推送";
    private static final String NOTIFICATION_CHANNEL_DESCRIPTION = "来自RuStore的推送通知";
    
    /**
     * Storage key for the id list, kept newest first by addNotificationId. Ids made here are UUID
     * strings, which contain hyphens but no commas, so splitting the list on "," recovers each id.
     */
    private static final String NOTIFICATION_ID_LIST_KEY = "rustore_notification_ids";
    /**
     * The clicked-flag key for a notification is this prefix plus its id, for example
     * "rustore_notification_clicked_" followed by the UUID.
     */
    private static final String NOTIFICATION_CLICKED_KEY_PREFIX = "rustore_notification_clicked_";
    /**
     * The payload key for a notification is this prefix plus its id; getNotificationData reads it
     * back.
     */
    private static final String NOTIFICATION_DATA_KEY_PREFIX = "rustoreData_";

    /**
     * The token is only logged and emitted; nothing here stores it, so a subscriber must be
     * attached before the token arrives to receive it.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(LOG_TAG, "收到新的RuStore推送令牌: " + token);
        emitter.emit("onNewToken", token);
    }

    /**
     * Only logs; no stored ids, payloads or flags are changed.
     */
    @Override
    public void onDeletedMessages() {
        Log.d(LOG_TAG, "onDeletedMessages: 消息已删除");
    }

    /**
     * Each incoming message gets a fresh random UUID, so two messages with identical payloads
     * still produce separate stored entries and separate notifications.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(LOG_TAG, "收到RuStore推送消息: 来源=" + remoteMessage.getFrom() + 
              ", 数据=" + remoteMessage.getData() + " , " + remoteMessage);
        
        // Any exception in the steps below is caught and logged, so a malformed message only loses
        // its own notification and never escapes the callback.
        try {
            // 获取消息数据
            Map<String, String> data = remoteMessage.getData();
            // Messages without a data map are dropped here: nothing is stored and no notification
            // is shown.
            if (data == null || data.isEmpty()) {
                Log.e(LOG_TAG, "收到的RuStore推送消息不包含数据");
                return;
            }
            
            // 将Map转为JSONObject
            JSONObject jsonData = new JSONObject();
            // All values come from a String map, so every field in jsonData is a string; a nested
            // customData object arrives as JSON-encoded text, not as an object.
            for (Map.Entry<String, String> entry : data.entrySet()) {
                jsonData.put(entry.getKey(), entry.getValue());
            }
            
            Log.d(LOG_TAG, "解析的RuStore推送数据: " + jsonData.toString());
            
            // 生成通知ID
            String notificationId = UUID.randomUUID().toString();
            
            // 获取标题和内容
            String title = jsonData.optString("title", "新消息");
            // title and body fall back to fixed texts when missing; title may still be replaced by
            // customData's "contacts" field below.
            String body = jsonData.optString("body", "您有一条新消息");
            String badge = jsonData.optString("badge", "0");
            String pushTime = jsonData.optString("pushTime", "");
            String chatId = jsonData.optString("chatId", "");
            String toPageType = jsonData.optString("toPageType", "");
            
            // 检查是否包含customData字段
            if (jsonData.has("customData")) {
                // The payload is saved and the id listed before the notification is shown, so the
                // stored data already exists when the user taps it.
                String customDataStr = jsonData.getString("customData");
                
                // 保存自定义数据
                saveNotificationData(this, notificationId, customDataStr);
                
                // 添加到通知ID列表
                addNotificationId(this, notificationId);
                
                Log.d(LOG_TAG, "保存RuStore推送数据: ID=" + notificationId + ", 自定义数据=" + customDataStr);
                
                // 如果customData字符串有效，尝试解析获取标题
                if (!TextUtils.isEmpty(customDataStr)) {
                    try {
                        // For example customData {"contacts":"Team chat","body":"x"} parses and
                        // sets the notification title to "Team chat".
                        JSONObject customDataJson = new JSONObject(customDataStr);
                        // 尝试从customData中获取contacts作为标题
                        if (customDataJson.has("contacts")) {
                            title = customDataJson.getString("contacts");
                        }
                        
                        JSONObject dataWithId = new JSONObject();
                        dataWithId.put("id", notificationId);
                        dataWithId.put("data", customDataStr);
                        
                        // 显示自定义通知
                        showCustomNotification(notificationId, title, body, customDataStr);
                    } catch (JSONException e) {
                        // A parse failure only loses the contacts title; the same notification is
                        // still shown with the raw customData string attached.
                        Log.e(LOG_TAG, "解析customData出错: " + e.getMessage());
                        // 仍然显示通知，但使用原始数据
                        showCustomNotification(notificationId, title, body, customDataStr);
                    }
                } else {
                    // 即使customData为空，也显示通知
                    showCustomNotification(notificationId, title, body, "{}");
                }
            } else {
                // 没有customData字段时，将整个数据作为自定义数据
                String jsonDataStr = jsonData.toString();
                // Without customData the whole flattened payload, including title and body,
                // becomes the stored data and the intent payload, so every key of the message
                // reaches the tap intent as an extra.
                saveNotificationData(this, notificationId, jsonDataStr);
                addNotificationId(this, notificationId);
                
                // 显示通知
                showCustomNotification(notificationId, title, body, jsonDataStr);
                
                Log.d(LOG_TAG, "RuStore推送消息中没有customData字段，使用整个数据");
            }
            
        } catch (Exception e) {
            // Catches failures from any earlier step; a notification may already have been stored
            // without being shown.
            Log.e(LOG_TAG, "处理RuStore推送消息出错: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 显示自定义通知
     * @param notificationId 通知ID
     * @param title 通知标题
     * @param body 通知内容
     * @param customData 自定义数据
     */
    private void showCustomNotification(String notificationId, String title, String body, String customData) {
        // Failures are logged and swallowed, so the caller never learns whether the notification
        // appeared; stored data is unaffected.
        try {
            // 确保通知渠道已创建
            createNotificationChannel();
            
            // 获取通知管理器
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Without a NotificationManager nothing is shown, although the payload was already
            // saved by the caller.
            if (notificationManager == null) {
                Log.e(LOG_TAG, "无法获取NotificationManager");
                return;
            }
            
            // 创建点击通知时的Intent
            Intent intent = createNotificationClickIntent(notificationId, title, body, customData);
            
            // 为不同通知创建不同的PendingIntent请求码，避免覆盖之前的通知
            int requestCode = notificationId.hashCode(); // 使用通知ID的哈希码作为请求码
            
            // 根据Android版本决定PendingIntent的FLAG
            PendingIntent pendingIntent;
            // Android 12 (S) and later require an explicit mutability flag on a PendingIntent, so
            // FLAG_IMMUTABLE is added there. FLAG_UPDATE_CURRENT replaces extras only on a
            // matching PendingIntent; because each request code comes from a new UUID's hash,
            // earlier notifications keep their own extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, requestCode, intent, 
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, requestCode, intent, 
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            
            // 创建通知构建器
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(getApplicationInfo().icon) // 使用应用图标作为小图标
                    .setContentTitle(title)
                    .setContentText(body)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true) // 点击后自动取消
                    .setContentIntent(pendingIntent); // 设置点击Intent
            
            // 显示通知，使用通知ID的哈希码绝对值作为通知ID
            int notifyId = Math.abs(notificationId.hashCode());
            // Posting with an id already on screen replaces that notification; distinct UUIDs
            // normally hash to distinct ids, so messages stack. setAutoCancel above removes the
            // notification when it is tapped.
            notificationManager.notify(notifyId, builder.build());
            
            Log.d(LOG_TAG, "已显示自定义通知: ID=" + notificationId + ", 数字ID=" + notifyId + ", 请求码=" + requestCode);
        } catch (Exception e) {
            Log.e(LOG_TAG, "显示自定义通知出错: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * 创建通知渠道(Android 8.0+)
     */
    private void createNotificationChannel() {
        // Channels exist only from Android O; earlier versions rely on PRIORITY_HIGH on the
        // builder instead. This runs for every notification, and re-creating an existing channel
        // id keeps the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH
            );
            channel.setDescription(NOTIFICATION_CHANNEL_DESCRIPTION);
            
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
                Log.d(LOG_TAG, "已创建通知渠道: " + NOTIFICATION_CHANNEL_ID);
            }
        }
    }
    
    /**
     * 创建通知点击Intent
     */
    private Intent createNotificationClickIntent(String notificationId, String title, String body, String customData) {
        // If an exception occurs before the launch intent is looked up, this bare Intent with no
        // target is what gets returned.
        Intent intent = new Intent();
        
        try {
            // 获取包名
            String packageName = this.getPackageName();
            // 获取应用的主Activity
            intent = this.getPackageManager().getLaunchIntentForPackage(packageName);
            
            // When the package has no launcher activity, an implicit MAIN/LAUNCHER intent limited
            // to this package is built instead.
            if (intent == null) {
                Log.e(LOG_TAG, "无法获取启动Intent，创建默认Intent");
                intent = new Intent();
                intent.setPackage(packageName);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
            }
            
            // 设置标志位
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            // 添加通知相关数据到Intent
            intent.putExtra("notification_click", true);
            // notification_click and from_push_notification are markers that isNotificationClick
            // looks for, so the launched activity can recognise this tap. The setFlags call above
            // replaces any flags from the launch intent; with SINGLE_TOP and CLEAR_TOP an existing
            // instance of the activity at the top receives the intent through onNewIntent instead
            // of a new instance being started.
            intent.putExtra("from_push_notification", true);
            intent.putExtra("notificationId", notificationId);
            intent.putExtra("title", title);
            intent.putExtra("body", body);
            
            // 如果有customData，尝试解析并添加到Intent扩展数据
            String notificationType = "unknown";
            
            // With empty customData only the fixed extras above are added and no field-by-field
            // copying happens.
            if (!TextUtils.isEmpty(customData)) {
                // The raw string is attached even when it later fails to parse.
                intent.putExtra("customData", customData);
                
                try {
                    // A parse failure here skips every step below and is logged by the outer
                    // JSONException handler; the intent keeps only the raw customData extra.
                    JSONObject jsonData = new JSONObject(customData);
                    
                    // 检查是否为嵌套JSON字符串格式
                    try {
                        // 检查关键字段是否存在
                        if (jsonData.has("accountId") && jsonData.has("chatAccountId") && jsonData.has("contacts")) {
                            // 这是正确的格式，不需要额外处理
                        } else {
                            String jsonStr = jsonData.toString();
                            // Handles a JSON object stored as a string inside a field. Example:
                            // {"data":"{\"accountId\":1}"} serialises with escaped inner quotes;
                            // stripping backslashes gives {"data":"{"accountId":1}"}, and dropping
                            // quotes around braces gives {"data":{"accountId":1}}. If that reparse
                            // fails, jsonData keeps its earlier value.
                            if (jsonStr.contains("\\\"accountId\\\"")) {
                                // 这可能是嵌套JSON格式，尝试去除转义字符
                                String unescapedJson = jsonStr.replace("\\", "")
                                                            .replace("\"{", "{")
                                                            .replace("}\"", "}");
                                jsonData = new JSONObject(unescapedJson);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "解析嵌套customData出错: " + e.getMessage());
                    }
                    
                    // 如果有通知类型字段，添加到Intent
                    if (jsonData.has("shiftCode")) {
                        // Without shiftCode no notification_type extra is added, and "unknown"
                        // only appears in the log.
                        notificationType = jsonData.getString("shiftCode");
                        intent.putExtra("notification_type", notificationType);
                    }
                    
                    // 添加请求码
                    intent.putExtra("notification_request_code", notificationId.hashCode());
                    
                    // 将所有JSON字段添加到Intent扩展数据
                    Iterator<String> keys = jsonData.keys();
                    // Each top-level key becomes an extra typed by its JSON value; other values,
                    // including nested objects and arrays, go in as their JSON text. A payload key
                    // named title, body or notificationId overwrites the extra set earlier.
                    while (keys.hasNext()) {
                        String key = keys.next();
                        try {
                            Object value = jsonData.get(key);
                            if (value instanceof String) {
                                intent.putExtra(key, (String) value);
                            } else if (value instanceof Integer) {
                                intent.putExtra(key, (Integer) value);
                            } else if (value instanceof Boolean) {
                                intent.putExtra(key, (Boolean) value);
                            } else if (value instanceof Long) {
                                intent.putExtra(key, (Long) value);
                            } else if (value instanceof Double) {
                                intent.putExtra(key, (Double) value);
                            } else {
                                // 转为字符串
                                intent.putExtra(key, value.toString());
                            }
                        } catch (Exception e) {
                            // A failure on one key is logged and the remaining keys are still
                            // copied.
                            Log.e(LOG_TAG, "添加字段到Intent时出错: " + key + ", " + e.getMessage());
                        }
                    }
                    
                    Log.d(LOG_TAG, "已将customData中的所有字段添加到Intent，通知类型: " + notificationType);
                    
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "解析customData添加到Intent时出错: " + e.getMessage());
                }
            }
            
            Log.d(LOG_TAG, "已创建通知点击Intent: " + intent.toString());
        } catch (Exception e) {
            // On any failure the intent built so far is returned, possibly without some of the
            // extras.
            Log.e(LOG_TAG, "创建通知点击Intent时出错: " + e.getMessage());
            e.printStackTrace();
        }
        
        return intent;
    }
    
    /**
     * 处理接收到的通知数据
     */
    public void onNotificationReceived(String notificationId, Bundle extras) {
        // Stores a notification delivered as a Bundle: the id is listed first, then a payload is
        // extracted and saved under that id.
        try {
            // An empty id or null extras leaves storage untouched.
            if (TextUtils.isEmpty(notificationId) || extras == null) {
                Log.e(LOG_TAG, "接收到无效的通知数据，通知ID为空或extras为null");
                return;
            }
            
            Log.d(LOG_TAG, "接收到通知数据，ID: " + notificationId);
            
            // 添加到通知ID列表
            addNotificationId(this, notificationId);
            
            // 从extras中获取自定义数据
            String customData = getCustomDataFromExtras(extras);
            // When no payload can be extracted the id stays in the list but no payload is saved
            // for it.
            if (TextUtils.isEmpty(customData)) {
                Log.e(LOG_TAG, "通知不包含有效的自定义数据，忽略");
                return;
            }
            
            Log.d(LOG_TAG, "保存通知自定义数据: " + customData);
            
            // 保存通知数据
            saveNotificationData(this, notificationId, customData);
            
            try {
                JSONObject eventData = new JSONObject();
                eventData.put("id", notificationId);
                eventData.put("data", customData);
                
                Log.d(LOG_TAG, "已发送通知数据准备事件: " + eventData.toString());
            } catch (JSONException e) {
                Log.e(LOG_TAG, "创建事件数据JSON时出错: " + e.getMessage());
            }
            
        } catch (Exception e) {
            Log.e(LOG_TAG, "处理通知数据时出错: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * 从通知的extras中获取自定义数据
     * @param extras 通知extras
     * @return 自定义数据字符串，无法获取时返回null
     */
    private String getCustomDataFromExtras(Bundle extras) {
        // Sources are tried in a fixed order and the first key present wins, even if its value is
        // not a String, in which case getString yields null and the caller treats the payload as
        // empty.
        try {
            // 尝试从不同的字段获取自定义数据
            String customData = null;
            
            // 1. 尝试从'data'字段获取
            if (extras.containsKey("data")) {
                customData = extras.getString("data");
                Log.d(LOG_TAG, "从'data'字段获取自定义数据: " + customData);
                return customData;
            }
            
            // 2. 尝试从VK推送特定字段获取
            if (extras.containsKey("vkpns.payload")) {
                customData = extras.getString("vkpns.payload");
                Log.d(LOG_TAG, "从'vkpns.payload'字段获取自定义数据: " + customData);
                return customData;
            }
            
            // 3. 尝试从其他可能的字段获取
            if (extras.containsKey("customData")) {
                customData = extras.getString("customData");
                Log.d(LOG_TAG, "从'customData'字段获取自定义数据: " + customData);
                return customData;
            }
            
            // 4. 如果都找不到，尝试构建一个基础的自定义数据
            JSONObject basicData = new JSONObject();
            if (extras.containsKey("title")) {
                basicData.put("title", extras.getString("title"));
            }
            if (extras.containsKey("body") || extras.containsKey("message")) {
                String message = extras.containsKey("body") ? 
                        extras.getString("body") : extras.getString("message");
                basicData.put("message", message);
            }
            
            // 添加其他可能有用的字段
            String[] usefulFields = {"url", "link", "deeplink", "action", "type", "image"};
            for (String field : usefulFields) {
                if (extras.containsKey(field)) {
                    basicData.put(field, extras.getString(field));
                }
            }
            
            // 只有当JSON对象非空时才返回
            if (basicData.length() > 0) {
                // A non-empty object is returned as its JSON text.
                customData = basicData.toString();
                Log.d(LOG_TAG, "构建自定义数据: " + customData);
                return customData;
            }
            
            Log.e(LOG_TAG, "无法从通知中提取有效的自定义数据");
            // Returned when no field could be read; the caller then skips saving.
            return null;
        } catch (Exception e) {
            Log.e(LOG_TAG, "提取自定义数据时出错: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取所有通知ID
     */
    public static String[] getAllNotificationIds(Context context) {
        String idsStr = SPUtil.getInstance(context).getString(NOTIFICATION_ID_LIST_KEY);
        // Covers both a missing and an empty stored list, returning an empty array.
        if (TextUtils.isEmpty(idsStr)) {
            return new String[0];
        }
        // Order is newest first because addNotificationId prepends new ids.
        return idsStr.split(",");
    }

    /**
     * 获取通知的自定义数据
     */
    public static String getNotificationData(Context context, String notificationId) {
        // The payload is overwritten with an empty string on removal, so a removed id yields "".
        return SPUtil.getInstance(context).getString(NOTIFICATION_DATA_KEY_PREFIX + notificationId);
    }

    /**
     * 标记通知为已点击状态
     */
    public static void markNotificationClicked(Context context, String notificationId) {
        // Only sets the flag; the id list and payload are untouched.
        SPUtil.getInstance(context).putBoolean(NOTIFICATION_CLICKED_KEY_PREFIX + notificationId, true);
        Log.d(LOG_TAG, "RuStore通知已被点击，标记为已点击状态: ID=" + notificationId);
    }

    /**
     * 检查通知是否被点击
     */
    public static boolean wasNotificationClicked(Context context, String notificationId) {
        // Ids with no flag stored read as not clicked.
        boolean wasClicked = SPUtil.getInstance(context)
            .getBoolean(NOTIFICATION_CLICKED_KEY_PREFIX + notificationId, false);
        Log.d(LOG_TAG, "检查RuStore通知点击状态: ID=" + notificationId + ", " + (wasClicked ? "已点击" : "未点击"));
        return wasClicked;
    }

    /**
     * 移除特定ID的通知数据
     * @param context 上下文
     * @param notificationId 通知ID
     */
    public static void removeNotificationData(Context context, String notificationId) {
        // 清除通知数据
        SPUtil.getInstance(context).putString(NOTIFICATION_DATA_KEY_PREFIX + notificationId, "");
        // 清除通知点击状态
        SPUtil.getInstance(context).putString(NOTIFICATION_CLICKED_KEY_PREFIX + notificationId, "");
        
        // 从ID列表中移除
        String idList = SPUtil.getInstance(context).getString(NOTIFICATION_ID_LIST_KEY);
        // Rebuilds the list without the given id, keeping order; for example "a,b,c" minus b
        // becomes "a,c". Removing the only entry stores an empty string.
        if (!TextUtils.isEmpty(idList)) {
            String[] ids = idList.split(",");
            StringBuilder newIdList = new StringBuilder();
            
            for (String id : ids) {
                if (!id.equals(notificationId)) {
                    if (newIdList.length() > 0) {
                        newIdList.append(",");
                    }
                    newIdList.append(id);
                }
            }
            
            SPUtil.getInstance(context).putString(NOTIFICATION_ID_LIST_KEY, newIdList.toString());
        }
        
        Log.d(LOG_TAG, "移除RuStore通知数据: ID=" + notificationId);
    }

    // 兼容性方法
    public static void markNotificationClicked(Context context) {
        // ids[0] is the newest notification because the list is kept newest first; with no ids
        // nothing is marked.
        String[] ids = getAllNotificationIds(context);
        if (ids.length > 0) {
            markNotificationClicked(context, ids[0]);
        }
        Log.d(LOG_TAG, "兼容性方法: 标记第一条通知为已点击");
    }

    public static boolean wasNotificationClicked(Context context) {
        // True if any listed id is flagged clicked; an empty list gives false.
        String[] ids = getAllNotificationIds(context);
        for (String id : ids) {
            if (wasNotificationClicked(context, id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 重置所有通知的点击状态
     * @param context 上下文
     */
    public static void resetNotificationClickState(Context context) {
        // Only ids still in the list are reset; evicted ids had their entries cleared by
        // removeNotificationData.
        String[] ids = getAllNotificationIds(context);
        for (String id : ids) {
            SPUtil.getInstance(context).putBoolean(NOTIFICATION_CLICKED_KEY_PREFIX + id, false);
        }
        Log.d(LOG_TAG, "重置所有RuStore通知点击状态");
    }

    /**
     * 处理推送服务错误
     * @param exceptions 异常列表
     */
    @Override
    public void onError(List<? extends RuStorePushClientException> exceptions) {
        // 处理错误情况
        Log.e(LOG_TAG, "RuStore推送服务错误:");
        // Each reported exception's stack trace is printed; the service takes no other action.
        for (RuStorePushClientException exception : exceptions) {
            // 记录错误信息
            exception.printStackTrace();
        }
    }

    /**
     * 检查Intent是否来自通知点击
     * @param intent 应用启动的Intent
     * @return 如果是通知点击则返回true，否则返回false
     */
    public static boolean isNotificationClick(Intent intent) {
        // Checks run from the most specific signal to the weakest and return at the first match.
        if (intent == null) {
            Log.d(LOG_TAG, "Intent为空，不是通知点击");
            return false;
        }
        
        try {
            // 首先检查Intent的Action，RuStore可能使用特定的Action
            String action = intent.getAction();
            Log.d(LOG_TAG, "检查Intent Action: " + action);
            
            // RuStore可能使用的特定Action
            if ("ru.rustore.sdk.pushclient.NOTIFICATION_OPENED".equals(action)) {
                Log.d(LOG_TAG, "检测到RuStore特有的通知点击Action");
                return true;
            }
            
            Bundle extras = intent.getExtras();
            // With no extras no marker can be present, so the result is false.
            if (extras == null) {
                Log.d(LOG_TAG, "Intent不包含Extras，不是通知点击");
                return false;
            }
            
            // 检查常见的通知点击标记
            String[] clickFlags = {
                "notification_click",                   // 自定义标记
                "from_push_notification",               // 自定义标记
                "vkpns.click_event_marker",             // VK推送标记
                "vkpns.notification_id",                // VK推送ID
                "from_notification",                    // 可能的RuStore标记
                "notification",                         // 可能的RuStore标记
                "push_notification",                    // 可能的RuStore标记
                "tap_notification"                      // 可能的RuStore标记
            };
            
            // 检查每个可能的标记
            for (String flag : clickFlags) {
                // The first marker present decides, except a Boolean false, which moves on to the
                // next marker. Example: notification_click=false and from_push_notification=true
                // gives true. A non-Boolean value, even the string "false", counts as a click.
                if (extras.containsKey(flag)) {
                    // 检查是否是布尔类型，或者直接判断存在与否
                    Object value = extras.get(flag);
                    if (value instanceof Boolean) {
                        boolean boolValue = extras.getBoolean(flag);
                        Log.d(LOG_TAG, "找到布尔类型通知点击标记: " + flag + " = " + boolValue);
                        if (boolValue) {
                            return true;
                        }
                    } else {
                        Log.d(LOG_TAG, "找到通知点击标记: " + flag);
                        return true;
                    }
                }
            }
            
            // 特别检查customData字段，这是RuStore可能使用的字段
            if (extras.containsKey("customData")) {
                // customData alone is not enough; one of data, message, title or body must also be
                // present. Intents from createNotificationClickIntent have already matched through
                // notification_click.
                Log.d(LOG_TAG, "Intent包含customData，可能是通知点击");
                
                // 如果有其他通知相关字段也存在，可以更确定是通知点击
                if (extras.containsKey("data") || 
                    extras.containsKey("message") || 
                    extras.containsKey("title") || 
                    extras.containsKey("body")) {
                    Log.d(LOG_TAG, "Intent同时包含通知相关字段，判定为通知点击");
                    return true;
                }
            }
            
            // 检查数据是否来自推送通知
            if (extras.containsKey("vkpns.payload") || extras.containsKey("vkpns.message_id")) {
                // Either vkpns key on its own is treated as a click.
                Log.d(LOG_TAG, "Intent包含RuStore特有的推送字段，可能是通知点击");
                return true;
            }
            
            Log.d(LOG_TAG, "未检测到任何通知点击标记");
            return false;
        } catch (Exception e) {
            // Any exception while reading the Intent results in false.
            Log.e(LOG_TAG, "检查通知点击时出错: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 添加通知ID并管理记录
     * @param context 上下文
     * @param notificationId 通知ID
     */
    public static void addNotificationId(Context context, String notificationId) {
        // 检查通知ID是否有效
        if (TextUtils.isEmpty(notificationId)) {
            // Empty ids are rejected so the list never holds an empty entry.
            Log.e(LOG_TAG, "尝试添加空通知ID，忽略");
            return;
        }
        
        try {
            // The list is read fresh from storage on each call, so concurrent callers can
            // overwrite each other's result.
            String idList = SPUtil.getInstance(context).getString(NOTIFICATION_ID_LIST_KEY);
            
            // 如果列表为空或不存在，初始化为包含当前ID
            if (TextUtils.isEmpty(idList)) {
                // First entry: the list becomes just this id.
                idList = notificationId;
            } else {
                // 检查ID是否已存在，避免重复
                String[] existingIds = idList.split(",");
                // An id already listed returns without moving it to the front.
                for (String id : existingIds) {
                    if (id.equals(notificationId)) {
                        Log.d(LOG_TAG, "通知ID已存在，不重复添加: " + notificationId);
                        return;
                    }
                }
                
                // 将新ID添加到前面
                idList = notificationId + "," + idList;
            }
            
            // 只保留最新的5个通知
            String[] ids = idList.split(",");
            // Keeps the five newest. Example: "e,d,c,b,a" plus f gives "f,e,d,c,b,a", trimmed to
            // "f,e,d,c,b", and a's data is removed. removeNotificationData rewrites the stored
            // list itself, so the final save below must run after this loop to leave the trimmed
            // list in place.
            if (ids.length > 5) {
                StringBuilder newList = new StringBuilder();
                for (int i = 0; i < 5; i++) {
                    if (i > 0) {
                        newList.append(",");
                    }
                    newList.append(ids[i]);
                }
                idList = newList.toString();
                
                // 清理被移除的通知数据
                for (int i = 5; i < ids.length; i++) {
                    removeNotificationData(context, ids[i]);
                }
            }
            
            // 保存更新后的列表
            SPUtil.getInstance(context).putString(NOTIFICATION_ID_LIST_KEY, idList);
            Log.d(LOG_TAG, "添加通知ID: " + notificationId + ", 当前列表: " + idList);
        } catch (Exception e) {
            Log.e(LOG_TAG, "添加通知ID时出错: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * 保存通知数据
     * @param context 上下文
     * @param notificationId 通知ID
     * @param data 通知数据
     */
    public static void saveNotificationData(Context context, String notificationId, String data) {
        // Empty ids or payloads are not stored; in onMessageReceived an empty customData still
        // gets its id listed but no payload saved.
        if (TextUtils.isEmpty(notificationId) || TextUtils.isEmpty(data)) {
            Log.e(LOG_TAG, "尝试保存无效的通知数据，ID或数据为空");
            return;
        }
        
        try {
            SPUtil.getInstance(context).putString(NOTIFICATION_DATA_KEY_PREFIX + notificationId, data);
            
            // 同时标记该通知未点击
            SPUtil.getInstance(context).putBoolean(NOTIFICATION_CLICKED_KEY_PREFIX + notificationId, false);
            
            Log.d(LOG_TAG, "保存通知数据成功: ID=" + notificationId + ", 数据=" + data);
        } catch (Exception e) {
            Log.e(LOG_TAG, "保存通知数据时出错: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
