/*
 * Receives the alarm broadcasts behind the plugin's local, daily and weekly push notifications,
 * posts the matching notification and arms the next alarm so each chain keeps going. onReceive
 * holds a partial wake lock and dispatches on the intent action. Local push tasks are checked and
 * marked through per-task keys in the "LocalPushTaskPrefs" SharedPreferences, rebuilt by
 * reconstructTaskOption and handed to LocalPushTaskManager for rescheduling. Daily and weekly
 * alarms rotate through content from NotificationContentManager using an index and a counter in
 * "NotificationPrefs", and re-arm themselves with AlarmManager.setAlarmClock. The
 * check-time-points action finds the next configured time point and asks LocalPushTaskManager to
 * schedule a push at it; all persistent state lives in SharedPreferences, so each broadcast starts
 * from what earlier runs wrote.
 */
package com.lorriria.nt.ability.plugin.push.localpush;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorriria.nt.ability.plugin.push.Plugin_push;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds no per-instance state; the public static scheduling and rebuilding methods can be called
 * without a receiver instance, and each method catches its own exceptions and only logs them.
 */
public class AlarmReceiver extends BroadcastReceiver {
    // 通知类型常量
    public static final int TYPE_LOCAL_PUSH = 0;
    /**
     * Put under NOTIFICATION_TYPE by scheduleNextWeeklyNotification, with TYPE_DAILY put by
     * scheduleNextDailyNotification; onReceive dispatches on the action, not on this value.
     */
    public static final int TYPE_WEEKLY = 1;
    public static final int TYPE_DAILY = 2;

    // 广播Action常量
    public static final String ACTION_LOCAL_PUSH_NOTIFICATION = "com.lorriria.nt.ability.LOCAL_PUSH_NOTIFICATION";
    /**
     * Actions onReceive dispatches on; the daily and weekly ones are also set on the alarm intents
     * built below, so a changed value must match every place that builds these broadcasts.
     */
    public static final String ACTION_WEEKLY_NOTIFICATION = "com.cocos.game.WEEKLY_NOTIFICATION";
    public static final String ACTION_DAILY_NOTIFICATION = "com.lorriria.nt.ability.DAILY_NOTIFICATION";
    /**
     * Its intent must carry LOCAL_PUSH_TASK_ID and may carry pre_calculated_next_time; see
     * handleCheckTimePoints.
     */
    public static final String ACTION_CHECK_TIME_POINTS = "com.lorriria.nt.ability.plugin.push.CHECK_TIME_POINTS";
    
    // 权限相关常量
    private static final String PREFS_PERMISSION = "PushPermissionPrefs";
    private static final String KEY_PERMISSION_GRANTED = "permission_granted";

    // 上次检查权限日期的键名
    private static final String KEY_PERMISSION_CHECK_DATE = "last_permission_check_date";

    // Action常量
    public static final String ACTION_HANDLE_LOCAL_PUSH = "com.lorriria.nt.ability.plugin.ACTION_HANDLE_LOCAL_PUSH";
    public static final String ACTION_HANDLE_WEEKLY_NOTIFICATION = "com.lorriria.nt.ability.plugin.ACTION_HANDLE_WEEKLY_NOTIFICATION";
    public static final String ACTION_HANDLE_DAILY_NOTIFICATION = "com.lorriria.nt.ability.plugin.ACTION_HANDLE_DAILY_NOTIFICATION";

    // 通用的Intent Extra键名
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CONTENT_INDEX = "content_index";
    public static final String EXTRA_TASK_ID = "task_id";
    public static final String EXTRA_NOTIFICATION_ID = "notification_id";
    
    // 通知相关的Extra键名
    public static final String NOTIFICATION_TYPE = "notification_type";
    /**
     * Extras written by the daily and weekly schedulers and read back by their handlers;
     * NOTIFICATION_ID holds the same key string as EXTRA_NOTIFICATION_ID, so both names address
     * one extra.
     */
    public static final String NOTIFICATION_TITLE = "notification_title";
    public static final String NOTIFICATION_MESSAGE = "notification_message";
    public static final String NOTIFICATION_ID = "notification_id";
    /**
     * Carries getNotificationId() of the chosen content, kept separate from the getId() value
     * stored under NOTIFICATION_ID.
     */
    public static final String NOTIFICATION_REPORT_ID = "notification_report_id";
    
    // 本地推送任务相关常量
    public static final String LOCAL_PUSH_TASK_ID = "local_push_task_id";
    /**
     * The task id read from this extra keys every per-task entry in LocalPushTaskPrefs, such as
     * task_need_repeat_<id>.
     */
    public static final String LOCAL_PUSH_CONTENT_INDEX = "local_push_content_index";
    public static final String LOCAL_PUSH_TYPE = "local_push_type";
    
    private static final String TAG = "AlarmReceiver";

    // 本次会话是否已检查过权限
    private static boolean hasCheckedPermissionsThisSession = false;

    // 控制权限检查频率
    private static long lastPermissionCheckTime = 0;
    private static final long PERMISSION_CHECK_INTERVAL = 5000; // 5秒内不重复检查权限

    // 权限检查是否正在进行
    private static boolean isPermissionCheckingInProgress = false;

    private static final long ONE_MINUTE_MILLIS = 60 * 1000L;       // 1分钟（60秒 * 1000毫秒）
    private static final long ONE_HOUR_MILLIS = 60 * 60 * 1000L;    // 1小时（60分钟 * 60秒 * 1000毫秒）
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L; // 1天（24小时 * 60分钟 * 60秒 * 1000毫秒）

