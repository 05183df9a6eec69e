/*
 * Drives TRTC voice rooms for the plugin bridge. Each API gets the shared TRTCCloud through
 * cloud(), which also installs this adapter's listener, and then calls the SDK. enterRoom and
 * exitRoom park their callback in a field. The listener takes that callback and clears it when the
 * SDK reports back. A second call before the report replaces the pending callback, so only the
 * latest one is answered.
 */
package com.lorriria.nt.ability.plugin.trtc;

import android.app.Activity;

import com.lorriria.core.Callback;
import com.lorriria.core.Msg;
import com.lorriria.nt.ability.PluginAdapter;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

/**
 * Voice rooms on the TRTC SDK's shared TRTCCloud. enterRoom and exitRoom answer when the SDK's
 * listener reports the room entered or left; an entry the SDK refuses fails with its error code.
 * The other APIs answer status 1 once the SDK has been told.
 */
public class PluginAdapter_trtc extends PluginAdapter<Plugin_trtc> {

	/**
	 * Set before the SDK is called and cleared by the listener, so each pending enterRoom or
	 * exitRoom is answered at most once.
	 */
	private Callback<Plugin_trtc.Result_enterRoom> enterRoomCallback;
	private Callback<Plugin_trtc.Result_exitRoom> exitRoomCallback;

	private final TRTCCloudListener listener = new TRTCCloudListener() {
		@Override
		public void onEnterRoom(long result) {
			// The callback is read and the field cleared before answering, so a repeated report
			// from the SDK finds null and does nothing.
			Callback<Plugin_trtc.Result_enterRoom> callback = enterRoomCallback;
			enterRoomCallback = null;
			if (callback == null) return;
			// result: the ms it took to enter, or the SDK's negative error code
			if (result < 0) {
				// The negative SDK code is narrowed to int and mapped by
				// getSubMsgCodeByOriginCode. A result of, say, 320 (ms) instead takes the success
				// branch with status 1.
				callback.fail(new Msg("trtc", getSubMsgCodeByOriginCode((int) result), null));
			} else {
				callback.success(new Plugin_trtc.Result_enterRoom(1));
			}
		}

		@Override
		public void onExitRoom(int reason) {
			// The exit reason is not looked at: every exit report answers the pending exitRoom
			// with status 1.
			Callback<Plugin_trtc.Result_exitRoom> callback = exitRoomCallback;
			exitRoomCallback = null;
			if (callback != null) callback.success(new Plugin_trtc.Result_exitRoom(1));
		}
	};

	public PluginAdapter_trtc() {
		this.classPath2CheckEnabled = "com.tencent.trtc.TRTCCloud";
		this.name = "default";
		this.version = "1.0.0";
		// all eight APIs the plugin declares
		apiList.addAll(new Plugin_trtc().apiList);
	}

	/**
	 * The listener is set on every call, so whichever call first reaches the shared instance, its
	 * reports come back to this adapter's fields.
	 */
	private TRTCCloud cloud(Activity act) {
		TRTCCloud cloud = TRTCCloud.sharedInstance(act.getApplicationContext());
		cloud.setListener(listener);
		return cloud;
	}

	public void enterRoom(Activity act, Plugin_trtc.Opt_enterRoom opt, Callback<Plugin_trtc.Result_enterRoom> callback) {
		TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
		params.sdkAppId = opt.sdkAppId;
		params.strRoomId = opt.strRoomId;
		params.userId = opt.userId;
		params.userSig = opt.userSig;
		// The callback is stored before enterRoom is called, so it is already in place when
		// onEnterRoom reports.
		enterRoomCallback = callback;
		// Entered in the audio-call scene; the four params are copied from the options unchanged.
		cloud(act).enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL);
	}

	public void exitRoom(Activity act, Plugin_trtc.Opt_exitRoom opt, Callback<Plugin_trtc.Result_exitRoom> callback) {
		exitRoomCallback = callback;
		cloud(act).exitRoom();
	}

	public void muteRemoteAudio(Activity act, Plugin_trtc.Opt_muteRemoteAudio opt, Callback<Plugin_trtc.Result_muteRemoteAudio> callback) {
		cloud(act).muteRemoteAudio(opt.userId, opt.mute);
		// This and the calls below answer status 1 right after the SDK call returns, without
		// waiting for any report from the SDK.
		callback.success(new Plugin_trtc.Result_muteRemoteAudio(1));
	}

	public void muteAllRemoteAudio(Activity act, Plugin_trtc.Opt_muteAllRemoteAudio opt, Callback<Plugin_trtc.Result_muteAllRemoteAudio> callback) {
		cloud(act).muteAllRemoteAudio(opt.mute);
		callback.success(new Plugin_trtc.Result_muteAllRemoteAudio(1));
	}

	public void startLocalAudio(Activity act, Plugin_trtc.Opt_startLocalAudio opt, Callback<Plugin_trtc.Result_startLocalAudio> callback) {
		cloud(act).startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT);
		callback.success(new Plugin_trtc.Result_startLocalAudio(1));
	}

	public void stopLocalAudio(Activity act, Plugin_trtc.Opt_stopLocalAudio opt, Callback<Plugin_trtc.Result_stopLocalAudio> callback) {
		cloud(act).stopLocalAudio();
		callback.success(new Plugin_trtc.Result_stopLocalAudio(1));
	}

	public void muteLocalAudio(Activity act, Plugin_trtc.Opt_muteLocalAudio opt, Callback<Plugin_trtc.Result_muteLocalAudio> callback) {
		cloud(act).muteLocalAudio(opt.mute);
		callback.success(new Plugin_trtc.Result_muteLocalAudio(1));
	}

	public void enableAudioVolumeEvaluation(Activity act, Plugin_trtc.Opt_enableAudioVolumeEvaluation opt, Callback<Plugin_trtc.Result_enableAudioVolumeEvaluation> callback) {
		// interval and enableVad go to the SDK as given, with no range check here.
		cloud(act).enableAudioVolumeEvaluation(opt.interval, opt.enableVad);
		callback.success(new Plugin_trtc.Result_enableAudioVolumeEvaluation(1));
	}
}
