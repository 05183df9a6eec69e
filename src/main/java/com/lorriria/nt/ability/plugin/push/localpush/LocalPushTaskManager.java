/*
 * Schedules local push notifications by storing each task's settings and content in
 * SharedPreferences and arming AlarmManager alarms that broadcast to AlarmReceiver with the title,
 * message and notification id already on the intent. createPushTask validates the options and
 * writes the contents to a per-task "LocalPushContent_<id>" file and the settings to
 * "LocalPushTaskPrefs" under per-task key prefixes. It then hands off either to
 * calculateFirstPushTimeAndSchedule for a first push tied to daily time points or to
 * scheduleNextPush. scheduleNextPush rereads the stored state and picks the next time through
 * calculateNextTriggerTime and findNearestTimePointInternal, which combine "HH:mm" time points
 * with a cooldown in hours. cancelTask and cancelAllTasks disable tasks and cancel alarms by
 * rebuilding matching PendingIntents, and static fields hold the shared instance, the scheduling
 * throttle and the test flag.
 */
package com.lorriria.nt.ability.plugin.push.localpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lorriria.nt.ability.plugin.push.Plugin_push;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地推送任务管理器
 * 
 * 主要功能：
 * 1. 根据Opt_localPush选项创建/取消推送任务
 * 2. 支持多种触发方式
 * 3. 管理推送任务生命周期
 * 4. 处理通知内容更新
 * 5. 安排AlarmManager闹钟，确保推送发送
 * 6. 支持不重复推送功能
 * 7. 时间点优先于CD时间的逻辑处理
 */
public class LocalPushTaskManager {
    private static final String TAG = "LocalPushTaskManager";
    
    // 任务类型常量
    public static final int TYPE_LOCAL_PUSH = 3;  // 本地推送任务
    
    // 动态广播和意图常量
    public static final String LOCAL_PUSH_TASK_ID = "local_push_task_id";
    /**
     * The intents built below write these same strings as literals rather than through the
     * constants, so a constant and its literal must change together for both sides to agree on the
     * extra names.
     */
    public static final String LOCAL_PUSH_CONTENT_INDEX = "local_push_content_index";
    public static final String LOCAL_PUSH_TYPE = "local_push_type";
    
    // SharedPreferences 键前缀
    public static final String PREFS_NAME = "LocalPushTaskPrefs";
    /**
     * Every per-task key is one of these prefixes followed by the task id, so a single preferences
     * file holds all tasks; cancelAllTasks recovers task ids by stripping KEY_TASK_ENABLED from
     * the keys it finds.
     */
    public static final String KEY_TASK_START_TIME = "task_start_time_";
    public static final String KEY_TASK_EXPIRE_TIME = "task_expire_time_";
    public static final String KEY_TASK_CONTENT_INDEX = "task_content_index_";
    /**
     * Holds 0 until a push has been scheduled, then the scheduled trigger time written by
     * scheduleFirstPushWithTime or calculateNextTriggerTime; scheduleNextPush treats any value
     * above 0 on a non-repeating task as already pushed and measures cooldowns from it.
     */
    public static final String KEY_TASK_LAST_TRIGGER_TIME = "task_last_trigger_time_";
    public static final String KEY_TASK_ENABLED = "task_enabled_";
    /**
     * Counts consecutive failures to arm an alarm in scheduleNextPush; it is raised when the alarm
     * call throws and written back to 0 only after a successful arming there.
     */
    private static final String KEY_SCHEDULE_RETRY_COUNT = "schedule_retry_count_";
    /**
     * Written as false at creation for non-repeating tasks and set to true when scheduleNextPush
     * disables such a task, so a disabled one-shot task stays disabled even if the enabled flag is
     * later restored.
     */
    public static final String KEY_TASK_PROCESSED_ONCE = "task_processed_once_";
    /**
     * Stored as float hours by createPushTask; scheduleNextPush and reconstructTaskOption also
     * accept an Integer value found under the same key by inspecting getAll().
     */
    public static final String KEY_TASK_CD_TIME = "task_cd_time_";
    /**
     * Holds the time points as a JSON string array, for example ["08:00","20:00"], which
     * reconstructTaskOption parses back with Gson.
     */
    public static final String KEY_TASK_TIME_POINTS = "task_time_points_";
    public static final String KEY_TASK_IS_RANDOM = "task_is_random_";
    public static final String KEY_TASK_NEED_REPEAT = "task_need_repeat_";
    public static final String KEY_TASK_CONTENT_COUNT = "task_content_count_";
    public static final String KEY_TASK_RANDOM = "task_random_";
    public static final String KEY_TASK_TYPE = "task_type_";
    public static final String KEY_TASK_PUSH_ID = "task_push_id_";
    public static final String KEY_TASK_EXTRA_PARAMS = "task_extra_params_";

    /**
     * Mutable and static, so it is shared by every instance; calculateNextTriggerTime and
     * findNearestTimePointInternal force it back to false when the app is not debuggable, and
     * setTestMode copies it to two other classes.
     */
    public static boolean TEST_MODE = false; // 正式环境默认值
    /**
     * Millisecond values computed in int arithmetic before widening to long; the largest, 12 *
     * 3600 * 1000 = 43,200,000, fits in an int.
     */
    public static final long TEST_CD_TIME = 15 * 60 * 1000; // 15分钟
    public static final long TEST_EXPIRE_TIME = 12 * 3600 * 1000; // 12小时
    public static final long TEST_START_DELAY = 2 * 60 * 1000; // 2分钟后开始
    // 毫秒换算常量
    