    /**
     * Runs for each alarm broadcast; the wake lock covers posting the notification and arming the
     * next alarm, and every path, including an exception, ends in the finally that releases it.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // 获取唤醒锁
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // PARTIAL_WAKE_LOCK keeps only the CPU running; the screen may stay off.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK, 
            "ModoPlugin:AlarmReceiverWakeLock"
        );
        wakeLock.acquire(ONE_MINUTE_MILLIS); // 最多持有锁一分钟

        try {
            String action = intent.getAction();
            // Without an action there is nothing to dispatch on, so the broadcast is dropped; the
            // finally still releases the wake lock.
            if (action == null) {
                Log.e(TAG, "onReceive: Action为空");
                return;
            }
            
            Log.d(TAG, "onReceive: 接收到广播：" + action);
            
            // 检查权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13及以上
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Only logs: on Android 13+ with notifications off, the local push branch still
                // runs handleLocalPushTask, so the next push is scheduled even though
                // handleLocalPushNotification returns without posting.
                if (!notificationManager.areNotificationsEnabled()) {
                    Log.w(TAG, "onReceive: 通知权限未授予，无法显示通知，继续安排后续推送");
                }
            }
            
            // The local push branch posts first and then reschedules, and both steps run only if
            // the one-shot check below passes; the other three actions hand everything to their
            // handlers.
            if (ACTION_LOCAL_PUSH_NOTIFICATION.equals(action)) {
                // 获取任务信息
                String taskId = intent.getStringExtra(LOCAL_PUSH_TASK_ID);
                // Missing extras fall back to index 0 and id 0; a null title or message makes
                // handleLocalPushNotification return without posting, but the task bookkeeping
                // after it still runs.
                int contentIndex = intent.getIntExtra(LOCAL_PUSH_CONTENT_INDEX, 0);
                int notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);
                String title = intent.getStringExtra(NOTIFICATION_TITLE);
                String message = intent.getStringExtra(NOTIFICATION_MESSAGE);
                
                // 检查任务是否为单次触发，并是否已经触发过
                SharedPreferences prefs = context.getSharedPreferences("LocalPushTaskPrefs", Context.MODE_PRIVATE);
                // Keys are built by string concatenation, so a null taskId reads the entries
                // suffixed with "null". A missing repeat flag counts as repeating.
                boolean needRepeat = prefs.getBoolean("task_need_repeat_" + taskId, true);
                boolean processedOnce = prefs.getBoolean("task_processed_once_" + taskId, false);
                // Ids containing the literal substring "stamina" are treated as one-shot whatever
                // their repeat flag says, because handleLocalPushTask sets their processed flag
                // after the first fire.
                boolean isStaminaTask = taskId != null && taskId.contains("stamina");
                
                // 对于非重复任务或体力任务，如果已经处理过，就跳过显示通知
                if ((!needRepeat && processedOnce) || (isStaminaTask && processedOnce)) {
                    // Example: a task with task_need_repeat false fires once, handleLocalPushTask
                    // stores task_processed_once true, and any later delivery for that task lands
                    // here, posting nothing and scheduling nothing.
                    Log.d(TAG, "onReceive: 任务 " + taskId + " 是非重复任务或体力任务且已被处理，跳过显示通知");
                } else {
                    // 显示本地推送通知
                    handleLocalPushNotification(context, title, message, notificationId, taskId);
                    
                    // 更新任务的最后触发时间
                    handleLocalPushTask(context, taskId, contentIndex, notificationId);
                }
            } else if (ACTION_WEEKLY_NOTIFICATION.equals(action)) {
                // 处理每周通知
                handleWeeklyNotification(context, intent);
            } else if (ACTION_DAILY_NOTIFICATION.equals(action)) {
                // 处理每日通知
                handleDailyNotification(context, intent);
            } else if (ACTION_CHECK_TIME_POINTS.equals(action)) {
                // 处理检查时间点的广播
                Log.d(TAG, "onReceive: 收到检查时间点的广播，开始处理");
                handleCheckTimePoints(context, intent);
            } else {
                Log.w(TAG, "onReceive: 未知的Action: " + action);
            }
        } catch (Exception e) {
            // Swallows anything the handlers let through so the receiver does not crash the app;
            // the finally below still runs.
            Log.e(TAG, "onReceive处理广播时发生错误: " + e.getMessage(), e);
            e.printStackTrace();
        } finally {
            // 确保释放唤醒锁
            if (wakeLock.isHeld()) {
                // Checking isHeld first avoids releasing a lock whose one-minute timeout has
                // already let it go.
                wakeLock.release();
            }
        }
    }
    
    /**
     * 处理本地推送任务
     */
    private void handleLocalPushTask(Context context, String taskId, int contentIndex, int notificationId) {
        // Bookkeeping after a local push fired: records the trigger time, marks one-shot tasks as
        // processed so onReceive skips later deliveries, rebuilds the options from
        // SharedPreferences and passes them to LocalPushTaskManager.scheduleNextPush. It runs
        // after the posting attempt whether or not a notification was actually shown.
        try {
            Log.d(TAG, "handleLocalPushTask: 处理本地推送任务, taskId=" + taskId + ", contentIndex=" + contentIndex);
            
            // Without an id there are no per-task entries to update and no options to rebuild, so
            // the method stops before writing anything.
            if (TextUtils.isEmpty(taskId)) {
                Log.e(TAG, "handleLocalPushTask: taskId为空");
                return;
            }
            
            // 更新任务最后触发时间
            updateLastTriggerTime(context, taskId);
            
            // 检查任务是否需要重复，如果不需要则标记为已处理
            SharedPreferences prefs = context.getSharedPreferences("LocalPushTaskPrefs", Context.MODE_PRIVATE);
            // Read after updateLastTriggerTime, which for a non-repeating task has already stored
            // task_enabled false; this step adds the processed flag that onReceive checks.
            boolean needRepeat = prefs.getBoolean("task_need_repeat_" + taskId, true);
            
            if (!needRepeat) {
                // 对于非重复任务，直接标记为一次性任务并设置已处理标志
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("task_processed_once_" + taskId, true);
                editor.apply();
                Log.d(TAG, "handleLocalPushTask: 任务 " + taskId + " 已标记为已处理的非重复任务");
            }
            
            // 特殊处理体力相关任务 - 设为单次通知
            if (taskId != null && taskId.contains("stamina")) {
                // Stamina tasks get the processed flag even when task_need_repeat is true, so
                // onReceive skips them from the second delivery on.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("task_processed_once_" + taskId, true);
                editor.apply();
                Log.d(TAG, "handleLocalPushTask: 体力任务 " + taskId + " 已特殊标记为已处理");
            }
            
            // 重建任务参数
            Plugin_push.Opt_localPush opt = reconstructTaskOption(context, taskId);
            // A null result means the stored configuration could not be read at all, and no next
            // push is armed for this task.
            if (opt == null) {
                Log.e(TAG, "handleLocalPushTask: 重建任务选项失败，无法安排下一次推送");
                return;
            }
            
            // 只有在任务成功重建后，才安排下一次推送
            try {
                // A scheduling failure is logged here and does not undo the trigger time and flags
                // already written above.
                LocalPushTaskManager taskManager = LocalPushTaskManager.getInstance(context.getApplicationContext());
                taskManager.scheduleNextPush(taskId, opt);
            } catch (Exception e) {
                Log.e(TAG, "安排下一次推送失败", e);
            }
            
        } catch (Exception e) {
            Log.e(TAG, "处理本地推送任务时发生错误", e);
        }
    }

    /**
     * 处理每周通知
     * @param context Context
     * @param intent Intent
     */
    private void handleWeeklyNotification(Context context, Intent intent) {
        Log.d(TAG, "处理每周通知");
        // The counter is advanced before scheduling because scheduleNextWeeklyNotification reads
        // the weekly_notification_count and last_weekly_notification_time that
        // updateWeeklyNotificationCount writes; apply() updates the in-memory preferences at once,
        // so that read sees the new values.
        try {
            // 更新周期计数
            updateWeeklyNotificationCount(context);

            // 获取通知内容
            String title = intent.getStringExtra(NOTIFICATION_TITLE);
            String message = intent.getStringExtra(NOTIFICATION_MESSAGE);
            // 0 is used when the extra is missing; handleLocalPushNotification then treats any
            // active notification with id 0 as a duplicate.
            int notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);

            // 显示通知
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
                // The content arrives in the alarm intent's extras; with either part empty nothing
                // is posted, but the next weekly alarm is still armed.
                handleLocalPushNotification(context, title, message, notificationId);
            }

