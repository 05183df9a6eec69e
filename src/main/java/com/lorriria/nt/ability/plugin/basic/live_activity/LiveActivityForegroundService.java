/*
 * Keeps a countdown notification in the foreground while it runs, and switches it to its finished
 * state when time is up. ACTION_START posts the notification in the foreground and arms an exact
 * elapsed-realtime alarm to CountdownFinishReceiver as a backup. It also starts a one-second tick
 * on the main looper. Each tick re-reads the helper's local state: it refreshes the foreground
 * notification, or, once no time remains, it calls onCountdownTimeout and stops. ACTION_FINISH
 * makes that final switch at once. The tick, the alarm and the receiver all key on the same
 * notification id and biz id, and the helper's stored state is the fallback source for them.
 */
package com.lorriria.nt.ability.plugin.basic.live_activity;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

/**
 * 前台服务：用于在倒计时阶段提升进程优先级、支持后台更稳定刷新 Notification。
 * 并负责计时结束时切换通知为结束态。
 */
public class LiveActivityForegroundService extends Service {

	private static final String TAG = "LiveActivityFgService";

	public static final String ACTION_START = "live.action.START";
	public static final String ACTION_FINISH = "live.action.FINISH";

	/**
	 * These extra keys are shared with CountdownFinishReceiver, which reads the same literal
	 * strings.
	 */
	public static final String EXTRA_NOTIFICATION_ID = "extra_notification_id";
	public static final String EXTRA_BIZ_ID = "extra_biz_id";
	/**
	 * This is an absolute trigger time on the SystemClock.elapsedRealtime() clock, not a duration.
	 * A missing value or one of 0 or less is derived from the helper's remaining millis.
	 */
	public static final String EXTRA_END_ELAPSED = "extra_end_elapsed";

	/**
	 * The tick runs on the main thread, so it never overlaps onStartCommand or onDestroy, and both
	 * of those remove it.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * The tick reposts itself every 1000 ms. It stops reposting when the stored state has no
	 * notification id, when the remaining seconds reach zero, or when startForeground throws; each
	 * of these also stops the service.
	 */
	private final Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			// 定时刷新一次，保证在通知仍展示时文本/增强状态准确
			LiveActivityNotificationHelper helper =
					LiveActivityNotificationHelper.getInstance(getApplicationContext());
			LiveActivityNotificationHelper.NotificationState state = helper.queryLocalState();
			if (state == null || state.notificationId == null) {
				stopSelf();
				return;
			}
			long remain = helper.computeRemainSeconds();
			if (remain <= 0) {
				// 倒计时结束：切换通知态，然后停止前台服务
				int nid = state.notificationId.intValue();
				String bizId = state.bizId;
				try {
					helper.onCountdownTimeout(bizId, nid);
				} catch (Throwable t) {
					Log.w(TAG, "tickRunnable onCountdownTimeout error", t);
				}
				// Passing false keeps the finished notification on screen after the service leaves
				// foreground mode.
				stopForeground(false);
				stopSelf();
				return;
			}
			Notification notification = helper.buildForegroundNotification();
			if (notification != null) {
				try {
					// Calling startForeground again with the same id replaces the notification in
					// place, which refreshes the countdown text.
					startForeground(state.notificationId.intValue(), notification);
				} catch (Throwable t) {
					Log.w(TAG, "tickRunnable startForeground error", t);
					stopSelf();
					return;
				}
			}
			mainHandler.postDelayed(this, 1000L);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent stops only this start id. An intent without an action is ignored, and the
		// service keeps running.
		if (intent == null || intent.getAction() == null) {
			if (intent == null) {
				stopSelf(startId);
			}
			return START_NOT_STICKY;
		}
		LiveActivityNotificationHelper helper =
				LiveActivityNotificationHelper.getInstance(getApplicationContext());
		String action = intent.getAction();
		int intentNid = intent.getIntExtra(EXTRA_NOTIFICATION_ID, Integer.MIN_VALUE);
		String intentBizId = intent.getStringExtra(EXTRA_BIZ_ID);

