/*
 * Handles the backup alarm that the foreground service sets for the end of a countdown. It reads
 * the notification id and biz id from the broadcast extras, and falls back to the helper's stored
 * local state when the id extra is missing. It then asks the helper to switch the notification to
 * its timed-out state and stops the foreground service. Every step is wrapped so that a failure is
 * only logged.
 */
package com.lorriria.nt.ability.plugin.basic.live_activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 倒计时闹钟到点的广播接收器。
 * <p>
 * 当前台服务还没来得及刷新/自杀(比如被系统限制在后台 Doze、进程被杀等)时,
 * 我们依然可以通过闹钟准时把倒计时切换为「完成态」通知。
 */
public class CountdownFinishReceiver extends BroadcastReceiver {

	private static final String TAG = "CountdownFinishRcvr";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context == null) {
			return;
		}
		try {
			Context app = context.getApplicationContext();
			LiveActivityNotificationHelper helper = LiveActivityNotificationHelper.getInstance(app);

			// Integer.MIN_VALUE means no id was found. The extra keys are the same strings as
			// EXTRA_NOTIFICATION_ID and EXTRA_BIZ_ID in the service's alarm PendingIntent.
			int nid = Integer.MIN_VALUE;
			String bizId = null;
			if (intent != null) {
				nid = intent.getIntExtra("extra_notification_id", Integer.MIN_VALUE);
				bizId = intent.getStringExtra("extra_biz_id");
			}
			if (nid == Integer.MIN_VALUE) {
				LiveActivityNotificationHelper.NotificationState state = helper.queryLocalState();
				if (state != null && state.notificationId != null) {
					nid = state.notificationId.intValue();
					// A biz id from the intent wins over the stored one; the stored one is used
					// only when the intent had none.
					if (bizId == null) {
						bizId = state.bizId;
					}
				}
			}

			if (nid != Integer.MIN_VALUE) {
				try {
					helper.onCountdownTimeout(bizId, nid);
				} catch (Throwable t) {
					Log.w(TAG, "onCountdownTimeout in receiver failed", t);
				}
			}

			// 顺手停掉前台服务(若还在)
			try {
				Intent stopIntent = new Intent(app, LiveActivityForegroundService.class);
				app.stopService(stopIntent);
			} catch (Throwable t) {
				Log.w(TAG, "stop LiveActivityForegroundService after countdown finish", t);
			}
		} catch (Throwable t) {
			Log.w(TAG, "onReceive failed", t);
		}
	}
}