            // 重新安排下一个每周通知
            scheduleNextWeeklyNotification(context);
        } catch (Exception e) {
            Log.e(TAG, "处理每周通知时发生错误: " + e.getMessage(), e);
        }
    }
    /**
     * 处理每日通知
     * @param context Context
     * @param intent Intent
     */
    private void handleDailyNotification(Context context, Intent intent) {
        Log.d(TAG, "处理每日通知");
        // Unlike the weekly path no counter is touched here; scheduleNextDailyNotification
        // advances daily_notification_index itself.
        try {
            // 获取通知内容
            String title = intent.getStringExtra(NOTIFICATION_TITLE);
            String message = intent.getStringExtra(NOTIFICATION_MESSAGE);
            int notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);

            // 显示通知
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
                // As on the weekly path, empty content skips only the posting step; the daily
                // chain is re-armed either way.
                handleLocalPushNotification(context, title, message, notificationId);
            }

            // 安排下一个每日通知
            scheduleNextDailyNotification(context);
        } catch (Exception e) {
            Log.e(TAG, "处理每日通知时发生错误: " + e.getMessage(), e);
        }
    }
    /**
     * 显示本地推送通知
     * @param notificationHelper 通知辅助类
     * @param notification 通知数据
     */
    private void showLocalPushNotification(NotificationHelper notificationHelper, NotificationData notification) {
        try {
            // 生成唯一通知ID
            int uniqueNotificationId = notification.getId() + (int)(System.currentTimeMillis() % 100000);
            if (uniqueNotificationId <= 0) {
                uniqueNotificationId = (int)(Math.random() * 10000) + 10000;
            }

            // 显示日常通知
            notificationHelper.showDailyNotification(
                notification.getPushTitle(),
                notification.getPushContent(),
                uniqueNotificationId
            );
            
            Log.d(TAG, String.format("显示本地推送通知成功: 原始ID=%d, 生成的唯一ID=%d, 标题=%s", 
                notification.getId(), uniqueNotificationId, notification.getPushTitle()));
        } catch (Exception e) {
            Log.e(TAG, "显示本地推送通知失败: " + e.getMessage(), e);
        }
    }

    /**
     * 处理本地推送通知
     */
    private void handleLocalPushNotification(Context context, String title, String message, int notificationId) {
        // 调用带taskId参数的方法，传入null作为默认值
        handleLocalPushNotification(context, title, message, notificationId, null);
    }
    
    /**
     * 处理本地推送通知（带任务ID参数的重载方法）
     */
    private void handleLocalPushNotification(Context context, String title, String message, int notificationId, String taskId) {
        // Posts through NotificationHelper unless the notification would duplicate one already
        // showing; every failed precondition returns with a log line and exceptions are swallowed,
        // so callers cannot tell whether anything was posted.
        try {
            // 确保参数有效
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(message)) {
                Log.e(TAG, "handleLocalPushNotification: 通知内容不完整，无法显示");
                return;
            }

            // 获取通知管理器
            NotificationManager notificationManager = 
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            
            if (notificationManager == null) {
                Log.e(TAG, "handleLocalPushNotification: 无法获取NotificationManager");
                return;
            }
            // On Android 13+ with notifications turned off the helper is never called; older
            // versions have no runtime notification permission, so the check is skipped there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !notificationManager.areNotificationsEnabled()) {
                Log.w(TAG, "handleLocalPushNotification: 通知权限未授予，无法显示通知");
                return;
            }

            // 检查是否已经存在相同ID的通知
            StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
            
            // 检查是否已经存在此通知
            if (activeNotifications != null) {
                // getActiveNotifications lists the notifications this app has posted. A match on
                // id or on identical title and text counts as a duplicate; for example, a daily
                // alarm carrying the same title and message as a notification still in the shade
                // posts nothing, even under a new id.
                for (StatusBarNotification activeNotification : activeNotifications) {
                    // 检查是否有相同ID
                    if (activeNotification.getId() == notificationId) {
                        Log.d(TAG, "handleLocalPushNotification: 已存在相同ID的通知，跳过显示");
                        return;
                    }
                    
                    // 尝试检查内容是否相同
                    Notification existingNotification = activeNotification.getNotification();
                    if (existingNotification != null && existingNotification.extras != null) {
                        // Extras with no title or text read as "", which never equals the
                        // non-empty title and message checked above, so such notifications never
                        // match on content.
                        String existingTitle = existingNotification.extras.getString(Notification.EXTRA_TITLE, "");
                        String existingContent = existingNotification.extras.getString(Notification.EXTRA_TEXT, "");
                        
                        // 如果标题和内容都相同，认为是同一个通知
                        if (title.equals(existingTitle) && message.equals(existingContent)) {
                            Log.d(TAG, "handleLocalPushNotification: 已存在相同内容的通知，跳过显示");
                            return;
                        }
                    }
                }
            }
            
            // 使用NotificationHelper创建通知
            NotificationHelper notificationHelper = new NotificationHelper(context);
            
            // The weekly and daily handlers go through the four-argument overload, which passes a
            // null task id, so they always take the else branch; only local push tasks with an id
            // take this one.
            if (taskId != null) {
                notificationHelper.showNotification(title, message, notificationId, true, taskId);
                Log.d(TAG, String.format("已显示本地推送通知: ID=%d, 标题=%s, 内容=%s, taskId=%s", 
                    notificationId, title, message, taskId));
            } else {
                // 没有taskId时使用不带taskId的方法
                notificationHelper.showNotification(title, message, notificationId, true);
                Log.d(TAG, String.format("已显示本地推送通知: ID=%d, 标题=%s, 内容=%s", 
                    notificationId, title, message));
            }
        } catch (Exception e) {
            Log.e(TAG, "显示本地推送通知失败: " + e.getMessage(), e);
        }
    }

    /**
     * 检查通知和闹钟权限
     * @return 是否有权限
     */
    private boolean checkPermissions(Context context) {
        // 检查是否是华为设备，提前返回避免不必要的代码执行
        if (isHuaweiDevice()) {
            // 华为设备跳过检查，直接返回true
            Log.d(TAG, "checkPermissions: 检测到华为设备，跳过权限检查");
            return true;
        }
        
        // 非华为设备进行权限检查
        SharedPreferences prefs = context.getSharedPreferences(PREFS_PERMISSION, Context.MODE_PRIVATE);
        
        // 首先快速从SharedPreferences中检查权限状态，避免不必要的系统调用
        boolean cachedPermission = prefs.getBoolean(KEY_PERMISSION_GRANTED, false);
        if (cachedPermission) {
            Log.d(TAG, "checkPermissions: 权限已授予（从SharedPreferences中读取）");
            return true;
        }
        
        // 检查本次会话是否已经检查过权限，避免在同一次会话中重复检查
        if (hasCheckedPermissionsThisSession) {
            Log.d(TAG, "checkPermissions: 本次会话已经检查过权限，使用之前的结果");
            return true;
        }
        
        // 检查今天是否已经检查过权限，避免每天多次检查
        String lastCheckDate = prefs.getString(KEY_PERMISSION_CHECK_DATE, "");
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        if (lastCheckDate.equals(today)) {
            Log.d(TAG, "checkPermissions:, 今天已经检查过权限，不再重复检查");
            hasCheckedPermissionsThisSession = true;
            return true;
        }
        
        // 检查频率控制 - 避免短时间内多次检查
        long currentTime = System.currentTimeMillis();
        if (isPermissionCheckingInProgress && (currentTime - lastPermissionCheckTime < PERMISSION_CHECK_INTERVAL)) {
            Log.d(TAG, "checkPermissions: 权限检查过于频繁，使用之前的检查结果");
            return true;
        }
        
        // 设置检查状态
        isPermissionCheckingInProgress = true;
        lastPermissionCheckTime = currentTime;
        hasCheckedPermissionsThisSession = true;
        
        // 记录今天已经检查过权限
        prefs.edit().putString(KEY_PERMISSION_CHECK_DATE, today).apply();
        
        // 执行完整权限检查（仅当未从缓存中获取到授权状态时）
        try {
            boolean notificationsEnabled = true;
            boolean canScheduleExactAlarms = true;
            
            // 1. 检查通知权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                notificationsEnabled = ContextCompat.checkSelfPermission(context, 
                    Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            }
            
            // 2. 检查精确闹钟权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                canScheduleExactAlarms = alarmManager.canScheduleExactAlarms();
            }
            
            // 将结果保存到SharedPreferences中
            prefs.edit().putBoolean(KEY_PERMISSION_GRANTED, notificationsEnabled).apply();
            
            Log.d(TAG, String.format("checkPermissions: 通知权限=%b, 闹钟权限=%b", 
                notificationsEnabled, canScheduleExactAlarms));
            
            // 即使权限不完整，也继续尝试显示通知
            return true;
        } catch (Exception e) {
            Log.e(TAG, "checkPermissions: 检查权限时发生异常: " + e.getMessage(), e);
            isPermissionCheckingInProgress = false;
            return true; // 出现异常时继续执行，尝试显示通知
        }
    }

    /**
     * 检查当前设备是否为华为设备
     * @return 如果是华为设备返回true，否则返回false
     */
    private boolean isHuaweiDevice() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        
        // 检查制造商是否是华为
        boolean isHuawei = manufacturer != null && 
            (manufacturer.toLowerCase().contains("huawei") || 
             manufacturer.toLowerCase().contains("honor"));
        
        if (isHuawei) {
            Log.d(TAG, "isHuaweiDevice: 检测到华为设备, 制造商: " + manufacturer + ", 型号: " + model);
        }
        
        return isHuawei;
    }

    /**
     * 更新任务的最后一次触发时间
     */
    private void updateLastTriggerTime(Context context, String taskId) {
        // Writes task_last_trigger_time_<id> with the current wall-clock time and, for a task
        // whose repeat flag is false, also stores task_enabled false so handleCheckTimePoints
        // ignores it afterwards. Errors are logged and swallowed, so handleLocalPushTask goes on
        // to the processed flag and rescheduling either way.
        try {
            SharedPreferences prefs = context.getSharedPreferences("LocalPushTaskPrefs", Context.MODE_PRIVATE);
            
            // 检查任务是否设置为不需要重复
            boolean needRepeat = prefs.getBoolean("task_need_repeat_" + taskId, true);
            if (!needRepeat) {
                Log.d(TAG, "updateLastTriggerTime: 任务 " + taskId + " 设置为不重复，禁用该任务");
                // 更新任务状态为禁用
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("task_enabled_" + taskId, false);
                editor.apply();
            }
            
            // 更新最后触发时间
            long currentTime = System.currentTimeMillis();
            // The old value is read only for the log; 0 means the task never fired before, and
            // formatTime prints it as the not-set text.
            long previousTime = prefs.getLong("task_last_trigger_time_" + taskId, 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("task_last_trigger_time_" + taskId, currentTime);
            editor.apply();
            
            Log.d(TAG, String.format("updateLastTriggerTime: 更新最后触发时间: %s → %s", 
                formatTime(previousTime), formatTime(currentTime)));
                
        } catch (Exception e) {
            Log.e(TAG, "updateLastTriggerTime: 更新最后触发时间时出错: " + e.getMessage(), e);
        }
    }

    /**
     * 格式化时间为可读字符串
     */
    private String formatTime(long timeMillis) {
        // Zero or negative times, such as the 0 default for a missing last-trigger entry, print a
        // placeholder instead of the 1970 epoch date.
        if (timeMillis <= 0) {
            return "未设置";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date(timeMillis));
    }

    /**
     * 重建任务选项
     * @param context 上下文
     * @param taskId 任务ID
     * @return 任务选项，如果获取失败则返回null
     */
    public static Plugin_push.Opt_localPush reconstructTaskOption(Context context, String taskId) {
        // Rebuilds a Plugin_push.Opt_localPush from the task_*_<id> entries in LocalPushTaskPrefs,
        // reading each value defensively: cdTime accepts a stored float or int, timePoints accepts
        // several text shapes, and extraParams is a non-null map on return. Returns null when
        // context or taskId is null or when an exception escapes the inner catches; missing
        // entries give defaults rather than null.
        try {
            if (context == null || taskId == null) {
                Log.e(TAG, "reconstructTaskOption: 上下文或任务ID为空");
                return null;
            }

            SharedPreferences prefs = context.getSharedPreferences("LocalPushTaskPrefs", Context.MODE_PRIVATE);
            if (prefs == null) {
                Log.e(TAG, "reconstructTaskOption: 无法获取SharedPreferences");
                return null;
            }
            
            // 读取基本配置
            String timePointsStr = prefs.getString("task_time_points_" + taskId, "[]");
            boolean isRandom = prefs.getBoolean("task_is_random_" + taskId, false);
            boolean needRepeat = prefs.getBoolean("task_need_repeat_" + taskId, true);
            
            // CD时间以小时为单位，默认24小时
            float cdTime = 24.0f;
            // cdTime is in hours and keeps 24 wherever no branch below overwrites it. getFloat
            // throws ClassCastException when the entry was stored as an int, and the outer catch
            // answers by reading the raw value from getAll(); for example, a stored int 6 becomes
            // 6.0f there.
            try {
                // 首先尝试获取浮点数类型
                float storedCdTime = prefs.getFloat("task_cd_time_" + taskId, 0.0f);
                
                // 如果没有找到，尝试从旧格式（整数）获取
                if (storedCdTime <= 0) {
                    // Reached when getFloat gave 0 or less, meaning the key is absent or holds a
                    // non-positive float; an absent key keeps the 24-hour default.
                    try {
                        // 检查是否存在，并且尝试安全地获取
                        if (prefs.contains("task_cd_time_" + taskId)) {
                            Object value = prefs.getAll().get("task_cd_time_" + taskId);
                            if (value instanceof Integer) {
                                int cdTimeInt = (Integer) value;
                                cdTime = (float) cdTimeInt;
                                Log.d(TAG, String.format("reconstructTaskOption: 从旧整数格式获取到CD时间: %d小时", cdTimeInt));
                            } else if (value instanceof Float) {
                                cdTime = (Float) value;
                                Log.d(TAG, String.format("reconstructTaskOption: 从float格式获取到CD时间: %.2f小时", cdTime));
                            } else {
                                Log.w(TAG, "reconstructTaskOption: CD时间类型不匹配，使用默认值24小时，原始类型: " + (value != null ? value.getClass().getSimpleName() : "null"));
                            }
                        } else {
                            Log.d(TAG, "reconstructTaskOption: CD时间键不存在，使用默认值24小时");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "reconstructTaskOption: 读取CD时间失败，使用默认值24小时: " + e.getMessage());
                    }
                } else {
                    cdTime = storedCdTime;
                }
            } catch (Exception e) {
                // 按浮点数读取失败时的备用方式
                try {
                    // Fallback for the ClassCastException from getFloat: the raw object from
                    // getAll() is checked by type, so an Integer entry is widened to float and any
                    // other type leaves the 24-hour default.
                    if (prefs.contains("task_cd_time_" + taskId)) {
                        Object value = prefs.getAll().get("task_cd_time_" + taskId);
                        if (value instanceof Integer) {
                            int cdTimeInt = (Integer) value;
                            cdTime = (float) cdTimeInt;
                            Log.d(TAG, String.format("reconstructTaskOption: 异常处理中从整数格式获取到CD时间: %d小时", cdTimeInt));
                        } else if (value instanceof Float) {
                            cdTime = (Float) value;
                            Log.d(TAG, String.format("reconstructTaskOption: 异常处理中从float格式获取到CD时间: %.2f小时", cdTime));
                        } else {
                            Log.w(TAG, "reconstructTaskOption: 异常处理中CD时间类型不匹配，使用默认值24小时");
                        }
                    } else {
                        Log.d(TAG, "reconstructTaskOption: 异常处理中CD时间键不存在，使用默认值24小时");
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "reconstructTaskOption: 所有CD时间读取方式都失败，使用默认值24小时: " + ex.getMessage());
                }
            }
            
            String extraParamsJson = prefs.getString("task_extra_params_" + taskId, "{}");
            long startTime = prefs.getLong("task_start_time_" + taskId, 0);
            long endTime = prefs.getLong("task_expire_time_" + taskId, 0);
            int contentCount = prefs.getInt("task_content_count_" + taskId, 0);
            
            // 创建新的任务选项
            Plugin_push.Opt_localPush opt = new Plugin_push.Opt_localPush();
            // These fields come straight from storage; timePoints and extraParams are filled in by
            // the parsing steps below.
            opt.pushId = taskId;
            opt.isRandom = isRandom;
            opt.needRepeat = needRepeat;
            opt.cdTime = cdTime;
            
            // 设置默认值为12:00, 18:00, 21:00
            String[] defaultTimePoints = new String[] {"12:00", "18:00", "21:00"};
            // These three points survive only when no parsing branch below assigns timePoints; for
            // example, a stored "," splits into zero pieces, so the length checks leave the
            // defaults in place.
            opt.timePoints = defaultTimePoints;
            
            // 解析时间点列表
            Gson gson = new Gson();
            try {
                // Empty text and exactly "[]" skip parsing (see the else branch). Anything else is
                // tried in order as a JSON array, a bare hour, a quoted hour, H:MM, a quoted H:MM,
                // and finally a generic JSON attempt with comma and whole-string fallbacks.
                if (timePointsStr != null && !timePointsStr.isEmpty() && !timePointsStr.equals("[]")) {
                    try {
                        // 处理空白字符
                        String trimmedTimePoints = timePointsStr.trim();
                        
                        // 判断是否是JSON数组
                        if (trimmedTimePoints.startsWith("[") && trimmedTimePoints.endsWith("]")) {
                            // Example: a stored ["12:00","21:30"] becomes a two-element array as
                            // stored; an array that parses to nothing, such as "[ ]" with a space,
                            // becomes an empty array rather than the defaults.
                            try {
                                // 使用标准方式解析JSON
                                String[] timePoints = gson.fromJson(timePointsStr, String[].class);
                                
                                if (timePoints != null && timePoints.length > 0) {
                                    opt.timePoints = timePoints;
                                } else {
                                    Log.w(TAG, "reconstructTaskOption: 解析后的时间点数组为空，返回空数组");
                                    opt.timePoints = new String[0];
                                }
                            } catch (Exception e) {
                                // Tried only when the String[] parse throws: each integer h
                                // becomes "h:00" (9 gives "9:00"), and an empty result becomes the
                                // single marker "IMMEDIATE_PUSH". If this parse fails too, the
                                // first exception is rethrown to the catch further down, which
                                // tries the comma and whole-string fallbacks.
                                try {
                                    // 尝试解析为int数组
                                    int[] hours = gson.fromJson(timePointsStr, int[].class);
                                    if (hours != null && hours.length > 0) {
                                        // 将整数数组转换为时间格式字符串数组
                                        String[] timePoints = new String[hours.length];
                                        for (int i = 0; i < hours.length; i++) {
                                            timePoints[i] = hours[i] + ":00";
                                        }
                                        opt.timePoints = timePoints;
                                        Log.d(TAG, "reconstructTaskOption: 将整型数组转换为时间格式");
                                    } else {
                                        Log.w(TAG, "reconstructTaskOption: 整型数组为空，使用立即推送标记");
                                        opt.timePoints = new String[] {"IMMEDIATE_PUSH"};
                                    }
                                } catch (Exception e2) {
                                    Log.e(TAG, "reconstructTaskOption: 无法解析为整型数组: " + e2.getMessage());
                                    // 交给下方的备用解析方式处理
                                    throw e;
                                }
                            }
                        } else if (trimmedTimePoints.matches("^\\d+$")) {
                            // 如果是单个数字，自动添加分钟部分
                            String timePointWithMinute = trimmedTimePoints + ":00";
                            // A bare number is taken as an hour, so a stored 7 becomes the single
                            // point "7:00".
                            opt.timePoints = new String[] {timePointWithMinute};
                            Log.d(TAG, "reconstructTaskOption: 单个数字时间点，自动添加分钟: " + timePointWithMinute);
                        } else if (trimmedTimePoints.matches("^\"\\d+\"$")) {
                            // 处理带引号的单个数字 "5" -> "5:00"
                            String cleaned = trimmedTimePoints.replaceAll("\"", "");
                            // The quotes are stripped first, so a stored 7 wrapped in double
                            // quotes also becomes "7:00".
                            String timePointWithMinute = cleaned + ":00";
                            opt.timePoints = new String[] {timePointWithMinute};
                            Log.d(TAG, "reconstructTaskOption: 带引号的单个数字时间点，自动添加分钟: " + timePointWithMinute);
                        } else if (trimmedTimePoints.matches("^\\d+:\\d+$")) {
                            // 如果是已经格式化的时间点（如"5:00"），直接使用
                            opt.timePoints = new String[] {trimmedTimePoints};
                            // Minutes are kept exactly as written; any digits, a colon and more
                            // digits pass the pattern unchanged.
                            Log.d(TAG, "reconstructTaskOption: 已格式化的时间点: " + trimmedTimePoints);
                        } else if (trimmedTimePoints.matches("^\"\\d+:\\d+\"$")) {
                            // 处理带引号的格式化时间点 "5:00"
                            String cleaned = trimmedTimePoints.replaceAll("\"", "");
                            opt.timePoints = new String[] {cleaned};
                            Log.d(TAG, "reconstructTaskOption: 带引号的格式化时间点: " + cleaned);
                        } else {
                            try {
                                // Any other shape gets one more JSON attempt; a null or empty
                                // result is turned into an exception so the comma and whole-string
                                // fallbacks in the catch run instead.
                                String[] timePoints = gson.fromJson(timePointsStr, String[].class);
                                if (timePoints == null || timePoints.length <= 0) {
                                    throw new Exception("解析后的数组为空");
                                }
                                opt.timePoints = timePoints;
                            } catch (Exception e2) {
                                Log.e(TAG, "reconstructTaskOption: 标准解析失败，尝试备用方法: " + e2.getMessage());
                                
                                // 检查是否包含逗号
                                if (timePointsStr.contains(",")) {
                                    // The pieces are not trimmed, so "9:00, 21:00" yields "9:00"
                                    // and " 21:00" with its leading space.
                                    String[] commaSeparated = timePointsStr.split(",");
                                    if (commaSeparated.length > 0) {
                                        opt.timePoints = commaSeparated;
                                        Log.d(TAG, "reconstructTaskOption: 使用逗号分隔方式解析时间点成功");
                                    }
                                } else {
                                    // 如果格式不正确，尝试使用单一时间点
                                    opt.timePoints = new String[] {timePointsStr};
                                    // Whatever text is stored becomes the only time point, so a
                                    // value no branch could read is passed on unchanged.
                                    Log.d(TAG, "reconstructTaskOption: 使用单一时间点: " + timePointsStr);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Reached when the int[] fallback rethrows or a branch above throws; it
                        // repeats the comma and whole-string handling on the untrimmed text.
                        Log.e(TAG, "reconstructTaskOption: 解析时间点JSON失败: " + e.getMessage(), e);
                        
                        // 如果JSON解析失败，尝试用其他方式处理
                        try {
                            // 尝试将时间点字符串按逗号分隔
                            if (timePointsStr.contains(",")) {
                                String[] commaSeparated = timePointsStr.split(",");
                                if (commaSeparated.length > 0) {
                                    opt.timePoints = commaSeparated;
                                    Log.d(TAG, "reconstructTaskOption: 使用逗号分隔方式解析时间点成功");
                                }
                            } else {
                                // 如果格式不正确，尝试使用单一时间点
                                opt.timePoints = new String[] {timePointsStr};
                                Log.d(TAG, "reconstructTaskOption: 使用单一时间点: " + timePointsStr);
                            }
                        } catch (Exception e2) {
                            Log.e(TAG, "reconstructTaskOption: 备用解析方式也失败: " + e2.getMessage(), e2);
                        }
                    }
                } else {
                    // An absent entry reads as "[]" and lands here, so a task saved without time
                    // points gets an empty array, not the 12:00, 18:00 and 21:00 defaults.
                    Log.w(TAG, "reconstructTaskOption: 时间点JSON为空");
                    opt.timePoints = new String[0];
                }
            } catch (Exception e) {
                Log.e(TAG, "reconstructTaskOption: 解析时间点总体失败: " + e.getMessage(), e);
            }
            
            // 解析自定义参数
            try {
                // Every outcome leaves a non-null map: "{}", empty text, JSON null and a parse
                // error all end in an empty HashMap.
                if (extraParamsJson != null && !extraParamsJson.isEmpty() && !extraParamsJson.equals("{}")) {
                    opt.extraParams = gson.fromJson(extraParamsJson, 
                        new TypeToken<Map<String, String>>(){}.getType());
                    
                    if (opt.extraParams == null) {
                        opt.extraParams = new HashMap<>();
                        Log.w(TAG, "reconstructTaskOption: 解析后的自定义参数为空，初始化为空Map");
                    }
                } else {
                    opt.extraParams = new HashMap<>();
                    Log.d(TAG, "reconstructTaskOption: 自定义参数JSON为空，初始化为空Map");
                }
            } catch (Exception e) {
                Log.e(TAG, "reconstructTaskOption: 解析自定义参数失败: " + e.getMessage(), e);
                opt.extraParams = new HashMap<>();
            }
            
            // 添加CD时间单位说明
            String timeUnit = LocalPushTaskManager.TEST_MODE ? "分钟" : "小时";
            // TEST_MODE changes only what the log reports: the unit reads as minutes and the shown
            // CD becomes 15, while opt.cdTime keeps the stored value.
            float displayCdTime = cdTime;
            
            // 测试模式下日志显示的CD时间为15分钟
            boolean isTestMode = LocalPushTaskManager.TEST_MODE;
            if (isTestMode) {
                displayCdTime = 15.0f;
            }
            
            // 安全获取时间点数组长度
            int timePointsLength = 0;
            // The length is used only for the log; any failure leaves 0 and never affects the
            // returned options.
            try {
                if (opt.timePoints != null) {
                    if (opt.timePoints instanceof String[]) {
                        timePointsLength = ((String[]) opt.timePoints).length;
                    } else if (opt.timePoints instanceof Object[]) {
                        timePointsLength = ((Object[]) opt.timePoints).length;
                    } else if (opt.timePoints instanceof List) {
                        timePointsLength = ((List<?>) opt.timePoints).size();
                    } else {
                        Log.w(TAG, "reconstructTaskOption: timePoints不是支持的数组类型: " + opt.timePoints.getClass().getName());
                        timePointsLength = 0;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "reconstructTaskOption: 获取时间点长度失败: " + e.getMessage(), e);
                timePointsLength = 0;
            }
            
            Log.d(TAG, String.format("reconstructTaskOption: 任务=%s, 配置信息:", taskId));
            Log.d(TAG, String.format(" - 模式: %s", (isTestMode ? "测试模式" : "正式模式")));
            Log.d(TAG, String.format(" - CD时间: %.1f%s", displayCdTime, timeUnit));
            Log.d(TAG, String.format(" - 时间点JSON: %s", timePointsStr));
            Log.d(TAG, String.format(" - 时间点数组长度: %d", timePointsLength));
            Log.d(TAG, String.format(" - 随机内容: %b", isRandom));
            Log.d(TAG, String.format(" - 内容数量: %d", contentCount));
            Log.d(TAG, String.format(" - 重复推送: %b (true=重复推送, false=只推一次)", needRepeat));
            
            // A new options object is built on every call, so changing it writes nothing back to
            // the stored task entries.
            return opt;
        } catch (Exception e) {
            // Only an exception outside the inner try blocks reaches this point, such as a stored
            // entry of the wrong type for getString, getBoolean, getLong or getInt, and it turns
            // into null.
            Log.e(TAG, "reconstructTaskOption: 重建任务参数失败: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * 更新周期通知计数
     */
    public static void updateWeeklyNotificationCount(Context context) {
        // Advances the weekly counter in NotificationPrefs within 0 to 6 and stamps
        // last_weekly_notification_time with now, which scheduleNextWeeklyNotification uses as the
        // base of the next alarm. A missing counter reads as -1, so the first call stores 0 rather
        // than 1.
        try {
            SharedPreferences prefs = context.getSharedPreferences("NotificationPrefs", Context.MODE_PRIVATE);
            int currentCount = prefs.getInt("weekly_notification_count", -1);  // 默认为-1
            
            // 如果是首次运行，设置为0（下次将对应第二天）
            if (currentCount == -1) {
                currentCount = 0;
                Log.d(TAG, "首次运行，设置周期计数为 0，下次将发送第二天的通知");
            } else {
                // 更新周期计数，取模7
                currentCount = (currentCount + 1) % 7;
            }
            
            // 获取当前时间戳
            long currentTime = System.currentTimeMillis();
            
            // 保存更新后的周期计数和当前时间
            prefs.edit()
                .putInt("weekly_notification_count", currentCount)
                .putLong("last_weekly_notification_time", currentTime)  // 记录本次通知时间
                .apply();
            
            // 添加日志输出，显示当前周期
            String dayDescription;
            // The label maps the counter to the day of the cycle it stands for: 0 is day two, 1 to
            // 5 are days three to seven (count + 2), and 6 wraps to day one of the following week;
            // for example, count 3 gives day five.
            switch (currentCount) {
                case 0:
                    dayDescription = "第二天";
                    break;
                case 6:
                    dayDescription = "第一天（第二周）";
                    break;
                default:
                    dayDescription = "第" + (currentCount + 2) + "天";
            }
            
            Log.d(TAG, String.format(
                "\n=== 更新周期计数 ===\n" +
                "当前计数: %d\n" +
                "下次通知: %s\n" +
                "计数时间: %d",
                currentCount,
                dayDescription,
                currentTime
            ));
        } catch (Exception e) {
            // Failures are only logged, and the scheduleNextWeeklyNotification call that follows
            // then works from the previous count and time.
            Log.e(TAG, "更新周期计数失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 安排下一个每日定时通知
     * 循环发送整个通知池中的通知，按顺序循环发送
     * 
     * @param context 上下文
     */
    public static void scheduleNextDailyNotification(Context context) {
        // Rotates through fifteen daily contents: it advances daily_notification_index modulo 15,
        // saves it before arming the alarm, and sets an exact alarm for 18:00 on the next calendar
        // day that delivers ACTION_DAILY_NOTIFICATION with the chosen content in its extras.
        try {
            // 从SharedPreferences获取上次使用的通知索引
            SharedPreferences prefs = context.getSharedPreferences("NotificationPrefs", Context.MODE_PRIVATE);
            // A missing index reads as 0, so the first scheduled content is index 1, and index 0
            // comes round only after 14, since (14 + 1) % 15 = 0.
            int lastIndex = prefs.getInt("daily_notification_index", 0);
            
            // 递增索引，循环使用15条通知（0-14）
            int nextIndex = (lastIndex + 1) % 15;
            
            // 保存新的索引
            prefs.edit().putInt("daily_notification_index", nextIndex).apply();
            
            // 获取指定索引的通知内容
            NotificationData notification = NotificationContentManager.getDailyNotification(nextIndex);
            
            // 创建Intent
            Intent intent = new Intent(context, AlarmReceiver.class);
            // Title and text travel in the intent, so handleDailyNotification can post them
            // without looking the content up again.
            intent.setAction(ACTION_DAILY_NOTIFICATION);
            intent.putExtra(NOTIFICATION_TYPE, AlarmReceiver.TYPE_DAILY);
            intent.putExtra(NOTIFICATION_TITLE, notification.getPushTitle());
            intent.putExtra(NOTIFICATION_MESSAGE, notification.getPushContent());
            intent.putExtra(NOTIFICATION_ID, notification.getId());
            intent.putExtra(NOTIFICATION_REPORT_ID, notification.getNotificationId());
            intent.putExtra("timestamp", System.currentTimeMillis());
            
            // 生成唯一请求码
            int notificationId = notification.getId() + (int)(System.currentTimeMillis() % 100000);
            // The request code adds the content id to the last five digits of the millisecond
            // clock, so successive alarms get distinct PendingIntents instead of
            // FLAG_UPDATE_CURRENT overwriting one; for example, id 3 at a clock ending in 12345
            // gives 12348. A non-positive sum falls back to a random code from 10000 to 19999.
            if (notificationId <= 0) {
                notificationId = (int) (Math.random() * 10000) + 10000;
            }
            
            // 创建PendingIntent
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                notificationId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            
            // 获取AlarmManager
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            
            // 计算触发时间 - 第二天下午6点
            Calendar calendar = Calendar.getInstance();
            // Adding a day before setting 18:00 always targets tomorrow: a call at 10:00 on Monday
            // schedules Tuesday 18:00, not Monday 18:00.
            calendar.add(Calendar.DATE, 1);  // 添加一天
            calendar.set(Calendar.HOUR_OF_DAY, 18);  // 设置为18点（下午6点）
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            
            // 获取触发时间
            long triggerTime = calendar.getTimeInMillis();
            
            String targetPackage = context.getPackageName();
            Log.e("pushy", " targetPackage = " + targetPackage);
            // 创建显示Intent，用于点击通知图标时打开应用
            Intent showIntent = context.getPackageManager().getLaunchIntentForPackage(targetPackage);
            // getLaunchIntentForPackage returns null when the package has no launcher activity,
            // and then no flags are set.
            if (showIntent != null) {
                showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            
            // Passed as the AlarmClockInfo show intent, which the system uses when the user opens
            // the pending alarm from the alarm clock display; it launches the app's launcher
            // activity, and its request code is offset by 10000 from the broadcast's.
            PendingIntent viewIntent = PendingIntent.getActivity(
                context, 
                notificationId + 10000, // 使用不同的请求码
                showIntent, 
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            
            // 使用setAlarmClock确保精确触发
            android.app.AlarmManager.AlarmClockInfo alarmClockInfo = 
                new android.app.AlarmManager.AlarmClockInfo(triggerTime, viewIntent);
            // setAlarmClock fires at the exact time even in Doze; each handled daily alarm arms
            // the following one, so the chain holds one pending alarm at a time.
            alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
            
            Log.d(TAG, String.format(
                "\n=== 设置下一条每日通知 ===\n" +
                "索引: %d\n" +
                "通知ID: %d\n" +
                "唯一请求码: %d\n" +
                "触发时间: %s",
                nextIndex,
                notification.getId(),
                notificationId,
                NotificationScheduler.TEST_MODE ? "30秒后" : "明天18点"
            ));
        } catch (Exception e) {
            // If an exception is thrown after the index was saved, the index stays advanced even
            // though no alarm was set.
            Log.e(TAG, "设置下一条每日通知失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 安排下一个每周定时通知
     * 
     * @param context 上下文
     */
    public static void scheduleNextWeeklyNotification(Context context) {
        // Picks the weekly content for the current counter and arms one exact alarm about a day
        // after the last weekly notification, carrying ACTION_WEEKLY_NOTIFICATION and the content
        // in its extras; handleWeeklyNotification then advances the counter and calls back here,
        // so the chain moves one step per fired alarm through a seven-step cycle.
        try {
            SharedPreferences prefs = context.getSharedPreferences("NotificationPrefs", Context.MODE_PRIVATE);
            // Defaults to 0 here, unlike the -1 in updateWeeklyNotificationCount, so a call before
            // any count is stored picks the same content (day 2) as a count of 0.
            int currentCount = prefs.getInt("weekly_notification_count", 0);
            
            // 添加日志：显示当前计数
            Log.d(TAG, "scheduleNextWeeklyNotification: 当前计数=" + currentCount);
            
            // 天数映射表
            int[][] monthDaysMap = {
                {2, 9, 16, 23},
                {3, 10, 17, 24},
                {4, 11, 18, 25},
                {5, 12, 19, 26},
                {6, 13, 20, 27},
                {7, 14, 21, 28},
                {8, 15, 22}
            };
            
            // 获取当前要发送的天数
            int dayIndex = currentCount % 7;  // 确保在0-6范围内
            // Only the first column of each row is used, giving count + 2 for counts 0 to 5 and 8
            // for count 6; for example, count 3 gives row {5, 12, 19, 26} and targetDay 5. The
            // modulo keeps stored counts above 6 in range.
            int targetDay = monthDaysMap[dayIndex][0];  // 使用每组的第一个天数
            
            // 添加日志：显示计算结果
            Log.d(TAG, String.format("scheduleNextWeeklyNotification: 计算通知日期 - 当前计数=%d, 天数索引=%d, 使用天数=%d", 
                currentCount, dayIndex, targetDay));
            
            // 获取对应天数的通知内容
            NotificationData notification = NotificationContentManager.getWeeklyNotification(targetDay);
            // Without content the method returns before any alarm is set.
            if (notification == null) {
                Log.e(TAG, "获取下一条每周通知失败，周期：" + dayIndex + "，天数：" + targetDay);
                return;
            }
            
            // 计算对应的天数描述
            String dayName;
            switch (dayIndex) {
                case 0:
                    dayName = "第二天";
                    break;
                case 6:
                    dayName = "第一天（第二周）";
                    break;
                default:
                    dayName = "第" + (dayIndex + 2) + "天";
            }
            
            // 创建Intent
            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            // The action must stay ACTION_WEEKLY_NOTIFICATION for onReceive to route the alarm
            // back to handleWeeklyNotification.
            alarmIntent.setAction(ACTION_WEEKLY_NOTIFICATION);
            alarmIntent.putExtra(NOTIFICATION_TYPE, AlarmReceiver.TYPE_WEEKLY);
            alarmIntent.putExtra(NOTIFICATION_TITLE, notification.getPushTitle());
            alarmIntent.putExtra(NOTIFICATION_MESSAGE, notification.getPushContent());
            alarmIntent.putExtra(NOTIFICATION_ID, notification.getId());
            alarmIntent.putExtra(NOTIFICATION_REPORT_ID, notification.getNotificationId());
            alarmIntent.putExtra("timestamp", System.currentTimeMillis());
            
            // 生成唯一的 requestCode
            int requestCode = notification.getId() + 1000 + (int)(System.currentTimeMillis() % 100000);
            // Same scheme as the daily request code but offset by 1000, so id 3 at a clock ending
            // in 12345 gives 13348; the fallback range 20000 to 29999 stays apart from the daily
            // fallback range.
            if (requestCode <= 0) {
                requestCode = (int) (Math.random() * 10000) + 20000;
            }
            
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later unless
            // FLAG_MUTABLE is given; the receiver only reads the extras, so nothing has to change
            // them.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 
                requestCode,
                alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            
            long timeInMillis;
            
            // 根据安装时间或上次通知时间计算下次通知时间
            long lastNotificationTime = prefs.getLong("last_weekly_notification_time", 0);
            
            // 如果有上次通知时间记录，使用它24小时后
            if (lastNotificationTime > 0) {
                // Since handleWeeklyNotification records the fire time just before this call, the
                // next alarm lands about 24 hours after the current one.
                timeInMillis = lastNotificationTime + ONE_DAY_MILLIS;
                Log.d(TAG, "scheduleNextWeeklyNotification: 使用上次通知时间24小时后");
            } else {
                // 否则使用首次安装时间的24小时后
                long firstLaunchTime = prefs.getLong("first_install_time", 0);
                // When no weekly notification has fired yet, the first call stores now as
                // first_install_time, so the first weekly alarm lands 24 hours after that call.
                if (firstLaunchTime == 0) {
                    // 记录首次安装时间
                    firstLaunchTime = System.currentTimeMillis();
                    prefs.edit().putLong("first_install_time", firstLaunchTime).apply();
                    Log.d(TAG, "scheduleNextWeeklyNotification: 首次记录安装时间");
                }
                timeInMillis = firstLaunchTime + ONE_DAY_MILLIS;
                Log.d(TAG, "scheduleNextWeeklyNotification: 使用首次安装时间24小时后");
            }
            
            // 如果计算的时间已经过去，则设置为当前时间24小时后
            if (timeInMillis <= System.currentTimeMillis()) {
                // Catches a stale base, such as a last notification time from three days ago; the
                // alarm then goes 24 hours from now instead of firing at once.
                timeInMillis = System.currentTimeMillis() + ONE_DAY_MILLIS;
                Log.d(TAG, "scheduleNextWeeklyNotification: 计算的触发时间已过，设置为当前时间24小时后");
            }
            
            // 创建显示Intent，用于点击通知图标时打开应用
            String targetPackage = context.getPackageName();
            Intent showIntent = context.getPackageManager().getLaunchIntentForPackage(targetPackage);
            if (showIntent != null) {
                showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            
            // Show intent for the alarm clock info, as in the daily scheduler, with the request
            // code offset by 20000.
            PendingIntent viewIntent = PendingIntent.getActivity(
                context, 
                requestCode + 20000, // 使用不同的请求码
                showIntent, 
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            
            // 使用setAlarmClock确保精确触发
            android.app.AlarmManager.AlarmClockInfo alarmClockInfo = 
                new android.app.AlarmManager.AlarmClockInfo(timeInMillis, viewIntent);
            alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
            
            Log.d(TAG, "scheduleNextWeeklyNotification: 使用setAlarmClock设置闹钟");
            
            // 添加更详细的日志
            Log.d(TAG, String.format(
                "\n=== 设置下一条每周通知 ===\n" +
                "计数: %d\n" +
                "天数: %s(%d)\n" +
                "通知ID: %d\n" +
                "唯一请求码: %d\n" +
                "触发时间: %s",
                currentCount,  // 使用原始计数
                dayName,
                targetDay,  // 添加具体天数
                notification.getId(),
                requestCode,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(timeInMillis))
            ));
        } catch (Exception e) {
            Log.e(TAG, "设置下一条每周通知失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 处理定时检查通知的广播消息
     */
    private void handleCheckTimePoints(Context context, Intent intent) {
        // Turns a check-time-points broadcast into a concrete schedule: it skips disabled tasks,
        // rebuilds the options, and takes the broadcast's pre_calculated_next_time when that is
        // still in the future, otherwise the result of LocalPushTaskManager.findNearestTimePoint
        // from now. That time then goes to scheduleFirstPushWithTime.
        try {
            String taskId = intent.getStringExtra(LOCAL_PUSH_TASK_ID);
            if (TextUtils.isEmpty(taskId)) {
                Log.e(TAG, "handleCheckTimePoints: 任务ID为空");
                return;
            }
            
            Log.d(TAG, "handleCheckTimePoints: 收到检查时间点的广播，任务ID: " + taskId);
            
            // 重建任务选项
            LocalPushTaskManager taskManager = LocalPushTaskManager.getInstance(context);
            
            // 检查任务是否已禁用
            SharedPreferences prefs = context.getSharedPreferences("LocalPushTaskPrefs", Context.MODE_PRIVATE);
            // Unlike the other reads of task entries, a missing task_enabled flag counts as
            // disabled, so a task must have been enabled explicitly; updateLastTriggerTime sets it
            // false for non-repeating tasks after they fire.
            boolean isEnabled = prefs.getBoolean("task_enabled_" + taskId, false);
            if (!isEnabled) {
                Log.d(TAG, "handleCheckTimePoints: 任务 " + taskId + " 已禁用，不处理");
                return;
            }
            
            // 重建任务选项
            Plugin_push.Opt_localPush opt = taskManager.reconstructTaskOption(context, taskId);
            // The options come from the LocalPushTaskManager instance's own reconstructTaskOption,
            // not from the static method in this class.
            if (opt == null) {
                Log.e(TAG, "handleCheckTimePoints: 重建任务选项失败");
                return;
            }
            
            Log.d(TAG, "handleCheckTimePoints: 重建任务选项成功，时间点: " + Arrays.toString(opt.getStandardTimePoints()));
            
            // 查找下一个时间点
            long fromTime = System.currentTimeMillis();
            long nextTimeMillis;
            
            // 检查是否有预先计算的时间点
            if (intent.hasExtra("pre_calculated_next_time")) {
                long preCalculatedTime = intent.getLongExtra("pre_calculated_next_time", 0);
                
                // 验证预先计算的时间点是否有效（必须是未来时间）
                if (preCalculatedTime > fromTime) {
                    // A time equal to or before now counts as expired; for example, an alarm
                    // delivered after the precomputed 21:00 had passed falls back to
                    // findNearestTimePoint.
                    nextTimeMillis = preCalculatedTime;
                    Log.d(TAG, "handleCheckTimePoints: 使用预先计算的时间点");
                } else {
                    // 如果预先计算的时间点已过期，重新计算
                    Log.d(TAG, "handleCheckTimePoints: 预先计算的时间点已过期，重新计算");
                    nextTimeMillis = taskManager.findNearestTimePoint(fromTime, opt.getStandardTimePoints());
                }
            } else {
                // 重新计算下一个时间点
                nextTimeMillis = taskManager.findNearestTimePoint(fromTime, opt.getStandardTimePoints());
                Log.d(TAG, "handleCheckTimePoints: 未找到预先计算的时间点，重新计算");
            }
            
            // 记录日志
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Log.d(TAG, String.format("handleCheckTimePoints: 找到下一个时间点: %s", sdf.format(new Date(nextTimeMillis))));
            
            // 详细记录时间点信息
            long timeToNext = nextTimeMillis - fromTime;
            String formattedTimeToNext;
            // Splits the gap for the log only: 90,060,000 ms is at least a day and prints as 1
            // day, 1 hour and 1 minute, while 1,800,000 ms is under an hour and prints as 30
            // minutes. Division truncates, so 59 seconds shows as 0 minutes.
            if (timeToNext < ONE_HOUR_MILLIS) {
                formattedTimeToNext = (timeToNext / ONE_MINUTE_MILLIS) + "分钟后";
            } else if (timeToNext < ONE_DAY_MILLIS) {
                formattedTimeToNext = String.format("%d小时%d分钟后", 
                    timeToNext / ONE_HOUR_MILLIS, 
                    (timeToNext % ONE_HOUR_MILLIS) / ONE_MINUTE_MILLIS);
            } else {
                formattedTimeToNext = String.format("%d天%d小时%d分钟后", 
                    timeToNext / ONE_DAY_MILLIS,
                    (timeToNext % ONE_DAY_MILLIS) / ONE_HOUR_MILLIS,
                    (timeToNext % ONE_HOUR_MILLIS) / ONE_MINUTE_MILLIS);
            }
            
            Log.d(TAG, String.format("handleCheckTimePoints: 下一个时间点将在 %s (%s) 触发", 
                formattedTimeToNext, sdf.format(new Date(nextTimeMillis))));
            
            // 安排此时间点的推送
            taskManager.scheduleFirstPushWithTime(taskId, opt, nextTimeMillis);
            
        } catch (Exception e) {
            Log.e(TAG, "handleCheckTimePoints: 处理检查时间点失败: " + e.getMessage(), e);
            e.printStackTrace();
        }
    }
}
