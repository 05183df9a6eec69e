/*
 * Login adapter for the Matrix SDK, working through a shared QihooPay helper. onInit obtains the
 * QihooPay instance and initialises Matrix with the application and the activity. It also
 * registers a single listener for activity-result events on Core.emitter, which routes them
 * through onActivityResult to QihooPay. login and logout run onInit again until Matrix confirms
 * initialisation, then delegate to QihooPay. logout always reports status 1.
 */
package com.lorriria.nt.ability.plugin.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.adpter.qoo.QihooPay;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

public class PluginAdapter_login_qihoo extends PluginAdapter<Plugin_login> {
	private final static String TAG = "PluginAdapter_qihoo";
	/**
	 * Set only from the Matrix init callback, so every login or logout before that callback fires
	 * repeats onInit.
	 */
	private boolean hasInit = false;
	/**
	 * Guards the emitter registration so that repeated onInit calls add just one listener.
	 */
	private boolean listenerAdded = false;
	private QihooPay mQihooPay;

	public PluginAdapter_login_qihoo() {
		classPath2CheckEnabled = "com.qihoo.gamecenter.sdk.matrix.Matrix";

		name = "qihoo";
		version = "1.0.0";

		apiList.add("login");
		apiList.add("logout");
	}

	protected void onInit(Activity activity) {
		mQihooPay = QihooPay.getInstance(activity);
		Matrix.initInApplication(activity.getApplication());

		Matrix.setActivity(activity, new CPCallBackMgr.MatrixCallBack() {
			@Override
			public void execute(Context context, int functionCode, String data) {
				Log.i(TAG, "360 初始化-> " + data);
				hasInit = true;
			}
		}, false);

		if (!listenerAdded) {
			listenerAdded = true;
			Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {
				@Override
				public void onEvent(String event, ActivityEvent.Data_onActivityResult data, Emitter emitter) {
					onActivityResult(data.activity, data.requestCode, data.resultCode, data.intent);
				}
			});
		}
	}

	@Override
	protected void setDefaultMsg(Context context) {
		super.setDefaultMsg(context);
		// Maps result codes to message keys. Codes -1 to 2 use pay-state keys, while 100 and
		// 4010201 use login keys.
		mDefaultMsg.put(-1, "paystate_payunkown");
		mDefaultMsg.put(0, "paystate_paysucc");
		mDefaultMsg.put(1, "paystate_paycancel");
		mDefaultMsg.put(2, "paystate_payerror");
		mDefaultMsg.put(100, "login_error");
		mDefaultMsg.put(4010201, "login_tokeninvalid");
	}

	public void login(Activity activity, Plugin_login.Opt_login opt, Callback<Plugin_login.Result_login> callback) {
		if (!hasInit) {
			onInit(activity);
		}
		if (this.mQihooPay != null)
			this.mQihooPay.login(activity, callback);
	}

	public void logout(Activity activity, Plugin_login.Opt_logout opt, Callback<Plugin_login.Result_logout> callback) {
		if (!hasInit) {
			onInit(activity);
		}
		if (this.mQihooPay != null) {
			this.mQihooPay.logout(activity);
		}
		// Status 1 is returned whether or not a QihooPay instance was available to log out.
		callback.success(new Plugin_login.Result_logout(Integer.valueOf(1)));
	}

	protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (this.mQihooPay != null)
			this.mQihooPay.onActivityResult(activity, requestCode, resultCode, data);
	}
}
