/*
 * Shows one ongoing live-activity notification for the app, either a countdown or a
 * completed/default view, based on the plugin's request options. getInstance creates the shared
 * helper and its notification channel. createOrUpdate stores the business id, the notification id,
 * the options and an end point on the elapsedRealtime clock, posts the first frame and sets an
 * exact alarm that broadcasts to CountdownFinishReceiver. onCountdownTimeout then posts the
 * completed frame, and cancelByBizId removes the notification and its alarm and stops
 * LiveActivityForegroundService. Every frame is built by buildNotification from this shared state,
 * and a remote icon is downloaded on a worker thread, stored under the same instance lock and
 * followed by a re-render on the main thread.
 */
package com.lorriria.nt.ability.plugin.basic.live_activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.lorriria.modolibrary.BuildConfig;
import com.lorriria.modolibrary.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 实况活动通知工具类
 *
 * 功能：
 * 1. 管理实况活动通知的创建、更新和取消
 * 2. 处理倒计时显示和UI自定义
 * 3. 管理通知生命周期和资源清理
 * 4. 提供通知状态查询接口
 *
 * 设计模式：单例模式，全局唯一实例管理通知状态
 */
public class LiveActivityNotificationHelper {

    /**
     * Gates only the verbose Log.d output; the warning, error and TRACE logs below are written
     * whatever its value.
     */
    public static boolean DEBUG = BuildConfig.DEBUG;

    private static final String TAG = "LiveActivityHelper";

    // 通知相关常量
    private static final String CHANNEL_ID = "live_activity_channel";           // 通知渠道ID
    /**
     * On Android 8.0+ the channel is created only when it is missing, so an existing channel keeps
     * the name and importance it already has.
     */
    private static final String CHANNEL_NAME = "Live Activity";                 // 通知渠道名称

    // 单例实例（volatile确保多线程可见性）
    private static volatile LiveActivityNotificationHelper sInstance;

    // 应用上下文，用于访问系统服务和资源
    private final Context appContext;
    // 主线程Handler，用于异步UI更新
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 默认图标（圆角处理后）
    private Bitmap defaultIconRounded;
    // 远程图标缓存
    private Bitmap remoteIconBitmap;
    /**
     * Holds the icon URL currently wanted; the download thread stores its bitmap only if this
     * still equals the URL it fetched, so a finished download for an older URL is dropped.
     */
    private String remoteIconUrl;

    // 当前状态管理
    private String currentBizId;                                               // 当前绑定的业务ID
    /**
     * null means no notification is tracked; query, queryLocalState and cancelByBizId all branch
     * on this first.
     */
    private Integer currentNotificationId;                                     // 当前通知ID
    /**
     * Read by every buildNotification call; cancelByBizId leaves it set, so later builds still use
     * the last options.
     */
    private Plugin_liveActivity.Opt_request currentOpt;                       // 当前配置参数

    // 倒计时状态
    private int totalSeconds;                                                  // 总秒数
    private int remainSeconds;                                                 // 剩余秒数
    /**
     * A value of 0 means no countdown; computeRemainSeconds and computeRemainMillis then return 0.
     */
    private long countdownEndElapsedRealtimeMs;                                // 倒计时结束时间戳（基于 elapsedRealtime，单位：毫秒）

    /**
     * 通知状态数据类
     * 用于返回通知的当前状态信息
     */
    public static class NotificationState {
        /** 是否存在通知 */
        public boolean hasNotification;
        /** 当前绑定的业务ID */
        public String bizId;
        /** 当前通知ID */
        public Integer notificationId;
    }

    /**
     * 私有构造函数，确保单例模式
     * @param context 应用上下文
     */
    private LiveActivityNotificationHelper(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold on to
        // the Activity or other context it was created from.
        this.appContext = context.getApplicationContext();
        if (DEBUG){
            Log.d(TAG, "初始化 LiveActivityNotificationHelper 单例");
        }
        // The channel must exist before the first notify on Android 8.0+, otherwise the post is
        // not shown.
        ensureChannel();
    }

    /**
     * 获取单例实例（双重检查锁定）
     * @param context 应用上下文
     * @return 单例实例
     */
    public static LiveActivityNotificationHelper getInstance(Context context) {
        // Double-checked locking: the volatile field makes the fully built instance visible to
        // other threads, and only the context of the first call is used; later contexts are
        // ignored.
        if (sInstance == null) {
            synchronized (LiveActivityNotificationHelper.class) {
                if (sInstance == null) {
                    sInstance = new LiveActivityNotificationHelper(context);
                    if (DEBUG){
                        Log.d(TAG, "创建 LiveActivityNotificationHelper 单例实例");
                    }
                }
            }
        }
        return sInstance;
    }

