/*
 * Connects a plugin API to native game views, the system volume and soft-input mode, app and store
 * launching, image picking, a conversation screen and game video playback. Most entry points post
 * a RootView event built from the activity and options, then answer the callback with result code
 * 1. onInit subscribes to RootView and Core events and re-emits them through this adapter's own
 * emit, so view-side state, errors and logs reach the caller. Two static fields are shared by
 * every instance: markProgress, the last progress value, and conversationContent, the conversation
 * JSON, which is cleared on each query success. Image picking is split across calls:
 * chooseLocalImg stores the callback and opens the gallery, and the activity-result listener
 * finishes it through handleImagePickResult.
 */
package com.lorriria.nt.ability.plugin.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.game.view.PlayGameVideoDialog;
import com.lorriria.nt.ability.plugin.login.Msg_login;
import com.lorriria.nt.ability.plugin.network.Plugin_network;
import com.lorriria.util.DeviceUtil;
import com.lorriria.util.FileUtil;
import com.lorriria.util.GameVideoUtil;
import com.lorriria.util.ImagePickerUtil;
import com.lorriria.util.LogControl;
import com.lorriria.util.PhoneUtil;
import com.lorriria.util.SPUtil;
import com.lorriria.util.bean.ConversationBean;
import com.lorriria.util.bean.ExtraBean;
import com.lorriria.util.bean.GameUserBean;
import com.lorriria.util.bean.GameUserRoleBean;
import com.lorriria.view.EgretView;
import com.lorriria.view.RootView;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PluginAdapter_game_egret extends PluginAdapter<Plugin_network> {
	private final static String TAG = "PluginAdapter_game";
	/**
	 * Last progress value passed to updateProgressAndState; it only decides whether a progress log
	 * line is written. Being static, it carries over between instances.
	 */
	private static int markProgress = 0;
	/**
	 * Conversation JSON used by showConversation. When null or empty, a default bean is built
	 * instead. Set by showConversation and updateConversationData, and cleared to empty on each
	 * query success.
	 */
	private static String conversationContent;
	/**
	 * Registers origin code 10001, which checkNotchScreen maps through getSubMsgCodeByOriginCode
	 * when notch detection throws.
	 */
	@Override
	protected void setDefaultMsg(Context context){
		super.setDefaultMsg(context);
		mDefaultMsg.put(10001,"check_notch_screen_error");
	}
	/**
	 * Each of the 32 names added to apiList below matches a public method of this class with the
	 * same name. Keep the list and the methods in step when adding or renaming an entry point.
	 */
	public PluginAdapter_game_egret() {
		// 引擎类型
		this.name = "egret";
		// 引擎版本
		this.version = "1.0.0";

		this.apiList.add("loadGame");
		this.apiList.add("playVideo");
		this.apiList.add("stopVideo");
		this.apiList.add("setBkImage");
		this.apiList.add("clearImage");
		this.apiList.add("toEgret");
		this.apiList.add("restart");
		this.apiList.add("showFloatView");
		this.apiList.add("hideFloatView");
		this.apiList.add("updateBundle");
		this.apiList.add("checkNotchScreen");
		this.apiList.add("updateGameZip");
		this.apiList.add("forum");
		this.apiList.add("exitGame");
		this.apiList.add("showReactView");
		this.apiList.add("hideReactView");
		this.apiList.add("setVolume");
		this.apiList.add("getPreloadFileList");
		this.apiList.add("getCacheSize");
		this.apiList.add("clearCache");
		this.apiList.add("setSoftInputResize");
		this.apiList.add("isCustomerService");
		this.apiList.add("updateProgressAndState");
		this.apiList.add("showLoadingView");
		this.apiList.add("hideLoadingView");
		this.apiList.add("chooseLocalImg");
		this.apiList.add("showConversation");
		this.apiList.add("updateConversationData");
		this.apiList.add("loadGameVideo");
		this.apiList.add("playGameVideo");
		this.apiList.add("showLoadingViewProgress");
		this.apiList.add("hideLoadingViewProgress");
	}
	@Override
	protected void onInit(Context context){
		// The parent's setup runs first, then every listener below is registered on the static
		// RootView and Core emitters.
		super.onInit(context);
		RootView.emitter.on(RootView.Data_egretToNative.EVENT, new Emitter.Listener<EgretView.EventData_ON_EGRET_JS_BRIDGE>() {
			@Override
			public void onEvent(String s, EgretView.EventData_ON_EGRET_JS_BRIDGE eventData_ON_EGRET_JS_BRIDGE, Emitter emitter) {
				// Bridge events are repackaged into a ChlDataBean holding the event and message,
				// then re-emitted under the same event name.
				emit(RootView.Data_egretToNative.EVENT, new ChlDataBean(eventData_ON_EGRET_JS_BRIDGE.event, eventData_ON_EGRET_JS_BRIDGE.message));
			}
		});

		RootView.emitter.on(RootView.Data_clickFloatView.EVENT, new Emitter.Listener<Object>() {
			@Override
			public void onEvent(String s, Object o, Emitter emitter) {
				emit(RootView.Data_clickFloatView.EVENT);
			}
		});

		RootView.emitter.on(EgretView.ON_EGRET_JS_ERROR, new Emitter.Listener<String>() {
			@Override
			public void onEvent(String s, String o, Emitter emitter) {
				// Error and state strings are forwarded unchanged under the event name they
				// arrived with.
				emit(EgretView.ON_EGRET_JS_ERROR, o);
			}
		});

		RootView.emitter.on(EgretView.ON_EGRET_STATE, new Emitter.Listener<String>() {
			@Override
			public void onEvent(String s, String o, Emitter emitter) {
				emit(EgretView.ON_EGRET_STATE, o);
			}
		});

		RootView.emitter.on(EgretView.ON_EGRET_ERROR, new Emitter.Listener<String>() {
			@Override
			public void onEvent(String s, String o, Emitter emitter) {
				emit(EgretView.ON_EGRET_ERROR, o);
			}
		});

		RootView.emitter.on(EgretView.ON_OPENGL_ES20_NOT_SUPPORTED, new Emitter.Listener<Object>() {
			@Override
			public void onEvent(String s, Object o, Emitter emitter) {
				// Events without payload are re-emitted with no data, so listeners get only the
				// event name.
				emit(EgretView.ON_OPENGL_ES20_NOT_SUPPORTED);
			}
		});

		RootView.emitter.on(EgretView.ON_INITIALIZE_FAILED, new Emitter.Listener<Object>() {
			@Override
			public void onEvent(String s, Object o, Emitter emitter) {
				emit(EgretView.ON_INITIALIZE_FAILED);
			}
		});

		RootView.emitter.on(RootView.Data_egretLog.EVENT, new Emitter.Listener<String>() {
			@Override
			public void onEvent(String s, String o, Emitter emitter) {
				// Plain log text is wrapped in a ChlDataBean before forwarding.
				emit(RootView.Data_egretLog.EVENT, new ChlDataBean(o));
			}
		});

		RootView.emitter.on(RootView.Data_queryError.EVENT, new Emitter.Listener<Object>() {
			@Override
			public void onEvent(String s, Object o, Emitter emitter) {
				// Query error and maintenance payloads are passed on as the same object.
				emit(RootView.Data_queryError.EVENT, o);
			}
		});

		RootView.emitter.on(RootView.Data_querySdkMaintenance.EVENT, new Emitter.Listener<Object>() {
			@Override
			public void onEvent(String s, Object o, Emitter emitter) {
				emit(RootView.Data_querySdkMaintenance.EVENT, o);
			}
		});

		RootView.emitter.on(RootView.Data_clickFixButton.EVENT, new Emitter.Listener() {
			@Override
			public void onEvent(String s, Object o, Emitter emitter) {
				emit(RootView.Data_clickFixButton.EVENT);
				// Each click also writes an error-level log line under the event name.
				Log.e("Data_clickFixButton","Data_clickFixButton");
			}
		});
		// 图片选择结果监听
		Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {
			@Override
			public void onEvent(String s, ActivityEvent.Data_onActivityResult ret, Emitter emitter) {
				// Every activity result seen on Core.emitter is handed on with its requestCode,
				// not only results from the gallery opened by chooseLocalImg.
				handleImagePickResult(ret.activity,ret.requestCode, ret.intent);
			}
		});

		// <editor-fold desc="获取到查询接口的数据">
		RootView.emitter.on(RootView.Data_querySuccess.EVENT, new Emitter.Listener<RootView.Data_querySuccess>() {
			@Override
			public void onEvent(String s, RootView.Data_querySuccess data_querySuccess, Emitter emitter) {
				// Clearing the stored JSON makes the next showConversation build a default bean,
				// unless new content arrives first.
				conversationContent = "";
			}
		});
		// </editor-fold>
		RootView.emitter.on(RootView.Data_AppAuthWeb.EVENT, new Emitter.Listener<RootView.Data_AppAuthWeb>() {
			@Override
			public void onEvent(String s, RootView.Data_AppAuthWeb data, Emitter emitter) {
				// Auth-web events with null data are dropped. Others are re-wrapped in a new
				// Data_AppAuthWeb around the same data before re-emitting.
				if (data.data != null){
					emit(RootView.Data_AppAuthWeb.EVENT, new RootView.Data_AppAuthWeb(data.data));
				}
			}
		});
	}

	/**
	 * Emits the load event with the caller's content first. It then replays any auth-web info
	 * saved under the SharedPreferences key sp_autoweb, so the caller receives it even if it was
	 * stored in an earlier session. Malformed JSON in that key makes Gson throw before the
	 * callback is answered.
	 */
	public void loadGame(Activity activity, Plugin_game.Opt_loadGame in, Callback<Plugin_game.Result_loadGame> callback) {
		LogControl.i(LogControl.TAG_PROCESS, "【loadGame】");
		RootView.emitter.emit(RootView.Data_loadGame.EVENT, new RootView.Data_loadGame(activity, in.content));
		String web = SPUtil.getInstance(activity).getString("sp_autoweb");
		if(!TextUtils.isEmpty(web)){
			RootView.Data_AppAuthWeb.AutoUrlInfo webInfo = new Gson().fromJson(web, RootView.Data_AppAuthWeb.AutoUrlInfo.class);
			emit(RootView.Data_AppAuthWeb.EVENT, new RootView.Data_AppAuthWeb(webInfo));
		}
		callback.success(new Plugin_game.Result_loadGame(1));
	}

	public void playVideo(Activity activity, Plugin_game.Opt_playVideo in, Callback<Plugin_game.Result_playVideo> callback) {
		RootView.emitter.emit(RootView.Data_playVideo.EVENT, new RootView.Data_playVideo(activity, in.path, in.attachContainer));
		callback.success(new Plugin_game.Result_playVideo(1));
	}

	public void stopVideo(Activity activity, Plugin_game.Opt_stopVideo in, Callback<Plugin_game.Result_stopVideo> callback) {
		RootView.emitter.emit(RootView.Data_stopVideo.EVENT, new RootView.Data_stopVideo(activity, in.attachContainer));
		callback.success(new Plugin_game.Result_stopVideo(1));
	}

	public void setBkImage(Activity activity, Plugin_game.Opt_setBgImage in, Callback<Plugin_game.Result_setBgImage> callback) {
		RootView.emitter.emit(RootView.Data_setBgImage.EVENT, new RootView.Data_setBgImage(activity, in.path, in.attachContainer));
		callback.success(new Plugin_game.Result_setBgImage(1));
	}

	public void clearImage(Activity activity, Plugin_game.Opt_clearBgImage in, Callback<Plugin_game.Result_clearBgImage> callback) {
		RootView.emitter.emit(RootView.Data_clearBgImage.EVENT, new RootView.Data_clearBgImage(activity, in.attachContainer));
		callback.success(new Plugin_game.Result_clearBgImage(1));
	}

	public void toEgret(Activity activity, Plugin_game.Opt_toEgret in, Callback<Plugin_game.Result_toEgret> callback) {
		RootView.emitter.emit(RootView.Data_rnToNative.EVENT, new RootView.Data_rnToNative(activity, in.message));
		callback.success(new Plugin_game.Result_toEgret(1));
	}

	public void restart(Activity current, Plugin_game.Opt_restart in, Callback<Plugin_game.Result_restart> callback) {
		// restartClass and gameId are passed through unchanged. Restart handling happens in
		// whoever listens for Data_restart.
		RootView.emitter.emit(RootView.Data_restart.EVENT, new RootView.Data_restart(current, in.restartClass, in.gameId));
		callback.success(new Plugin_game.Result_restart(1));
	}

	public void showFloatView(Activity current, Plugin_game.Opt_showFloatView in, Callback<Plugin_game.Result_showFloatView> callback) {
		RootView.emitter.emit(RootView.Data_showFloatView.EVENT);
		callback.success(new Plugin_game.Result_showFloatView(1));
	}

	public void hideFloatView(Activity current, Plugin_game.Opt_hideFloatView in, Callback<Plugin_game.Result_hideFloatView> callback) {
		RootView.emitter.emit(RootView.Data_hideFloatView.EVENT);
		callback.success(new Plugin_game.Result_hideFloatView(1));
	}

	public void updateBundle(Activity activity, Plugin_game.Opt_updateBundle in, Callback<Plugin_game.Result_updateBundle> callback) {
		// The callback is handed to RnCodePush, which answers it. Progress info is re-emitted from
		// this adapter as "updateBundleProgress".
		RnCodePush.getInstance().updateBundle(activity, in, callback, info -> emit("updateBundleProgress", info));
	}

	public void checkNotchScreen(Activity activity, Plugin_game.Opt_checkNotchScreen in, Callback<Plugin_game.Result_checkNotchScreen> callback) {
		// Both Exception and Error are caught, so a linkage or runtime failure inside ImmersionBar
		// becomes a fail with the sub-code mapped from 10001 instead of escaping. A notch reports
		// 1, no notch reports 0.
		try {
			boolean hasNotch = ImmersionBar.hasNotchScreen(activity);
			callback.success(new Plugin_game.Result_checkNotchScreen(hasNotch ? 1 : 0));
		} catch (Exception e) {
			callback.fail(new Msg_login(getSubMsgCodeByOriginCode(10001), e.getMessage()));
		} catch (Error e) {
			callback.fail(new Msg_login(getSubMsgCodeByOriginCode(10001), e.getMessage()));
		}
	}

	public void updateGameZip(final Activity activity, Plugin_game.Opt_updateGameZip in, Callback<Plugin_game.Result_updateGameZip> callback) {
		LogControl.i(LogControl.TAG_PROCESS, "开始zip下载【updateGameZip】");
		// Same pattern as updateBundle: GameZip answers the callback, and progress is re-emitted
		// as "updateGameZipProgress".
		GameZip.getInstance().updateGameZip(activity, in, callback, info -> emit("updateGameZipProgress", info));
	}

	public void exitGame(Activity activity, Plugin_game.Opt_exitGame in, Callback<Plugin_game.Result_exitGame> callback) {
		RootView.emitter.emit(RootView.Data_exitGame.EVENT, new RootView.Data_exitGame(activity));
		callback.success(new Plugin_game.Result_exitGame(1));
	}

	public void showReactView(Activity current, Plugin_game.Opt_showReactView in, Callback<Plugin_game.Result_showReactView> callback) {
		RootView.emitter.emit(RootView.Data_showReactView.EVENT);
		callback.success(new Plugin_game.Result_showReactView(1));
	}

	public void hideReactView(Activity activity, Plugin_game.Opt_hideReactView in, Callback<Plugin_game.Result_hideReactView> callback) {
		RootView.emitter.emit(RootView.Data_hideReactView.EVENT, new RootView.Data_hideReactView(activity));
		callback.success(new Plugin_game.Result_hideReactView(1));
	}


	public void showLoadingView(Activity current, Plugin_game.Opt_showLoadingView in, Callback<Plugin_game.Result_showLoadingView> callback) {
		RootView.emitter.emit(RootView.Data_showLoadingView.EVENT);
		callback.success(new Plugin_game.Result_showLoadingView(1));
	}

	public void hideLoadingView(Activity current, Plugin_game.Opt_hideLoadingView in, Callback<Plugin_game.Result_hideLoadingView> callback) {
		RootView.emitter.emit(RootView.Data_hideLoadingView.EVENT);
		callback.success(new Plugin_game.Result_hideLoadingView(1));
	}

	public void showLoadingViewProgress(Activity current, Plugin_game.Opt_showLoadingViewProgress in, Callback<Plugin_game.Result_showLoadingViewProgress> callback)
	{
		Log.i(TAG, "showLoadingViewProgress");
		RootView.emitter.emit(RootView.Data_showLoadingViewProgress.EVENT);
		callback.success(new Plugin_game.Result_showLoadingViewProgress(1));
	}
	public void hideLoadingViewProgress(Activity current,Plugin_game.Opt_hideLoadingViewProgress in,Callback<Plugin_game.Result_hideLoadingViewProgress> callback)
	{
		Log.i(TAG, "hideLoadingViewProgress");
		RootView.emitter.emit(RootView.Data_hideLoadingViewProgress.EVENT);
		callback.success(new Plugin_game.Result_hideLoadingViewProgress(1));
	}

	/**
	 * Tries three targets in order. First it launches the installed app named by appName. If that
	 * app is absent, it opens appUrl limited to the storeName package. If no store app resolves,
	 * it opens url with any handler. The result is 1 in every case, including when an installed
	 * app has no launch intent or nothing resolves.
	 */
	public void forum(Activity activity, Plugin_game.Opt_forum in, Callback<Plugin_game.Result_forum> callback) {
		boolean apkExist = PhoneUtil.checkApkExist(activity, in.appName);
		if (apkExist){
			Intent intent = activity.getPackageManager().getLaunchIntentForPackage(in.appName);
			if (intent != null){
				// setFlags replaces any flags on the launch intent with FLAG_ACTIVITY_NEW_TASK
				// alone.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			}
		} else {
			// 尝试应用商城呼起
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(in.appUrl));
			// Limiting the intent to the store package makes resolveActivity return null when that
			// store is not installed, which leads to the web fallback.
			intent.setPackage(in.storeName);
			if (intent.resolveActivity(activity.getPackageManager()) != null){
				activity.startActivity(intent);
			} else {
				// 最终尝试h5页面
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(in.url));
				if (intent.resolveActivity(activity.getPackageManager()) != null){
					activity.startActivity(intent);
				}
			}
		}
		callback.success(new Plugin_game.Result_forum(1));
	}

	public void setVolume(Activity activity, Plugin_game.Opt_setVolume in, Callback<Plugin_game.Result_setVolume> callback) {
		// 获取 AudioManager 实例
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// A null volume or a missing AudioManager yields success with code 0 rather than fail.
		if (audioManager != null && in.volume != null){
			// 获取最大音量
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Scales a 0–100 percentage onto the music stream range with integer division, which
			// rounds down. For example, volume 50 with maxVolume 15 gives 750 / 100 = 7. Inputs
			// outside 0–100 are not clamped here. FLAG_PLAY_SOUND makes the system play a tone on
			// the change.
			int value = (in.volume * maxVolume) / 100;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, AudioManager.FLAG_PLAY_SOUND);
			callback.success(new Plugin_game.Result_setVolume(1));
		} else {
			// 参数不合法
			callback.success(new Plugin_game.Result_setVolume(0));
		}

	}

	/**
	 * Paths are gathered into a temporary list and copied only after loopDir returns. On an
	 * exception, partial results are dropped and the result holds just the exception message as
	 * its single entry, which may be null. The callback always gets success.
	 */
	public void getPreloadFileList(Activity activity, Plugin_game.Opt_getPreloadFileList in, Callback<Plugin_game.Result_getPreloadFileList> callback) {
		List<String> finalList = new ArrayList<>();
		try {
			ArrayList<String> list = new ArrayList<>();
			File dir = new File(FileUtil.resolvePath(activity, in.path));
			FileUtil.loopDir(list, dir);
			finalList.addAll(list);
		} catch (Exception e) {
			finalList.add(e.getMessage());
		}
		callback.success(new Plugin_game.Result_getPreloadFileList(finalList));
	}

	public void getCacheSize(Activity activity, Plugin_game.Opt_getCacheSize in, Callback<Plugin_game.Result_getCacheSize> callback) {
		callback.success(new Plugin_game.Result_getCacheSize(GameZip.getInstance().getCacheSize(activity)));
	}

	public void clearCache(Activity activity, Plugin_game.Opt_clearCache in, Callback<Plugin_game.Result_clearCache> callback) {
		GameZip.getInstance().clearCache(activity);
		callback.success(new Plugin_game.Result_clearCache(1));
	}

	public void setSoftInputResize(Activity activity, Plugin_game.Opt_setSoftInputResize in, Callback<Plugin_game.Result_setSoftInputResize> callback)
	{
		// Window changes must run on the UI thread, so the callback is answered from there after
		// the mode is set.
		activity.runOnUiThread(()->{
			// resize 1 selects ADJUST_RESIZE. Any other value, including 0, selects ADJUST_PAN.
			// Both keep the keyboard state hidden.
			if(in.resize == 1) {
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
			else {
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}
			if(callback != null) {
				callback.success(new Plugin_game.Result_setSoftInputResize(1));
			}
		});
	}

	public void isCustomerService(Activity current, Plugin_game.Opt_isCustomerService in, Callback<Plugin_game.Result_isCustomerService> callback){
		// The options' in field is sent on the global Core emitter under "EVENT_CUST"; the reply
		// is always 1.
		Core.emitter.emit("EVENT_CUST", in.in);
		callback.success(new Plugin_game.Result_isCustomerService(1));
	}

	/**
	 * 更新加载页面的状态和进度
	 */
	public void updateProgressAndState(Activity current, Plugin_game.Opt_updateProgressAndState in, Callback<Plugin_game.Result_updateProgressAndState> callback){
		// Logs only when the value changes: 40, 40, 55 writes two lines. The UI update below is
		// emitted on every call, even for repeated values.
		if (markProgress != in.progress){
			LogControl.i(LogControl.TAG_PROCESS, "进度更新【updateProgressAndState】 >>>> " + in.progress);
		}
		markProgress = in.progress;
		// 通知UI
		RootView.emitter.emit(RootView.Data_updateProgressView.EVENT, new RootView.Data_updateProgressView(current, in.progress, in.desc, in.repair));
		callback.success(new Plugin_game.Result_updateProgressAndState(1));

	}

	/**
	 * 选择本地图片
	 */
	public void chooseLocalImg(Activity current, Plugin_game.Opt_chooseLocalImg in, Callback<Plugin_game.Result_chooseLocalImg> callback){
		// The callback is stored in ImagePickerUtil and answered later by handleImagePickResult,
		// not here.
		current.runOnUiThread(()->{
			ImagePickerUtil.setupCallback(callback);
			// maxSize is multiplied by 1024 in place on the options object: 500 becomes 512000.
			// Reusing the same object would scale it again.
			in.maxSize =in.maxSize * 1024;
			ImagePickerUtil.openGallery(current, in);
		});
	}

	/*
	处理图片选择结果
	 */
	private void handleImagePickResult(Activity activity, int requestCode, Intent data)
	{
		// Every pick outcome is reported through success, never fail. A chosen image gives code 1
		// with its path, a failure gives 0 with the error code, and an exit gives 0 alone. Nothing
		// is sent if no callback was stored.
		ImagePickerUtil.handleImagePickResult(activity,requestCode, data, new ImagePickerUtil.onFinishPickListener()
		{
			@Override
			public void onFinishPick(String path)
			{
				if (ImagePickerUtil.getCallback() != null)
				{
					ImagePickerUtil.getCallback().success(new Plugin_game.Result_chooseLocalImg(1, path));
				}
			}

			@Override
			public void onFailedPick(int errorCode)
			{
				if (ImagePickerUtil.getCallback() != null)
					ImagePickerUtil.getCallback().success(new Plugin_game.Result_chooseLocalImg(0, errorCode));
			}

			@Override
			public void onExitPick()
			{
				if (ImagePickerUtil.getCallback() != null)
					ImagePickerUtil.getCallback().success(new Plugin_game.Result_chooseLocalImg(0));
			}
		});
	}
	public void showConversation(Activity activity, Plugin_game.Opt_showConversation in, Callback<Plugin_game.Result_showConversation> callback){
		Log.i(TAG, "showConversation == " + in.content)    ;
		// Non-null content replaces the stored JSON. Null keeps whatever was stored before, so
		// earlier content is reused.
		if (in.content != null){
			conversationContent = in.content;
		}
		ConversationBean bean;
		// Default bean: game_id is read from SharedPreferences, with -1 when absent. The user's
		// game id is set only when one exists, while the role always gets it, so the role can
		// carry "-1".
		if(TextUtils.isEmpty(conversationContent)){
			bean = new ConversationBean();
			GameUserBean user = new GameUserBean();
			int gameId = SPUtil.getInstance(activity).getInt("game_id", -1);
			if(gameId != -1) {
				user.setGameId("" + gameId);
			}
			String lang = SPUtil.getInstance(activity).getString("customer_lang");
			// Both branches set the language, so it is the stored customer_lang or, when empty,
			// the device default.
			if(TextUtils.isEmpty(lang)){
				lang = DeviceUtil.getDefaultLang(activity);
				user.setLanguage(lang);
			}else{
				user.setLanguage(lang);
			}
			bean.setGameUser(user);
			GameUserRoleBean role = new GameUserRoleBean();
			role.setGameId("" + gameId);
			role.setGameName(DeviceUtil.getAppName(activity));
			bean.setGameUserRole(role);
		} else {
			try {
				bean = new Gson().fromJson(conversationContent, ConversationBean.class);
			} catch (Exception e) {
				// Unparseable stored JSON fails the call and returns before anything is opened.
				callback.fail(new Msg_game(e.toString()));
				return;
			}
		}
		try{
			// Forces isH5 to 0 and attaches device extras, overriding any values in the stored
			// JSON. The bean is then serialized and URL-encoded as UTF-8 before being handed to
			// openFastConversationUrl.
			bean.setIsH5(0);
			ExtraBean extra = getExtra(activity);
			bean.setExtra(extra);
			String info = URLEncoder.encode(new Gson().toJson(bean), "UTF-8");
			DeviceUtil.openFastConversationUrl(activity, info, getCustomerLang(activity));
			callback.success(new Plugin_game.Result_showConversation(1));
		}catch (Exception e){
			// On an exception the callback is answered through fail.
			Log.i(TAG, "showConversation e = " + e.toString())    ;
			e.printStackTrace();
			callback.fail(new Msg_game(e.toString()));
		}
	}

	/**
	 * Uses the same rule as the default bean: stored customer_lang, or the device default when
	 * that is empty.
	 */
	private String getCustomerLang(Activity activity){
		String lang = SPUtil.getInstance(activity).getString("customer_lang");
		if(TextUtils.isEmpty(lang)) {
			return DeviceUtil.getDefaultLang(activity);
		}
		return lang;
	}

	public void updateConversationData(Activity activity, Plugin_game.Opt_updateConversationData in, Callback<Plugin_game.Result_updateConversationData> callback){
		Log.i(TAG, "updateConversationData: " + in.content)    ;
		// Unlike showConversation, null content overwrites the stored value, so the next
		// showConversation builds a default bean.
		conversationContent = in.content;
		callback.success(new Plugin_game.Result_updateConversationData(1));
	}


	public void loadGameVideo(Activity current,Plugin_game.Opt_loadGameVideo in, Callback<Plugin_game.Result_loadGameVideo> callback){
		// A null in is only guarded in the log line; it is passed to GameVideoUtil as is.
		Log.i(LogControl.TAG_PROCESS, "loadGameVideo-->  " + (in == null ? "" : in.path));
		GameVideoUtil.loadGameVideo(current,in,callback);
	}

	/**
	 * 播放
	 */
	public void playGameVideo(Activity current,Plugin_game.Opt_playGameVideo in, Callback<Plugin_game.Result_playGameVideo> callback){
		// A bundled asset matching the request path is preferred. Otherwise the file is looked up
		// in the VideoDownload cache.
		String assetPath = FileUtil.resolveExistingAssetPath(current, in.path);
		boolean useAsset = !TextUtils.isEmpty(assetPath);
		String playPath;
		if (useAsset) {
			playPath = assetPath;
			Log.i(TAG, "playGameVideo use bundled asset, requestPath=" + in.path + ", assetPath=" + playPath);
		} else {
			Log.i(TAG, "playGameVideo bundle asset miss, requestPath=" + in.path + ", fallback to local cache");
			String dir = FileUtil.getDir(current, "VideoDownload");
			// The cache name is the package name, the path's hashCode and ".mp4", for example
			// pkg_-1234.mp4. hashCode can be negative, so the name may contain a minus sign.
			String videoFileName = current.getPackageName() + "_" + in.path.hashCode() + ".mp4";
			Log.i(TAG, "playGameVideo videoFileName -->  " + videoFileName);
			// The path is the directory string followed directly by the file name, with no
			// separator added here.
			File video = new File(dir + videoFileName);
			// A missing cached file fails the call with a message, and no dialog is shown.
			if(!video.exists()){
				if(callback != null){
					callback.fail(new Msg_game("未找到播放文件"));
				}
				return;
			}
			playPath = video.getAbsolutePath();
		}
		Log.i(TAG, "play path-->  " + playPath);
		// Skip settings are loaded by the original request path, not by the resolved play path.
		GameVideoUtil.SkipConfig skipConfig = GameVideoUtil.loadSkipConfig(current, in.path);
		// The right-to-left flag is true when the default locale language starts with "ar". All
		// three outcomes answer through success: onPlayOk and onPlayPass report 1, onPlayError
		// reports 0.
		PlayGameVideoDialog.showDialog(current,useAsset,playPath, Locale.getDefault().getLanguage().startsWith("ar"),skipConfig,new PlayGameVideoDialog.PlayGameVideoCallback() {
			@Override
			public void onPlayOk() {
				Log.i(TAG,"onPlayOk");
				if(callback != null){
					callback.success(new Plugin_game.Result_playGameVideo(1));
				}
			}
			@Override
			public void onPlayError() {
				Log.i(TAG,"onPlayError");
				if(callback != null){
					callback.success(new Plugin_game.Result_playGameVideo(0));
				}
			}
			@Override
			public void onPlayPass() {
				Log.i(TAG,"onPlayPass");
				if(callback != null){
					callback.success(new Plugin_game.Result_playGameVideo(1));
				}
			}
		});
	}
	/**
	 * Builds the package and device details attached to every conversation payload sent by
	 * showConversation.
	 */
	private ExtraBean getExtra(Activity activity){
		ExtraBean bean = new ExtraBean();
		bean.setPackageId(activity.getPackageName());
		bean.setPackageVersion(DeviceUtil.getAppVersionName(activity));
		bean.setDeviceId(DeviceUtil.getDeviceId(activity));
		bean.setDeviceName(DeviceUtil.getPhoneBrandModel());
		bean.setMemoryState(DeviceUtil.getDeviceRam(activity));
		bean.setNetworkType(DeviceUtil.getDeviceNetworkType(activity));
		bean.setPhoneSystemLang(DeviceUtil.getSysLanguage2(activity));
		bean.setPhoneSystemVersion(DeviceUtil.getBuildVersion());
		return bean;
	}
}
