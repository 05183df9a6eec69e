/*
 * Runs the "localPush" plugin: it sets up a local push task manager, asks for the notification
 * permission, schedules a weekly notification and turns the task list passed to init into stored,
 * scheduled push tasks. onInit builds the task manager and, only on the first run, asks for the
 * permission. init then does its steps in a fixed order: save basicBIInfo, create the manager if
 * it is missing, run the limited permission check, schedule the weekly notification, then handle
 * the tasks. The task step either replaces all tasks with the configured ones or clears every
 * cache. State is shared through the "PushPermissionPrefs", "LocalPushTaskPrefs" and
 * "NotificationPrefs" files, any "LocalPushContent_" files, and the static TEST_MODE flags of
 * three helper classes.
 */
package com.lorriria.nt.ability.plugin.push;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.push.localpush.LocalPushTaskManager;
import com.lorriria.nt.ability.plugin.push.localpush.NotificationReportService;
import com.lorriria.nt.ability.plugin.push.localpush.NotificationScheduler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginAdapter_localPush extends PluginAdapter<Plugin_push> {
    /**
     * Log tag used by every log call in this class.
     */
    private String TAG = "PluginAdapter_localPush";
    
    /**
     * Preferences file shared by the first-install check, requestNotificationPermission and
     * checkPermissionsWithDebounce.
     */
    private static final String PREFS_PERMISSION = "PushPermissionPrefs";
    /**
     * Holds a yyyy-MM-dd date in the default locale. It is compared to today's date as plain text,
     * so the debounce path prompts at most once per calendar day.
     */
    private static final String KEY_PERMISSION_REQUEST_DATE = "last_permission_request_date";
    /**
     * Set to true before the request is made, so a later onInit never prompts again, even if the
     * context was not an Activity.
     */
    private static final String KEY_FIRST_INSTALL_CHECK = "first_install_check";
    /**
     * Written as true by requestNotificationPermission, and overwritten on each
     * checkPermissionsWithDebounce call with the current notification grant state.
     */
    private static final String KEY_PERMISSION_GRANTED = "permission_granted";
    /**
     * Request code passed to ActivityCompat.requestPermissions; the system returns it to the
     * Activity's permission result callback.
     */
    private static final int PERMISSION_REQUEST_CODE = 1001;
    /**
     * Copied into the static TEST_MODE fields. It also picks the 6-hour branch when scheduling the
     * weekly notification and the minute/hour unit in logs. init forces it back to false on a
     * non-debuggable build.
     */
    private boolean isTestMode = false; // 是否处于测试模式
    
    // 是否允许在正式环境使用测试模式
    private static final boolean ALLOW_TEST_MODE_IN_PRODUCTION = false;
    
    /**
     * Created in onInit, or in init if it is still null. processLocalPushTasks and clearPushCache
     * run only after init has made sure it exists.
     */
    private LocalPushTaskManager taskManager;
    
    // 防抖动机制 - 防止频繁弹出权限窗口
    private boolean isRequestingPermissions = false; // 标志位：是否正在请求权限
    /**
     * Used with isRequestingPermissions. A second prompt within PERMISSION_REQUEST_INTERVAL of
     * this time is skipped while that flag is set.
     */
    private long lastPermissionRequestTime = 0;      // 记录最后一次请求时间
    /**
     * In milliseconds. For example, a call 1500 ms after the last request falls inside the window;
     * a call 2500 ms after does not.
     */
    private static final long PERMISSION_REQUEST_INTERVAL = 2000; // 最小请求间隔（毫秒）
    
    // 会话级别的权限请求记录
    private static boolean hasRequestedPermissionsThisSession = false; // 标记本次会话是否已请求过权限
    
    /**
     * Fills the base-class fields: the receiver class path, the plugin name and version, and
     * "init" as the only entry added to apiList.
     */
    public PluginAdapter_localPush() {
        classPath2CheckEnabled = "com.lorriria.nt.ability.plugin.push.localpush.AlarmReceiver";
        name = "localPush";
        version = "1.0.0";
        apiList.add("init");
    }
    
    @Override
    protected void onInit(Context context) {
        // The base setup runs before the task manager is created.
        super.onInit(context);
        Log.d(TAG, "onInit: 初始化本地推送管理器,包名：" + context.getPackageName());
        
        // 初始化默认配置
        LocalPushTaskManager.TEST_MODE = isTestMode;
        // Only LocalPushTaskManager.TEST_MODE is set here. The scheduler and report-service flags
        // are set in init only when taskManager is null, and because this line makes it non-null,
        // that branch is skipped after onInit.
        taskManager = new LocalPushTaskManager(context);
        
        // 检查是否为首次安装，如果是则仅在首次安装时请求权限
        checkFirstInstallAndRequestPermission(context);
    }
    
    @Override
    protected void setDefaultMsg(Context context) {
        // Adds nothing beyond the base behaviour.
        super.setDefaultMsg(context);
    }
    
    /**
     * 检查是否为首次安装，只在首次安装时请求权限
     */
    private void checkFirstInstallAndRequestPermission(Context context) {
        // Any failure is logged and swallowed, so onInit still finishes.
        try {
            // 获取SharedPreferences，检查是否已经进行过首次安装检查
            SharedPreferences prefs = context.getSharedPreferences(PREFS_PERMISSION, Context.MODE_PRIVATE);
            // A missing key reads as false, so a fresh install takes the first-run branch.
            boolean hasCheckedForFirstInstall = prefs.getBoolean(KEY_FIRST_INSTALL_CHECK, false);
            
            // 如果还没有检查过首次安装，则这是首次安装
            if (!hasCheckedForFirstInstall) {
                // The flag is written before the Activity check below. A non-Activity context
                // therefore uses up the first-run chance without a prompt, and the prompt is left
                // to init's debounced check.
                Log.d(TAG, "checkFirstInstallAndRequestPermission: 检测到首次安装，准备申请权限");
                
                // 标记已经进行过首次安装检查
                prefs.edit().putBoolean(KEY_FIRST_INSTALL_CHECK, true).apply();
                
                // 直接请求权限
                if (context instanceof Activity) {
                    // Runs only when onInit received an Activity, because requestPermissions needs
                    // one.
                    requestNotificationPermission((Activity)context);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "checkFirstInstallAndRequestPermission: 检查首次安装失败: " + e.getMessage(), e);
        }
    }
    
    /**
     * 请求通知权限
     */
    private void requestNotificationPermission(Activity activity) {
        // Every exception, including a failed system service lookup, is caught and logged at the
        // end.
        try {
            Log.d(TAG, "requestNotificationPermission: 直接请求通知权限");
            
            // Below API 33 (TIRAMISU), POST_NOTIFICATIONS is not a runtime permission, so it is
            // counted as granted.
            boolean notificationGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                    || ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED;
            
            // 请求通知权限
            if (!notificationGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The request returns at once, so the session flag and today's date are recorded
                // whatever the user later answers.
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        PERMISSION_REQUEST_CODE);
                
                // 标记本次会话已经请求过权限
                hasRequestedPermissionsThisSession = true;
                
                // 记录今天的日期，表示已经请求过权限
                String todayStr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                // Storing today's date makes checkPermissionsWithDebounce skip prompting for the
                // rest of the day.
                SharedPreferences prefs = activity.getSharedPreferences(PREFS_PERMISSION, Context.MODE_PRIVATE);
                prefs.edit()
                    .putString(KEY_PERMISSION_REQUEST_DATE, todayStr)
                    .apply();
                
                Log.d(TAG, "requestNotificationPermission: 已请求通知权限");
            } else if (notificationGranted) {
                // 权限已授予，记录状态
                SharedPreferences prefs = activity.getSharedPreferences(PREFS_PERMISSION, Context.MODE_PRIVATE);
                // Only the granted case is written here; a pending request leaves the stored value
                // as it was.
                prefs.edit().putBoolean(KEY_PERMISSION_GRANTED, true).apply();
                Log.d(TAG, "requestNotificationPermission: 通知权限已授予，已记录状态");
            }
            
            // Android 12及以上检查精确闹钟权限，未授予时仅记录日志
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // canScheduleExactAlarms exists from API 31 (S), hence the version guard around
                // it.
                AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
                if (!alarmManager.canScheduleExactAlarms()) {
                    try {
                        Log.d(TAG, "requestNotificationPermission: 已请求精确闹钟权限");
                    } catch (Exception e) {
                        Log.e(TAG, "requestNotificationPermission: 无法启动闹钟权限请求页面: " + e.getMessage(), e);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only logged; onInit does not learn about them.
            Log.e(TAG, "requestNotificationPermission: 请求权限失败: " + e.getMessage(), e);
        }
    }

    /**
     * 本地推送初始化
     * 
     * 注意：测试模式应仅在开发环境使用，非调试构建中会自动关闭测试模式
     */
    public void init(Activity activity, Plugin_push.Opt_init opt, Callback<Plugin_push.Result_init> callback) {
        // Null-activity guard: fails with code "-1" and returns before changing any state or
        // preferences.
        if (activity == null) {
            Log.e(TAG, "init: 初始化本地推送服务失败: activity为空");
            if (callback != null) {
                callback.fail(new Msg_push("-1", -1));
            }
            return;
        }

        // 安全检查：在生产环境中如果使用了测试模式，给出警告并强制关闭
        if (isTestMode && !isDebugBuild(activity)) {
            // The field itself is overwritten, so test mode stays off for the rest of this
            // instance's life.
            Log.w(TAG, "init: 检测到在生产环境中尝试使用测试模式，已自动禁用测试模式以保护用户体验");
            isTestMode = false;
        }

        Log.d(TAG, "init: 开始初始化本地推送服务" + (isTestMode ? " - 测试模式" : " - 正式模式"));

        // Any exception from the steps below reaches callback.fail with a "catch error : "
        // message; steps that already ran stay applied.
        try {
            // 保存全局basicBIInfo到SharedPreferences
            if (opt != null && opt.basicBIInfo != null) {
                try {
                    // Gson turns the whole basicBIInfo object into JSON and stores it under
                    // "global_basic_bi_info" in "LocalPushTaskPrefs". When no tasks are
                    // configured, clearPushCache later in this same call clears that whole file,
                    // this key included.
                    Gson gson = new Gson();
                    String basicBIInfoJson = gson.toJson(opt.basicBIInfo);
                    
                    SharedPreferences prefs = activity.getSharedPreferences("LocalPushTaskPrefs", Context.MODE_PRIVATE);
                    prefs.edit().putString("global_basic_bi_info", basicBIInfoJson).apply();
                    
                    Log.d(TAG, "init: 已保存 basicBIInfo 到 SharedPreferences: " + basicBIInfoJson);
                } catch (Exception e) {
                    // A serialization or write failure here is logged only, and init goes on.
                    Log.e(TAG, "init: 保存 basicBIInfo 失败: " + e.getMessage(), e);
                }
            } else {
                Log.d(TAG, "init: 没有提供 basicBIInfo 数据");
            }

            // 初始化本地推送任务管理器
            if (taskManager == null) {
                // 设置测试模式常量
                LocalPushTaskManager.TEST_MODE = isTestMode;
                // The three static flags are set together only when the manager is first created
                // here.
                NotificationScheduler.TEST_MODE = isTestMode;
                NotificationReportService.TEST_MODE = isTestMode;
                
                // Created with the Activity as its context when onInit did not already create one.
                taskManager = new LocalPushTaskManager(activity);
                Log.d(TAG, "init: 创建本地推送任务管理器 - 模式：" + (isTestMode ? "测试" : "正式"));
            }

            // 获取SharedPreferences用于权限管理
            activity.getSharedPreferences(PREFS_PERMISSION, Context.MODE_PRIVATE);

            // 检查权限但避免频繁请求
            checkPermissionsWithDebounce(activity);

            // 每次启动时都重新安排每周推送
            initWeeklyNotifications(activity);

            // 处理任务列表参数
            processLocalPushTasks(activity, opt, callback);
        } catch (Exception e) {
            // Logs the message and prints the stack trace before reporting the failure.
            Log.e(TAG, "init: 初始化本地推送服务失败: " + e.getMessage());
            e.printStackTrace();
            if (callback != null) {
                callback.fail(new Msg_push("-1", "catch error : " + e));
            }
        }
    }
    
    /**
     * 根据配置创建本地推送任务，没有任务配置时清理推送缓存
     */
    private void processLocalPushTasks(Activity activity, Plugin_push.Opt_init opt, Callback<Plugin_push.Result_init> callback) {
        // Failures inside task processing are reported through this method's own callback.fail,
        // not init's.
        try {
            // Only a non-empty pushCategories list takes the task path. A null opt, null config,
            // or null or empty list falls through to the full cache clear.
            if (opt != null && opt.localPushConfig != null && opt.localPushConfig.pushCategories != null && !opt.localPushConfig.pushCategories.isEmpty()) {
                Log.d(TAG, "processLocalPushTasks: 发现本地推送任务，数量: " + opt.localPushConfig.pushCategories.size());
                
                // 取消所有现有任务
                taskManager.cancelAllTasks();
                // Existing tasks are cancelled first, so the new list replaces the old one rather
                // than merging with it.
                Log.d(TAG, "processLocalPushTasks: 已取消所有历史推送任务");
                
                // 记录成功添加的任务数量
                List<String> createdTaskIds = new ArrayList<>();
                
                // 添加新任务
                for (Plugin_push.Opt_localPush pushTask : opt.localPushConfig.pushCategories) {
                    // 准备任务ID
                    String taskId = (pushTask.pushId != null && !pushTask.pushId.isEmpty()) ? pushTask.pushId : "未命名任务-" + createdTaskIds.size();
                    
                    // 打印任务详情
                    int contentCount = pushTask.pushContents != null ? pushTask.pushContents.size() : 0;
                    // getStandardTimePoints is called again for the log and again in
                    // isValidPushTask, so each call must give the same result.
                    int timePointCount = pushTask.getStandardTimePoints() != null ? pushTask.getStandardTimePoints().length : 0;
                    // The task ID shown in this log is a label only. Unnamed tasks get a
                    // placeholder with a running count, which may differ from the UUID used below.
                    Log.d(TAG, String.format("processLocalPushTasks: 开始处理任务 %s，推送内容数: %d, 时间点数: %d", 
                            taskId, contentCount, timePointCount));
                    
                    // 验证任务配置
                    if (isValidPushTask(pushTask)) {
                        // 任务ID
                        String taskIdToUse = (pushTask.pushId != null && !pushTask.pushId.isEmpty()) ? pushTask.pushId : UUID.randomUUID().toString();
                        
                        // 保存任务配置到SharedPreferences，使任务接收器能够访问
                        saveTaskConfig(activity, taskIdToUse, pushTask);
                        
                        // 创建推送任务
                        taskManager.createPushTask(taskIdToUse, pushTask);
                        // Tasks with a blank pushId get a fresh UUID on every init, so their IDs
                        // change from run to run. saveTaskConfig runs before createPushTask so the
                        // stored config is in place first. Invalid tasks are skipped without
                        // stopping the loop; for example, three categories where one has no
                        // contents give two IDs.
                        createdTaskIds.add(taskIdToUse);

                        // 打印调试信息，测试模式下时间单位为分钟，正式模式下为小时
                        String startTimeUnit = isTestMode ? "分钟" : "小时";
                        String expireTimeUnit = isTestMode ? "分钟" : "小时";
                        // The units only label the log output; no value is converted here.
                        String cdTimeUnit = isTestMode ? "分钟" : "小时";
                        
                        // expireTime may already have been replaced with 24 by isValidPushTask.
                        Log.d(TAG, String.format("processLocalPushTasks: 创建本地推送任务 %s, 开始时间: %.2f%s后, 过期时间: %.2f%s, CD时间: %.2f%s, 内容数量: %d, 是否随机: %b, 时间点: %s",
                                taskIdToUse, 
                                pushTask.startTime, startTimeUnit, 
                                pushTask.expireTime, expireTimeUnit, 
                                pushTask.cdTime, cdTimeUnit, 
                                pushTask.pushContents != null ? pushTask.pushContents.size() : 0,
                                pushTask.isRandom,
                                Arrays.toString(pushTask.getStandardTimePoints())));
                    } else {
                        // The task is skipped; it is not added to createdTaskIds and not reported
                        // back.
                        Log.e(TAG, "processLocalPushTasks: 无效的推送任务配置，跳过");
                    }
                }
                
                // Counts only validated tasks; skipped ones are only in the error logs above.
                Log.d(TAG, "processLocalPushTasks: 成功创建 " + createdTaskIds.size() + " 个本地推送任务");
                
                // 提供回调（如果有）
                if (callback != null) {
                    // 返回任务ID列表和状态
                    JSONObject result = new JSONObject();
                    // Builds a result such as {"taskIds":["a","b"],"status":0}. It reports success
                    // even when every task failed validation and the array is empty.
                    JSONArray taskIdsArray = new JSONArray();
                    for (String tid : createdTaskIds) {
                        taskIdsArray.put(tid);
                    }
                    result.put("taskIds", taskIdsArray);
                    result.put("status", 0);
                    // success is called only after all tasks are processed; a throw before this
                    // point goes to the fail path instead.
                    callback.success(new Plugin_push.Result_init(result));
                }
            } else {
                // With no tasks, this branch wipes all stored task data rather than leaving it
                // alone.
                Log.d(TAG, "processLocalPushTasks: 没有发现本地推送任务配置，仅初始化服务");
                
                // 清理所有推送缓存
                clearPushCache(activity);
                
                // 没有任务列表，提供空回调
                if (callback != null) {
                    // No task IDs are returned on this path.
                    callback.success(new Plugin_push.Result_init(0));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "processLocalPushTasks: 处理本地推送任务失败: " + e.getMessage(), e);
            if (callback != null) {
                // The callback gets the exception message; the log gets the full stack trace.
                callback.fail(new Msg_push("-1", "处理本地推送任务失败: " + e.getMessage()));
            }
        }
    }
    
    /**
     * 清理所有推送缓存
     * @param context 应用上下文
     */
    private void clearPushCache(Context context) {
        // Every step is inside one try block, so a failure stops the later steps but is only
        // logged.
        try {
            Log.d(TAG, "clearPushCache: 开始清理推送缓存");
            
            // 先取消现有任务的闹钟（取消时要读取下面将被清理的任务配置）
            if (taskManager != null) {
                // Skipped when taskManager is null; the preference clearing below still runs.
                taskManager.cancelAllTasks();
            }
            
            // 1. 清理任务配置缓存
            SharedPreferences taskPrefs = context.getSharedPreferences("LocalPushTaskPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor taskEditor = taskPrefs.edit();
            // Removes every key in the file: task_* entries for all tasks and the saved
            // global_basic_bi_info.
            taskEditor.clear();
            taskEditor.apply();
            
            // 2. 清理NotificationScheduler相关缓存，但保留首次安装时间
            SharedPreferences schedulerPrefs = context.getSharedPreferences("NotificationPrefs", Context.MODE_PRIVATE);
            // 先获取首次安装时间
            long firstInstallTime = schedulerPrefs.getLong("first_install_time", 0);
            // 清除所有数据
            schedulerPrefs.edit().clear().apply();
            // 恢复首次安装时间，避免重新调度时无法确定正确的下次执行时间
            if (firstInstallTime > 0) {
                // The saved install time is written back so that initWeeklyNotifications does not
                // treat the next init as a first install.
                schedulerPrefs.edit().putLong("first_install_time", firstInstallTime).apply();
            }
            
            // 3. 清理推送内容缓存
            String[] prefilesList = new File(context.getApplicationInfo().dataDir, "shared_prefs").list();
            // File.list returns null when the directory is missing or cannot be read; an empty
            // array keeps the loop safe to run.
            for (String prefsFile : prefilesList != null ? prefilesList : new String[0]) {
                if (prefsFile.startsWith("LocalPushContent_")) {
                    // 删除此SharedPreferences文件
                    context.deleteSharedPreferences(prefsFile.replace(".xml", ""));
                    Log.d(TAG, "clearPushCache: 已删除推送内容缓存: " + prefsFile);
                }
            }
            
            // 4. 取消所有通知
            NotificationScheduler scheduler = new NotificationScheduler(context);
            // Done last, after all stored state is gone.
            scheduler.cancelAllNotifications();
            
            Log.d(TAG, "clearPushCache: 推送缓存清理完成");
        } catch (Exception e) {
            // Cleanup that already ran is not undone.
            Log.e(TAG, "clearPushCache: 清理推送缓存失败: " + e.getMessage(), e);
        }
    }
    
    /**
     * 初始化每周推送
     * @param context 应用上下文
     */
    private void initWeeklyNotifications(Context context) {
            // Exceptions are logged only, so init goes on to process tasks even if scheduling
            // fails.
            try {
                // 设置测试模式
                NotificationScheduler.TEST_MODE = isTestMode;
                
                // 初始化通知调度器
            NotificationScheduler scheduler = new NotificationScheduler(context);
                
                // 检查并记录首次安装时间
                SharedPreferences prefs = context.getSharedPreferences("NotificationPrefs", Context.MODE_PRIVATE);
                // 0 marks "not recorded yet". clearPushCache keeps any positive value, so this is
                // set once per install.
                long firstInstallTime = prefs.getLong("first_install_time", 0);
                if (firstInstallTime == 0) {
                    firstInstallTime = System.currentTimeMillis();
                    // The saved install time anchors the day-8 calculation in
                    // scheduleWeeklyNotificationsOnly.
                    prefs.edit().putLong("first_install_time", firstInstallTime).apply();
                    Log.d(TAG, "initWeeklyNotifications: 首次安装，记录安装时间");
                }
                
                // 首先清除可能存在的旧通知，确保不会有意外的通知推送
                scheduler.cancelAllNotifications();
                
                // 安排每周通知
                scheduleWeeklyNotificationsOnly(context, firstInstallTime);
            
            // Logged even when scheduleWeeklyNotificationsOnly returned early or caught its own
            // error.
            Log.d(TAG, "initWeeklyNotifications: 已成功初始化并启动每周推送 - 模式：" + (isTestMode ? "测试" : "正式"));
        } catch (Exception e) {
                // Reached only by failures outside scheduleWeeklyNotificationsOnly, which catches
                // its own errors.
                Log.e(TAG, "initWeeklyNotifications: 初始化每周推送失败: " + e.getMessage(), e);
            }
    }
    
    /**
     * 仅安排每周重复通知（不安排新手期通知）
     * @param context 应用上下文
     * @param firstInstallTime 首次安装时间
     */
    private void scheduleWeeklyNotificationsOnly(Context context, long firstInstallTime) {
        // Uses its own scheduler instance, separate from the caller's.
        try {
            NotificationScheduler scheduler = new NotificationScheduler(context);
            
            // 检查是否已经安排了每周推送
            if (scheduler.isWeeklyNotificationScheduled()) {
                // Early return, so a weekly schedule that already exists is left untouched.
                Log.d(TAG, "scheduleWeeklyNotificationsOnly: 每周推送已安排，不需要重复安排");
                return;
            }
            
            if (isTestMode) {
                // 测试模式 - 6小时后推送
                long nowTime = System.currentTimeMillis();
                // 6 * 60 * 60 * 1000 = 21,600,000 ms, well within int range before it is added to
                // the long.
                long sixHoursLater = nowTime + (6 * 60 * 60 * 1000);
                
                // 安排每周推送，从6小时后开始
                scheduler.scheduleWeeklyNotification(sixHoursLater);
                
                Log.d(TAG, "scheduleWeeklyNotificationsOnly: 测试模式 - 已安排每周推送，6小时后执行");
            } else {
                // 正常模式 - 每周推送
                // 安排第8天
                Calendar eighthDayCal = Calendar.getInstance();
                // For example, an install on a Monday at 09:30 gives the next Monday at 14:00:00.
                // Milliseconds are not reset, so they carry over from the install time.
                eighthDayCal.setTimeInMillis(firstInstallTime);
                eighthDayCal.add(Calendar.DAY_OF_YEAR, 7); // 第8天
                eighthDayCal.set(Calendar.HOUR_OF_DAY, 14); // 下午2点
                eighthDayCal.set(Calendar.MINUTE, 0);
                eighthDayCal.set(Calendar.SECOND, 0);
                
                // 如果第8天已经过去，安排到下一周的同一天
                long nowTime = System.currentTimeMillis();
                long notificationTime = eighthDayCal.getTimeInMillis();
                // For example, if init runs on day 10 after install, day 8 at 14:00 has passed, so
                // one week is added, giving day 15 at 14:00.
                if (notificationTime < nowTime) {
                    // 已经过去，安排到第15天
                    eighthDayCal.add(Calendar.WEEK_OF_YEAR, 1);
                    notificationTime = eighthDayCal.getTimeInMillis();
                }
                
                // 安排每周推送
                scheduler.scheduleWeeklyNotification(notificationTime);
                
                // Used for the log message only.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Log.d(TAG, "scheduleWeeklyNotificationsOnly: 正式模式 - 已安排每周推送，将于 " + 
                    dateFormat.format(new Date(notificationTime)) + " 执行");
            }
        } catch (Exception e) {
            // Errors are logged and not passed back to initWeeklyNotifications.
            Log.e(TAG, "scheduleWeeklyNotificationsOnly: 安排每周推送失败: " + e.getMessage(), e);
        }
    }
    
    /**
     * 验证本地推送任务配置是否有效
     * @param push 推送任务配置
     * @return 是否有效
     */
    private boolean isValidPushTask(Plugin_push.Opt_localPush push) {
        // A null task is rejected before any field is read.
        if (push == null) {
            Log.e(TAG, "isValidPushTask: 推送任务为空");
            return false;
        }
        
        // 详细记录任务信息
        Log.d(TAG, "isValidPushTask: 开始验证任务 " + (push.pushId != null ? push.pushId : "未命名"));
        
        // Contents are the only field whose absence makes a task invalid, apart from a null
        // time-point array.
        if (push.pushContents == null || push.pushContents.isEmpty()) {
            Log.e(TAG, "isValidPushTask: 推送内容为空，任务ID: " + (push.pushId != null ? push.pushId : "未命名"));
            return false;
        }
        
        // 获取标准化的时间点
        String[] timePoints = push.getStandardTimePoints();
        
        // 检查是否为null
        if (timePoints == null) {
            // A null array is rejected, but an empty array is accepted below.
            Log.e(TAG, "isValidPushTask: 标准时间点数组为null，任务ID: " + (push.pushId != null ? push.pushId : "未命名"));
            return false;
        }
        
        // 没有时间点时将作为立即推送处理
        if (timePoints.length == 0) {
            // Both branches only log a warning; an empty time-point list never rejects the task.
            if (push.cdTime == 0 && !push.needRepeat) {
                Log.w(TAG, "isValidPushTask: 时间点数组为空，但是cdTime为0且needRepeat为false，将作为立即推送处理，任务ID: " + 
                     (push.pushId != null ? push.pushId : "未命名"));
            } else {
                Log.w(TAG, "isValidPushTask: 时间点数组为空，将作为立即推送处理，任务ID: " + 
                     (push.pushId != null ? push.pushId : "未命名"));
            }
        }
        
        // 过期时间无效时使用默认值24小时
        if (push.expireTime <= 0) {
            Log.w(TAG, "isValidPushTask: 过期时间无效: " + push.expireTime + "，为任务 " + 
                (push.pushId != null ? push.pushId : "未命名") + " 设置默认过期时间: 24.0小时");
            // This changes the caller's object, so saveTaskConfig and createPushTask both see 24.
            // The number has no unit here; the logs read it as hours, or minutes in test mode.
            push.expireTime = 24.0f;
        }
        
        // 记录有效的时间点数量
        Log.d(TAG, String.format("isValidPushTask: 验证通过 - 推送ID=%s, 时间点: %d个, CD时间: %.2f小时, 内容数量: %d", 
               push.pushId != null ? push.pushId : "自动生成", 
               timePoints.length, 
               push.cdTime, 
               push.pushContents.size()));
        
        // Reaching here means contents are non-empty and time points are non-null.
        return true;
    }
    
    /**
     * 保存任务配置到SharedPreferences
     * @param context 上下文
     * @param taskId 任务ID
     * @param push 推送任务配置
     */
    private void saveTaskConfig(Context context, String taskId, Plugin_push.Opt_localPush push) {
        // Any failure is logged and swallowed, so the caller still goes on to createPushTask.
        try {
            // 检查参数有效性
            if (context == null || taskId == null || taskId.isEmpty() || push == null) {
                Log.e(TAG, "saveTaskConfig: 参数无效");
                return;
            }
            
            // 获取SharedPreferences
            SharedPreferences prefs = context.getSharedPreferences("LocalPushTaskPrefs", Context.MODE_PRIVATE);
            // Guard kept for a null preferences result; the method returns without saving.
            if (prefs == null) {
                Log.e(TAG, "saveTaskConfig: 无法获取SharedPreferences");
                return;
            }
            
            SharedPreferences.Editor editor = prefs.edit();
            
            // 获取标准化的时间点数组
            String[] timePoints = push.getStandardTimePoints();
            // The stored config then lists these five times, while the task object passed to
            // createPushTask still has none.
            if (timePoints == null || timePoints.length == 0) {
                // 如果为空，添加一些默认时间点
                timePoints = new String[]{"10:00", "12:00", "15:00", "19:00", "20:00"};
                Log.w(TAG, "saveTaskConfig: 时间点为空，使用默认值");
            }
            
            // 将时间点序列化为JSON
            try {
                Gson gson = new Gson();
                String timePointsJson = gson.toJson(timePoints);
                // Gson stores a JSON array such as ["10:00","12:00"].
                editor.putString("task_time_points_" + taskId, timePointsJson);
                Log.d(TAG, "saveTaskConfig: 时间点已序列化为JSON: " + timePointsJson);
            } catch (Exception e) {
                // 如果序列化失败，使用简单的字符串连接作为备用方法
                Log.e(TAG, "saveTaskConfig: JSON序列化时间点失败，使用备用方法: " + e.getMessage(), e);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < timePoints.length; i++) {
                    sb.append(timePoints[i]);
                    if (i < timePoints.length - 1) {
                        sb.append(",");
                    }
                }
                String timePointsStr = sb.toString();
                // The fallback stores "10:00,12:00" under the same key, so code reading
                // task_time_points_ must accept either form.
                editor.putString("task_time_points_" + taskId, timePointsStr);
                Log.d(TAG, "saveTaskConfig: 时间点已保存为逗号分隔字符串: " + timePointsStr);
            }
            
            // 其他配置项
            editor.putFloat("task_cd_time_" + taskId, push.cdTime);
            editor.putBoolean("task_is_random_" + taskId, push.isRandom);
            editor.putBoolean("task_need_repeat_" + taskId, push.needRepeat);
            
            // 保存自定义参数（如果有）
            if (push.extraParams != null && !push.extraParams.isEmpty()) {
                try {
                    Gson gson = new Gson();
                    // Only a non-empty extraParams is saved; otherwise no key is written.
                    String extraParamsJson = gson.toJson(push.extraParams);
                    editor.putString("task_extra_params_" + taskId, extraParamsJson);
                    Log.d(TAG, "saveTaskConfig: 保存自定义参数: " + extraParamsJson);
                } catch (Exception e) {
                    Log.e(TAG, "saveTaskConfig: 保存自定义参数失败: " + e.getMessage(), e);
                }
            }
            
            // All keys are saved in one asynchronous apply.
            editor.apply();
            
            Log.d(TAG, String.format("saveTaskConfig: 保存任务配置 %s - 时间点数量: %d, CD时间: %.2f, 随机: %b, 重复推送: %b", 
                    taskId, timePoints.length, push.cdTime, push.isRandom, push.needRepeat));
        } catch (Exception e) {
            // Failures here are only logged; the caller is not told.
            Log.e(TAG, "saveTaskConfig: 保存任务配置失败: " + e.getMessage(), e);
        }
    }
    
    /**
     * 防频繁请求的权限检查方法
     * @param activity Activity
     * @return 请求过于频繁而被跳过时返回false，否则返回true
     */
    private boolean checkPermissionsWithDebounce(Activity activity) {
        // 检查通知权限
        boolean notificationGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
        
        // 对于Android 12及以上版本检查精确闹钟权限
        boolean exactAlarmGranted = true;
        // canScheduleExactAlarms needs API 31 (S); earlier versions are treated as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
            exactAlarmGranted = alarmManager.canScheduleExactAlarms();
        }
        
        // 更新当前权限状态
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_PERMISSION, Context.MODE_PRIVATE);
        // Stores the current notification grant on every call, including false.
        prefs.edit().putBoolean(KEY_PERMISSION_GRANTED, notificationGranted).apply();
        
        // 如果权限已授权，直接返回true
        if (notificationGranted && exactAlarmGranted) {
            // When everything is granted, the in-flight flag is reset and no prompt is shown.
            Log.d(TAG, "checkPermissionsWithDebounce: 所有权限已授予");
            isRequestingPermissions = false;
            return true;
        }
        
        // 检查本次会话是否已请求过权限
        if (hasRequestedPermissionsThisSession) {
            // Checks run in order: session flag, then today's date, then the 2-second window. The
            // first that matches returns without prompting.
            Log.d(TAG, "checkPermissionsWithDebounce: 本次会话已经请求过权限，不再重复请求");
            return true;
        }
        
        // 检查今天是否已请求过权限
        String lastRequestDate = prefs.getString(KEY_PERMISSION_REQUEST_DATE, "");
        String todayStr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        
        // A missing key defaults to an empty string, which never matches a formatted date.
        if (lastRequestDate.equals(todayStr)) {
            Log.d(TAG, "checkPermissionsWithDebounce: 今天已经请求过权限，不再重复请求");
            // Also sets the session flag, so later calls stop at the cheaper check above.
            hasRequestedPermissionsThisSession = true; // 标记为已请求
            return true;
        }
        
        // 防抖动 - 检查是否短时间内重复请求
        long currentTime = System.currentTimeMillis();
        // Both conditions must hold: a request already in progress and less than 2000 ms since it
        // started.
        if (isRequestingPermissions && 
            currentTime - lastPermissionRequestTime < PERMISSION_REQUEST_INTERVAL) {
            Log.d(TAG, "checkPermissionsWithDebounce: 权限请求过于频繁，跳过");
            // false is the only "skipped" result; init ignores the return value.
            return false;
        }
        
        // 记录请求时间
        isRequestingPermissions = true;
        lastPermissionRequestTime = currentTime;
        // All three markers are set before the request is shown, so the user's answer does not
        // affect them.
        hasRequestedPermissionsThisSession = true; // 标记为已请求
        
        // 记录今天的日期
        prefs.edit().putString(KEY_PERMISSION_REQUEST_DATE, todayStr).apply();
        
        // 请求通知权限
        if (!notificationGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Log.d(TAG, "checkPermissionsWithDebounce: 请求通知权限");
            // Runs only on API 33+ with the permission missing; the result arrives asynchronously.
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    PERMISSION_REQUEST_CODE);
        }
        
        // 精确闹钟权限未授予时仅记录日志
        if (!exactAlarmGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Only logs here; no settings screen is opened.
            Log.d(TAG, "checkPermissionsWithDebounce: 请求精确闹钟权限");
        }
        
        // true also covers the case where only exact alarms were missing and nothing was shown.
        return true;
    }
    
    /**
     * 检查当前应用是否为调试构建
     * @param context 上下文
     * @return 是否为调试构建
     */
    private boolean isDebugBuild(Context context) {
        // Reads the ApplicationInfo flags bitmask.
        int flags;
        try {
            flags = context.getApplicationInfo().flags;
        } catch (Exception e) {
            Log.e(TAG, "isDebugBuild: 检查构建类型失败: " + e.getMessage());
            // If the lookup fails, the app is treated as a release build, so init turns test mode
            // off.
            return false;
        }
        // Debuggable only when the FLAG_DEBUGGABLE bit is set in flags.
        return (flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