    /**
     * 查询当前通知状态
     * 包括系统通知状态和本地状态的同步
     * @return 通知状态信息
     */
    public synchronized NotificationState query() {
        if (DEBUG){
            Log.d(TAG, "query() 查询当前通知, currentNotificationId=" + currentNotificationId + " , bizId=" + currentBizId);
        }
        NotificationState state = new NotificationState();
        // 如果没有当前通知ID，直接返回无通知状态
        if (currentNotificationId == null) {
            state.hasNotification = false;
            return state;
        }
        // 尝试验证系统通知是否存在（查询异常时回退到本地状态）
        NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean exists = false;
        if (nm != null) {
            try {
                // getActiveNotifications lists only this app's posted notifications; the match
                // below is by id alone, with tags ignored.
                StatusBarNotification[] active = nm.getActiveNotifications();
                if (active != null) {
                    for (StatusBarNotification sbn : active) {
                        if (sbn != null && sbn.getId() == currentNotificationId) {
                            if (DEBUG){
                                Log.d(TAG, "query() 系统中找到当前通知, id=" + currentNotificationId);
                            }
                            exists = true;
                            break;
                        }
                    }
                }
            } catch (Throwable t) {
                // 查询异常时回退到本地状态
                Log.w(TAG, "query() 调用 getActiveNotifications 发生异常, 回退为本地状态", t);
                // If the system query throws, the notification is assumed to exist, so a failing
                // lookup never wipes the local state.
                exists = true;
            }
        }
        state.hasNotification = exists;
        if (exists) {
            state.notificationId = currentNotificationId;
            state.bizId = currentBizId;
        } else {
            // 系统中未找到通知，清理本地状态
            currentNotificationId = null;
            currentBizId = null;
            if (DEBUG){
                Log.d(TAG, "query() 系统中未找到通知, 清理本地状态");
            }
        }
        return state;
    }

    /**
     * 仅返回本地状态，不对系统通知存在性进行验证
     */
    public synchronized NotificationState queryLocalState() {
        NotificationState state = new NotificationState();
        // Relies only on local fields, so this still reports true after the user has swiped the
        // notification away.
        state.hasNotification = (currentNotificationId != null);
        state.notificationId = currentNotificationId;
        state.bizId = currentBizId;
        if (DEBUG){
            Log.d(TAG, "queryLocalState() hasNotification=" + state.hasNotification + " , bizId=" + state.bizId + " , notificationId=" + state.notificationId);
        }
        return state;
    }

    /**
     * 创建或更新实况活动通知
     * @param activity 当前Activity
     * @param opt 配置参数
     * @return 通知状态信息
     */
    public synchronized NotificationState createOrUpdate(
            Activity activity,
            Plugin_liveActivity.Opt_request opt
    ) {
        // Written at error level whatever DEBUG is, so every call can be traced in logcat.
        Log.e(TAG, "[TRACE] createOrUpdate() called, activityNull=" + (activity == null) + " , id=" + (opt!=null?opt.id:null) + " , time=" + (opt!=null?opt.time:null));
        if (activity == null || opt == null) {
            if (DEBUG){
                Log.d(TAG, "createOrUpdate() 跳过创建/更新, activity 或 opt 为空");
            }
            return new NotificationState();
        }

        // 确保通知渠道已创建
        ensureChannel();
        // 清理之前的资源
        cancelCountdown();

        // 生成或继承业务ID
        String bizId = opt.id;
        // A request with no id updates the notification already shown, because the current
        // business id is reused.
        if (TextUtils.isEmpty(bizId) && !TextUtils.isEmpty(currentBizId)) bizId = currentBizId;
        // Equal ids always map to the same notification; two different ids with equal
        // String.hashCode, such as "Aa" and "BB" (both 2112), also share one.
        int notificationId = generateNotificationId(bizId);

        // 获取通知管理器
        NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            Log.e(TAG, "[TRACE] createOrUpdate() NotificationManager is null");
            if (DEBUG) {
                Log.d(TAG, "createOrUpdate() NotificationManager 为空, 无法创建通知");
            }
            return new NotificationState();
        }
        // 处理通知ID变化，取消旧通知
        dismissPreviousIfNotificationIdChanged(notificationId, nm);

