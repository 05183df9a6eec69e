/*
 * Schedules the game's local push notifications as AlarmManager alarm-clock entries that fire
 * broadcasts at AlarmReceiver, and asks the user for the permissions those need. Building an
 * instance runs a first-install permission check. scheduleNotifications then asks for permissions
 * once per process, stores the install time, and schedules the next weekly item; in production it
 * does this only after an earlier call has initialised the weekly count. Trigger times come from
 * getNextTriggerTime, which anchors on a stored last-notification time or on the install time,
 * plus one day. State is kept in two SharedPreferences files, NotificationPrefs for counters and
 * times and PushPermissionPrefs for request dates and grant state, and in a static per-process
 * request flag.
 */
package com.lorriria.nt.ability.plugin.push.localpush;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.safedk.android.utils.Logger;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 通知调度器类，用于管理游戏的本地通知
 *
 * 功能：
 * - 每日固定时间通知（正式环境为18:00）
 * - 每周循环通知
 * - 支持测试模式快速验证通知功能
 * - 处理通知权限和系统限制
 * - 防止重复请求权限（同一天内只请求一次）
 */
public class NotificationScheduler {
    private static final String TAG = "NotificationScheduler";

    /**
     * Names the preferences file held in the prefs field; counters, the install time and the
     * weekly scheduled flag and time live here, apart from the permission bookkeeping in
     * PushPermissionPrefs.
     */
    public static final String PREFS_NAME = "NotificationPrefs";
    /**
     * This class only writes this index: scheduleDailyNotification always stores 0 and
     * resetNotificationIndex stores 0.
     */
    public static final String KEY_DAILY_NOTIFICATION_INDEX = "daily_notification_index";
    /**
     * Weekly counter; the scheduling paths read a missing value as -1, the first-run marker, and
     * its value modulo 7 picks the row of the weekly day table.
     */
    public static final String KEY_WEEKLY_NOTIFICATION_COUNT = "weekly_notification_count";
    /**
     * Written together with KEY_WEEKLY_NOTIFICATION_TIME by scheduleWeeklyNotification;
     * isWeeklyNotificationScheduled treats the pair as live only while the stored time is still in
     * the future.
     */
    public static final String KEY_WEEKLY_NOTIFICATION_SCHEDULED = "weekly_notification_scheduled";
    public static final String KEY_WEEKLY_NOTIFICATION_TIME = "weekly_notification_time";
    /**
     * Epoch milliseconds of the first install, taken from PackageInfo.firstInstallTime, or the
     * current time when that lookup fails; it anchors the production weekly trigger.
     */
    public static final String KEY_FIRST_INSTALL_TIME = "first_install_time";
    /**
     * Four hours, 4 × 60 × 60 × 1000 = 14,400,000 ms, used as the daily delay when TEST_MODE is
     * on.
     */
    public static final long TEST_DAILY_INTERVAL = 4 * 60 * 60 * 1000L;

    /**
     * One day, 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    public static final long TEST_WEEKLY_INTERVAL = 24 * 60 * 60 * 1000L;

    /**
     * Mutable global switch that is read at call time by the constructor's log line,
     * getNextTriggerTime and scheduleNotifications, so it has to be set before an instance is
     * built and scheduled to get one consistent mode.
     */
    public static boolean TEST_MODE = false;

    /**
     * Bounds the cancel loop over daily entries, which covers indices 0 to 14.
     */
    private static final int MAX_DAILY_NOTIFICATIONS = 15;

    /**
     * Equals the number of rows in the weekly day table, so count % 7 always lands on a valid row.
     */
    private static final int MAX_WEEKLY_CYCLE = 7;
    
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;
    
    /**
     * Hour of day on the 24-hour clock, in the device's default time zone, for the production
     * daily trigger.
     */
    private static final int PROD_DAILY_HOUR = 18;

    /**
     * Passed to ActivityCompat.requestPermissions; the dialog's result is delivered to that
     * Activity's onRequestPermissionsResult with this code.
     */
    private static final int PERMISSION_REQUEST_CODE = 2001;
    /**
     * Separate preferences file for permission bookkeeping: the last request date, the
     * first-install check flag and the last observed grant state.
     */
    private static final String PREFS_PERMISSION = "PushPermissionPrefs";
    /**
     * Holds a yyyy-MM-dd string for the day of the last request; the notification and alarm
     * request paths both read and write it, so a request by either one holds back both for the
     * rest of that calendar day.
     */
    private static final String KEY_PERMISSION_REQUEST_DATE = "last_permission_request_date";

    /**
     * Static, so it spans every instance in the process and resets only when the process restarts;
     * once it is true, scheduleNotifications skips its whole permission block.
     */
    private static boolean hasRequestedPermissionsThisSession = false;

    /**
     * Set to true by the first construction's check, so the non-Huawei first-install request runs
     * only once for the life of this preferences data.
     */
    private static final String KEY_FIRST_INSTALL_CHECK = "first_install_check";
    /**
     * Last observed POST_NOTIFICATIONS state; below API 33 the writers store true because there is
     * no runtime grant there.
     */
    private static final String KEY_PERMISSION_GRANTED = "permission_granted";

    /**
     * Kept for the object's lifetime and used for system services, preferences, package lookups
     * and starting settings pages.
     */
    private Context context;
    private AlarmManager alarmManager;
    private SharedPreferences prefs;

    /**
     * 构造函数，初始化通知调度器
     */
    public NotificationScheduler(Context context) {
        // Building an instance runs checkFirstInstallAndRequestPermission, which can show a
        // permission dialog or open a settings page, so construction has side effects and each new
        // instance repeats the check.
        this.context = context;
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Log.i(TAG, "初始化通知调度器 - 环境: " + (TEST_MODE ? "测试环境" : "正式环境"));

        // 检查首次安装和华为设备权限申请
        checkFirstInstallAndRequestPermission();
    }
    
