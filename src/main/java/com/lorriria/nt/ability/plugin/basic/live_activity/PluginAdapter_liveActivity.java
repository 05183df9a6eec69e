/*
 * Connects the four live_activity calls to the shared LiveActivityNotificationHelper. The helper
 * is created lazily from the first non-null Activity and then reused. Whenever a callback is
 * given, query, request, update and end each answer with success; ids are filled in only when the
 * helper reports a notification. end cancels by biz id. Exceptions are logged and swallowed, so
 * the caller gets an empty result rather than an error.
 */
package com.lorriria.nt.ability.plugin.basic.live_activity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.basic.live_activity.Plugin_liveActivity.Opt_end;
import com.lorriria.nt.ability.plugin.basic.live_activity.Plugin_liveActivity.Opt_query;
import com.lorriria.nt.ability.plugin.basic.live_activity.Plugin_liveActivity.Opt_request;
import com.lorriria.nt.ability.plugin.basic.live_activity.Plugin_liveActivity.Opt_update;
import com.lorriria.nt.ability.plugin.basic.live_activity.Plugin_liveActivity.Result_end;
import com.lorriria.nt.ability.plugin.basic.live_activity.Plugin_liveActivity.Result_query;
import com.lorriria.nt.ability.plugin.basic.live_activity.Plugin_liveActivity.Result_request;
import com.lorriria.nt.ability.plugin.basic.live_activity.Plugin_liveActivity.Result_update;

public class PluginAdapter_liveActivity extends PluginAdapter<Plugin_liveActivity> {

	private static final String TAG = "PluginAdapter_liveActivity";

	/**
	 * DEBUG only controls the Chinese debug logs; the [TRACE] error-level logs are written
	 * regardless of it.
	 */
	public static boolean DEBUG = true;

	/**
	 * Stays null until ensureHelper sees a non-null Activity; after that the same helper serves
	 * every call.
	 */
	private LiveActivityNotificationHelper notificationHelper;

	/**
	 * The api names here match those of Plugin_liveActivity and the public methods below.
	 */
	public PluginAdapter_liveActivity() {
		name = "default";
		version = "1.0.0";

		apiList.add("query");
		apiList.add("request");
		apiList.add("update");
		apiList.add("end");
	}

	@Override
	protected void onInit(Context context) {
		super.onInit(context);
		Log.e(TAG, "[TRACE] onInit()");
		if (DEBUG) {
			Log.d(TAG, "onInit() 调用, 暂不创建通知工具, 等待首次使用时再初始化");
		}
	}

	/**
	 * Returns at once when a helper already exists. With a null activity the helper stays null, so
	 * each caller checks notificationHelper again afterwards.
	 */
	private void ensureHelper(Activity activity) {
		if (notificationHelper != null) {
			return;
		}
		if (activity == null) {
			Log.e(TAG, "[TRACE] ensureHelper() activity is null");
			if (DEBUG) {
				Log.d(TAG, "ensureHelper() activity 为空, 暂不初始化通知工具");
			}
			return;
		}
		Log.e(TAG, "[TRACE] ensureHelper() create helper");
		notificationHelper = LiveActivityNotificationHelper.getInstance(activity.getApplicationContext());
		if (DEBUG) {
			Log.d(TAG, "ensureHelper() 首次初始化通知工具, helper=" + notificationHelper);
		}
	}

	public void query(Activity act, Opt_query opt, Callback<Result_query> callback) {
		Log.e(TAG, "[TRACE] query() called");
		if (callback == null) {
			return;
		}

		Result_query result_query = new Result_query();
		try {
			ensureHelper(act);
			if (notificationHelper == null) {
				if (DEBUG) {
					Log.d(TAG, "query() 查询通知状态失败, notificationHelper 为空");
				}
			} else {
				// The result fields stay null when no notification is showing, which tells the
				// caller that nothing is active.
				LiveActivityNotificationHelper.NotificationState state = notificationHelper.query();
				if (state.hasNotification) {
					result_query.id = state.bizId;
					result_query.notificationId = state.notificationId;
				}
				if (DEBUG) {
					Log.d(TAG, "query() 查询通知状态, hasNotification=" + state.hasNotification
							+ " , bizId=" + state.bizId + " , notificationId=" + state.notificationId);
				}
			}
		} catch (Throwable t) {
			Log.w(TAG, "query() 查询通知异常", t);
		}
        // This line is reached even after an exception, so a caller with a callback always
        // receives a result object.
        callback.success(result_query);
	}

