/*
 * Posts local notifications on a weekly or a daily channel, but only while no process named after
 * the app's package is foreground or visible, then hands each posted notification to a report
 * service and briefly turns the screen on. The constructor registers both channels on API 26+.
 * Each public entry point checks the foreground state and delegates to the private six-argument
 * showNotification, which checks again, makes sure the channel exists, builds and posts the
 * notification, reports it and wakes the screen. The public showNotification overloads always use
 * the daily channel.
 */
package com.lorriria.nt.ability.plugin.push.localpush;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.List;

/**
 * 通知帮助类，用于统一管理通知的创建和显示
 */
public class NotificationHelper {
    private static final String TAG = "NotificationHelper";

    // 通知频道ID
    private static final String WEEKLY_CHANNEL_ID = "weekly_notifications";
    /**
     * Only this ID and WEEKLY_CHANNEL_ID are recognised by ensureNotificationChannel; any other
     * requested ID ends up resolved to this daily channel.
     */
    private static final String DAILY_CHANNEL_ID = "daily_notifications";
    // 静默通知使用的分组键
    private static final String SILENT_GROUP_KEY = "silent_notifications";

    private Context context;
    /**
     * Used only for channel registration in the constructor; the private showNotification asks the
     * system for its own manager instead.
     */
    private NotificationManager notificationManager;

    /**
     * Registers the channels on every construction; creating a channel whose ID already exists
     * does not reset the user's sound or importance settings for it.
     */
    public NotificationHelper(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // 创建通知频道
        createNotificationChannels();
    }