        // 更新当前状态
        currentNotificationId = notificationId;
        currentBizId = bizId;
        currentOpt = opt;

        if (DEBUG){
            Log.d(TAG, "createOrUpdate() 设置当前通知: notificationId=" + notificationId + " , bizId=" + currentBizId + " , time=" + opt.time);
        }

        // 解析倒计时配置
        totalSeconds = (opt.time != null && opt.time > 0) ? opt.time : 0;
        remainSeconds = totalSeconds;
        // 计算结束时间点（elapsedRealtime 基准，避免墙钟变更影响）
        if (totalSeconds > 0) {
            // elapsedRealtime is not affected by wall-clock changes; time=90 gives an end point of
            // now + 90000 ms, and the long multiplier avoids int overflow for large times.
            countdownEndElapsedRealtimeMs = SystemClock.elapsedRealtime() + (totalSeconds * 1000L);
        } else {
            countdownEndElapsedRealtimeMs = 0L;
        }

        // A countdown needs both a positive time and a countdown display; a positive time without
        // a countdown display falls to the else branch and shows the completed view at once.
        if (totalSeconds > 0 && opt.countdown != null) {
            // 启动倒计时模式
            if (DEBUG) {
                Log.d(TAG, "createOrUpdate() 启用倒计时, totalSeconds=" + totalSeconds + " , countdownEndElapsedRealtimeMs=" + countdownEndElapsedRealtimeMs + " , notificationId=" + notificationId);
            }
            // 首次以基于结束时间点的剩余时间更新显示
            int secondsLeft = computeRemainSeconds();
            boolean counting = secondsLeft > 0;
            Notification notification = buildNotification(counting, secondsLeft);
            safeNotify(nm, notificationId, notification, "createOrUpdate countdown");
            Log.e(TAG, "[TRACE] createOrUpdate() notify first frame, notificationId=" + notificationId + " , secondsLeft=" + secondsLeft + " , counting=" + counting);
            if (DEBUG) {
                Log.d(TAG, "createOrUpdate() 首帧通知已下发, secondsLeft=" + secondsLeft + " , counting=" + counting + " , notificationId=" + notificationId);
            }
            // 安排一次性系统闹钟，在倒计时结束时触发完成态刷新
            scheduleFinishAlarm(notificationId, bizId, countdownEndElapsedRealtimeMs);
        } else {
            // 直接显示完成状态或默认状态
            cancelCountdown();
            // 无倒计时时也确保取消旧的闹钟
            cancelFinishAlarm(notificationId, bizId);
            safeNotify(nm, notificationId, buildNotification(false, 0), "createOrUpdate default");
            if (DEBUG){
                Log.d(TAG, "createOrUpdate() 无倒计时配置, 直接展示完成态/默认通知, notificationId=" + notificationId);
            }
        }
        