		if (ACTION_START.equals(action)) {
			long endElapsed = intent.getLongExtra(EXTRA_END_ELAPSED, 0L);
			int nid = intentNid;
			String bizId = intentBizId;
			// 未携带通知 id 时，使用本地状态
			if (nid == Integer.MIN_VALUE) {
				LiveActivityNotificationHelper.NotificationState state = helper.queryLocalState();
				if (state == null || state.notificationId == null) {
					stopSelf();
					return START_NOT_STICKY;
				}
				// On this path the stored biz id replaces the intent's biz id, whereas
				// ACTION_FINISH keeps the biz id from the intent.
				nid = state.notificationId.intValue();
				bizId = state.bizId;
			}
			// Example: with 90000 ms remaining at elapsedRealtime 5000000, the alarm targets
			// 5090000. A negative remainder is clamped to 0, so the alarm targets the current
			// time.
			if (endElapsed <= 0) {
				endElapsed = SystemClock.elapsedRealtime()
						+ Math.max(helper.computeRemainMillis(), 0L);
			}

			// startForeground needs some notification, so the completed/default builder is tried
			// when the regular one returns null.
			Notification notification = helper.buildForegroundNotification();
			if (notification == null) {
				try {
					notification = helper.buildCompletedOrDefaultNotification();
				} catch (Throwable t) {
					Log.w(TAG, "ACTION_START buildCompletedOrDefaultNotification error", t);
				}
			}
			if (notification == null) {
				Log.w(TAG, "ACTION_START no notification after fallback");
				stopSelf();
				return START_NOT_STICKY;
			}
			try {
				startForeground(nid, notification);
			} catch (Throwable t) {
				Log.w(TAG, "ACTION_START startForeground error", t);
				stopSelf();
				return START_NOT_STICKY;
			}

			// 设置精准闹钟兜底，即便服务被系统回收也能保证切换结束态
			try {
				// Cancelling first drops any alarm armed for this notification id by an earlier
				// start. The new alarm then carries the current end time and biz id.
				cancelFinishAlarm(nid, bizId);
				scheduleFinishAlarm(nid, bizId, endElapsed);
			} catch (Throwable t) {
				Log.w(TAG, "ACTION_START schedule alarm error", t);
			}

			// 启动 1 秒一刷的 handler，保证倒计时文本与增强状态同步更新
			mainHandler.removeCallbacks(tickRunnable);
			// Removing the callback first means that repeated START intents leave only one tick
			// chain running.
			mainHandler.postDelayed(tickRunnable, 1000L);
			// When the system recreates a sticky service it passes a null intent, which the guard
			// at the top answers by stopping the service with START_NOT_STICKY and no refresh loop.
			return START_STICKY;
		}

		if (ACTION_FINISH.equals(action)) {
			// 结束前台服务：优先把 Notification 切换到完成态，然后 stopSelf
			int nid = intentNid;
			String bizId = intentBizId;
			if (nid == Integer.MIN_VALUE) {
				LiveActivityNotificationHelper.NotificationState state = helper.queryLocalState();
				if (state != null && state.notificationId != null) {
					nid = state.notificationId.intValue();
					if (bizId == null) {
						bizId = state.bizId;
					}
				}
			}
			if (nid != Integer.MIN_VALUE) {
				try {
					// The notification is posted in the foreground before onCountdownTimeout runs.
					// Errors are logged, and the service still stops below.
					Notification notification = helper.buildForegroundNotification();
					if (notification == null) {
						try {
							notification = helper.buildCompletedOrDefaultNotification();
						} catch (Throwable t) {
							Log.w(TAG, "ACTION_FINISH buildCompletedOrDefaultNotification error", t);
						}
					}
					if (notification != null) {
						try {
							startForeground(nid, notification);
						} catch (Throwable t) {
							Log.w(TAG, "ACTION_FINISH startForeground error", t);
						}
					}
					helper.onCountdownTimeout(bizId, nid);
				} catch (Throwable t) {
					Log.w(TAG, "ACTION_FINISH handler error", t);
				}
			}
			// Removing the tick here keeps it from calling onCountdownTimeout a second time after
			// this one.
			mainHandler.removeCallbacks(tickRunnable);
			stopSelf();
			return START_NOT_STICKY;
		}

		// Any other action keeps the service alive without touching the tick or the alarm.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 停止前台模式（保留通知）并取消 Handler 任务。
		stopForeground(false);
		mainHandler.removeCallbacks(tickRunnable);
	}

	/**
	 * The exact allow-while-idle alarm can fire during Doze. If that call throws, for example when
	 * exact alarms are not permitted, the inexact allow-while-idle variant is armed with the same
	 * trigger time.
	 */
	private void scheduleFinishAlarm(int notificationId, String bizId, long triggerAtElapsedMs) {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if (am == null) {
			return;
		}
		PendingIntent pi = buildFinishPendingIntent(notificationId, bizId);
		try {
			am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtElapsedMs, pi);
		} catch (Throwable t) {
			Log.w(TAG, "scheduleFinishAlarm() exact failed, fallback", t);
			am.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtElapsedMs, pi);
		}
	}

	private void cancelFinishAlarm(int notificationId, String bizId) {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if (am == null) {
			return;
		}
		PendingIntent pi = buildFinishPendingIntent(notificationId, bizId);
		am.cancel(pi);
		// Cancelling the PendingIntent itself as well means the next getBroadcast call builds a
		// fresh one.
		pi.cancel();
	}

	private PendingIntent buildFinishPendingIntent(int notificationId, String bizId) {
		Intent broadcast = new Intent(this, CountdownFinishReceiver.class);
		broadcast.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
		broadcast.putExtra(EXTRA_BIZ_ID, bizId);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		// The notification id is the request code, so alarms for different notifications stay
		// separate, and cancel matches the alarm for the same id. FLAG_UPDATE_CURRENT refreshes
		// the biz id extra of a matching intent.
		return PendingIntent.getBroadcast(this, notificationId, broadcast, flags);
	}
}