    /**
     * 检查是否为华为设备
     */
    private boolean isHuaweiDevice() {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        // Matching is a case-insensitive substring test on the manufacturer, so both huawei and
        // honor builds count; a null manufacturer gives false. The model is read only for the log
        // line.
        boolean isHuawei = (manufacturer != null &&
                (manufacturer.toLowerCase().contains("huawei") ||
                 manufacturer.toLowerCase().contains("honor")));
        
        if (isHuawei) {
            Log.d(TAG, "isHuaweiDevice: 检测到华为设备, 制造商: " + manufacturer + ", 型号: " + model);
        }
        
        return isHuawei;
    }

    /**
     * 检查首次安装并申请权限
     */
    private void checkFirstInstallAndRequestPermission() {
        SharedPreferences permPrefs = context.getSharedPreferences(PREFS_PERMISSION, Context.MODE_PRIVATE);
        // A missing flag means the check has never run, so isFirstInstall is true on the first
        // construction after install or after the preferences are cleared.
        boolean isFirstInstall = !permPrefs.getBoolean(KEY_FIRST_INSTALL_CHECK, false);
        boolean isPermissionGranted = permPrefs.getBoolean(KEY_PERMISSION_GRANTED, false);

        // 针对华为设备的特殊处理
        if (isHuaweiDevice()) {
            Log.d(TAG, "checkFirstInstallAndRequestPermission: 检测到华为设备，权限状态: " +
                  (isPermissionGranted ? "已授予" : "未授予") +
                  ", 是否已检查首次安装: " + !isFirstInstall);

            // 对于华为设备，权限未授予或首次安装时强制请求权限
            if (!isPermissionGranted || isFirstInstall) {
                Log.d(TAG, "checkFirstInstallAndRequestPermission: 华为设备上尝试强制请求权限");
                // The first-install flag is written before the request, so a later construction is
                // no longer a first install; on Huawei-family devices the request still repeats on
                // every construction while the stored grant is false.
                permPrefs.edit().putBoolean(KEY_FIRST_INSTALL_CHECK, true).apply();
                forceRequestPermissionOnHuawei();
                return;
            }
        } else if (isFirstInstall) {
            // 标准Android设备的首次安装检测
            Log.d(TAG, "checkFirstInstallAndRequestPermission: 检测到首次安装，申请权限");
            // On other devices the request happens only on the first construction; later
            // constructions fall through without asking.
            permPrefs.edit().putBoolean(KEY_FIRST_INSTALL_CHECK, true).apply();
            requestNotificationPermission();
        }
    }