        // 返回当前通知状态
        NotificationState state = new NotificationState();
        // Reported as present whether or not safeNotify managed to post, since its result is not
        // checked.
        state.hasNotification = true;
        state.notificationId = notificationId;
        state.bizId = bizId;
        return state;
    }

    /**
     * 根据业务ID取消通知
     * @param bizId 业务ID
     */
    public synchronized void cancelByBizId(String bizId) {
        // 检查是否有活跃通知
        if (currentNotificationId == null) {
            if (DEBUG){
                Log.d(TAG, "cancelByBizId() 跳过取消, 当前没有通知");
            }
            return;
        }
        // 验证业务ID匹配
        if (bizId != null && !bizId.equals(currentBizId)) {
            if (DEBUG){
                Log.d(TAG, "cancelByBizId() 跳过取消, 业务 id 不匹配, 输入 bizId=" + bizId + " , 当前 bizId=" + currentBizId);
            }
            return;
        }
        // 取消系统通知
        NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(currentNotificationId);
            if (DEBUG){
                Log.d(TAG, "cancelByBizId() 取消通知成功, notificationId=" + currentNotificationId);
            }
        }
        // 记录当前通知对应的闹钟标识
        int cancelledNotificationId = currentNotificationId;
        String cancelledBizId = currentBizId;
        // 清理本地状态
        currentNotificationId = null;
        currentBizId = null;
        // Clears only the countdown fields; currentOpt and any cached icon stay.
        cancelCountdown();
        // 同步取消系统闹钟
        cancelFinishAlarm(cancelledNotificationId, cancelledBizId);

        // 停止前台服务
        try {
            // stopService is called even if the service is not running; any error is swallowed and
            // logged only in debug builds.
            Intent svc = new Intent(appContext, LiveActivityForegroundService.class);
            appContext.stopService(svc);
        } catch (Throwable t) {
            if (DEBUG) {
                Log.w(TAG, "cancelByBizId() stop LiveActivityForegroundService error", t);
            }
        }
    }

    /**
     * 确保通知渠道已创建
     * Android 8.0+ 需要创建通知渠道
     */
    private void ensureChannel() {
        // 确保通知渠道已创建
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only on Android 8.0+; once created, its importance is controlled by
            // the user, so an existing channel is left unchanged.
            NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                NotificationChannel existing = nm.getNotificationChannel(CHANNEL_ID);
                if (existing == null) {
                    NotificationChannel channel = new NotificationChannel(
                            CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                    channel.enableVibration(false);
                    channel.enableLights(false);
                    nm.createNotificationChannel(channel);
                    if (DEBUG){
                        Log.d(TAG, "ensureChannel() 创建通知渠道成功, importance=" + channel.getImportance());
                    }
                } else if (DEBUG){
                    Log.d(TAG, "ensureChannel() 已存在通知渠道, importance=" + existing.getImportance());
                }
            }
        }
    }

    /**
     * 生成通知ID
     * @param bizId 业务ID
     * @return 通知ID
     */
    private int generateNotificationId(String bizId) {
        // 基于业务ID的哈希生成通知ID
        if (bizId == null || bizId.isEmpty()) return 0x10086; // 默认ID
        // The hash may be negative; the fixed default above is used only for a null or empty id.
        return bizId.hashCode();
    }

    /**
     * 如果通知ID发生变化，取消旧通知
     * @param newId 新通知ID
     * @param nm 通知管理器
     */
    private void dismissPreviousIfNotificationIdChanged(int newId, NotificationManager nm) {
        // 处理通知ID变化，避免重复通知
        if (currentNotificationId != null && currentNotificationId != newId) {
            if (nm != null) nm.cancel(currentNotificationId);
            // 同步取消旧ID上的系统闹钟
            cancelFinishAlarm(currentNotificationId, currentBizId);
        }
    }

    /**
     * 取消倒计时
     */
    private void cancelCountdown() {
        // Only the in-memory countdown is reset; the posted notification and any alarm are
        // untouched.
        if (DEBUG){
            Log.d(TAG, "cancelCountdown() 重置倒计时状态");
        }
        // 重置倒计时状态
        totalSeconds = 0;
        remainSeconds = 0;
        countdownEndElapsedRealtimeMs = 0L;
    }

    /**
     * 构建通知对象
     * @param countdownRunning 倒计时是否运行
     * @param remain 剩余时间
     * @return 通知对象
     */
    private Notification buildNotification(boolean countdownRunning, int remain) {
        // With no options stored, an empty request is used, so every text falls back to its
        // built-in default.
        Plugin_liveActivity.Opt_request o = currentOpt != null ? currentOpt : new Plugin_liveActivity.Opt_request();
        
        // 选择活动显示（倒计时或完成）
        Plugin_liveActivity.DynamicIslandDisplay activeDisplay = null;
        // The countdown display is used only while counting; otherwise the completed display is
        // used, and if neither is set the display is null and the defaults apply.
        if (countdownRunning && o.countdown != null) activeDisplay = o.countdown;
        else if (o.completed != null) activeDisplay = o.completed;
        
        // 针对当前显示配置按需加载/刷新远程图标
        ensureIconForDisplay(activeDisplay);
        
        // 使用用户已有的布局ID
        int layoutId = appContext.getResources().getIdentifier("layout_live_activity_notification", "layout", appContext.getPackageName());

        // 构建 NotificationCompat.Builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_activity_huayuan) // 使用用户已有的花園图标
                .setAutoCancel(false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis());

        // The same PendingIntent opens the app from the notification body and, below, from the
        // button.
        PendingIntent contentPendingIntent = createLaunchAppPendingIntent();
        if (contentPendingIntent != null) {
            builder.setContentIntent(contentPendingIntent);
        }

        if (layoutId == 0) {
            // 退化为系统默认文本样式
            CharSequence titleText = buildTitle(activeDisplay);
            CharSequence subText = buildSubTitle(activeDisplay, countdownRunning, remain);
            builder.setContentTitle(titleText);
            builder.setContentText(subText);
            return builder.build();
        }

        // Every view id is resolved by name, and a view the layout lacks (id 0) is skipped.
        RemoteViews rv = new RemoteViews(appContext.getPackageName(), layoutId);
        // 图标
        int ivId = getId("iv_icon");
        if (ivId != 0) {
            rv.setInt(ivId, "setBackgroundColor", Color.TRANSPARENT); // 背景透明
            // 优先使用远程图标转换的 Bitmap
            if (remoteIconBitmap != null) {
                rv.setImageViewBitmap(ivId, remoteIconBitmap);
            } else {
                rv.setImageViewResource(ivId, R.drawable.icon_activity_huayuan);
            }
        }
        // 标题
        CharSequence titleCs = buildTitle(activeDisplay);
         // 应用标题颜色
         int titleId = getId("tv_title");
         if (titleId != 0) {
             rv.setTextViewText(titleId, titleCs);
         }
        // 用户未对整段标题着色，则回退应用单一颜色
        if (!(titleCs instanceof android.text.Spanned)) {
            Integer tColor = getTitleColor(activeDisplay);
            if (tColor != null && titleId != 0) rv.setTextColor(titleId, tColor);
        }

        // 副标题/时间文本
        CharSequence sub = buildSubTitle(activeDisplay, countdownRunning, remain);
        int subId = getId("tv_sub_title");
        if (subId != 0) rv.setTextViewText(subId, sub);
        // 应用副标题颜色
        Integer hexColor = getSubTitleColor(activeDisplay);
        if (hexColor != null && subId != 0) rv.setTextColor(subId, hexColor);

        // 倒计时Chronometer（支持递减）
        int chronoId = getId("chronometer_countdown");
        if (chronoId != 0) {
            if (countdownRunning && remain > 0) {
                long base = countdownEndElapsedRealtimeMs > 0 ?
                        countdownEndElapsedRealtimeMs : SystemClock.elapsedRealtime() + remain * 1000L;
                // 设为递减模式
                rv.setViewVisibility(chronoId, android.view.View.VISIBLE);
                rv.setChronometerCountDown(chronoId, true);
                rv.setChronometer(chronoId, base, null, true);
            } else {
                // Hidden and stopped whenever the view is not counting, including on the completed
                // frame.
                rv.setViewVisibility(chronoId, android.view.View.GONE);
                // 停止计时
                rv.setChronometer(chronoId, SystemClock.elapsedRealtime(), null, false);
            }
        }

        // 按钮
        String btnText = buildBtnText(activeDisplay);
        int btnId = getId("btn_action");
        if (btnId != 0) {
            rv.setTextViewText(btnId, btnText);
            if (contentPendingIntent != null) {
                rv.setOnClickPendingIntent(btnId, contentPendingIntent);
            } else if (DEBUG) {
                Log.d(TAG, "buildNotification() 创建启动应用 PendingIntent 失败");
            }
        }

        // 进度（不需要，隐藏）
        int progressId = getId("progress");
        if (progressId != 0) rv.setViewVisibility(progressId, android.view.View.GONE);

        // DecoratedCustomViewStyle keeps the system header and icon around the custom layout.
        builder.setCustomContentView(rv)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle());

        return builder.build();
    }

    /**
     * 构建标题文本，仅使用title字段（不拼接subTitle）
     * 支持逐项独立着色。
     */
    private CharSequence buildTitle(Plugin_liveActivity.DynamicIslandDisplay d) {
        // Non-null items are joined with single spaces and each valid color spans only its own
        // text; items "A" in red and "B" with no color give "A B" with red on the range 0 to 1. A
        // Spannable is returned only if some color parsed; otherwise a plain String is returned,
        // which selects the whole-title color path. If every item is null the result is "", and
        // with no items the default text is used.
        if (d != null && d.title != null && !d.title.isEmpty()) {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            boolean hasSpan = false;
            // 逐项处理标题，如果多个字段则用空格分隔，保留用户原有字符顺序
            for (int i = 0; i < d.title.size(); i++) {
                Plugin_liveActivity.TextItem t = d.title.get(i);
                if (t == null || t.text == null) continue;
                if (sb.length() > 0) sb.append(" ");
                int start = sb.length();
                sb.append(t.text);
                int end = sb.length();
                if (t.style != null && t.style.color != null) {
                    Integer color = parseColor(t.style.color);
                    if (color != null) {
                        sb.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        hasSpan = true;
                    }
                }
            }
            if (sb.length() == 0) return "";
            return hasSpan ? sb : sb.toString();
        }
        return "爆藤铁线莲 已可收获！";
    }

    /**
     * 构建副标题文本
     * @param d 显示配置
     * @param countdownRunning 倒计时是否运行
     * @param remain 剩余时间
     * @return 副标题文本
     */
    private CharSequence buildSubTitle(Plugin_liveActivity.DynamicIslandDisplay d, boolean countdownRunning, int remain) {
        // 倒计时进行中时副标题仅输出不含 {$time} 的文案，倒计时由Chronometer渲染
        if (d != null && d.subTitle != null && !d.subTitle.isEmpty()) {
            // Only the first subtitle item is used. While counting, "Ready in {$time}" becomes
            // "Ready in" and the Chronometer shows the time; otherwise the placeholder is filled
            // by formatTime, so 75 seconds gives "Ready in 1:15".
            Plugin_liveActivity.TextItem s = d.subTitle.get(0);
            if (s != null && s.text != null) {
                String t = s.text;
                int totalSec = Math.max(remain, 0);
                if (countdownRunning && totalSec > 0) {
                    // 正在倒计时，副标题只保留前缀，时间交给Chronometer
                    return t.replace("{$time}", "").trim();
                } else {
                    // 非倒计时场景，占位符直接显示为格式化时间
                    return t.contains("{$time}") ? t.replace("{$time}", formatTime(totalSec)) : t;
                }
            }
            return "";
        }
        return "快去收获您的鲜花吧！";
    }

    /**
     * 确保当前展示区图标已按需加载。该方法会比较地址，必要时异步拉取远程图标：
     * - 成功：自动刷新通知并使用远程图标
     * - 失败：回退到默认本地图标
     */
    private void ensureIconForDisplay(Plugin_liveActivity.DynamicIslandDisplay display) {
        // With no icon URL, nothing is loaded and the local drawable is used.
        if (display == null || TextUtils.isEmpty(display.icon)) {
            // 无远程地址，使用默认本地图标
            return;
        }
        String url = display.icon;
        // 命中缓存则无需重新下载
        if (!TextUtils.isEmpty(remoteIconUrl) && remoteIconUrl.equals(url) && remoteIconBitmap != null) {
            return;
        }
        remoteIconUrl = url;
        remoteIconBitmap = null; // 切换URL时重置旧位图
        loadIconAsync(url);
    }

    /**
     * 异步加载远程图标，加载完成后刷新通知
     */
    private void loadIconAsync(final String url) {
        if (TextUtils.isEmpty(url)) return;
        // Each download runs on its own thread with 3-second connect and read timeouts. Only an
        // HTTP 200 body is decoded, and a failure or an undecodable body leaves the bitmap null,
        // so the default icon stays.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = null;
                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(3000);
                    conn.setReadTimeout(3000);
                    conn.setDoInput(true);
                    conn.connect();
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        is = conn.getInputStream();
                        bmp = BitmapFactory.decodeStream(is);
                    }
                } catch (Throwable t) {
                    if (DEBUG) {
                        Log.w(TAG, "loadIconAsync() 加载远程 icon 失败, url=" + url, t);
                    }
                } finally {
                    try { if (is != null) is.close(); } catch (Throwable ignore) {}
                    if (conn != null) conn.disconnect();
                }
                if (bmp == null) return;
                // 缓存远程图标（仅当地址仍为当前地址时）
                synchronized (LiveActivityNotificationHelper.this) {
                    if (!url.equals(remoteIconUrl)) return;
                    remoteIconBitmap = bmp;
                }
                // 主线程刷新通知
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (nm == null || currentNotificationId == null) return;
                        int remain = computeRemainSeconds();
                        boolean counting = remain > 0 && currentOpt != null && currentOpt.countdown != null && totalSeconds > 0;
                        Notification n = buildNotification(counting, remain);
                        safeNotify(nm, currentNotificationId, n, "loadIconAsync refresh");
                    }
                });
            }
        }).start();
    }

    /**
     * dp 转 px
     */
    private float dpToPx(float dp) {
        // Scales by screen density; 8 dp at density 2.75 gives 22 px.
        float density = appContext.getResources().getDisplayMetrics().density;
        return dp * density;
    }

    // 根据结束时间点计算剩余秒数
    int computeRemainSeconds() {
        // Truncates toward zero, so 1500 ms left gives 1 and anything under 1000 ms gives 0.
        if (countdownEndElapsedRealtimeMs <= 0) return 0;
        long diff = countdownEndElapsedRealtimeMs - SystemClock.elapsedRealtime();
        if (diff <= 0) return 0;
        return (int) (diff / 1000L);
    }

    /**
     * Millisecond form of the same remaining time, with negative differences clamped to 0.
     */
    long computeRemainMillis() {
        if (countdownEndElapsedRealtimeMs <= 0) return 0L;
        long diff = countdownEndElapsedRealtimeMs - SystemClock.elapsedRealtime();
        if (diff < 0) diff = 0;
        return diff;
    }

    /**
     * Returns null when no options were ever set; otherwise it uses the same counting rule as the
     * icon refresh, so a countdown past its end point renders as completed.
     */
    public Notification buildForegroundNotification() {
        if (currentOpt == null) {
            if (DEBUG) Log.d(TAG, "buildForegroundNotification() currentOpt is null");
            return null;
        }
        int secondsLeft = computeRemainSeconds();
        boolean counting = secondsLeft > 0 && currentOpt.countdown != null && totalSeconds > 0;
        if (DEBUG) {
            Log.d(TAG, "buildForegroundNotification() secondsLeft=" + secondsLeft + " , counting=" + counting + " , totalSeconds=" + totalSeconds + " , notificationId=" + currentNotificationId);
        }
        return buildNotification(counting, secondsLeft);
    }

    /**
     * Always the completed or default frame, whatever time remains.
     */
    public synchronized Notification buildCompletedOrDefaultNotification() {
        return buildNotification(false, 0);
    }

    // 在指定时间点调度一次性系统闹钟
    private void scheduleFinishAlarm(int notificationId, String bizId, long triggerAtElapsedRealtimeMs) {
        // Nothing is scheduled without an AlarmManager or for an end point of 0.
        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        if (am == null || triggerAtElapsedRealtimeMs <= 0) return;
        PendingIntent pi = buildFinishPendingIntent(notificationId, bizId);
        try {
            // 使用 ELAPSED_REALTIME_WAKEUP + setExactAndAllowWhileIdle，
            // 失败时降级到 set 作为兜底（不保证严格精度）
            am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtElapsedRealtimeMs, pi);
            if (DEBUG) Log.d(TAG, "scheduleFinishAlarm() scheduled, notificationId=" + notificationId + " , bizId=" + bizId + " , triggerElapsed=" + triggerAtElapsedRealtimeMs);
        } catch (Throwable t) {
            Log.w(TAG, "scheduleFinishAlarm() exact failed, fallback", t);
            try {
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtElapsedRealtimeMs, pi);
            } catch (Throwable t2) {
                Log.w(TAG, "scheduleFinishAlarm() fallback failed", t2);
            }
        }
    }

    private void cancelFinishAlarm(int notificationId, String bizId) {
        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;
        // PendingIntent matching ignores extras, so a cancel with the same notification id matches
        // the scheduled alarm whatever bizId it carries; pi.cancel also invalidates the
        // PendingIntent itself.
        PendingIntent pi = buildFinishPendingIntent(notificationId, bizId);
        am.cancel(pi);
        pi.cancel();
    }

    private PendingIntent buildFinishPendingIntent(int notificationId, String bizId) {
        Intent intent = new Intent(appContext, CountdownFinishReceiver.class);
        intent.putExtra("extra_notification_id", notificationId);
        intent.putExtra("extra_biz_id", bizId);
        // The request code is the notification id, so each id has its own alarm, and
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getBroadcast(appContext, notificationId, intent, flags);
    }

    // 安全下发通知，捕获异常避免应用崩溃
    private boolean safeNotify(NotificationManager nm, int notificationId, Notification notification, String from) {
        // Returns false for a missing manager or notification, or when notify throws; the
        // exception is logged, not rethrown.
        if (nm == null || notification == null) return false;
        try {
            nm.notify(notificationId, notification);
            return true;
        } catch (Throwable t) {
            Log.w(TAG, "safeNotify() failed, scene=" + from + " , notificationId=" + notificationId, t);
            return false;
        }
    }

    // 闹钟触发后，由 Receiver 调用，切换到完成态
    public synchronized void onCountdownTimeout(String bizId, int notificationId) {
        // 确保状态一致
        currentNotificationId = notificationId;
        if (!TextUtils.isEmpty(bizId)) currentBizId = bizId;
        // 重置倒计时
        countdownEndElapsedRealtimeMs = 0L;
        remainSeconds = 0;
        // 取消后续闹钟避免重复
        cancelFinishAlarm(notificationId, bizId);
        // 下发完成态通知
        NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        safeNotify(nm, notificationId, buildNotification(false, 0), "countdown timeout");
        if (DEBUG) Log.d(TAG, "onCountdownTimeout() switched to completed, notificationId=" + notificationId + " , bizId=" + currentBizId);
    }

    /**
     * When a title list exists, the color comes from the first item's style and may be null (no
     * color applied); with no title configured the default text is drawn in black.
     */
    private Integer getTitleColor(Plugin_liveActivity.DynamicIslandDisplay display) {
        if (display != null && display.title != null && !display.title.isEmpty()) {
            Plugin_liveActivity.TextItem t = display.title.get(0);
            if (t != null && t.style != null) return parseColor(t.style.color);
            return null;
        }
        return Color.BLACK;
    }

    /**
     * Uses only the first subtitle item's color; no subtitle or no style means the layout's own
     * color is kept.
     */
    private Integer getSubTitleColor(Plugin_liveActivity.DynamicIslandDisplay display) {
        if (display != null && display.subTitle != null && !display.subTitle.isEmpty()) {
            Plugin_liveActivity.TextItem s = display.subTitle.get(0);
            if (s != null && s.style != null) return parseColor(s.style.color);
        }
        return null;
    }

    private String buildBtnText(Plugin_liveActivity.DynamicIslandDisplay display) {
        // The button falls back to the default label when no button text is configured.
        if (display != null && display.btn != null && display.btn.text != null) return display.btn.text;
        return "前往花园";
    }

    /**
     * Minutes are not split into hours: 75 gives "1:15", 9 gives "0:09" and 3600 gives "60:00".
     */
    private String formatTime(int totalSeconds) {
        if (totalSeconds < 0) totalSeconds = 0;
        int mm = totalSeconds / 60;
        int ss = totalSeconds % 60;
        if (mm > 0) return String.format("%d:%02d", mm, ss);
        return String.format("0:%02d", ss);
    }

    /**
     * Accepts hex with or without '#'. Six digits get a full alpha added, so "FF8800" gives
     * 0xFFFF8800, while eight digits keep their own alpha. Any other length is used as parsed, so
     * "#F80" gives 0x00000F80. Non-hex input is caught and yields null.
     */
    private Integer parseColor(String hex) {
        if (hex == null || hex.length() == 0) return null;
        String h = hex.startsWith("#") ? hex : ("#" + hex);
        try {
            return (int) (Long.parseLong(h.substring(1), 16) | (h.length() == 7 ? 0xFF000000L : 0L));
        } catch (Throwable t) {
            Log.w(TAG, "parseColor error: " + h, t);
            return null;
        }
    }

    // 辅助：获取资源ID
    private int getId(String idName) {
        // getIdentifier returns 0 when no resource of that name exists, and callers treat 0 as a
        // view to skip.
        return appContext.getResources().getIdentifier(idName, "id", appContext.getPackageName());
    }

    /**
     * Builds an Intent that opens the app's launcher activity, with request code 0. It returns
     * null when the package has no launcher activity or creation throws, and FLAG_IMMUTABLE is
     * added on Android 12+, where a mutability flag is required.
     */
    private PendingIntent createLaunchAppPendingIntent() {
        try {
            Intent launchIntent = appContext.getPackageManager()
                    .getLaunchIntentForPackage(appContext.getPackageName());
            if (launchIntent == null) {
                if (DEBUG) Log.d(TAG, "createLaunchAppPendingIntent() 未找到启动 Activity");
                return null;
            }
            // 以 NEW_TASK + RESET_TASK_IF_NEEDED 方式启动应用
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            return PendingIntent.getActivity(appContext, 0, launchIntent, flags);
        } catch (Throwable t) {
            Log.w(TAG, "createLaunchAppPendingIntent() 创建失败", t);
            return null;
        }
    }
}