    /**
     * 创建通知频道
     */
    private void createNotificationChannels() {
        // Channels exist only from API 26; below that, sound and vibration come solely from the
        // notification builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // 使用默认通知声音
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // Sonification content with notification usage makes the channel sound play on the
                // notification stream.
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();

                // 每周通知频道
                NotificationChannel weeklyChannel = new NotificationChannel(
                        WEEKLY_CHANNEL_ID,
                        "每周通知",
                        NotificationManager.IMPORTANCE_HIGH);
                weeklyChannel.setDescription("每周游戏进度提醒");
                weeklyChannel.enableLights(true);
                weeklyChannel.enableVibration(true);
                // On API 26+ this channel sound, not the builder's setSound, decides what plays
                // for notifications posted here.
                weeklyChannel.setSound(soundUri, audioAttributes);
                weeklyChannel.setShowBadge(true);

                // 每日通知频道
                NotificationChannel dailyChannel = new NotificationChannel(
                        DAILY_CHANNEL_ID,
                        "每日通知",
                        NotificationManager.IMPORTANCE_HIGH);
                dailyChannel.setDescription("每日游戏提醒");
                dailyChannel.enableLights(true);
                dailyChannel.enableVibration(true);
                dailyChannel.setSound(soundUri, audioAttributes);
                dailyChannel.setShowBadge(true);

                // 注册通知频道
                notificationManager.createNotificationChannel(weeklyChannel);
                notificationManager.createNotificationChannel(dailyChannel);

                Log.d(TAG, "通知渠道创建成功");
            } catch (Exception e) {
                // A failure is only logged, so construction still succeeds;
                // ensureNotificationChannel tries to create the channels again at show time.
                Log.e(TAG, "创建通知渠道失败: " + e.getMessage());
                // 记录详细错误以便排查问题
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示每周通知
     * 
     * @param title   通知标题
     * @param content 通知内容
     * @param id      通知ID
     */
    public void showWeeklyNotification(String title, String content, int id) {
        // 检查应用是否在前台
        if (isAppInForeground()) {
            Log.d(TAG, "应用在前台运行，不显示通知");
            return;
        }

        // Weekly notifications always request sound and carry no task ID, through the
        // five-argument private overload.
        showNotification(title, content, id, WEEKLY_CHANNEL_ID, true);
    }

    /**
     * 显示每日通知
     * 
     * @param title   通知标题
     * @param content 通知内容
     * @param id      通知ID
     */
    public void showDailyNotification(String title, String content, int id) {
        // 检查应用是否在前台
        if (isAppInForeground()) {
            Log.d(TAG, "应用在前台运行，不显示通知");
            return;
        }

        // Same path as the weekly method, differing only in the daily channel ID.
        showNotification(title, content, id, DAILY_CHANNEL_ID, true);
    }

    /**
     * 检查应用是否在前台运行
     * 
     * @return 如果应用在前台返回true，否则返回false
     */
    private boolean isAppInForeground() {
        // Returns true only for a running process whose name equals the package name with
        // FOREGROUND or VISIBLE importance; a null service, a null process list or any exception
        // counts as background, so the notification is still shown.
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                Log.e(TAG, "无法获取ActivityManager服务");
                return false;
            }

            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                Log.e(TAG, "无法获取运行的应用进程信息");
                return false;
            }

            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    // Only the main process can match: a secondary process named like "pkg:remote"
                    // never equals the package name.
                    if (appProcess.processName.equals(packageName)) {
                        Log.d(TAG, "应用在前台运行或可见");
                        return true;
                    }
                }
            }
            Log.d(TAG, "应用不在前台运行");
            return false;
        } catch (Exception e) {
            Log.e(TAG, "检查应用是否在前台时出错: " + e.getMessage());
            return false;
        }
    }

    /**
     * 显示自定义通知
     * 
     * @param title    通知标题
     * @param content  通知内容
     * @param id       通知ID
     * @param useSound 是否使用声音
     * @param taskId   任务ID，用于数据上报
     */
    public void showNotification(String title, String content, int id, boolean useSound, String taskId) {
        // 检查应用是否在前台
        if (isAppInForeground()) {
            Log.d(TAG, "应用在前台运行，不显示通知");
            return;
        }

        // The custom variant always posts on the daily channel; useSound and taskId are passed
        // through unchanged.
        showNotification(title, content, id, DAILY_CHANNEL_ID, useSound, taskId);
    }

    /**
     * 显示自定义通知（不含任务ID参数）
     */
    public void showNotification(String title, String content, int id, boolean useSound) {
        // 传入 null 作为任务ID
        showNotification(title, content, id, useSound, null);
    }

    /**
     * 内部方法：显示通知
     * 
     * @param title     通知标题
     * @param content   通知内容
     * @param id        通知ID
     * @param channelId 通知频道ID
     * @param useSound  是否使用声音
     * @param taskId    任务ID，用于数据上报
     */
    private void showNotification(String title, String content, int id, String channelId, boolean useSound,
            String taskId) {
        // 再次检查应用是否在前台
        if (isAppInForeground()) {
            // Repeats the foreground check so every path into building the notification skips
            // posting while the app is visible.
            Log.d(TAG, "应用在前台运行，不显示通知");
            return;
        }

        try {
            // 记录通知信息
            Log.d(TAG, "开始显示通知, ID=" + id + ", 标题=" + title + ", 频道=" + channelId + ", 使用声音=" + useSound
                    + ", taskId=" + taskId);

            // 获取通知管理器
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Without a manager the method returns before posting, reporting or waking the screen.
            if (manager == null) {
                Log.e(TAG, "无法获取NotificationManager服务");
                return;
            }

            // 确保通知渠道存在并创建
            channelId = ensureNotificationChannel(manager, channelId);

            // 创建通知
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(getNotificationIcon()) // 使用资源ID而非Bitmap
                    .setContentTitle(title)
                    .setContentText(content)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC); // 设置为公开可见

            // 如果需要声音，设置声音和振动
            if (useSound) {
                // Builder sound and vibration only take effect below API 26; the pattern
                // 0,500,500,500 means no delay, buzz 500 ms, pause 500 ms, buzz 500 ms. When
                // useSound is false on API 26+, the else branch puts the notification in
                // SILENT_GROUP_KEY with summary-only alerting, and since this class posts no group
                // summary, the notification appears without alerting.
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                // 添加振动模式
                builder.setVibrate(new long[] { 0, 500, 500, 500 });
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 渠道自带声音和振动，作为分组子通知并仅由摘要提醒，使本条通知静默
                builder.setGroup(SILENT_GROUP_KEY)
                        .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY);
            }

            // 设置点击行为 - 启动主应用的LAUNCHER Activity
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The launch intent is null when the package has no launcher activity; the
            // notification then has no tap action.
            if (launchIntent != null) {
                // NEW_TASK is needed to start an activity from a non-activity context, and
                // CLEAR_TASK discards the existing task so a tap restarts at the launcher
                // activity.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Using the notification ID as request code gives each ID its own PendingIntent;
                // FLAG_IMMUTABLE is required on API 31+, and FLAG_UPDATE_CURRENT refreshes an
                // existing one with the same ID.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context,
                        id,
                        launchIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(pendingIntent);
            } else {
                Log.w(TAG, "无法为应用创建启动Intent");
            }

            // 显示通知
            manager.notify(id, builder.build());
            // Posting again with the same ID replaces the earlier notification rather than adding
            // a second one.
            Log.d(TAG, "通知已成功显示, ID=" + id);

            // 上报本地推送通知数据
            try {
                // 准备通知数据
                String notificationId = String.valueOf(id);
                // The ID goes in both as int and as its decimal string, e.g. 42 and "42".
                NotificationData notificationData = new NotificationData(
                        id, // 整型ID
                        notificationId, // 字符串ID
                        title, // 标题
                        content // 内容
                );

                // Stays null if the key is absent or the read throws; the report is sent either
                // way.
                String biInfo = null;
                try {
                    // A non-blank value is only logged here; whatever is read, blank strings
                    // included, is passed to the report unchanged.
                    SharedPreferences sp = context.getSharedPreferences("LocalPushTaskPrefs", Context.MODE_PRIVATE);
                    biInfo = sp.getString("global_basic_bi_info", null);
                    if (biInfo != null && !biInfo.trim().isEmpty()) {
                        Log.d(TAG, "从 SharedPreferences 读取到 BI 数据信息: " + biInfo);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "读取 BI 数据信息失败: " + e.getMessage());
                }

                // 创建上报服务并发送数据
                NotificationReportService reportService = new NotificationReportService(context);
                // Uses the channel ID after resolution, so a request for an unrecognised channel
                // that fell back to daily is reported as daily.
                boolean isDailyChannel = channelId.equals(DAILY_CHANNEL_ID);
                reportService.reportNotification(notificationData, isDailyChannel, taskId, biInfo);

                Log.d(TAG, "通知上报成功，ID=" + id + ", taskId=" + taskId + ", 类型=" +
                        (isDailyChannel ? "每日通知" : "其他通知"));
            } catch (Exception e) {
                // A reporting failure is only logged; the notification stays posted and the screen
                // wake still runs.
                Log.e(TAG, "通知上报失败: " + e.getMessage(), e);
            }

            // 尝试唤醒屏幕确保通知可见
            try {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // The screen is only woken when the device is non-interactive; an already-on
                // screen is left alone.
                if (powerManager != null && !powerManager.isInteractive()) {
                    // ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired, and
                    // ON_AFTER_RELEASE keeps it on briefly after the lock ends.
                    PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                            PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                                    PowerManager.ACQUIRE_CAUSES_WAKEUP |
                                    PowerManager.ON_AFTER_RELEASE,
                            "modo:NotificationWakeLock");
                    // The timeout makes the system release the lock after 5000 ms, so no explicit
                    // release call is made.
                    wakeLock.acquire(5000); // 只保持5秒
                    Log.d(TAG, "屏幕唤醒锁已获取，确保通知可见");
                }
            } catch (Exception e) {
                Log.e(TAG, "尝试唤醒屏幕失败: " + e.getMessage());
            }
        } catch (Exception e) {
            // Any failure while building or posting is logged with its stack trace and never
            // rethrown to the caller.
            Log.e(TAG, "显示通知失败: " + e.getMessage() + "\n" + android.util.Log.getStackTraceString(e));
        }
    }

    /**
     * 内部方法：显示通知（不带taskId参数）
     */
    private void showNotification(String title, String content, int id, String channelId, boolean useSound) {
        // Weekly and daily notifications reach the full method here with a null task ID.
        showNotification(title, content, id, channelId, useSound, null);
    }

    /**
     * 确保通知渠道存在
     * 
     * @param manager   通知管理器
     * @param channelId 请求的渠道ID
     * @return 实际可用的通知渠道ID
     */
    private String ensureNotificationChannel(NotificationManager manager, String channelId) {
        // Below API 26 the requested ID is returned unchanged, because there are no channels to
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // 检查渠道是否存在
                boolean channelExists = false;
                // Only the two known IDs are looked up; any other ID skips the lookup and goes
                // straight to creating both channels.
                if (channelId.equals(WEEKLY_CHANNEL_ID) || channelId.equals(DAILY_CHANNEL_ID)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel = manager.getNotificationChannel(channelId);
                        channelExists = (channel != null);
                    }
                }

                if (channelExists) {
                    Log.d(TAG, "通知渠道 " + channelId + " 已存在");
                    return channelId;
                }

                // 创建每周通知渠道
                NotificationChannel weeklyChannel = new NotificationChannel(
                        WEEKLY_CHANNEL_ID,
                        "每周游戏通知",
                        NotificationManager.IMPORTANCE_HIGH);
                weeklyChannel.setDescription("每周推送的游戏相关提醒");
                weeklyChannel.enableLights(true);
                weeklyChannel.enableVibration(true);
                // Same vibration rhythm as the builder pattern used when sound is requested.
                weeklyChannel.setVibrationPattern(new long[] { 0, 500, 500, 500 });
                weeklyChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                // Both channels are created even when only one is missing; for an already existing
                // ID this can change only its name and description, not the user's importance or
                // sound settings.
                manager.createNotificationChannel(weeklyChannel);
                Log.d(TAG, "创建每周通知渠道成功");

                // 创建每日通知渠道
                NotificationChannel dailyChannel = new NotificationChannel(
                        DAILY_CHANNEL_ID,
                        "每日游戏通知",
                        NotificationManager.IMPORTANCE_HIGH);
                dailyChannel.setDescription("每日推送的游戏相关提醒");
                dailyChannel.enableLights(true);
                dailyChannel.enableVibration(true);
                dailyChannel.setVibrationPattern(new long[] { 0, 500, 500, 500 });
                dailyChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                manager.createNotificationChannel(dailyChannel);
                Log.d(TAG, "创建每日通知渠道成功");

                // 确定最终使用的渠道ID
                if (channelId.equals(WEEKLY_CHANNEL_ID)) {
                    // Resolution keeps weekly as weekly and maps any other request to daily, e.g.
                    // "promo" becomes DAILY_CHANNEL_ID.
                    channelId = WEEKLY_CHANNEL_ID;
                } else {
                    // 默认使用每日渠道
                    channelId = DAILY_CHANNEL_ID;
                }
            } catch (Exception e) {
                // After a failure even a weekly request falls back to the daily channel.
                Log.e(TAG, "创建通知渠道失败: " + e.getMessage());
                // 如果创建失败，强制使用每日渠道作为后备
                channelId = DAILY_CHANNEL_ID;
            }
        }
        // On API 26+ the result is always one of the two known channel IDs.
        return channelId;
    }

    /**
     * 获取通知图标资源ID
     * 
     * @return 图标资源ID
     */
    private int getNotificationIcon() {
        // Uses the application's icon resource as the small icon; only an exception switches to
        // the system info icon.
        try {
            // 使用应用图标
            return context.getApplicationInfo().icon;
        } catch (Exception e) {
            Log.e(TAG, "获取应用图标失败，使用默认图标: " + e.getMessage());
            // 使用系统默认图标ID
            return android.R.drawable.ic_dialog_info;
        }
    }
}
