/*
 * Wraps UJoySDK rewarded ads for load and play. load checks the unit id, records the unit and
 * role, resets both flags and registers with loadRewardedAd a single callback object that handles
 * both load and display events. play proceeds only once loaded is true: it stores its callback in
 * pendingPlayCallback, resets rewarded and calls showRewardedAd. The load-time callback later
 * takes and clears that stored callback, reporting close with rewarded 0 or 1, or a display
 * failure. Flags are atomic and callback fields volatile, so values written inside SDK callbacks
 * are visible to later calls.
 */
package com.lorriria.nt.ability.plugin.reward_video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.ujoy.games.sdk.UJoySDK;
import com.ujoy.games.sdk.UjoyRewardedAdCallback;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * UJoy 激励视频（play 前需先 load 成功）
 *
 * plugin_reward.load 时会传入：
 * - unitId：作为广告位 id 传给 UJoySDK.loadRewardedAd
 * - roleId：作为第三个参数传给 UJoySDK.loadRewardedAd
 *
 * 说明：
 * - 使用 onAdLoaded 作为“加载完毕”标记
 * - 在 onAdRewarded 里记录 rewarded=1
 * - 在 onAdClosed 时 Result_play.rewarded = rewarded
 */
public class PluginAdapter_ujoy extends PluginAdapter<Plugin_reward> {
 
    private static final String TAG = "dapter_reward_ujoy";
    private static final String LOG_PREFIX = "[UjoyRewarded] ";

    /**
     * True only after onAdLoaded and until the next load or load failure; play refuses to show
     * while it is false.
     */
    private final AtomicBoolean loaded = new AtomicBoolean(false);
    /**
     * Holds 0 or 1, set to 1 only by onAdRewarded.
     */
    private final AtomicInteger rewarded = new AtomicInteger(0);

    /**
     * Set by play, and taken and cleared by onAdClosed or onAdDisplayFailed, so each play callback
     * receives at most one result.
     */
    private volatile Callback<Plugin_reward.Result_play> pendingPlayCallback;
    private volatile String lastRoleId;
    /**
     * Used only in the onAdDisplayed log line.
     */
    private volatile String lastAdUnitId;

    public PluginAdapter_ujoy(){
        this.classPath2CheckEnabled = "com.ujoy.games.sdk.UJoySDK";
        this.name = "ujoy";
        this.version = "1.0.0";

        this.apiList.add("load");
        this.apiList.add("play");
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
        Log.i(TAG, LOG_PREFIX + "adapter init");
    }

    public void load(Activity activity, Plugin_reward.Opt_load load, Callback<Plugin_reward.Result_load> callback) {
        try {
            // A null load gives a null unit id and fails below; a missing roleId becomes "", since
            // the SDK receives it as its third argument.
            String adUnitId = load == null ? null : load.unitId;
            String roleId = (load == null || load.roleId == null) ? "" : load.roleId;

            if (TextUtils.isEmpty(adUnitId)) {
                if (callback != null) callback.fail(new Msg_video("ujoy_reward_load_invalid", "adUnitId(unitId) is empty"));
                return;
            }

            this.lastAdUnitId = adUnitId;
            this.lastRoleId = roleId;
            // Cleared before the request, so a play arriving before onAdLoaded is rejected.
            this.loaded.set(false);
            this.rewarded.set(0);

            // The display handlers in this callback read pendingPlayCallback, which play sets
            // later, so load must succeed before any play result can be delivered.
            UJoySDK.loadRewardedAd(activity, adUnitId, roleId, new UjoyRewardedAdCallback() {
                @Override
                public void onAdLoaded() {
                    loaded.set(true);
                    if (callback != null) callback.success(new Plugin_reward.Result_load("ujoy_reward_loaded", "", 1, null));
                }

                @Override
                public void onAdLoadFailed(String errorMessage) {
                    loaded.set(false);
                    if (callback != null) callback.fail(new Msg_video("ujoy_reward_load_fail", errorMessage));
                }

                @Override
                public void onAdDisplayed() {
                    Log.i(TAG, LOG_PREFIX + "onAdDisplayed adUnitId=" + lastAdUnitId);
                }

                @Override
                public void onAdDisplayFailed(String message) {
                    Log.w(TAG, LOG_PREFIX + "onAdDisplayFailed: " + message);
                    // Taken and cleared before use, so a close after a display failure does not
                    // report a second time.
                    Callback<Plugin_reward.Result_play> cb = pendingPlayCallback;
                    pendingPlayCallback = null;
                    if (cb != null) cb.fail(new Msg_video("ujoy_reward_show_fail", message));
                }

                @Override
                public void onAdRewarded() {
                    rewarded.set(1);
                }

                @Override
                public void onAdClosed() {
                    Callback<Plugin_reward.Result_play> cb = pendingPlayCallback;
                    pendingPlayCallback = null;
                    if (cb != null) {
                        // For example, a reward followed by close gives r = 1; a close without
                        // onAdRewarded gives 0.
                        int r = rewarded.get() == 1 ? 1 : 0;
                        cb.success(new Plugin_reward.Result_play("ujoy_reward_close", "", 1, r, null));
                    }
                }
            });
        } catch (Throwable e) {
            // Any throwable from the SDK call becomes a load failure that carries the exception
            // message.
            Log.e(TAG, LOG_PREFIX + "load exception", e);
            if (callback != null) callback.fail(new Msg_video("ujoy_reward_load_exception", e.getMessage()));
        }
    }

    public void play(Activity activity, Plugin_reward.Opt_play play, Callback<Plugin_reward.Result_play> callback) {
        try {
            // For example, play before onAdLoaded, or after onAdLoadFailed, fails with "ad not
            // loaded".
            if (!loaded.get()) {
                if (callback != null) callback.fail(new Msg_video("ujoy_reward_play_failed", "ad not loaded"));
                return;
            }
            pendingPlayCallback = callback;
            // Reset so that a reward from an earlier show is not reported for this one.
            rewarded.set(0);
            UJoySDK.showRewardedAd(activity);
        } catch (Throwable e) {
            Log.e(TAG, LOG_PREFIX + "play exception", e);
            if (callback != null) callback.fail(new Msg_video("ujoy_reward_play_exception", e.getMessage()));
        }
    }
}