	public void request(Activity act, Opt_request opt, Callback<Result_request> callback) {
		Log.e(TAG, "[TRACE] request() called, id=" + (opt != null ? opt.id : null) + " , time=" + (opt != null ? opt.time : null));
		if (callback == null) {
			return;
		}

		Result_request result_create = new Result_request();
		try {
			ensureHelper(act);
			if (notificationHelper == null) {
				if (DEBUG) {
					Log.d(TAG, "request() 创建/更新通知失败, notificationHelper 为空");
				}
			} else {
				// request and update share createOrUpdate; they differ here only in which fields
				// their results return.
				LiveActivityNotificationHelper.NotificationState state = notificationHelper.createOrUpdate(act, opt);
				if (state.hasNotification) {
					result_create.notificationId = state.notificationId;
				}
				if (DEBUG) {
					Log.d(TAG, "request() 创建/更新通知成功, hasNotification=" + state.hasNotification
							+ " , bizId=" + state.bizId + " , notificationId=" + state.notificationId);
				}
			}
		} catch (Throwable t) {
			Log.w(TAG, "request() 创建/更新通知异常", t);
		}

        callback.success(result_create);
	}

	public void update(Activity act, Opt_update opt, Callback<Result_update> callback) {
		Log.e(TAG, "[TRACE] update() called, id=" + (opt != null ? opt.id : null) + " , time=" + (opt != null ? opt.time : null));
		if (callback == null) {
			return;
		}

		Result_update result_update = new Result_update();
		try {
			// The input fields are copied back into the result before any notification work, so
			// they are returned even when no helper exists.
			result_update.direction = opt.direction;
			result_update.id = opt.id;
			result_update.time = opt.time;
			result_update.countdown = opt.countdown;
			result_update.completed = opt.completed;
			ensureHelper(act);
			if (notificationHelper == null) {
				if (DEBUG) {
					Log.d(TAG, "update() 更新通知失败, notificationHelper 为空");
				}
			} else {
				LiveActivityNotificationHelper.NotificationState state = notificationHelper.createOrUpdate(act, opt);
				if (state.hasNotification) {
					result_update.notificationId = state.notificationId;
				}
				if (DEBUG) {
					Log.d(TAG, "update() 更新通知成功, hasNotification=" + state.hasNotification
							+ " , bizId=" + state.bizId + " , notificationId=" + state.notificationId);
				}
			}
		} catch (Throwable t) {
			Log.w(TAG, "update() 更新通知异常", t);
		}

	    callback.success(result_update);
	}

	public void end(Activity act, Opt_end opt, Callback<Result_end> callback) {
		Log.e(TAG, "[TRACE] end() called, id=" + (opt != null ? opt.id : null));
		try {
			ensureHelper(act);
			// end needs opt for the biz id. Without it nothing is cancelled, but success is still
			// reported.
			if (notificationHelper == null || opt == null) {
				if (DEBUG) {
					Log.d(TAG, "end() 结束通知失败, helper 或 opt 为空");
				}
			} else {
				if (DEBUG) {
					Log.d(TAG, "end() 结束通知, bizId=" + opt.id);
				}
				notificationHelper.cancelByBizId(opt.id);
			}
		} catch (Throwable t) {
			Log.w(TAG, "end() 结束通知异常", t);
		}

		// Unlike the other calls, a null callback does not skip the cancel above.
		if (callback != null) {
		    callback.success(new Result_end());
        }
	}

}