    /**
     * 在华为设备上强制请求权限
     */
    private void forceRequestPermissionOnHuawei() {
        try {
            Log.d(TAG, "forceRequestPermissionOnHuawei: 强制请求华为设备权限");

            // 确保在主线程执行
            Activity currentActivity = getActivity();
            // A runtime dialog needs an Activity, so when none is found the else branch opens the
            // app's notification settings page instead.
            if (currentActivity != null) {
                // 在主线程请求权限
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 华为设备上的权限请求逻辑
                            boolean hasNotificationPermission = true;

                            // The grant state is checked and stored inside the UI-thread Runnable,
                            // and the dialog is requested only on API 33 and above, where
                            // POST_NOTIFICATIONS is a runtime permission; below that the state is
                            // stored as granted.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                                hasNotificationPermission = ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
                            }

                            SharedPreferences permPrefs = context.getSharedPreferences(PREFS_PERMISSION, Context.MODE_PRIVATE);
                            permPrefs.edit().putBoolean(KEY_PERMISSION_GRANTED, hasNotificationPermission).apply();

                            if (!hasNotificationPermission && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                                Log.d(TAG, "forceRequestPermissionOnHuawei: 在主线程请求通知权限");
                                ActivityCompat.requestPermissions(currentActivity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);
                            } else {
                                Log.d(TAG, "forceRequestPermissionOnHuawei: 通知权限已授予或不需要请求");
                            }

                            // 对于华为设备，还需要特殊处理精确闹钟权限
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                                AlarmManager am = (AlarmManager) currentActivity.getSystemService(Context.ALARM_SERVICE);
                                if (!am.canScheduleExactAlarms()) {
                                    try {
                                        Log.d(TAG, "forceRequestPermissionOnHuawei: 请求精确闹钟权限");
                                    } catch (Exception e) {
                                        Log.e(TAG, "forceRequestPermissionOnHuawei: 无法启动闹钟权限请求页面: " + e.getMessage(), e);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            Log.e(TAG, "forceRequestPermissionOnHuawei: 主线程请求权限失败: " + e.getMessage(), e);
                        }
                    }
                });
            } else {
                Log.d(TAG, "forceRequestPermissionOnHuawei: 无活动的Activity，跳过权限请求");

                // 即使没有Activity，也尝试通过其他方式获取权限
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    try {
                        // 通过系统设置页面引导用户手动开启
                        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        // EXTRA_APP_PACKAGE selects this app's page, and FLAG_ACTIVITY_NEW_TASK is
                        // needed because context here is not an Activity; the page is opened only
                        // on API 33 and above.
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        safedk_Context_startActivity(context, intent);
                        Log.d(TAG, "forceRequestPermissionOnHuawei: 已启动通知设置页面");
                    } catch (Exception e) {
                        Log.e(TAG, "forceRequestPermissionOnHuawei: 无法启动通知设置页面: " + e.getMessage(), e);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so construction and scheduling carry on.
            Log.e(TAG, "forceRequestPermissionOnHuawei: 请求权限失败: " + e.getMessage(), e);
        }
    }

    /**
     * 获取当前活动的Activity
     */
    private Activity getActivity() {
        try {
            // 获取ActivityThread
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            // Reads the framework's private ActivityThread through reflection:
            // currentActivityThread returns the process's instance, and its mActivities map holds
            // one record per Activity.
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);

            // 获取mActivities字段
            Field mActivitiesField = activityThreadClass.getDeclaredField("mActivities");
            // setAccessible is needed because the field is private; if the lookup or access
            // throws, the catch below returns null.
            mActivitiesField.setAccessible(true);

            // 获取activities
            Map<Object, Object> activities = (Map<Object, Object>) mActivitiesField.get(activityThread);

            if (activities == null) {
                return null;
            }

            // 遍历查找可用的Activity
            for (Object activityRecord : activities.values()) {
                Class<?> activityRecordClass = activityRecord.getClass();
                Field activityField = activityRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);

                // Returns the first record whose activity field is non-null, in the map's
                // iteration order; that Activity is not checked for being resumed or visible.
                Activity activity = (Activity) activityField.get(activityRecord);
                if (activity != null) {
                    return activity;
                }
            }

            // Null when the map is empty or no record holds an Activity.
            return null;
        } catch (Exception e) {
            Log.e(TAG, "getActivity: 获取当前Activity失败: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * 安排通知
     */
    public void scheduleNotifications() {
        boolean isHuaweiDevice = isHuaweiDevice();
        SharedPreferences permPrefs = context.getSharedPreferences(PREFS_PERMISSION, Context.MODE_PRIVATE);
        // This is the stored grant state, not a live check; savePermissionState refreshes it later
        // in this method.
        boolean isPermissionGranted = permPrefs.getBoolean(KEY_PERMISSION_GRANTED, false);

        try {
            Log.d(TAG, "scheduleNotifications: 开始调度通知");

            // 针对华为设备的特殊处理
            if (isHuaweiDevice && !isPermissionGranted) {
                Log.d(TAG, "scheduleNotifications: 华为设备上权限未授予，尝试请求权限");
                forceRequestPermissionOnHuawei();
                try {
                    // Blocks the calling thread for 500 ms after the Huawei request; an interrupt
                    // only ends the wait early and is ignored.
                    Thread.sleep(500); // 等待500毫秒
                } catch (InterruptedException e) {
                    // 忽略中断异常
                }
            }

            // Runs at most once per process. requestNotificationPermission sets the session flag
            // when it shows a dialog, and in that case requestAlarmPermission below returns at its
            // first check.
            if (!hasRequestedPermissionsThisSession) {
                if (!checkNotificationPermission()) {
                    Log.d(TAG, "scheduleNotifications: 请求通知权限");
                    requestNotificationPermission();
                }

                if (!checkAlarmPermission()) {
                    Log.d(TAG, "scheduleNotifications: 请求闹钟权限");
                    requestAlarmPermission();
                }

                // Samsung devices get the app details settings page opened, once per process as
                // part of this block.
                if (isSamsungDevice()) {
                    checkSamsungBackgroundRestrictions();
                }

                // Set even when nothing was requested, so later calls in this process skip the
                // whole block.
                hasRequestedPermissionsThisSession = true;
            }

            // Same file as the prefs field.
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            long firstInstallTime = prefs.getLong(KEY_FIRST_INSTALL_TIME, 0);

            // 0 means not stored yet. The install time has to be saved before getNextTriggerTime
            // runs, because that method would otherwise fall back to the current time and save
            // that instead.
            if (firstInstallTime == 0) {
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    // Uses the package manager's install timestamp rather than the current time,
                    // so the anchor is the real install moment even when the first scheduling call
                    // comes later.
                    firstInstallTime = packageInfo.firstInstallTime;

                    prefs.edit().putLong(KEY_FIRST_INSTALL_TIME, firstInstallTime).apply();
                    Log.d(TAG, "scheduleNotifications: 记录首次安装时间: " + new Date(firstInstallTime));
                } catch (Exception e) {
                    Log.e(TAG, "scheduleNotifications: 获取安装信息失败: " + e.getMessage(), e);
                    // Fallback when the package lookup throws: the current time becomes the anchor
                    // and is saved.
                    firstInstallTime = System.currentTimeMillis();
                    prefs.edit().putLong(KEY_FIRST_INSTALL_TIME, firstInstallTime).apply();
                }
            }

            // Refreshes KEY_PERMISSION_GRANTED from a live permission check.
            savePermissionState();

            // Computed in both modes but passed on only in production;
            // scheduleNextWeeklyNotification computes the alarm time again itself.
            long nextTriggerTime = getNextTriggerTime(false);

            // Test mode schedules even on the first run, while production's first run only
            // initialises the counter.
            if (TEST_MODE) {
                scheduleTestModeWeeklyNotifications();
            } else {
                scheduleWeeklyNotifications(nextTriggerTime);
            }

            Log.d(TAG, "scheduleNotifications: 通知调度完成");
        } catch (Exception e) {
            Log.e(TAG, "scheduleNotifications: 调度通知失败: " + e.getMessage(), e);
        }
    }
    
    /**
     * 保存权限状态
     */
    private void savePermissionState() {
        try {
            boolean hasNotificationPermission = true;

            // Below API 33 there is no runtime notification permission, so true is stored.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                hasNotificationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            }

            SharedPreferences permPrefs = context.getSharedPreferences(PREFS_PERMISSION, Context.MODE_PRIVATE);
            permPrefs.edit().putBoolean(KEY_PERMISSION_GRANTED, hasNotificationPermission).apply();

            Log.d(TAG, "savePermissionState: 已保存权限状态: " + hasNotificationPermission);
        } catch (Exception e) {
            Log.e(TAG, "savePermissionState: 保存权限状态失败: " + e.getMessage(), e);
        }
    }
    
    /**
     * 检查通知权限
     */
    private boolean checkNotificationPermission() {
        boolean hasPermission = true;
        
        // Only API 33 and above performs a check and updates the stored state; older versions
        // return true and write nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            Log.d(TAG, "checkNotificationPermission: 权限状态: " + hasPermission);
            
            SharedPreferences permPrefs = context.getSharedPreferences(PREFS_PERMISSION, Context.MODE_PRIVATE);
            permPrefs.edit().putBoolean(KEY_PERMISSION_GRANTED, hasPermission).apply();
        }
        
        return hasPermission;
    }
    
    /**
     * 请求通知权限
     */
    public void requestNotificationPermission() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                String lastRequestDate = context.getSharedPreferences(PREFS_PERMISSION, Context.MODE_PRIVATE).getString(KEY_PERMISSION_REQUEST_DATE, "");
                // Dates are compared as yyyy-MM-dd strings for the default time zone, giving at
                // most one request per calendar day: a request at 23:50 and another at 00:10 the
                // next day are both allowed.
                if (lastRequestDate.equals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()))) {
                    Log.d(TAG, "requestNotificationPermission: 今天已经请求过权限，不再重复请求");
                    return;
                }
                // A runtime dialog needs an Activity.
                Activity currentActivity = getActivity();
                if (currentActivity != null) {
                    Log.d(TAG, "requestNotificationPermission: 通过Activity请求权限");

                    // The date is recorded both when a dialog is requested through an Activity
                    // and when the settings page is opened.
                    ActivityCompat.requestPermissions(currentActivity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);

                    // Marks the session so that scheduleNotifications and requestAlarmPermission
                    // do not ask again in this process.
                    hasRequestedPermissionsThisSession = true;

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String today = sdf.format(new Date());

                    SharedPreferences permPrefs = context.getSharedPreferences(PREFS_PERMISSION, Context.MODE_PRIVATE);
                    permPrefs.edit().putString(KEY_PERMISSION_REQUEST_DATE, today).apply();
                } else {
                    Log.d(TAG, "requestNotificationPermission: 无活动的Activity，尝试打开设置页面");

                    // Without an Activity, the app's notification settings page is opened from
                    // context instead; this branch stores only the date and leaves the session
                    // flag unchanged.
                    Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    safedk_Context_startActivity(context, intent);
                    context.getSharedPreferences(PREFS_PERMISSION, Context.MODE_PRIVATE).edit().putString(KEY_PERMISSION_REQUEST_DATE, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date())).apply();
                }
            } else {
                Log.d(TAG, "requestNotificationPermission: Android版本低于13，无需请求权限");
            }
        } catch (Exception e) {
            // Failures, including a settings page that cannot be started, are logged and not
            // rethrown.
            Log.e(TAG, "requestNotificationPermission: 请求通知权限失败: " + e.getMessage(), e);
        }
    }
    
    /**
     * 检查闹钟权限
     */
    private boolean checkAlarmPermission() {
        // The exact-alarm check exists from API 31; earlier versions are treated as allowed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            return alarmManager.canScheduleExactAlarms();
        }
        return true;
    }
    
    /**
     * 请求闹钟权限
     */
    private void requestAlarmPermission() {
        // Returns early whenever the session flag is already set, and both scheduleNotifications
        // and requestNotificationPermission can set it first.
        if (hasRequestedPermissionsThisSession) {
            Log.d(TAG, "requestAlarmPermission: 本次会话已经请求过权限，不再重复请求");
            return;
        }

        SharedPreferences permPrefs = context.getSharedPreferences(PREFS_PERMISSION, Context.MODE_PRIVATE);
        String lastRequestDate = permPrefs.getString(KEY_PERMISSION_REQUEST_DATE, "");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String today = sdf.format(new Date());

        // Shares the request date key with requestNotificationPermission, so a notification
        // request today also ends this method here, after setting the session flag.
        if (lastRequestDate.equals(today)) {
            Log.d(TAG, "requestAlarmPermission: 今天已经请求过权限，不再重复请求");
            hasRequestedPermissionsThisSession = true;
            return;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            // On API 31 and above this path only sets the session flag and writes today's date; on
            // older versions the method returns without changing anything.
            hasRequestedPermissionsThisSession = true;

            permPrefs.edit().putString(KEY_PERMISSION_REQUEST_DATE, today).apply();
            Log.d(TAG, "requestAlarmPermission: 已请求闹钟权限，更新状态");
        }
    }
    
    /**
     * 检查三星设备后台限制
     */
    private void checkSamsungBackgroundRestrictions() {
        // Checks the manufacturer again, so calling this on other devices does nothing.
        if (isSamsungDevice()) {
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package: URI selects this app's details page; FLAG_ACTIVITY_NEW_TASK is set
                // because context need not be an Activity.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                safedk_Context_startActivity(context, intent);
                Log.d(TAG, "请在三星设备设置中允许后台运行和自启动权限");
            } catch (Exception e) {
                Log.e(TAG, "无法打开应用设置页面: " + e.getMessage());
            }
        }
    }
    
    /**
     * 检查是否是三星设备
     */
    private boolean isSamsungDevice() {
        String manufacturer = android.os.Build.MANUFACTURER;
        // Case-insensitive substring test; a null manufacturer counts as not Samsung.
        return manufacturer != null && manufacturer.toLowerCase().contains("samsung");
    }

    /**
     * 计算下一次触发时间
     */
    private long getNextTriggerTime(boolean isDaily) {
        // Test mode ignores the stored anchors: the daily time is now plus 4 h and the weekly time
        // is now plus 24 h. The log prints the interval in seconds.
        if (TEST_MODE) {
            long interval = isDaily ? TEST_DAILY_INTERVAL : ONE_DAY_MILLIS;
            long nextTime = System.currentTimeMillis() + interval;
            Log.d(TAG, "getNextTriggerTime: 测试模式 - " + (interval/1000) + "秒后");
            return nextTime;
        }
        
        if (isDaily) {
            // midnightToday holds the current instant despite its name; targetTime becomes today
            // at 18:00:00.000 in the default time zone.
            Calendar midnightToday = Calendar.getInstance();
            Calendar targetTime = Calendar.getInstance();
            
            targetTime.set(Calendar.HOUR_OF_DAY, PROD_DAILY_HOUR);
            targetTime.set(Calendar.MINUTE, 0);
            targetTime.set(Calendar.SECOND, 0);
            targetTime.set(Calendar.MILLISECOND, 0);
            
            // Example: at 19:30 the current time is after 18:00, so the target moves to 18:00
            // tomorrow; at 09:00 it stays at 18:00 today; at exactly 18:00:00.000 after is false
            // and today's instant is returned.
            boolean isTomorrow = midnightToday.after(targetTime);
            if (isTomorrow) {
                targetTime.add(Calendar.DAY_OF_MONTH, 1);
            }
            
            Log.d(TAG, "getNextTriggerTime: 正式模式，每日通知设置为" + 
                  (isTomorrow ? "明天" : "今天") + PROD_DAILY_HOUR + "点");
            return targetTime.getTimeInMillis();
        } else {
            // With a stored last weekly time, the next one is one day later, or one day from now
            // if that moment has passed. Example: last at 10:00 Monday, a call at 09:00 Tuesday
            // gives 10:00 Tuesday, and a call at 11:00 Tuesday gives 11:00 Wednesday.
            long lastNotificationTime = prefs.getLong("last_weekly_notification_time", 0);
            
            if (lastNotificationTime > 0) {
                long calculatedTime = lastNotificationTime + ONE_DAY_MILLIS;
                
                if (calculatedTime <= System.currentTimeMillis()) {
                    long newTime = System.currentTimeMillis() + ONE_DAY_MILLIS;
                    Log.d(TAG, "getNextTriggerTime: 正式模式，每周通知，已过上次通知24小时，设置为当前时间24小时后");
                    return newTime;
                } else {
                    Log.d(TAG, "getNextTriggerTime: 正式模式，每周通知，使用上次通知24小时后");
                    return calculatedTime;
                }
            }
            
            // Otherwise the install time anchors the result in the same way; scheduleNotifications
            // normally stores it first, and this fallback stores the current time.
            long firstInstallTime = prefs.getLong(KEY_FIRST_INSTALL_TIME, 0);
            
            if (firstInstallTime == 0) {
                firstInstallTime = System.currentTimeMillis();
                prefs.edit().putLong(KEY_FIRST_INSTALL_TIME, firstInstallTime).apply();
                Log.d(TAG, "getNextTriggerTime: 首次记录安装时间");
            }
            
            // Example: installed at 10:00 on day 1, a call at 15:00 on day 1 gives 10:00 on day 2,
            // and a call on day 3 gives now plus 24 h.
            long calculatedTime = firstInstallTime + ONE_DAY_MILLIS;
            
            if (calculatedTime <= System.currentTimeMillis()) {
                long newTime = System.currentTimeMillis() + ONE_DAY_MILLIS;
                Log.d(TAG, "getNextTriggerTime: 正式模式，每周通知，已过首次安装24小时，设置为当前时间24小时后");
                return newTime;
            }
            
            Log.d(TAG, "getNextTriggerTime: 正式模式，每周通知，使用首次安装24小时后");
            return calculatedTime;
        }
    }
    
    /**
     * 记录通知安排日志
     */
    private void logScheduleInfo(String type, long triggerTime, int index, String additionalInfo) {
        try {
            String envMode = TEST_MODE ? "测试环境" : "正式环境";
            String timeDesc;
            
            // For the daily type, the label says today or tomorrow from the difference in
            // day-of-year; any non-zero difference, including one across a year boundary, reads as
            // tomorrow.
            if (type.equals("每日")) {
                Calendar nowCal = Calendar.getInstance();
                Calendar triggerCal = Calendar.getInstance();
                triggerCal.setTimeInMillis(triggerTime);
                
                int dayDiff = nowCal.get(Calendar.DAY_OF_YEAR) - triggerCal.get(Calendar.DAY_OF_YEAR);
                timeDesc = dayDiff == 0 ? "今天" + PROD_DAILY_HOUR + "点" : "明天" + PROD_DAILY_HOUR + "点";
            } else {
                // Other types show the remaining time truncated toward zero; for example, 5,430 s
                // prints as 1 hour 30 minutes.
                long totalSeconds = (triggerTime - System.currentTimeMillis()) / 1000;
                long hours = totalSeconds / 3600;
                long minutes = (totalSeconds % 3600) / 60;
                timeDesc = String.format("%d小时%d分钟后", hours, minutes);
            }

            // additionalInfo is appended only when it is non-null.
            String logMessage = String.format(
                "\n=== 设置%s通知 ===\n" +
                "环境: %s\n" +
                "计数: %d\n" +
                "触发时间: %s\n" +
                "触发时间戳: %d\n" +
                "当前时间戳: %d\n" +
                "%s",
                type,
                envMode,
                index,
                timeDesc,
                triggerTime,
                System.currentTimeMillis(),
                additionalInfo != null ? additionalInfo : ""
            );
            
            Log.d(TAG, logMessage);
        } catch (Exception e) {
            // Formatting failures are logged and never thrown, so logging cannot stop scheduling.
            Log.e(TAG, "记录日志失败: " + e.getMessage());
        }
    }
    
    /**
     * 安排每日通知
     */
    private void scheduleDailyNotification(long triggerTime) {
        try {
            // Always uses daily entry 0 and records 0 as the index.
            int nextIndex = 0;
            prefs.edit().putInt(KEY_DAILY_NOTIFICATION_INDEX, nextIndex).apply();
            
            NotificationData notificationData = NotificationContentManager.getDailyNotification(nextIndex);
            // When there is no content, no alarm is set.
            if (notificationData == null) {
                Log.e(TAG, "获取每日通知内容失败");
                return;
            }
            
            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            alarmIntent.setAction("com.lorriria.nt.ability.DAILY_NOTIFICATION");
            alarmIntent.putExtra("notification_type", AlarmReceiver.TYPE_DAILY);
            alarmIntent.putExtra("notification_title", notificationData.getPushTitle());
            alarmIntent.putExtra("notification_message", notificationData.getPushContent());
            alarmIntent.putExtra("notification_id", notificationData.getId());
            alarmIntent.putExtra("notification_report_id", notificationData.getNotificationId());

            // The request code is the notification id. FLAG_UPDATE_CURRENT replaces the extras of
            // an existing matching PendingIntent, so a reschedule overwrites the alarm rather than
            // adding one; FLAG_IMMUTABLE supplies the mutability flag required from API 31.
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(
                context, 
                notificationData.getId(),
                alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            
            // The alarm time comes from the daily rule: 18:00 today or tomorrow, or now plus 4 h
            // in test mode.
            long nextTime = getNextTriggerTime(true);

            String targetPackageName = context.getPackageName();
            Log.e("pushy"," targetPackage = " + targetPackageName);
            // The launch intent opens the app when the user taps the alarm-clock entry; the lookup
            // returns null if the package has no launcher activity.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(targetPackageName);
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            // Every daily alarm uses the fixed request code 1 for its show intent.
            PendingIntent showIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(nextTime, showIntent);
            // setAlarmClock fires at the exact time even in Doze; a later call with an equal
            // PendingIntent replaces the earlier alarm.
            alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntent);
            
            String additionalInfo = "通知ID: " + notificationData.getId() +
                "\n标题: " + notificationData.getPushTitle();
            logScheduleInfo("每日", nextTime, 
                nextIndex, additionalInfo);
        } catch (Exception e) {
            Log.e(TAG, "设置每日通知失败: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * 安排每周通知
     */
    private void scheduleWeeklyNotifications(long triggerTime) {
        try {
            // -1 means never initialised; resetNotificationIndex writes 0, which avoids this
            // first-run return.
            int currentCount = prefs.getInt(KEY_WEEKLY_NOTIFICATION_COUNT, -1);
            Log.d(TAG, "scheduleWeeklyNotifications: 当前计数=" + currentCount);
            
            // On the first production run, 0 is stored and nothing is scheduled now.
            if (currentCount == -1) {
                int initialCount = 0;
                prefs.edit().putInt(KEY_WEEKLY_NOTIFICATION_COUNT, initialCount).apply();
                Log.d(TAG, "scheduleWeeklyNotifications: 首次安装，今天不推送，明天将从第二天开始推送");
                return;
            }
            
            // The alarm time is computed inside scheduleNextWeeklyNotification.
            scheduleNextWeeklyNotification(currentCount);
        } catch (Exception e) {
            Log.e(TAG, "scheduleWeeklyNotifications: 设置每周通知失败: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * 安排测试模式下的每周循环通知
     */
    private void scheduleTestModeWeeklyNotifications() {
        try {
            int currentCount = prefs.getInt(KEY_WEEKLY_NOTIFICATION_COUNT, -1);
            Log.d(TAG, "scheduleTestModeWeeklyNotifications: 当前计数=" + currentCount);
            
            // Unlike production, the first test-mode run stores 0 and still schedules the row-0
            // item at once.
            if (currentCount == -1) {
                int initialCount = 0;
                prefs.edit().putInt(KEY_WEEKLY_NOTIFICATION_COUNT, initialCount).apply();
                Log.d(TAG, "scheduleTestModeWeeklyNotifications: 测试模式首次安装，立即安排通知");
                currentCount = initialCount;
            }
            
            scheduleNextWeeklyNotification(currentCount);
            
            Log.d(TAG, "scheduleTestModeWeeklyNotifications: 已成功设置测试模式下的每周通知");
        } catch (Exception e) {
            Log.e(TAG, "scheduleTestModeWeeklyNotifications: 设置测试周通知失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 安排下一个每周通知
     */
    private void scheduleNextWeeklyNotification(int currentCount) {
        try {
            int[][] notificationSchedule = {
                {2, 9, 16, 23},
                {3, 10, 17, 24},
                {4, 11, 18, 25},
                {5, 12, 19, 26},
                {6, 13, 20, 27},
                {7, 14, 21, 28},
                {8, 15, 22}
            };
            
            // Example: count 9 gives row 9 % 7 = 2 and day 4; count 6 gives row 6 and day 8. Only
            // the first value of each row is read.
            int weekIndex = currentCount % MAX_WEEKLY_CYCLE;
            int dayNumber = notificationSchedule[weekIndex][0];
            
            Log.d(TAG, String.format("scheduleNextWeeklyNotification: 计算通知日期 - 当前计数=%d, 天数索引=%d, 使用天数=%d",
                currentCount, weekIndex, dayNumber));
            
            NotificationData notificationData = NotificationContentManager.getWeeklyNotification(dayNumber);
            // Missing content for that day ends the method without setting an alarm.
            if (notificationData == null) {
                Log.e(TAG, "scheduleNextWeeklyNotification: 获取第" + dayNumber + "天的通知内容失败（周期" + weekIndex + "）");
                return;
            }
            
            // Label for the log only: row 0 is the second day, row 6 is the first day of the
            // second week, and rows 1 to 5 are days 3 to 7.
            String weekDesc;
            switch (weekIndex) {
                case 0: weekDesc = "第二天"; break;
                case 6: weekDesc = "第一天（第二周）"; break;
                default: weekDesc = "第" + (weekIndex + 2) + "天";
            }
            
            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            alarmIntent.setAction("com.cocos.game.WEEKLY_NOTIFICATION");
            alarmIntent.putExtra("notification_type", AlarmReceiver.TYPE_WEEKLY);
            alarmIntent.putExtra("notification_title", notificationData.getPushTitle());
            alarmIntent.putExtra("notification_message", notificationData.getPushContent());
            alarmIntent.putExtra("notification_id", notificationData.getId());
            alarmIntent.putExtra("notification_report_id", notificationData.getNotificationId());

            // The 1000 offset keeps this alarm apart from daily alarms keyed by the bare id and
            // from scheduleWeeklyNotification's id + 2000, because PendingIntents with different
            // request codes are distinct.
            int requestCode = notificationData.getId() + 1000;
            
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(
                context,
                requestCode,
                alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            
            // 使用 setAlarmClock 设置闹钟
            long triggerTime = getNextTriggerTime(false);
            Log.d(TAG, "scheduleNextWeeklyNotification: 下一次触发时间=" + triggerTime + ", 当前时间=" + System.currentTimeMillis());

            String targetPackageName = context.getPackageName();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(targetPackageName);
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            // Show-intent codes of id + 11000 keep this one apart from the daily show intent (1)
            // and the single weekly one (id + 22000).
            PendingIntent showIntent = PendingIntent.getActivity(context, notificationData.getId() + 11000, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(triggerTime, showIntent);
            alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntent);
            Log.d(TAG, "scheduleNextWeeklyNotification: 使用 setAlarmClock 设置闹钟");
            
            // 记录设置信息
            long remainingMillis = triggerTime - System.currentTimeMillis();
            // Splits the remaining time into whole hours, minutes and seconds; 5,430,000 ms gives
            // 1 h, 30 min and 30 s.
            long hours = remainingMillis / (1000 * 60 * 60);
            long minutes = (remainingMillis % (1000 * 60 * 60)) / (1000 * 60);
            long seconds = (remainingMillis % (1000 * 60)) / 1000;

            String timeStr = TEST_MODE ? 
                String.format("%d秒后", seconds) :
                String.format("%d小时%d分钟后", hours, minutes);

            String logInfo = String.format(
                "请求码: %d\n" +
                "通知ID: %d\n" +
                "对应日期: %d\n" +
                "推送天数: %s\n" +
                "标题: %s\n" +
                "内容: %s",
                requestCode,
                notificationData.getId(),
                dayNumber,
                weekDesc,
                notificationData.getPushTitle(),
                notificationData.getPushContent()
            );

            // Logs the count as it was read, because this method does not advance it.
            logScheduleInfo("每周", triggerTime, currentCount, logInfo);
            
        } catch (Exception e) {
            Log.e(TAG, "scheduleNextWeeklyNotification: 设置每周通知失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 取消所有通知
     */
    public void cancelAllNotifications() {
        // Daily entries 0..14 and weekly days 1..28 are covered. A weekly day with no content is
        // skipped. The pending weekly alarm is gone afterwards, so its scheduled flag is cleared.
        for (int i = 0; i < MAX_DAILY_NOTIFICATIONS; i++) {
            NotificationData data = NotificationContentManager.getDailyNotification(i);
            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            alarmIntent.setAction(AlarmReceiver.ACTION_DAILY_NOTIFICATION);
            // A cancel matches only an alarm whose intent has the same action and component and
            // whose PendingIntent has the same request code; extras are not compared, so a bare
            // intent is enough here.
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(
                context,
                data.getId(),
                alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            alarmManager.cancel(alarmPendingIntent);
        }
        
        for (int i = 1; i <= 28; i++) {
            NotificationData data = NotificationContentManager.getWeeklyNotification(i);
            // The weekly alarms carry the weekly action and id + 1000 or id + 2000 as request code.
            for (int offset = 1000; data != null && offset <= 2000; offset += 1000) {
                Intent alarmIntent = new Intent(context, AlarmReceiver.class);
                alarmIntent.setAction(AlarmReceiver.ACTION_WEEKLY_NOTIFICATION);
                PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(
                    context,
                    data.getId() + offset,
                    alarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
                alarmManager.cancel(alarmPendingIntent);
            }
        }
        prefs.edit().putBoolean(KEY_WEEKLY_NOTIFICATION_SCHEDULED, false).apply();
        
        if (TEST_MODE) {
            Log.d(TAG, "已取消所有测试通知");
        }
    }

    /**
     * 重置通知索引
     */
    public void resetNotificationIndex() {
        // Sets the weekly count to 0 rather than removing it, so the next production
        // scheduleNotifications schedules right away instead of taking the first-run return.
        prefs.edit()
            .putInt(KEY_DAILY_NOTIFICATION_INDEX, 0)
            .putInt(KEY_WEEKLY_NOTIFICATION_COUNT, 0)
            .apply();
        Log.d(TAG, "重置所有通知索引");
    }

    /**
     * 检查是否已经安排了每周推送
     */
    public boolean isWeeklyNotificationScheduled() {
        // The schedule state comes from prefs, not from AlarmManager.
        boolean scheduled = prefs.getBoolean(KEY_WEEKLY_NOTIFICATION_SCHEDULED, false);
        if (scheduled) {
            long scheduledTime = prefs.getLong(KEY_WEEKLY_NOTIFICATION_TIME, 0);
            // Only a time still in the future counts; otherwise the flag is cleared so callers
            // reschedule.
            if (scheduledTime > System.currentTimeMillis()) {
                long remainingMillis = scheduledTime - System.currentTimeMillis();
                Log.d(TAG, "isWeeklyNotificationScheduled: 每周推送已安排，将在 " + (remainingMillis/1000) + " 秒后执行");
                return true;
            } else {
                Log.d(TAG, "isWeeklyNotificationScheduled: 每周推送已过期，需要重新安排");
                prefs.edit().putBoolean(KEY_WEEKLY_NOTIFICATION_SCHEDULED, false).apply();
                return false;
            }
        }
        Log.d(TAG, "isWeeklyNotificationScheduled: 尚未安排每周推送");
        return false;
    }

    /**
     * 安排每周通知
     */
    public void scheduleWeeklyNotification(long triggerTime) {
        try {
            // Defaults to 0 here, unlike the -1 first-run marker in the other weekly paths.
            int currentCount = prefs.getInt(KEY_WEEKLY_NOTIFICATION_COUNT, 0);
            
            int[][] notificationSchedule = {
                {2, 9, 16, 23},
                {3, 10, 17, 24},
                {4, 11, 18, 25},
                {5, 12, 19, 26},
                {6, 13, 20, 27},
                {7, 14, 21, 28},
                {8, 15, 22}
            };
            
            // Same row and day rule as scheduleNextWeeklyNotification.
            int weekIndex = currentCount % MAX_WEEKLY_CYCLE;
            int dayNumber = notificationSchedule[weekIndex][0];
            
            NotificationData notificationData = NotificationContentManager.getWeeklyNotification(dayNumber);
            if (notificationData == null) {
                Log.e(TAG, "scheduleWeeklyNotification: 获取第" + dayNumber + "天的通知内容失败");
                return;
            }
            
            String weekDesc;
            switch (weekIndex) {
                case 0: weekDesc = "第二天"; break;
                case 6: weekDesc = "第一天（第二周）"; break;
                default: weekDesc = "第" + (weekIndex + 2) + "天";
            }
            
            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            alarmIntent.setAction("com.cocos.game.WEEKLY_NOTIFICATION");
            alarmIntent.putExtra("notification_type", AlarmReceiver.TYPE_WEEKLY);
            alarmIntent.putExtra("notification_title", notificationData.getPushTitle());
            alarmIntent.putExtra("notification_message", notificationData.getPushContent());
            alarmIntent.putExtra("notification_id", notificationData.getId());
            alarmIntent.putExtra("notification_report_id", notificationData.getNotificationId());
            
            // id + 2000 lets this alarm exist alongside the id + 1000 alarm for the same content,
            // and cancelAllNotifications covers both offsets.
            int requestCode = notificationData.getId() + 2000;
            
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(
                context,
                requestCode,
                alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            String targetPackageName = context.getPackageName();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(targetPackageName);
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            PendingIntent showIntent = PendingIntent.getActivity(context, notificationData.getId() + 22000, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Uses the caller's triggerTime as given; AlarmManager fires an alarm whose time has
            // already passed right away.
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(triggerTime, showIntent);
            alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntent);
            Log.d(TAG, "scheduleWeeklyNotification: 使用 setAlarmClock 设置闹钟");

            // Written after setAlarmClock returns, so when an exception is thrown before this
            // point the stored flag and time are left as they were.
            prefs.edit()
                .putBoolean(KEY_WEEKLY_NOTIFICATION_SCHEDULED, true)
                .putLong(KEY_WEEKLY_NOTIFICATION_TIME, triggerTime)
                .apply();

            long remainingMillis = triggerTime - System.currentTimeMillis();
            long hours = remainingMillis / (1000 * 60 * 60);
            long minutes = (remainingMillis % (1000 * 60 * 60)) / (1000 * 60);
            long seconds = (remainingMillis % (1000 * 60)) / 1000;
            String timeStr = TEST_MODE ?
                String.format("%d秒后", seconds) :
                String.format("%d小时%d分钟后", hours, minutes);

            String envMode = TEST_MODE ? "测试环境" : "正式环境";
            String logInfo = String.format(
                "\n=== 设置单个每周推送 ===\n" +
                "环境: %s\n" +
                "计数: %d\n" +
                "触发时间: %s\n" +
                "触发时间戳: %d\n" +
                "当前时间戳: %d\n" +
                "请求码: %d\n" +
                "通知ID: %d\n" +
                "对应日期: %d\n" +
                "推送天数: %s\n" +
                "标题: %s\n" +
                "内容: %s",
                envMode,
                currentCount,
                timeStr,
                triggerTime,
                System.currentTimeMillis(),
                requestCode,
                notificationData.getId(),
                dayNumber,
                weekDesc,
                notificationData.getPushTitle(),
                notificationData.getPushContent()
            );
            Log.d(TAG, logInfo);

        } catch (Exception e) {
            // Errors are logged with their stack trace and swallowed.
            Log.e(TAG, "scheduleWeeklyNotification: 设置每周推送失败: " + e.getMessage(), e);
        }
    }

    /**
     * SafeDK 包装的 startActivity 调用，intent 为空时不启动
     */
    public static void safedk_Context_startActivity(Context context, Intent intent) {
        // Logs the call before the null check, so a null intent still produces the log line.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