	private static final long HOUR_IN_MILLIS = 60L * 60L * 1000L;
	/**
	 * Used with HOUR_IN_MILLIS to turn delays into log text, for example 5,400,000 ms becomes 1
	 * hour and 30 minutes.
	 */
	private static final long MINUTE_IN_MILLIS = 60L * 1000L;
    /**
     * Lazily creates one instance bound to the application context so no Activity is retained;
     * later calls ignore their context argument. The constructor is public, so further instances
     * can exist, and they share every static field below.
     */
    public static synchronized LocalPushTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalPushTaskManager(context.getApplicationContext());
            Log.d("LocalPushTaskManager", "getInstance: 创建新的LocalPushTaskManager实例");
        }
        return instance;
    }
    private static LocalPushTaskManager instance;

    // 最大重试次数
    private static final int MAX_SCHEDULE_RETRIES = 5;
    
    // 防频繁调用锁
    private static boolean isSchedulingInProgress = false;
    /**
     * Together with isSchedulingInProgress this throttles scheduleNextPush: a call is skipped only
     * while the flag is still set and the previous call started less than SCHEDULE_INTERVAL ago.
     * Every return path clears the flag, so once a call finishes the next one proceeds at once.
     */
    private static long lastScheduleTime = 0;
    /**
     * 3000 ms; for example a call at t=0 that is still running blocks another call at t=1000, but
     * not one at t=3500.
     */
    private static final long SCHEDULE_INTERVAL = 3000; // 3秒最小间隔
    
    private Context context;
    private AlarmManager alarmManager;
    /**
     * Points at the "LocalPushTaskPrefs" file that holds every task's settings; content lives in
     * separate per-task files.
     */
    private SharedPreferences prefs;
    private static int requestCodeCounter = 1000; // 请求码计数器
    
    // 需要同步提交的SharedPreferences操作在后台线程中执行
    private static final ExecutorService prefsExecutor = Executors.newSingleThreadExecutor();
    
    /**
     * Used only for formatting times in log messages, in the default locale and time zone.
     */
    private SimpleDateFormat dateFormat;
    
	public LocalPushTaskManager(Context context) {
        this.context = context;
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // MODE_PRIVATE keeps the settings file readable only by this app.
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // 初始化dateFormat
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        this.dateFormat.setTimeZone(TimeZone.getDefault());
		Log.d(TAG, "初始化本地推送任务管理器 - 环境: " + (TEST_MODE ? "测试模式" : "正式模式"));
    }
    
    /**
     * 安排首次推送 - 使用现有时间点
     * 
     * @param taskId 任务ID
     * @param option 推送选项
     * @param firstPushTime 首次推送时间
     */
    public void scheduleFirstPushWithTime(String taskId, Plugin_push.Opt_localPush option, long firstPushTime) {
        // Arms one exact alarm clock at a time computed by the caller, building the same intent
        // and notification id as scheduleNextPush; any exception falls back to scheduleNextPush,
        // which recomputes the time itself.
        try {
            // 获取内容
            SharedPreferences contentPrefs = context.getSharedPreferences("LocalPushContent_" + taskId, Context.MODE_PRIVATE);
            // Missing content gives 0, in which case getNextContentIndex returns 0 and the title
            // and message fall back to the default strings below.
            int count = contentPrefs.getInt("content_count", 0);
            
            // 获取要使用的内容索引
            int index = getNextContentIndex(taskId, count, option.isRandom);
            
            // 准备Intent和数据
            Intent intent = new Intent(context, AlarmReceiver.class);
            // cancelTask sets the same action on its rebuilt intent; an alarm's PendingIntent is
            // matched by action, component and request code, so changing one side breaks
            // cancellation.
            intent.setAction("com.lorriria.nt.ability.LOCAL_PUSH_NOTIFICATION");
            
            // 添加通知类型为0，表明这是普通推送通知
            intent.putExtra("notification_type", AlarmReceiver.TYPE_LOCAL_PUSH);
            
            // 添加必要的数据
            intent.putExtra("local_push_task_id", taskId);
            // The index sent here is the one this push displays; getNextContentIndex has already
            // stored the index for the following push.
            intent.putExtra("local_push_content_index", index);
            
            // 准备通知内容
            String title = contentPrefs.getString("content_title_" + index, "推送通知");
            String message = contentPrefs.getString("content_message_" + index, "您有一条新通知");
            // Java's remainder keeps the dividend's sign, so abs keeps the value in 0..9999 and
            // the base id lands in 10000..19999. Example: hashCode -123456 gives -3456, abs 3456,
            // base 13456, and content index 2 gives id 13458.
            int baseNotificationId = Math.abs(taskId.hashCode() % 10000) + 10000;
            int currentNotificationId = baseNotificationId + index;
            
            // 添加直接通知内容到Intent
            intent.putExtra("notification_title", title);
            intent.putExtra("notification_message", message);
            intent.putExtra("notification_id", currentNotificationId);
            
            // 创建PendingIntent - FLAG_UPDATE_CURRENT确保数据更新
            int requestCode = generateRequestCode(taskId, index);
			// The request code depends on task and index, and FLAG_UPDATE_CURRENT replaces the
			// extras of an existing PendingIntent with the same code, so rescheduling the same
			// task and index overwrites the earlier alarm; FLAG_IMMUTABLE is required from Android
			// 12 onward.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 
                requestCode, 
                intent, 
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            
            // 创建点击意图
            String packageName = context.getPackageName();
            // The launch intent opens the app's main activity; the flags start it in a new task
            // and clear any existing one.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            // Adding 100000 keeps this activity request code apart from the broadcast codes; this
            // intent is what the system opens when the user taps the pending alarm shown by
            // setAlarmClock.
            PendingIntent clickIntent = PendingIntent.getActivity(
                context, 
                requestCode + 100000, 
                launchIntent, 
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            
            // 使用绝对时间设置闹钟
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(firstPushTime, clickIntent);
            // setAlarmClock fires at the exact time even in Doze. The time stored right after it
            // is the scheduled time, not the actual firing, and scheduleNextPush later reads it
            // both as the "already pushed" marker and as the cooldown base.
            alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
            
            // 记录这个时间作为最后触发时间 - 使用异步方式
			savePrefsAsync(prefs.edit().putLong(KEY_TASK_LAST_TRIGGER_TIME + taskId, firstPushTime), 
                         "保存首次触发时间");
            
            // A delay under an hour is shown in whole minutes, for example 150,000 ms gives
            // "2分钟后"; a time already in the past gives a negative minute count.
            long timeUntilPush = firstPushTime - System.currentTimeMillis();
            String timeDelay;
            
            if (timeUntilPush < HOUR_IN_MILLIS) {
                // 小于一小时，显示为"X分钟后"
                timeDelay = (timeUntilPush / MINUTE_IN_MILLIS) + "分钟后";
            } else {
                // 显示为"X小时Y分钟后"
                long hours = timeUntilPush / HOUR_IN_MILLIS;
                long minutes = (timeUntilPush % HOUR_IN_MILLIS) / MINUTE_IN_MILLIS;
                timeDelay = String.format("%d小时%d分钟后", hours, minutes);
            }

            Log.d(TAG, String.format("\n=== 安排首次推送 ===\n" +
                "任务ID: %s\n" +
                "推送内容索引: %d/%d\n" +
                "标题: %s\n" +
                "内容: %s\n" +
                "推送时间: %s (%s)\n" +
                "请求码: %d\n" +
                "通知ID: %d\n" +
                "基于时间点计算: 是",
                taskId, index, count, title, message,
                timeDelay, dateFormat.format(new Date(firstPushTime)),
                requestCode, currentNotificationId
            ));
            
        } catch (Exception e) {
            // The fallback runs scheduleNextPush with the same option; its throttle may skip it if
            // another schedule started less than 3 seconds earlier.
            Log.e(TAG, "scheduleFirstPushWithTime: 安排首次推送失败: " + e.getMessage(), e);
            // 出错时回退到标准调度方法
            scheduleNextPush(taskId, option);
        }
    }

    /**
     * Renders an array for logs only: {"08:00", null} becomes ["08:00", "null"], and a null or
     * empty array becomes "[]".
     */
    private String formatTimePoints(String[] timePoints) {
        try {
            if (timePoints == null) {
                Log.w(TAG, "formatTimePoints: 时间点数组为null");
                return "[]";
            }
            
            try {
                if (timePoints.length == 0) {
                    Log.w(TAG, "formatTimePoints: 时间点数组长度为0");
                    return "[]";
                }
            } catch (Exception e) {
                Log.e(TAG, "formatTimePoints: 获取数组长度失败: " + e.getMessage(), e);
                return "[]";
            }
            
            try {
                StringBuilder sb = new StringBuilder("[");
                for (int i = 0; i < timePoints.length; i++) {
                    String point = timePoints[i];
                    if (point == null) {
                        point = "null";
                    }
                    sb.append("\"").append(point).append("\"");
                    if (i < timePoints.length - 1) {
                        sb.append(", ");
                    }
                }
                sb.append("]");
                return sb.toString();
            } catch (Exception e) {
                Log.e(TAG, "formatTimePoints: 格式化时间点时出错: " + e.getMessage(), e);
                return "[格式化错误]";
            }
        } catch (Exception e) {
            Log.e(TAG, "formatTimePoints: 未预期的错误: " + e.getMessage(), e);
            return "[错误]";
        }
    }
    
    /**
     * 保存任务内容到SharedPreferences
     */
    private void saveTaskContents(String taskId, List<Plugin_push.PushContent> contents) {
        // Writes the contents under indexed keys (content_id_i, content_title_i,
        // content_message_i) plus content_count; apply updates the in-memory map at once, so
        // createPushTask and scheduleNextPush can read the new content right away.
        SharedPreferences contentPrefs = context.getSharedPreferences(
            "LocalPushContent_" + taskId, Context.MODE_PRIVATE
        );
        
        // 先清空之前的内容，防止残留
        SharedPreferences.Editor editor = contentPrefs.edit();
        // Clearing first removes leftovers from an earlier task with the same id: if it had 5
        // items and the new one has 3, keys for indices 3 and 4 would otherwise remain.
        editor.clear();
        
        // 保存内容
        editor.putInt("content_count", contents.size());
        
        for (int i = 0; i < contents.size(); i++) {
            Plugin_push.PushContent content = contents.get(i);
            editor.putString("content_id_" + i, content.getId());
            editor.putString("content_title_" + i, content.getTitle());
            editor.putString("content_message_" + i, content.getContent());
            
            Log.d(TAG, String.format("saveTaskContents: 保存内容 %d/%d - ID=%s, 标题=%s", 
                i + 1, contents.size(), content.getId(), content.getTitle()));
        }
        
		// Content changes carry no "重要" marker, so they are only applied and not committed on the
		// background thread.
		savePrefsAsync(editor, "保存任务内容");
        Log.d(TAG, "saveTaskContents: 成功保存 " + contents.size() + " 条推送内容");
    }

    /**
     * 获取指定任务和索引的通知内容，索引按内容数量取模
     */
    public NotificationData getNotificationData(String taskId, int index) {
        // Reads one stored content item, wrapping the index by the stored count, and returns null
        // when the task has no content.
        SharedPreferences contentPrefs = context.getSharedPreferences(
            "LocalPushContent_" + taskId, Context.MODE_PRIVATE
        );
        int count = contentPrefs.getInt("content_count", 0);
        if (count == 0) {
            Log.e(TAG, "getNotificationData: 任务 " + taskId + " 没有推送内容");
            return null;
        }
        
        // Example: count 3 and index 7 give 1. A negative index keeps its sign (-1 % 3 is -1), so
        // the lookups miss and return empty strings.
        int actualIndex = index % count;
        String contentId = contentPrefs.getString("content_id_" + actualIndex, "");
        String title = contentPrefs.getString("content_title_" + actualIndex, "");
        String message = contentPrefs.getString("content_message_" + actualIndex, "");
        // This id is hashCode plus index, which is computed differently from the notification_id
        // extra that the scheduling methods put on the intent.
        int notificationId = taskId.hashCode() + actualIndex;
        
        Log.d(TAG, String.format("getNotificationData: 获取内容 - 任务=%s, 索引=%d, ID=%s, 标题=%s", 
            taskId, actualIndex, contentId, title));
        return new NotificationData(notificationId, contentId, title, message);
    }

    /**
     * 创建推送任务
     * 
     * @param taskId 任务ID (可选，为空则自动生成)
     * @param option 推送选项
     * @return 任务ID，创建失败返回null
     */
    public String createPushTask(String taskId, Plugin_push.Opt_localPush option) {
        // Order matters: options are validated and may be mutated, content is saved, settings are
        // queued in one editor and applied, and only then is the first alarm scheduled, because
        // the schedulers read those settings back from preferences.
        try {
            // 如果任务ID为空，则生成UUID
            String actualTaskId = taskId;
            // A null or empty id gets a random UUID, and that generated id is what the method
            // returns.
            if (taskId == null || taskId.isEmpty()) {
                actualTaskId = UUID.randomUUID().toString();
            }
            
            // 检查重要参数
            if (!validateTaskOptions(option)) {
                // Returning null here leaves nothing saved, since validation runs before any
                // write.
                return null;
            }
            
            // 标记时间单位
            String timeUnit = TEST_MODE ? "分钟" : "小时";
            
            // 保存推送内容到本地存储
            saveTaskContents(actualTaskId, option.pushContents);
            
            // 处理任务开始时间和过期时间
            long currentTime = System.currentTimeMillis();
            
            // 处理startTime
            float adjustedStartTime = option.startTime;
            
            // startTime is in hours. A value of 0 keeps the offset at 0, so the start equals now;
            // a positive value under 0.01 is raised to 0.01 hours (36,000 ms); a negative value is
            // left as is and puts the start in the past.
            if (option.startTime == 0) {
                Log.d(TAG, "createPushTask: startTime为0，设置为立即推送（5秒后）");
            } else if (option.startTime < 0.01f && option.startTime > 0) {
                Log.d(TAG, "createPushTask: startTime太小，调整为0.01小时");
                adjustedStartTime = 0.01f; // 最小调整为0.01小时
            }
            // 小时转换为毫秒
            long startOffsetMillis = (long)(adjustedStartTime * HOUR_IN_MILLIS);
            // Example: startTime 1.5 gives an offset of 5,400,000 ms.
            long startTimeMillis = currentTime + startOffsetMillis;
            Log.d(TAG, String.format(
                "createPushTask: 处理小数startTime=%.3f, 调整后毫秒数=%d", 
                adjustedStartTime, startOffsetMillis));
            
            // 处理expireTime - startTime为0且只推一次时设置短期任务
            if (option.expireTime <= 0) {
                // validateTaskOptions has already replaced a non-positive expireTime with 24
                // unless startTime is 0 and the task is one-shot, so in practice this branch
                // mostly sets 0.5 hours (1,800,000 ms). The option object is changed in place, so
                // the caller sees the new value.
                if (option.startTime == 0 && !option.needRepeat) {
                    // 立即推送且只推一次的任务，设置为30分钟后过期
                    option.expireTime = 0.5f; // 30分钟
                    Log.d(TAG, "createPushTask: startTime为0且只推一次, 设置过期时间为30分钟，任务ID: " + actualTaskId);
                } else {
                    option.expireTime = 24;
                    Log.d(TAG, "createPushTask: expireTime无效，设置为默认24小时，任务ID: " + actualTaskId);
                }
            }
            
            // 计算过期时间（支持小数点）
            long expireTimeMillis = currentTime + (long)(option.expireTime * HOUR_IN_MILLIS);
            
            // 保存任务设置到Preferences
            SharedPreferences.Editor editor = prefs.edit();
            // All settings go into one editor and are applied together by savePrefsAsync, so
            // scheduleNextPush reads either none or all of them.
            editor.putLong(KEY_TASK_START_TIME + actualTaskId, startTimeMillis);
            editor.putLong(KEY_TASK_EXPIRE_TIME + actualTaskId, expireTimeMillis);
            // Content index 0 and last trigger 0 mark a task that has not yet scheduled its first
            // push.
            editor.putInt(KEY_TASK_CONTENT_INDEX + actualTaskId, 0);
            editor.putLong(KEY_TASK_LAST_TRIGGER_TIME + actualTaskId, 0); // 尚未触发
            editor.putBoolean(KEY_TASK_ENABLED + actualTaskId, true);
            
            editor.putBoolean(KEY_TASK_IS_RANDOM + actualTaskId, option.isRandom);
            // This stored count comes from the option; scheduleNextPush uses the count in the
            // content file instead.
            editor.putInt(KEY_TASK_CONTENT_COUNT + actualTaskId, option.pushContents.size());
            editor.putBoolean(KEY_TASK_NEED_REPEAT + actualTaskId, option.needRepeat);
            
            // 如果不需要重复推送，添加特殊标记
            if (!option.needRepeat) {
                // The processed flag starts as false; only scheduleNextPush's disable path sets it
                // to true.
                editor.putBoolean(KEY_TASK_PROCESSED_ONCE + actualTaskId, false);
                Log.d(TAG, "createPushTask: 任务 " + actualTaskId + " 设置为不重复推送，添加特殊标记");
            }
            
            // 处理cdTime
            float adjustedCdTime = option.cdTime;
            // cdTime is in hours: positive values under 0.01 are raised to 0.01; 0 becomes 0.1
            // (360,000 ms) for repeating tasks and stays 0 for one-shot tasks; negative values
            // pass through unchanged.
            if (option.cdTime < 0.01f && option.cdTime > 0) {
                adjustedCdTime = 0.01f; // 最小调整为0.01小时
                Log.d(TAG, "createPushTask: cdTime太小，调整为0.01小时");
            } else if (option.cdTime == 0) {
                // 处理cdTime为0的情况 - 根据needRepeat设置不同的默认值
                if (option.needRepeat) {
                    // 需要重复推送：使用默认6分钟
                    adjustedCdTime = 0.1f; // 6分钟
                    Log.d(TAG, "createPushTask: cdTime为0且需要重复推送，设置为默认值0.1小时（6分钟）");
                } else {
                    // 不需要重复推送：保持为0
                    adjustedCdTime = 0;
                    Log.d(TAG, "createPushTask: cdTime为0且不需要重复推送，保持为0");
                }
            }
            // Only the adjusted value is stored, while option.cdTime keeps the raw value;
            // scheduleNextPush reads the stored one.
            editor.putFloat(KEY_TASK_CD_TIME + actualTaskId, adjustedCdTime);
            Log.d(TAG, String.format("createPushTask: 保存CD时间为 %.3f 小时", adjustedCdTime));
            
            // 保存24小时格式的时间点
            try {
                // A failure here is logged and skipped, so the task is still saved without time
                // points.
                String[] standardTimePoints = option.getStandardTimePoints();
                if (standardTimePoints != null && standardTimePoints.length > 0) {
                    // Stored as a JSON array, the same form the adapter's saveTaskConfig writes.
                    String timePointsStr = new Gson().toJson(standardTimePoints);
                    editor.putString(KEY_TASK_TIME_POINTS + actualTaskId, timePointsStr);
                    Log.d(TAG, "createPushTask: 保存时间点: " + timePointsStr.toString());
                }
            } catch (Exception e) {
                Log.e(TAG, "createPushTask: 保存时间点失败: " + e.getMessage());
            }
            
            // 处理pushId
            if (option.pushId != null && !option.pushId.isEmpty()) {
                // pushId is stored only when non-empty; no other step in this method reads it
                // back.
                editor.putString(KEY_TASK_PUSH_ID + actualTaskId, option.pushId);
            }
            
            // 保存自定义参数
            if (option.extraParams != null && !option.extraParams.isEmpty()) {
                // extraParams is serialized with Gson; a failure drops only this key and keeps the
                // rest of the task.
                try {
                    // 将extraParams转换为JSON字符串
                    String extraParamsJson = new Gson().toJson(option.extraParams);
                    editor.putString(KEY_TASK_EXTRA_PARAMS + actualTaskId, extraParamsJson);
                    Log.d(TAG, "createPushTask: 保存自定义参数: " + extraParamsJson);
                } catch (Exception e) {
                    Log.e(TAG, "createPushTask: 保存自定义参数失败: " + e.getMessage());
                }
            }
            
            // 异步保存
			savePrefsAsync(editor, "创建推送任务");
            
            // 详细日志
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // The log prints the raw startTime and expireTime next to the adjusted cdTime, and the
            // unit label depends on TEST_MODE.
            Log.d(TAG, String.format("\n=== 创建推送任务 ===\n" +
                "任务ID: %s\n" +
                "测试模式: %b\n" +
                "时间单位: %s\n" +
                "开始时间: %.2f%s后 (%s)\n" +
                "过期时间: %.2f%s后 (%s)\n" +
                "CD时间: %.2f%s\n" +
                "内容数量: %d\n" +
                "随机推送: %b\n" +
                "重复推送: %b (false=只推一次)",
                actualTaskId, 
                TEST_MODE,
                timeUnit,
                option.startTime,
                timeUnit,
                sdf.format(new Date(startTimeMillis)),
                option.expireTime,
                timeUnit,
                sdf.format(new Date(expireTimeMillis)),
                adjustedCdTime,
                timeUnit,
                option.pushContents != null ? option.pushContents.size() : 0,
                option.isRandom,
                option.needRepeat
            ));
            
			// 检查是否使用标准时间点格式
            String[] standardTimePoints = option.getStandardTimePoints();
            // Dispatch: a non-empty time-point array with no "IMMEDIATE_PUSH" entry and a non-zero
            // startTime goes to calculateFirstPushTimeAndSchedule; everything else, including an
            // empty array, goes to scheduleNextPush.
            if (standardTimePoints != null && standardTimePoints.length > 0) {
                boolean isImmediatePush = false;
                for (String point : standardTimePoints) {
					if ("IMMEDIATE_PUSH".equals(point)) {
                        isImmediatePush = true;
                        break;
                    }
                }
                
                // 如果不是立即推送，需要根据startTime和时间点计算首次推送时间
				if (!isImmediatePush && option.startTime != 0) {
                    Log.d(TAG, "createPushTask: 检测到标准时间点配置，将根据时间点计算首次推送时间");
                    // 使用时间点计算首次推送时间
                    calculateFirstPushTimeAndSchedule(actualTaskId, option, startTimeMillis);
                    // The id is returned even though the first alarm is set up inside the helper,
                    // which handles its own failures.
                    return actualTaskId;
                }
                
				// 立即推送或startTime为0，直接安排第一次推送
                Log.d(TAG, "createPushTask: 检测到立即推送配置，调用标准调度方法");
                // scheduleNextPush sees startTime 0 or the immediate marker and arms the first
                // push about 5 seconds out.
                scheduleNextPush(actualTaskId, option);
                return actualTaskId;
            }
            
            // 如果没有配置时间点，直接安排第一次推送
			Log.d(TAG, "createPushTask: 没有配置时间点，使用标准调度方法");
            scheduleNextPush(actualTaskId, option);
            return actualTaskId;
        } catch (Exception e) {
			// An exception after saveTaskContents returns null while content and settings already
			// written remain in preferences.
			Log.e(TAG, "创建推送任务失败: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Picks one of three cases by how far away the start time is: under 10 minutes ahead, or
     * already passed, schedules the next time point after now; further ahead, it arms a check
     * alarm at the start time carrying the time point computed after the start. Errors fall back
     * to scheduleNextPush.
     */
    private void calculateFirstPushTimeAndSchedule(String taskId, Plugin_push.Opt_localPush option, long startTimeMillis) {
        try {
            long currentTime = System.currentTimeMillis();
            long triggerTime;
            // 开始时间距现在不足10分钟时，不再等待开始时间，直接按时间点计算
            if (startTimeMillis - currentTime > 0 && startTimeMillis - currentTime < 10 * 60 * 1000) {
                Log.d(TAG, String.format(
                    "calculateFirstPushTimeAndSchedule: 检测到startTime非常短 (%.2f小时/%.2f分钟)，直接计算基于时间点的推送",
                    (startTimeMillis - currentTime) / (float)HOUR_IN_MILLIS,
                    (startTimeMillis - currentTime) / (float)(MINUTE_IN_MILLIS)
                ));
                
                // 立即计算基于时间点的推送时间
                long nextPushTime = findNearestTimePointInternal(currentTime, option.getStandardTimePoints());
                
                // 记录时间点信息
                long timeDelay = nextPushTime - currentTime;
                // Delay text follows the same rule as scheduleFirstPushWithTime: whole minutes
                // under an hour, otherwise hours and minutes.
                String timeDelayText;
                
                if (timeDelay < HOUR_IN_MILLIS) {
                    timeDelayText = (timeDelay / MINUTE_IN_MILLIS) + "分钟后";
                } else {
                    long hours = timeDelay / HOUR_IN_MILLIS;
                    long minutes = (timeDelay % HOUR_IN_MILLIS) / MINUTE_IN_MILLIS;
                    timeDelayText = String.format("%d小时%d分钟后", hours, minutes);
                }
                
                Log.d(TAG, String.format(
                    "calculateFirstPushTimeAndSchedule: 小startTime情况下直接计算时间点，首次推送时间: %s (%s)",
                    timeDelayText, dateFormat.format(new Date(nextPushTime))));
                
                // 设置第一次推送
                scheduleFirstPushWithTime(taskId, option, nextPushTime);
                // Returning prevents the branches below from scheduling a second alarm for the
                // same task.
                return;
            }
            // 如果当前时间已经超过开始时间
            if (currentTime >= startTimeMillis) {
                // 直接根据时间点计算下一个推送时间
				Log.d(TAG, "calculateFirstPushTimeAndSchedule: 当前时间已过开始时间，直接根据时间点计算");
                
                // 获取下一个时间点
                long nextTimePoint = findNearestTimePointInternal(currentTime, option.getStandardTimePoints());
                // The time point is searched from now rather than from the start time, since the
                // start has already passed.
                Log.d(TAG, String.format(
                    "calculateFirstPushTimeAndSchedule: 当前时间=%s, 下一个时间点=%s",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(currentTime)),
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(nextTimePoint))
                ));
				// The delay log below is written after scheduling and is only informational.
				triggerTime = nextTimePoint;
                
                // 设置第一次推送
                scheduleFirstPushWithTime(taskId, option, triggerTime);
                
                // 记录时间点信息
                long timeDelay = triggerTime - currentTime;
                String timeDelayText;
                
                if (timeDelay < HOUR_IN_MILLIS) {
                    timeDelayText = (timeDelay / MINUTE_IN_MILLIS) + "分钟后";
                } else {
                    long hours = timeDelay / HOUR_IN_MILLIS;
                    long minutes = (timeDelay % HOUR_IN_MILLIS) / MINUTE_IN_MILLIS;
                    timeDelayText = String.format("%d小时%d分钟后", hours, minutes);
                }
                
                Log.d(TAG, String.format(
                    "calculateFirstPushTimeAndSchedule: 根据时间点计算首次推送时间: %s (%s)",
                    timeDelayText, dateFormat.format(new Date(triggerTime))));
            } else {
                // 如果当前时间未到开始时间，先安排在开始时间进行检查
				Log.d(TAG, "calculateFirstPushTimeAndSchedule: 当前时间未到开始时间，先安排在开始时间进行检查");
                
                // 创建特殊意图，标记这是用于检查时间点的
                Intent timeCheckIntent = new Intent(context, AlarmReceiver.class);
                // cancelTask rebuilds this intent with AlarmReceiver.ACTION_CHECK_TIME_POINTS and
                // index 999, so both must name the same action for the cancel to match this alarm.
                timeCheckIntent.setAction("com.lorriria.nt.ability.plugin.push.CHECK_TIME_POINTS");
                timeCheckIntent.putExtra("local_push_task_id", taskId);
                // is_time_check and pre_calculated_next_time tell the receiver this alarm is a
                // start-time check rather than a notification.
                timeCheckIntent.putExtra("is_time_check", true);
                
                // 预先计算好开始时间后的下一个时间点
                long nextTimePoint = findNearestTimePointInternal(
                    startTimeMillis, 
                    option.getStandardTimePoints()
                );
                // The point is searched from the start time, not from now, so it is the first time
                // point at or after the task becomes active.
                timeCheckIntent.putExtra("pre_calculated_next_time", nextTimePoint);
                
                Log.d(TAG, String.format(
                    "calculateFirstPushTimeAndSchedule: 预先计算的下一个时间点：%s",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(nextTimePoint))
                ));
                
                // 生成唯一的请求码
				int requestCode = generateRequestCode(taskId, 999);
                
                // 创建PendingIntent
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    requestCode,
                    timeCheckIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
                
                // setExactAndAllowWhileIdle wakes the device at the exact start time even in Doze;
                // if it throws, scheduleNextPush arms a push alarm instead.
                try {
                    alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        startTimeMillis,
                        pendingIntent
                    );
                    Log.d(TAG, String.format("calculateFirstPushTimeAndSchedule: 安排在开始时间 %s 进行时间点检查", 
                        dateFormat.format(new Date(startTimeMillis))));
                } catch (Exception e) {
                    Log.e(TAG, "calculateFirstPushTimeAndSchedule: 安排开始时间检查失败: " + e.getMessage(), e);
                    // 出错时回退到标准调度方法
                    scheduleNextPush(taskId, option);
                }
            }
        } catch (Exception e) {
            // This outer catch covers failures in the two time-point branches as well, each
            // falling back to scheduleNextPush.
            Log.e(TAG, "calculateFirstPushTimeAndSchedule: 计算首次推送时间失败: " + e.getMessage(), e);
            // 出错时回退到标准调度方法
            scheduleNextPush(taskId, option);
        }
    }

    /**
     * 从SharedPreferences获取本次要发送的内容索引，并保存下一个索引
     */
    private int getNextContentIndex(String taskId, int contentCount, boolean isRandom) {
        // Returns the index stored for this push and stores the one for the next push, so the
        // stored value always names the upcoming item. Sequential with 3 items: stored 0 returns 0
        // and saves 1, then 1 saves 2, then 2 saves 0.
        try {
            if (contentCount <= 1) {
                // 如果只有一条内容或没有内容，始终使用索引0
                Log.d(TAG, "getNextContentIndex: 内容数量为 " + contentCount + "，返回索引 0");
                // With 0 or 1 items nothing is written, so the stored index stays where it was.
                return 0;
            }
        
            // 获取当前索引
            int currentIndex = prefs.getInt(KEY_TASK_CONTENT_INDEX + taskId, 0);
            int nextIndex;
        
            // In random mode the random draw decides the next push's item; the value returned is
            // still the stored current index.
            if (isRandom) {
                // 随机模式: 避免重复 - 最多尝试5次
                Random random = new Random();
                nextIndex = random.nextInt(contentCount);
                
                // 尝试获取一个不同于当前索引的随机数，最多尝试5次
                int attempts = 0;
                // Up to 5 redraws after the first, so with 2 items the chance of repeating the
                // current index is (1/2)^6 = 1/64.
                while (nextIndex == currentIndex && attempts < 5 && contentCount > 1) {
                    nextIndex = random.nextInt(contentCount);
                    attempts++;
                }
                Log.d(TAG, String.format("getNextContentIndex: 随机模式 - 当前=%d, 下一个=%d, 总数=%d", 
                    currentIndex, nextIndex, contentCount));
            } else {
                // 顺序模式: 按顺序递增
                nextIndex = (currentIndex + 1) % contentCount;
                Log.d(TAG, String.format("getNextContentIndex: 顺序模式 - 当前=%d, 下一个=%d, 总数=%d", 
                    currentIndex, nextIndex, contentCount));
            }
            
			// 异步保存更新后的索引
			savePrefsAsync(prefs.edit().putInt(KEY_TASK_CONTENT_INDEX + taskId, nextIndex), 
                         "保存内容索引");
                         
            // Callers use the returned index for both the content lookup and the request code.
            return currentIndex;
        } catch (Exception e) {
			Log.e(TAG, "getNextContentIndex: 获取下一个内容索引失败: " + e.getMessage(), e);
            // Returning 0 on error means item 0 is shown and the stored index is not advanced.
            return 0; // 出错时返回0
        }
    }

    /**
     * 安排下一次推送
     * 
     * @param taskId 任务ID
     * @param option 推送选项
     */
    public void scheduleNextPush(String taskId, Plugin_push.Opt_localPush option) {
		// Steps in order: argument check, throttle, enabled and expiry checks, one-shot disable,
		// cooldown read, retry cap, immediate-or-computed trigger time, permission check, content
		// index, intent building, alarm arming and retry bookkeeping. Each early return clears
		// isSchedulingInProgress.
		try {
            // 首先对所有输入参数进行有效性检查
            if (TextUtils.isEmpty(taskId) || option == null) {
                // Rejected calls return before touching the throttle, so they do not block later
                // calls.
                Log.e(TAG, "scheduleNextPush: 参数无效，任务ID=" + taskId);
                return;
            }
            
            // 防止同时进行多个调度操作
			long currentTime = System.currentTimeMillis();
            // The throttle fields are static and shared by all instances, so two tasks scheduled
            // within 3 seconds of each other can block each other while the first call is still
            // running.
            if (isSchedulingInProgress && currentTime - lastScheduleTime < SCHEDULE_INTERVAL) {
                Log.d(TAG, "scheduleNextPush: 调度操作过于频繁，跳过本次调度");
                return;
            }
            
            isSchedulingInProgress = true;
            lastScheduleTime = currentTime;
            
            // A missing enabled key reads as false, so a task id never created through
            // createPushTask is ignored.
            boolean isEnabled = prefs.getBoolean(KEY_TASK_ENABLED + taskId, false);
            
            if (!isEnabled) {
                Log.d(TAG, "scheduleNextPush: 任务 " + taskId + " 已禁用，不安排推送");
                isSchedulingInProgress = false;
                return;
            }
            
            // 获取任务基本设置
            long expireTime = prefs.getLong(KEY_TASK_EXPIRE_TIME + taskId, 0);
            // A missing expiry reads as 0, so such a task is treated as expired at any current
            // time.
            if (currentTime >= expireTime) {
                Log.d(TAG, String.format(
                    "scheduleNextPush: 任务 %s 已过期，当前时间=%d, 过期时间=%d", 
                    taskId, currentTime, expireTime));
                isSchedulingInProgress = false;
                return;
            }
            
            // needRepeat comes from the option argument, while isRandom and cdTime below come from
            // preferences, so a caller's option overrides the stored repeat setting.
            boolean needRepeat = option.needRepeat;
            long lastTriggerTime = prefs.getLong(KEY_TASK_LAST_TRIGGER_TIME + taskId, 0);
            boolean isProcessedOnce = prefs.getBoolean(KEY_TASK_PROCESSED_ONCE + taskId, false);
            
            // 检查是否为stamina相关任务
            boolean isStaminaTask = taskId != null && taskId.contains("stamina");
            
            // 如果任务设置为不重复推送且已经推送过或已标记处理，禁用该任务
            if ((!needRepeat && lastTriggerTime > 0) || 
                (!needRepeat && isProcessedOnce) ||
                (isStaminaTask && isProcessedOnce)) { // stamina任务的额外检查
                
                // A one-shot task with a stored trigger time, or with the processed flag, is
                // disabled and both flags are saved with the "重要" marker so they are also
                // committed. Ids containing "stamina" are disabled on the processed flag even when
                // needRepeat is true.
                Log.d(TAG, "scheduleNextPush: 任务 " + taskId + " 设置为只推一次，且已经推送过或标记为已处理，现在禁用该任务");
                
                // 双重标记确保任务不会再次执行
                savePrefsAsync(prefs.edit()
						.putBoolean(KEY_TASK_ENABLED + taskId, false)
                        .putBoolean(KEY_TASK_PROCESSED_ONCE + taskId, true),
						"重要：禁用非重复任务");
                
                isSchedulingInProgress = false;
                return;
            }
        
            // 确定调度时间的关键参数
            boolean isRandom = prefs.getBoolean(KEY_TASK_IS_RANDOM + taskId, false);
            // Default 24 hours. getFloat returns 0 for a missing key and throws ClassCastException
            // when the key holds an Integer, so both paths inspect the raw value from getAll().
            float cdTime = 24; // 默认24小时
            
            try {
                float storedCdTime = prefs.getFloat(KEY_TASK_CD_TIME + taskId, 0);
                
                // A stored float of 0 or below also reaches this path; the Float branch then keeps
                // that value, so cdTime can end up 0 here.
                if (storedCdTime <= 0) {
                    try {
                        // 兼容性处理：如果没有找到或找到0，检查是否存在旧的int值
                        if (prefs.contains(KEY_TASK_CD_TIME + taskId)) {
                            // 检查存储的类型
                            Object value = prefs.getAll().get(KEY_TASK_CD_TIME + taskId);
                            
                            // Example: a stored Integer 6 would normally make getFloat throw and
                            // land in the catch, which reads it the same way and yields 6.0.
                            if (value instanceof Integer) {
                                // 旧版存储使用int类型
                                int oldValue = (Integer)value;
                                cdTime = oldValue;
                                Log.d(TAG, String.format(
                                    "scheduleNextPush: 从旧整数格式获取到CD时间: %d小时", oldValue));
                            } else if (value instanceof Float) {
                                // 以float格式存储
                                cdTime = (Float)value;
                                Log.d(TAG, String.format(
                                    "scheduleNextPush: 从float格式获取到CD时间: %.2f小时", cdTime));
                            } else {
                                // 所有类型都不匹配，使用默认值
                                Log.w(TAG, "scheduleNextPush: CD时间类型不匹配，使用默认值24小时" + 
                                    "，原始类型: " + (value != null ? value.getClass().getSimpleName() : "null"));
                            }
                        } else {
                            Log.d(TAG, "scheduleNextPush: CD时间键不存在，使用默认值24小时");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "scheduleNextPush: 读取CD时间失败，使用默认值24小时: " + e.getMessage());
                    }
                } else {
                    // The normal case: a positive float saved by createPushTask.
                    cdTime = storedCdTime;
                }
            } catch (Exception e) {
                // getFloat失败时（如存储为其他类型），尝试按实际存储类型读取
                try {
                    // Same type inspection as above for the case where getFloat threw; any further
                    // failure keeps the 24-hour default.
                    if (prefs.contains(KEY_TASK_CD_TIME + taskId)) {
                        // 检查存储的类型
                        Object value = prefs.getAll().get(KEY_TASK_CD_TIME + taskId);
                        
                        if (value instanceof Integer) {
                            // 旧版存储使用int类型
                            int oldValue = (Integer)value;
                            cdTime = oldValue;
                            Log.d(TAG, String.format("scheduleNextPush: 异常处理中从整数格式获取到CD时间: %d小时", oldValue));
                        } else if (value instanceof Float) {
                            // 以float格式存储
                            cdTime = (Float)value;
                            Log.d(TAG, String.format("scheduleNextPush: 异常处理中从float格式获取到CD时间: %.2f小时", cdTime));
                        } else {
                            // 所有类型都不匹配，使用默认值
                            Log.w(TAG, "scheduleNextPush: 异常处理中CD时间类型不匹配，使用默认值24小时");
                        }
                    } else {
                        Log.d(TAG, "scheduleNextPush: 异常处理中CD时间键不存在，使用默认值24小时");
                    }
                } catch (Exception e2) {
                    // 双重异常，使用默认值
                    Log.e(TAG, "scheduleNextPush: 所有CD时间读取方式都失败，使用默认值24小时: " + e2.getMessage());
                }
            }
            
            // 0 when the key is missing, which also selects the immediate-push path below.
            long taskStartTime = prefs.getLong(KEY_TASK_START_TIME + taskId, 0);
        
            // 获取推送内容的数量
            SharedPreferences contentPrefs = context.getSharedPreferences("LocalPushContent_" + taskId, Context.MODE_PRIVATE);
            // This count decides how getNextContentIndex cycles; it comes from the content file,
            // not from KEY_TASK_CONTENT_COUNT.
            int contentCount = contentPrefs.getInt("content_count", 0);
            
            // 记录重试次数
            int retryCount = prefs.getInt(KEY_SCHEDULE_RETRY_COUNT + taskId, 0);
            // After 5 consecutive arming failures every later call stops here, and only a
            // successful arming in this method writes the counter back to 0.
            if (retryCount >= MAX_SCHEDULE_RETRIES) {
                Log.w(TAG, "scheduleNextPush: 任务 " + taskId + " 已达到最大重试次数 " + MAX_SCHEDULE_RETRIES);
                isSchedulingInProgress = false;
                return;
            }
            
            // 确定是否使用立即推送逻辑
			boolean useImmediatePush = (option == null || option.startTime == 0) || 
                              (taskStartTime == 0) || 
					  (prefs.getLong(KEY_TASK_START_TIME + taskId, -1) == 0) ||
					  (prefs.getLong(KEY_TASK_START_TIME + taskId, -1) == currentTime + 5000);
            
            // 计算下一次触发时间
            long nextTriggerTime;
            
            // The immediate path is chosen when startTime is 0, when the stored start is missing
            // or 0, or when it equals exactly now + 5000 ms.
            if (useImmediatePush) {
                // On this first immediate push the trigger time is not written to preferences; the
                // last trigger time stays 0 until a later calculation stores one.
                if (lastTriggerTime == 0) {
                    // 首次推送，延迟5秒
                    nextTriggerTime = currentTime + 5000; // 5秒后
                    Log.d(TAG, String.format(
						"scheduleNextPush: 检测到立即推送设置 " +
                        "(startTime=0)，将于 %s 推送", 
                        dateFormat.format(new Date(nextTriggerTime))));
                } else if (needRepeat) {
                    // A repeating immediate task after its first push uses the cooldown and
                    // time-point rules of calculateNextTriggerTime.
                    nextTriggerTime = calculateNextTriggerTime(taskId, option, lastTriggerTime, cdTime, taskStartTime);
                } else {
                    // 如果是立即推送任务且不需要重复，首次推送完成后不再调度
					Log.d(TAG, "scheduleNextPush: 立即推送任务已完成且不需要重复推送");
                    // A one-shot immediate task that has already triggered is not rescheduled, and
                    // this path does not disable it.
                    isSchedulingInProgress = false;
                    return;
                }
            } else {
                // calculateNextTriggerTime may store its result as the new last trigger time
                // before any alarm is armed.
                nextTriggerTime = calculateNextTriggerTime(taskId, option, lastTriggerTime, cdTime, taskStartTime);
            }
            
            // 检查权限
            if (!checkSchedulePermission()) {
                // Returning here arms nothing, even though calculateNextTriggerTime may already
                // have stored the computed time as the last trigger time.
                Log.e(TAG, "scheduleNextPush: 缺少必要权限，将在应用下次启动时重试");
                isSchedulingInProgress = false;
                return;
            }
            
            // 计算下一个推送内容索引
            int index = getNextContentIndex(taskId, contentCount, isRandom);
            
            // 创建Intent和PendingIntent
            Intent intent = new Intent(context, AlarmReceiver.class);
            // Same action and request-code scheme as scheduleFirstPushWithTime, so an alarm from
            // either method for the same task and index replaces the other.
            intent.setAction("com.lorriria.nt.ability.LOCAL_PUSH_NOTIFICATION");
            
            // 添加通知类型为0，表明这是普通推送通知
            intent.putExtra("notification_type", AlarmReceiver.TYPE_LOCAL_PUSH);
            
            // 添加必要的数据
            intent.putExtra("local_push_task_id", taskId);
            // The content index travels with the intent so the receiver knows which item this
            // alarm represents.
            intent.putExtra("local_push_content_index", index);
            
            // 添加通知内容到Intent
            String title = contentPrefs.getString("content_title_" + index, "推送通知");
            String message = contentPrefs.getString("content_message_" + index, "您有一条新通知");
            // Same 10000..19999 base id as scheduleFirstPushWithTime, offset by the content index.
            int baseNotificationId = Math.abs(taskId.hashCode() % 10000) + 10000;
            int currentNotificationId = baseNotificationId + index;
            
            // 直接添加通知内容到Intent
            intent.putExtra("notification_title", title);
            intent.putExtra("notification_message", message);
            intent.putExtra("notification_id", currentNotificationId);
            
			int requestCode = generateRequestCode(taskId, index);
            
            // Request codes differ per content index, so alarms for different indices of one task
            // can coexist; cancelTask therefore cancels every index from 0 to count - 1.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 
                requestCode, 
                intent, 
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            
            // 创建点击意图
            String packageName = context.getPackageName();
            // Same click intent setup as scheduleFirstPushWithTime, with the request code offset
            // by 100000.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            PendingIntent clickIntent = PendingIntent.getActivity(
                context, 
                requestCode + 100000, 
                launchIntent, 
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            
            // Devices matched by isHuaweiDevice get setExactAndAllowWhileIdle, which shows no
            // alarm-clock indicator, and fall back to setAlarmClock if it throws; all other
            // devices use setAlarmClock. An exception escaping this block counts as a failed
            // attempt.
            try {
                // 针对华为设备使用特殊处理
                if (isHuaweiDevice()) {
                    // The inner catch means a failure of the first call on these devices only
                    // triggers the fallback, and counts as a retry only if the fallback throws
                    // too.
                    try {
                        // 华为设备使用特殊的闹钟设置方式
                        alarmManager.setExactAndAllowWhileIdle(
                            AlarmManager.RTC_WAKEUP,
                            nextTriggerTime,
                            pendingIntent
                        );
                        Log.d(TAG, "scheduleNextPush: 华为设备 - 使用setExactAndAllowWhileIdle设置闹钟");
                    } catch (Exception e) {
                        // 失败时回退到标准方式
                        Log.w(TAG, "scheduleNextPush: 华为设备特殊处理失败，使用标准方式: " + e.getMessage());
                        AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(nextTriggerTime, clickIntent);
                        alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
                    }
                } else {
                    // 非华为设备使用标准方式设置闹钟
                    AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(nextTriggerTime, clickIntent);
                    alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
                    Log.d(TAG, "scheduleNextPush: 使用 setAlarmClock 设置闹钟");
                }
            } catch (Exception e) {
                // On failure the retry count goes up and the index just shown is written back as
                // the stored index, which undoes getNextContentIndex's advance so the next attempt
                // reuses the same content.
                Log.e(TAG, "scheduleNextPush: 设置闹钟失败: " + e.getMessage(), e);
                // 记录失败次数
                savePrefsAsync(prefs.edit().putInt(KEY_SCHEDULE_RETRY_COUNT + taskId, retryCount + 1)
                        .putInt(KEY_TASK_CONTENT_INDEX + taskId, index), "记录重试次数");
                // The alarm was not armed, so the stored trigger time from
                // calculateNextTriggerTime may already point at a push that will not fire.
                isSchedulingInProgress = false;
                return;
            }
            
            // 重置重试计数 - 成功设置闹钟，清除之前的重试记录
			savePrefsAsync(prefs.edit().putInt(KEY_SCHEDULE_RETRY_COUNT + taskId, 0), "重置重试计数");
            
            // 详细日志
            String timeDelay;
            // Delay for the log: the immediate path shows seconds, for example 5000 ms gives
            // "5秒后"; otherwise 5,400,000 ms gives 1 hour 30 minutes.
            long delayMillis = nextTriggerTime - currentTime;
            long hours = delayMillis / HOUR_IN_MILLIS;
            long minutes = (delayMillis % HOUR_IN_MILLIS) / MINUTE_IN_MILLIS;

            if (useImmediatePush) {
                timeDelay = (delayMillis/1000) + "秒后";
            } else {
                timeDelay = String.format("%d小时%d分钟后", hours, minutes);
            }

            // This label only changes the log text; cdTime itself is always in hours.
            String timeUnit = TEST_MODE ? "秒" : "小时";
            Log.d(TAG, String.format(
                "\n=== 安排推送任务 ===\n" +
                "任务ID: %s\n" +
                "推送内容索引: %d/%d\n" +
                "标题: %s\n" +
                "内容: %s\n" +
                "下次推送时间: %s (%s)\n" +
                "请求码: %d\n" +
                "通知ID: %d\n" +
                "CD时间: %.2f%s\n" +
                "随机内容: %b\n" +
                "重复推送: %b" + (useImmediatePush ? "\n立即推送: 是 (startTime=0)" : ""),
                taskId, index, contentCount, title, message,
                timeDelay,
                dateFormat.format(new Date(nextTriggerTime)),
                requestCode, currentNotificationId,
                cdTime, timeUnit,
                isRandom, needRepeat
            ));
            // Clearing the flag lets the next scheduleNextPush call through at once, whatever the
            // 3-second window says.
            isSchedulingInProgress = false;
		} catch (Exception e) {
			// Any unexpected exception still clears the throttle flag so later scheduling is not
			// blocked.
			Log.e(TAG, "scheduleNextPush: 安排下一次推送失败: " + e.getMessage(), e);
            isSchedulingInProgress = false;
        }
    }
    
    /**
     * 检查是否有足够的权限安排闹钟
     */
    private boolean checkSchedulePermission() {
        // Returns false when POST_NOTIFICATIONS is missing on Android 13+ or exact alarms are not
        // allowed on Android 12+; older versions count as granted, and any exception counts as not
        // granted, which stops scheduling.
        try {
            // 检查通知权限
            boolean isNotificationEnabled = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                isNotificationEnabled = context.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) 
                        == android.content.pm.PackageManager.PERMISSION_GRANTED;
            }
            
            // 检查闹钟权限
            boolean isAlarmEnabled = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // Android 12+
                // canScheduleExactAlarms reflects the user's exact-alarm setting, which can be
                // revoked at any time.
                isAlarmEnabled = alarmManager.canScheduleExactAlarms();
            }
            
            boolean hasPermission = isNotificationEnabled && isAlarmEnabled;
            if (!hasPermission) {
                Log.e(TAG, "checkSchedulePermission: 缺少必要权限 - 通知权限: " + 
                    isNotificationEnabled + ", 闹钟权限: " + isAlarmEnabled);
            }
            
            return hasPermission;
        } catch (Exception e) {
            Log.e(TAG, "checkSchedulePermission: 检查权限时出错: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 检查当前设备是否是华为/荣耀设备
     */
    private boolean isHuaweiDevice() {
        // Lowercases Build.MANUFACTURER and checks it for two vendor substrings; a null
        // manufacturer gives false. Build.MODEL is read only for the log line.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        boolean isHuawei = manufacturer != null && 
                          (manufacturer.toLowerCase().contains("huawei") || 
                           manufacturer.toLowerCase().contains("honor"));
        
        if (isHuawei) {
            Log.d(TAG, "isHuaweiDevice: 检测到华为设备, 制造商: " + manufacturer + ", 型号: " + model);
        }
        
        return isHuawei;
    }
    
    /**
     * 生成请求码
     */
    private int generateRequestCode(String taskId, int index) {
        // Example: hashCode 100 and index 2 give 102. Different pairs can collide, for example
        // hashCodes -5 and 5 at index 0 both give 5, and a sum that overflows to Integer.MIN_VALUE
        // stays negative after abs.
        int requestCode = Math.abs(taskId.hashCode() + index);
        Log.d(TAG, String.format("generateRequestCode: 生成请求码 - 任务=%s, 索引=%d, 请求码=%d", 
            taskId, index, requestCode));
        // scheduleFirstPushWithTime, scheduleNextPush and cancelTask must all derive codes through
        // this method for cancellation to find the alarms.
        return requestCode;
    }
    
    /**
     * 计算下一次触发时间，处理needRepeat
     */
    private long calculateNextTriggerTime(String taskId, Plugin_push.Opt_localPush option, 
                                         long lastTriggerTime, float cdTime, long taskStartTime) {
            // Checks cases in order: immediate and never triggered; immediate and triggered; not
            // yet triggered; repeating after a trigger. Only the last case stores its result as
            // the new last trigger time. Long.MAX_VALUE is returned as a "do not schedule again"
            // value, and any exception yields now + 10 minutes.
            try {
            long currentTime = System.currentTimeMillis();
            
            // 验证测试模式状态
            if (TEST_MODE && !isDebugBuild(context)) {
                Log.w(TAG, "calculateNextTriggerTime: 检测到在正式环境中测试模式被错误启用，自动禁用");
                TEST_MODE = false;
            }
            
            // 首先检查是否是立即推送任务
            String[] timePoints = option.getStandardTimePoints();
            boolean isImmediatePush = false;
            
            // A null array means no immediate marker, and the cases below then treat the task as
            // time-point or cooldown based.
            if (timePoints != null) {
                for (String tp : timePoints) {
					if ("IMMEDIATE_PUSH".equals(tp)) {
                        isImmediatePush = true;
                        break;
                    }
                }
            }
            
            // 如果是立即推送任务且未触发过，返回当前时间加5秒
            if (isImmediatePush && lastTriggerTime == 0) {
                // Same 5-second offset as the immediate path in scheduleNextPush.
                long delayTime = currentTime + 5000; // 5秒后执行
                Log.d(TAG, String.format(
                    "calculateNextTriggerTime: 检测到立即推送标记，将于 %s 推送", 
                    dateFormat.format(new Date(delayTime))));
                return delayTime;
            }
            
			// 如果是立即推送，且已经触发过（lastTriggerTime > 0）
            if (isImmediatePush && lastTriggerTime > 0) {
				// 检查是否需要重复推送
                if (option.needRepeat) {
                    // 使用CD时间计算下一次
                    long cdTimeMillis = (long)(cdTime * HOUR_IN_MILLIS);
                    // 36,000 ms is 36 seconds, the same as 0.01 hours; example: cdTime 0.005 gives
                    // 18,000 ms, which is raised to 36,000.
                    if (cdTimeMillis < 36000) cdTimeMillis = 36000; // 最小36秒
                    // Example: last trigger 10:00 and cdTime 0.5 give 10:30; if it is already
                    // 11:00, the next time becomes 11:30.
                    long nextTime = lastTriggerTime + cdTimeMillis;
                    
					// 如果计算的下一次时间已经过了，则调整为当前时间之后的CD时间
                    if (nextTime <= currentTime) {
                        nextTime = currentTime + cdTimeMillis;
						Log.d(TAG, "calculateNextTriggerTime: 计算的下一次时间已过，调整为当前时间 + CD");
                    }
                    
                    Log.d(TAG, String.format(
						"calculateNextTriggerTime: 需要重复推送，下一次将于 %s 推送 " +
                        "(CD=%.2f小时)", 
                        dateFormat.format(new Date(nextTime)),
                        cdTime));
                    
                    return nextTime;
                } else {
                    // 不需要重复时，立即推送任务完成后不再调度
					Log.d(TAG, "calculateNextTriggerTime: 立即推送任务设置为只推一次，不再调度");
					// Callers read Long.MAX_VALUE as "no further push".
					return Long.MAX_VALUE; // 返回最大值，表示不再调度
				}
			}
			
			// 首次推送逻辑
			if (lastTriggerTime == 0) {
				// 检查是否还没有到达开始时间
				if (currentTime < taskStartTime) {
					Log.d(TAG, String.format(
						"calculateNextTriggerTime: 首次推送，还未到开始时间，将于 %s 推送", 
                        dateFormat.format(new Date(taskStartTime))));
					// A start time still in the future is returned as is, even when time points
					// exist.
					return taskStartTime;
                } else {
					// 当前时间已过startTime，则安排在下一个时间点
					Log.d(TAG, String.format(
						"calculateNextTriggerTime: 首次推送，startTime(%.2f小时)已到达，当前时间=%s",
                        option.startTime, 
                        dateFormat.format(new Date(currentTime))));
					
					// 首先尝试直接使用时间点计算
					String[] initialTimePoints = option.getStandardTimePoints();
					// Once the start has passed, the first push goes to the next time point after
					// now.
					if (initialTimePoints != null && initialTimePoints.length > 0) {
                        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Log.d(TAG, String.format(
							"calculateNextTriggerTime: 首次推送，查找时间点。当前完整时间=%s, 时间点数组=%s",
                            full.format(new Date(currentTime)),
                            Arrays.toString(initialTimePoints)
						));
                        long nextTimePoint = findNearestTimePointInternal(currentTime, initialTimePoints);
						
                        // 检查是否是同一天的时间点
                        Calendar currentCal = Calendar.getInstance();
                        currentCal.setTimeInMillis(currentTime);
                        Calendar nextCal = Calendar.getInstance();
                        nextCal.setTimeInMillis(nextTimePoint);
						
                        // sameDay only chooses the "today" or "tomorrow" word in the log.
                        boolean sameDay = currentCal.get(Calendar.YEAR) == nextCal.get(Calendar.YEAR) &&
                                         currentCal.get(Calendar.DAY_OF_YEAR) == nextCal.get(Calendar.DAY_OF_YEAR);
                        
                        Log.d(TAG, String.format(
							"calculateNextTriggerTime: 首次推送，已过开始时间，匹配到时间点 %s (%s)",
                            full.format(new Date(nextTimePoint)),
                            sameDay ? "今天" : "明天"));
						
                        return nextTimePoint;
					}
					
					// 没有时间点时使用cdTime计算
                    if (cdTime > 0) {
                        // Example: cdTime 2 gives now + 7,200,000 ms.
                        long nextCdTime = currentTime + (long)(cdTime * HOUR_IN_MILLIS);
                        Log.d(TAG, String.format(
							"calculateNextTriggerTime: 时间点数组为空，使用CD时间计算：%.2f小时后（%s）",
                            cdTime,
                            dateFormat.format(new Date(nextCdTime))));
                        return nextCdTime;
                    }
					
					// 仅当需要重复推送时才应用默认值
                    if (option.needRepeat) {
                        // Repeating tasks with no time points and no cooldown fall back to 30
                        // minutes, 1,800,000 ms.
                        long defaultNextTime = currentTime + 30 * 60 * 1000; // 默认30分钟
                        Log.d(TAG, String.format(
							"calculateNextTriggerTime: 时间点数组为空且CD为0，使用默认延迟：%s",
                            dateFormat.format(new Date(defaultNextTime))));
                        return defaultNextTime;
                    } else {
						// 只推一次的任务在时间点数组为空且CD为0时，1分钟后推送
						Log.d(TAG, "calculateNextTriggerTime: 时间点数组为空，不重复任务，一次性推送将在 " +
                            dateFormat.format(new Date(currentTime + MINUTE_IN_MILLIS)) + " 执行");
                        // One-shot tasks with neither time points nor cooldown push one minute
                        // from now.
                        return currentTime + MINUTE_IN_MILLIS; // 一次性推送
                    }
                }
            }
            
            // 将小时转换为毫秒 (支持小数点)
            long cdTimeMillis = (long)(cdTime * HOUR_IN_MILLIS);
            
            // The cast truncates toward zero; example: 0.1 hours gives 360,000 ms.
            Log.d(TAG, String.format("calculateNextTriggerTime: CD时间设置为 %.2f 小时（%d毫秒）", 
                cdTime, cdTimeMillis));
            
            // 最小CD限制
            if (cdTimeMillis < 36000) {
                cdTimeMillis = 36000; // 最小36秒
				Log.d(TAG, "calculateNextTriggerTime: CD时间过短，调整为36秒");
            }
            
            long nextCdTime;
            
			// 对于不重复的任务，始终返回MAX_VALUE，表示不再调度
            if (!option.needRepeat) {
                Log.d(TAG, "calculateNextTriggerTime: 任务设置为只推一次，不再调度");
				// From here on the task has triggered at least once, so a one-shot task gets the
				// no-reschedule value.
				return Long.MAX_VALUE;
			} else {
            // 使用CD时间作为下一次触发
            nextCdTime = lastTriggerTime + cdTimeMillis;
            
				// 确保下一次时间不是过去的时间
                if (nextCdTime <= currentTime) {
				// Measuring from now rather than from the last trigger avoids arming a time
				// already in the past after a long gap.
				nextCdTime = currentTime + cdTimeMillis;
                    Log.d(TAG, String.format(
						"calculateNextTriggerTime: CD时间过短，调整为当前时间后的CD时间 %s", 
                        dateFormat.format(new Date(nextCdTime))));
            }
            }
            
            // 查找下一个匹配的时间点
            long nextTimePoint = findNearestTimePointInternal(currentTime, option.getStandardTimePoints());
            
            // With time points, the later of the two times wins. Example: points 08:00 and 20:00,
            // last 08:00, cdTime 6 gives 14:00, and at 09:00 the next point 20:00 is later, so
            // 20:00. With cdTime 14 the cooldown reaches 22:00, so the point after 22:00 is used,
            // next day's 08:00.
            long selectedTime;
            if (timePoints != null && timePoints.length != 0) {
                // 选择时间点和CD时间中较晚的一个
                if (nextTimePoint < nextCdTime) {
                    nextTimePoint = findNearestTimePointInternal(nextCdTime, option.getStandardTimePoints());
                    selectedTime = nextTimePoint;
                    Log.d(TAG, String.format(
                        "calculateNextTriggerTime: 找到CD时间后的下一个时间点: CD=%s, 调整后时间点=%s", 
                        dateFormat.format(new Date(nextCdTime)), 
                        dateFormat.format(new Date(selectedTime))));
                } else {
                    selectedTime = nextTimePoint;
                    Log.d(TAG, String.format(
						"calculateNextTriggerTime: 下一个时间点晚于CD时间: 时间点=%s, CD=%s", 
                        dateFormat.format(new Date(selectedTime)), 
                        dateFormat.format(new Date(nextCdTime))));
                }
            } else {
                // 如果没有时间点数据，只使用CD时间
                Log.d(TAG, "calculateNextTriggerTime: 没有时间点，仅使用CD时间");
                // Without time points the cooldown time alone decides.
                selectedTime = nextCdTime;
            }
            
			// 保存下一次触发时间
            savePrefsAsync(prefs.edit().putLong(KEY_TASK_LAST_TRIGGER_TIME + taskId, selectedTime), 
                            "保存下一次触发时间");
            // The time is stored before the alarm is armed, so the next call measures its cooldown
            // from this scheduled time, not from an actual delivery.
            Log.d(TAG, "calculateNextTriggerTime: 保存下一次触发时间");
			
            return selectedTime;
            
        } catch (Exception e) {
			// The 10-minute fallback is 600,000 ms and is not stored.
			Log.e(TAG, "calculateNextTriggerTime: 计算下一次触发时间失败: " + e.getMessage(), e);
			// 返回当前时间加上10分钟作为安全默认值
			return System.currentTimeMillis() + 10 * 60 * 1000;
        }
    }
    
    // 公共版本的findNearestTimePoint方法，供其他类调用
    public long findNearestTimePoint(long currentTime, String[] timePoints) {
        // Exposes the time-point search to other classes without exposing the internal method.
        return findNearestTimePointInternal(currentTime, timePoints);
    }
    
    // 查找基准时间之后最近的时间点
    private long findNearestTimePointInternal(long currentTimeMillis, String[] timePoints) {
        // 验证测试模式状态
        if (TEST_MODE && !isDebugBuild(context)) {
            // This reset repeats the check in calculateNextTriggerTime so callers of
            // findNearestTimePoint also get it.
            Log.w(TAG, "findNearestTimePoint: 检测到在正式环境中测试模式被错误启用，自动禁用");
            TEST_MODE = false;
        }
        
        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Log.d(TAG, "findNearestTimePoint: 开始查找最近时间点，基准时间=" + 
            full.format(new Date(currentTimeMillis)));
            
        // 检查数组长度
        try {
            // A null or empty array gives base + 5 minutes (300,000 ms).
            if (timePoints == null || timePoints.length == 0) {
                Log.e(TAG, "findNearestTimePoint: 时间点数组为空");
                return currentTimeMillis + 5 * 60 * 1000;
            }
            
			// 如果包含立即推送标记，返回当前时间加10秒
            for (String tp : timePoints) {
				// An "IMMEDIATE_PUSH" entry anywhere in the array gives base + 10 seconds, before
				// any parsing.
				if ("IMMEDIATE_PUSH".equals(tp)) {
					Log.d(TAG, "findNearestTimePoint: 检测到立即推送标记，返回当前时间加10秒");
					return currentTimeMillis + 10 * 1000;
                }
            }
            
            Log.d(TAG, "findNearestTimePoint: 时间点数组：" + Arrays.toString(timePoints));
        } catch (Exception e) {
			Log.e(TAG, "findNearestTimePoint: 检查时间点数组长度失败: " + e.getMessage(), e);
			return currentTimeMillis + 5 * 60 * 1000;
        }
        
        try {
            // 获取当前时间
            Calendar currentCal = Calendar.getInstance();
            currentCal.setTimeInMillis(currentTimeMillis);
            // Calendar.getInstance uses the device's default time zone, so time points are read as
            // local wall-clock times.
            int currentHour = currentCal.get(Calendar.HOUR_OF_DAY);
            int currentMinute = currentCal.get(Calendar.MINUTE);
            
            Log.d(TAG, String.format(
				"findNearestTimePoint: 当前时间 %02d:%02d, 时间点数组=%s",
                currentHour, currentMinute, Arrays.toString(timePoints)));
            
            // 将时间点解析为小时和分钟，并按时间顺序排序
            List<int[]> sortedTimePoints = new ArrayList<>();
            // Tracks the earliest point strictly later than the base's hour and minute today;
            // seconds are ignored, so a base of 08:00:30 does not match 08:00 and rolls to
            // tomorrow.
            String nearestTimePointStr = null;
            int nearestHour = -1, nearestMinute = -1;
            
            for (String timePoint : timePoints) {
                if (timePoint == null) continue;
                
                try {
                    if (timePoint.isEmpty()) continue;
                    
                    // "9" parses as 09:00 and "9:30:15" as 09:30, with the seconds part ignored;
                    // strings that fail to parse are logged and skipped. Calendar is lenient by
                    // default, so "25:00" later rolls into the next day at 01:00.
                    String[] parts = timePoint.split(":");
                    int hour = Integer.parseInt(parts[0].trim());
                    int minute = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
                    
                    // Every parsed point is kept so the earliest one can be used for tomorrow when
                    // nothing is left today.
                    sortedTimePoints.add(new int[]{hour, minute});
                    
					// 记录今天晚于当前时间的最早时间点
                    if ((hour > currentHour || (hour == currentHour && minute > currentMinute)) && 
                        (nearestTimePointStr == null || hour < nearestHour || (hour == nearestHour && minute < nearestMinute))) {
                        Log.d(TAG, String.format(
							"findNearestTimePoint: 发现今天晚于当前时间的时间点: %02d:%02d",
                            hour, minute));
                        nearestTimePointStr = timePoint;
                        nearestHour = hour;
                        nearestMinute = minute;
                    }
                } catch (Exception e) {
					Log.e(TAG, "findNearestTimePoint: 解析时间字符串失败: " + 
                        timePoint + ", " + e.getMessage());
                }
            }
            
            // 按时间顺序排序
            Collections.sort(sortedTimePoints, new Comparator<int[]>() {
                @Override
                public int compare(int[] a, int[] b) {
                    // Hours and minutes are small, so the subtraction cannot overflow.
                    if (a[0] != b[0]) {
                        return (a[0] - b[0]); // 先按小时排序
                    }
                    return (a[1] - b[1]); // 小时相同则按分钟排序
                }
            });
            
            // 记录排序后的时间点
            StringBuilder sortedPointsStr = new StringBuilder();
            for (int[] point : sortedTimePoints) {
                if (sortedPointsStr.length() > 0) {
                    sortedPointsStr.append(", ");
                }
                sortedPointsStr.append(String.format("%02d:%02d", point[0], point[1]));
            }
            Log.d(TAG, "findNearestTimePoint: 排序后的时间点: " + sortedPointsStr.toString());
            
            // Starting from the base time keeps the base's date; only hour, minute, second and
            // millisecond are overwritten.
            Calendar targetCal = Calendar.getInstance();
            targetCal.setTimeInMillis(currentTimeMillis);
            
            // 如果找到今天的时间点
            if (nearestTimePointStr != null) {
                // Seconds and milliseconds are zeroed, so the result lands exactly on the minute.
                targetCal.set(Calendar.HOUR_OF_DAY, nearestHour);
                targetCal.set(Calendar.MINUTE, nearestMinute);
                targetCal.set(Calendar.SECOND, 0);
                targetCal.set(Calendar.MILLISECOND, 0);
                
                Log.d(TAG, "findNearestTimePoint: 找到今天的时间点 " + nearestHour + ":" + nearestMinute + 
                    " (" + nearestTimePointStr + "), 完整时间=" + full.format(new Date(targetCal.getTimeInMillis())));
            } 
            // 如果今天已无更多时间点，使用明天的第一个时间点
            else if (!sortedTimePoints.isEmpty()) {
                // Example: at 21:00 with points 08:00 and 20:00 nothing remains today, so
                // tomorrow's 08:00 is used.
                int[] firstTimePointArray = sortedTimePoints.get(0);
                int hour = firstTimePointArray[0];
                int minute = firstTimePointArray[1];
                
                targetCal.add(Calendar.DAY_OF_MONTH, 1); // 跳到明天
                targetCal.set(Calendar.HOUR_OF_DAY, hour);
                targetCal.set(Calendar.MINUTE, minute);
                targetCal.set(Calendar.SECOND, 0);
                targetCal.set(Calendar.MILLISECOND, 0);
                
                Log.d(TAG, "findNearestTimePoint: 没有更多时间点，使用明天 " + hour + ":" + minute + 
                    ", 完整时间=" + full.format(new Date(targetCal.getTimeInMillis())));
            }
            // 没有可解析的时间点：尝试第一个时间点，失败时使用明天的10:00
            else {
                // Reaching this point means no entry parsed; a null, empty or unparseable first
                // entry ends in the catch, which uses tomorrow at 10:00.
                try {
                    if (timePoints.length <= 0 || timePoints[0] == null) {
                        throw new Exception("时间点数组为空或第一个元素为null");
                    }
                    
                    String timePoint = timePoints[0];
					// 检查是否包含立即推送标记
					if (timePoint == null || timePoint.isEmpty() || "IMMEDIATE_PUSH".equals(timePoint)) {
						// An "IMMEDIATE_PUSH" first entry gets the same 10-second result as the
						// earlier scan.
						if ("IMMEDIATE_PUSH".equals(timePoint)) {
							Log.d(TAG, "findNearestTimePoint: 检测到立即推送标记，返回当前时间加10秒");
							return currentTimeMillis + 10 * 1000;
						} else {
							throw new Exception("第一个时间点为空字符串");
						}
					}
					
                    String[] parts = timePoint.split(":");
                    int hour = Integer.parseInt(parts[0].trim());
                    int minute = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
                    
                    targetCal.add(Calendar.DAY_OF_MONTH, 1);
                    targetCal.set(Calendar.HOUR_OF_DAY, hour);
                    targetCal.set(Calendar.MINUTE, minute);
                    targetCal.set(Calendar.SECOND, 0);
                    targetCal.set(Calendar.MILLISECOND, 0);
                    
                    Log.d(TAG, "findNearestTimePoint: 没有更多时间点，使用明天 " + hour + ":" + minute + 
                        " (" + timePoint + "), 完整时间=" + full.format(new Date(targetCal.getTimeInMillis())));
                } catch (Exception e) {
					Log.e(TAG, "findNearestTimePoint: 解析第一个时间点失败，使用默认值: " + e.getMessage());
                    // Same "tomorrow" step as the branches above, with a 10:00 default time.
                    targetCal.add(Calendar.DAY_OF_MONTH, 1);
                    targetCal.set(Calendar.HOUR_OF_DAY, 10);
                    targetCal.set(Calendar.MINUTE, 0);
                    targetCal.set(Calendar.SECOND, 0);
                    targetCal.set(Calendar.MILLISECOND, 0);
                }
            }
            
            // 最后的验证，确保时间点在基准时间之后
            long resultTime = targetCal.getTimeInMillis();
            Log.d(TAG, "findNearestTimePoint: 最终返回的时间点: " + 
                full.format(new Date(resultTime)));
            
            // A result at or before the base is moved one more day ahead, for example when lenient
            // Calendar fields or a clock change land the time in the past.
            if (resultTime <= currentTimeMillis) {
				Log.w(TAG, String.format(
					"findNearestTimePoint: 计算出的时间点 %s 不在基准时间 %s 之后，调整为第二天", 
                    full.format(new Date(resultTime)),
                    full.format(new Date(currentTimeMillis))));
                
				// 调整为明天
                targetCal.add(Calendar.DAY_OF_MONTH, 1);
                resultTime = targetCal.getTimeInMillis();
                
                Log.d(TAG, "findNearestTimePoint: 调整后的时间点: " + 
                    full.format(new Date(resultTime)));
            }
            
            return resultTime;
        } catch (Exception e) {
			// On error the fallback is base + 10 minutes, 600,000 ms.
			Log.e(TAG, "findNearestTimePoint: 查找最近时间点失败: " + e.getMessage(), e);
			// 安全默认值：当前时间后的10分钟
			return currentTimeMillis + 10 * 60 * 1000;
        }
    }

    /**
     * 取消特定任务
     */
    public void cancelTask(String taskId) {
        // Disables the task first, with the "重要" marker so the flag is also committed, then
        // cancels the push alarm for each content index and the start-time check alarm. Content
        // and other settings are left in preferences. With a content count of 0, only the check
        // alarm is cancelled.
        try {
            Log.d(TAG, "cancelTask: 开始取消任务 " + taskId);
            
            // 标记任务为禁用
			savePrefsAsync(prefs.edit().putBoolean(KEY_TASK_ENABLED + taskId, false), 
                         "重要：禁用任务");
            
            // 获取内容数量
            SharedPreferences contentPrefs = context.getSharedPreferences(
                "LocalPushContent_" + taskId, Context.MODE_PRIVATE
            );
            // The loop bound comes from the content file, matching how scheduleNextPush picks
            // indices.
            int count = contentPrefs.getInt("content_count", 0);
            Log.d(TAG, "cancelTask: 任务包含 " + count + " 条内容");
            
            // 取消所有可能的并发闹钟
            for (int i = 0; i < count; i++) {
                // Extras do not take part in PendingIntent matching, so a bare intent with the
                // same component and action is enough to cancel.
                Intent intent = new Intent(context, AlarmReceiver.class);
                // 动作需与安排闹钟时一致，PendingIntent才能匹配
                intent.setAction("com.lorriria.nt.ability.LOCAL_PUSH_NOTIFICATION");
				// Same code scheme as the scheduling methods, so each index maps to the alarm that
				// was armed for it.
				int requestCode = generateRequestCode(taskId, i);
                
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context, 
                    requestCode, 
                    intent, 
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
                
                // FLAG_UPDATE_CURRENT here also creates the PendingIntent when none exists, and
                // cancelling one with no armed alarm has no effect.
                alarmManager.cancel(pendingIntent);
                Log.d(TAG, "cancelTask: 取消任务 " + taskId + " 的闹钟，索引=" + i + ", 请求码=" + requestCode);
            }
            
            // 取消开始时间的时间点检查闹钟（calculateFirstPushTimeAndSchedule 以索引999安排）
            Intent checkIntent = new Intent(context, AlarmReceiver.class);
            // Index 999 matches the code calculateFirstPushTimeAndSchedule uses for its start-time
            // check.
            checkIntent.setAction(AlarmReceiver.ACTION_CHECK_TIME_POINTS);
            alarmManager.cancel(PendingIntent.getBroadcast(context, generateRequestCode(taskId, 999), checkIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            
            // The "success" log is written even when no alarm was armed for this task.
            Log.d(TAG, "cancelTask: 任务 " + taskId + " 已成功取消");
            
        } catch (Exception e) {
            // Failures are only logged, so a partial cancel can leave some alarms armed while the
            // task is already disabled.
            Log.e(TAG, "cancelTask: 取消任务失败: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * 取消所有推送任务
     */
    public void cancelAllTasks() {
        // Task ids come from every enabled-flag key, including tasks that are already disabled, so
        // each is cancelled again.
        try {
            Log.d(TAG, "cancelAllTasks: 开始取消所有任务");
            
            // 获取所有任务ID（从SharedPreferences键值获取）
            List<String> taskIds = new ArrayList<>();
            for (String key : prefs.getAll().keySet()) {
                // No other key prefix in this class begins with "task_enabled_", so only
                // enabled-flag keys match.
                if (key.startsWith(KEY_TASK_ENABLED)) {
                    String taskId = key.substring(KEY_TASK_ENABLED.length());
                    taskIds.add(taskId);
                }
            }
            
            Log.d(TAG, "cancelAllTasks: 找到 " + taskIds.size() + " 个任务");
            
            // 逐个取消任务
            for (String taskId : taskIds) {
                // cancelTask catches its own exceptions, so one failing task does not stop the
                // rest.
                cancelTask(taskId);
            }
            
            Log.d(TAG, "cancelAllTasks: 所有本地推送任务已取消");
        } catch (Exception e) {
            Log.e(TAG, "cancelAllTasks: 取消所有任务失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 验证任务选项是否有效
     */
    private boolean validateTaskOptions(Plugin_push.Opt_localPush option) {
        // Rejects a null option, missing content and a null time-point array; may also change
        // option.expireTime in place before returning true.
        if (option == null) {
            Log.e(TAG, "validateTaskOptions: 选项为空");
            return false;
        }
        
        try {
            // 获取任务ID用于日志前缀
            String taskId = option.pushId != null ? option.pushId : "未命名任务";
            
            Log.d(TAG, "validateTaskOptions: 开始验证任务 " + taskId);
            
            // 检查是否有推送内容
            if (option.pushContents == null || option.pushContents.isEmpty()) {
                // createPushTask returns null on this result, so a task with no content is never
                // saved.
                Log.e(TAG, "validateTaskOptions: 推送内容为空，任务ID: " + taskId);
                return false;
            }
            
            // 检查是否有时间点 - 支持空数组（表示立即推送）
            try {
                // A null array is rejected, while an empty array passes and leads to the immediate
                // or cooldown paths.
                String[] timePoints = option.getStandardTimePoints();
                if (timePoints == null) {
                    Log.e(TAG, "validateTaskOptions: 标准时间点数组为null，任务ID: " + taskId);
                    return false;
                }
                
                if (timePoints.length == 0) {
                    Log.w(TAG, "validateTaskOptions: 时间点数组为空，将作为立即推送处理，任务ID: " + taskId);
                }
            } catch (Exception e) {
                Log.e(TAG, "validateTaskOptions: 获取标准时间点数组失败: " + e.getMessage() + "，任务ID: " + taskId, e);
                return false;
            }
            
            // 检查过期时间
            if (option.expireTime <= 0 && !(option.startTime == 0 && !option.needRepeat)) {
                // Only one-shot tasks with startTime 0 keep a non-positive expireTime here;
                // createPushTask then gives those 0.5 hours.
                Log.w(TAG, "validateTaskOptions: 过期时间无效: " + option.expireTime + "，为任务 " + taskId + " 设置默认过期时间: 24.0小时");
                option.expireTime = 24; // 默认设置为24小时
            }
            
            // 记录有效时间点数量和推送内容数量
            int timePointsCount = 0;
            // These counts only feed the log line below.
            try {
                String[] timePoints = option.getStandardTimePoints();
                timePointsCount = timePoints != null ? timePoints.length : 0;
            } catch (Exception e) {
                Log.e(TAG, "validateTaskOptions: 获取时间点数量失败: " + e.getMessage() + "，任务ID: " + taskId, e);
            }
            
            int contentsCount = 0;
            try {
                contentsCount = option.pushContents != null ? option.pushContents.size() : 0;
            } catch (Exception e) {
                Log.e(TAG, "validateTaskOptions: 获取推送内容数量失败: " + e.getMessage() + "，任务ID: " + taskId, e);
            }
            
            Log.d(TAG, String.format("validateTaskOptions: 验证通过 - 任务ID=%s, 时间点=%d个, 推送内容=%d条", 
                taskId, timePointsCount, contentsCount));
            
            // Passing validation does not check time-point formats; findNearestTimePointInternal
            // skips unparseable entries later.
            return true;
        } catch (Exception e) {
            Log.e(TAG, "validateTaskOptions: 验证任务选项时出现异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * 从SharedPreferences重建任务选项
     */
    public Plugin_push.Opt_localPush reconstructTaskOption(Context context, String taskId) {
        // Reads from the preferences of the passed context rather than the instance's field and
        // rebuilds time points, cdTime, isRandom and needRepeat; startTime, expireTime and
        // pushContents are not set here, so they keep whatever defaults Opt_localPush gives them.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        Plugin_push.Opt_localPush option = new Plugin_push.Opt_localPush();
        // The task id is put in pushId, which createPushTask stores under its own key but does not
        // use as the task id.
        option.pushId = taskId;
        
        // 获取时间点 - 已经是24小时格式
        String timePoints = prefs.getString(KEY_TASK_TIME_POINTS + taskId, "");
        // A missing or unparseable value falls back to a single "12:00" point.
        if (!TextUtils.isEmpty(timePoints)) {
            try {
                option.timePoints = new Gson().fromJson(timePoints, String[].class);
                Log.d(TAG, "reconstructTaskOption: 成功恢复时间点: " + 
                    formatTimePoints(option.getStandardTimePoints()));
            } catch (Exception e) {
                Log.e(TAG, "reconstructTaskOption: 解析时间点失败: " + e.getMessage());
                option.timePoints = new String[]{"12:00"}; // 默认中午12点
            }
        } else {
            option.timePoints = new String[]{"12:00"}; // 默认中午12点
        }
        
        // 获取CD时间，兼容float和int两种类型
        float cdTime = 24; // 默认24小时
        // Same float-or-Integer reading of the stored cooldown as in scheduleNextPush, defaulting
        // to 24 hours.
        try {
            float cdTimeFloat = prefs.getFloat(KEY_TASK_CD_TIME + taskId, 0);
            // 检查是否有值
            if (cdTimeFloat <= 0) {
                try {
                    // 兼容性处理：检查是否有旧的int类型值
                    if (prefs.contains(KEY_TASK_CD_TIME + taskId)) {
                        // 检查存储的类型
                        Object value = prefs.getAll().get(KEY_TASK_CD_TIME + taskId);
                        
                        if (value instanceof Integer) {
                            // 旧版存储使用int类型
                            int oldValue = (Integer)value;
                            cdTime = oldValue;
                            Log.d(TAG, String.format(
                                "reconstructTaskOption: 从旧整数格式获取到CD时间: %d小时", oldValue));
                        } else if (value instanceof Float) {
                            // 以float格式存储
                            cdTime = (Float)value;
                            Log.d(TAG, String.format(
                                "reconstructTaskOption: 从float格式获取到CD时间: %.2f小时", cdTime));
                        } else {
                            // 所有类型都不匹配，使用默认值
                            Log.w(TAG, "reconstructTaskOption: CD时间类型不匹配，使用默认值24小时" +
                                "，原始类型: " + (value != null ? value.getClass().getSimpleName() : "null"));
                        }
                    } else {
                        Log.d(TAG, "reconstructTaskOption: CD时间键不存在，使用默认值24小时");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "reconstructTaskOption: 读取CD时间失败，使用默认值24小时: " + e.getMessage());
                }
            } else {
                cdTime = cdTimeFloat;
            }
        } catch (Exception e) {
            // getFloat失败时（如存储为其他类型），尝试按实际存储类型读取
            try {
                if (prefs.contains(KEY_TASK_CD_TIME + taskId)) {
                    // 检查存储的类型
                    Object value = prefs.getAll().get(KEY_TASK_CD_TIME + taskId);
                    
                    if (value instanceof Integer) {
                        // 旧版存储使用int类型
                        int oldValue = (Integer)value;
                        cdTime = oldValue;
                        Log.d(TAG, String.format("reconstructTaskOption: 异常处理中从整数格式获取到CD时间: %d小时", oldValue));
                    } else if (value instanceof Float) {
                        // 以float格式存储
                        cdTime = (Float)value;
                        Log.d(TAG, String.format("reconstructTaskOption: 异常处理中从float格式获取到CD时间: %.2f小时", cdTime));
                    } else {
                        // 所有类型都不匹配，使用默认值
                        Log.w(TAG, "reconstructTaskOption: 异常处理中CD时间类型不匹配，使用默认值24小时");
                    }
                } else {
                    Log.d(TAG, "reconstructTaskOption: 异常处理中CD时间键不存在，使用默认值24小时");
                }
            } catch (Exception e2) {
                Log.e(TAG, "reconstructTaskOption: 所有CD时间读取方式都失败，使用默认值24小时: " + e2.getMessage());
            }
        }
        
        // The stored cooldown is already adjusted, so a repeating task created with cdTime 0 comes
        // back as 0.1. needRepeat below defaults to true when its key is missing.
        option.cdTime = cdTime;
        
        // 获取其他参数
        option.isRandom = prefs.getBoolean(KEY_TASK_IS_RANDOM + taskId, false);
        
        // 确保needRepeat被正确读取
        option.needRepeat = prefs.getBoolean(KEY_TASK_NEED_REPEAT + taskId, true);
        
        // The content count is read only for the log.
        int contentCount = prefs.getInt(KEY_TASK_CONTENT_COUNT + taskId, 0);
        
        // 标记当前是测试模式还是正式模式
        String timeUnit = TEST_MODE ? "分钟" : "小时";
        Log.d(TAG, String.format(
            "reconstructTaskOption: 任务参数已恢复 - " +
            "模式=%s, CD时间=%.2f%s, 时间点=%s, 随机=%b, 内容数=%d, 只推一次=%b",
            TEST_MODE ? "测试" : "正式", option.cdTime, timeUnit,
            formatTimePoints(option.getStandardTimePoints()), 
            option.isRandom, contentCount,
            !option.needRepeat));
        
        return option;
    }

    /**
     * 设置环境模式 - 同步更新所有组件
     * @param isTestMode true=测试环境，false=正式环境
     */
    public static void setTestMode(boolean isTestMode) {
        // Sets this class's flag and copies it to NotificationScheduler directly and to
        // NotificationReportService through reflection on a field named TEST_MODE; if the
        // reflection fails, only that class keeps its old value. A later non-debug check in this
        // class turns only this class's flag off again.
        TEST_MODE = isTestMode;
        Log.d(TAG, "设置推送环境模式: " + (isTestMode ? "测试环境" : "正式环境"));
        
        // 同步到NotificationScheduler
        NotificationScheduler.TEST_MODE = isTestMode;
        
        try {
            // 通过反射修改NotificationReportService的静态变量
            Field field = NotificationReportService.class.getDeclaredField("TEST_MODE");
            // setAccessible allows writing the field even if it is private.
            field.setAccessible(true);
            field.setBoolean(null, isTestMode);
        } catch (Exception e) {
            Log.e(TAG, "同步测试模式到ReportService失败: " + e.getMessage());
        }
    }

    /**
     * 异步保存SharedPreferences
     */
    private void savePrefsAsync(final SharedPreferences.Editor editor, final String description) {
        // Always applies the editor. A description containing "重要" also queues a commit on the
        // single-thread prefsExecutor, so those commits run one at a time in submission order;
        // their result is only logged.
        try {
            // 先使用apply方式快速保存
            editor.apply();
            
            // 如果包含"重要"标记，在后台线程中再commit一次确保完成
            if (description != null && description.contains("重要")) {
                prefsExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            long startTime = System.currentTimeMillis();
                            // commit blocks until the write finishes, which is why it runs on the
                            // executor thread.
                            boolean success = editor.commit();
                            long duration = System.currentTimeMillis() - startTime;
                            
                            if (success) {
                                Log.d(TAG, String.format(
                                    "savePrefsAsync: %s 同步成功，耗时%dms", 
                                    description, duration));
                            } else {
                                Log.e(TAG, String.format(
                                    "savePrefsAsync: %s 同步失败，耗时%dms", 
                                    description, duration));
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "savePrefsAsync: 同步出错: " + e.getMessage(), e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // A failure to apply is only logged; the caller is not told.
            Log.e(TAG, "savePrefsAsync: " + description + " 失败: " + e.getMessage(), e);
        }
    }

	/**
	 * 检查是否为调试版本
	 * @param context Context
	 * @return true 如果是调试版本，false 如果是正式版本
	 */
	private boolean isDebugBuild(Context context) {
		// Reads FLAG_DEBUGGABLE from the app's ApplicationInfo; an exception gives false, which
		// also makes the callers turn TEST_MODE off.
		try {
			int flags = context.getApplicationInfo().flags;
			return (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {
			Log.e(TAG, "isDebugBuild: 检查构建类型失败: " + e.getMessage());
			// 出错时默认为正式版本
			return false;
		}
	}
}
