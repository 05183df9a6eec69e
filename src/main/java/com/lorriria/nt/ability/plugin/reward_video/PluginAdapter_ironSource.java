/*
 * Adapts the LevelPlay rewarded-video SDK to the reward_video plugin's load, play and adRevenue
 * calls. load initializes LevelPlay once per adapter, taking the app key from the options or from
 * a string resource, and on success goes straight to loadAd. loadAd creates a rewarded ad for the
 * unit and reports readiness or failure through the load callback. play checks that an ad exists
 * and is ready, then swaps in a listener that sends display failure and close to the play
 * callback. On close, the mRewarded flag, set by onAdRewarded, is returned together with network
 * and revenue data, which adRevenue can later forward to GDSDK through GDSDKManager.
 */
package com.lorriria.nt.ability.plugin.reward_video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.gd.sdk.GDSDK;
import com.lorriria.core.Callback;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.report.Msg_report;
import com.lorriria.nt.ability.plugin.sdk.GDSDKManager;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PluginAdapter_ironSource extends PluginAdapter<Plugin_reward> {

    private static final String TAG = "PluginAdapter_ironSource";
    /**
     * Static, so every adapter instance shares one ad object; each loadAd replaces it, and play
     * shows whichever ad was created last.
     */
    private static LevelPlayRewardedAd mRewardedAd;
    private Callback<Plugin_reward.Result_play> callback;
    /**
     * Holds 0 or 1; onAdRewarded sets it to 1, play resets it before showing, and onAdClosed
     * resets it after reporting it.
     */
    private int mRewarded = 0;
    /**
     * Becomes true only in onInitSuccess; a failed init leaves it false, so the next load tries
     * LevelPlay.init again.
     */
    private boolean isInit = false;
    /**
     * Unit id of the latest load, written into the "ad_unit" extra when an ad closes.
     */
    private String unitId = "";

    /**
     * Sets the adapter name and version, the LevelPlay class path held in classPath2CheckEnabled,
     * and the three API names, which match the public methods below.
     */
    public PluginAdapter_ironSource() {
        classPath2CheckEnabled = "com.unity3d.mediation.rewarded.LevelPlayRewardedAd";
        name = "ironsource";
        version = "1.0.0";
        apiList.add("load");
        apiList.add("play");
        apiList.add("adRevenue");
    }

    private void doInit(Activity activity, String inputAppKey, String unitId, String userId, Callback<Plugin_reward.Result_load> callback) {
        // 优先使用传入的 appKey，如果没有则使用默认的 App Key
        String appKey = activity.getResources().getString(R.string.iron_source_api_key);
        // An empty or null input key keeps the resource key; for example, appKey "" leaves the
        // value read from R.string.iron_source_api_key.
        if (!TextUtils.isEmpty(inputAppKey)) {
            appKey = inputAppKey;
        }

        List<LevelPlay.AdFormat> legacyAdFormats = Arrays.asList(LevelPlay.AdFormat.REWARDED);

        // 初始化 IronSource LevelPlay SDK
        LevelPlay.init(activity, new LevelPlayInitRequest.Builder(appKey)
                .withUserId(userId)
                .build(), new LevelPlayInitListener() {
            @Override
            public void onInitFailed(LevelPlayInitError error) {
                printE("onInitFailed: " + error);
                isInit = false;
                // Init failure goes to the load callback, so the caller of load gets this error in
                // place of a load result.
                callback.fail(new Msg_video("iron_source_init_failed", "初始化失败: " + error.getErrorMessage()));
            }

            @Override
            public void onInitSuccess(LevelPlayConfiguration configuration) {
                printD("onInitSuccess: 初始化成功");
                isInit = true;
                // Continues with the same load callback, so one load call yields a single load
                // outcome whether or not init was needed.
                loadAd(activity, unitId, callback);
            }
        });
    }

    /**
     * Stores the unit id first, then either initializes (which loads on success) or loads directly
     * once init has succeeded.
     */
    public void load(Activity activity, Plugin_reward.Opt_load load, Callback<Plugin_reward.Result_load> callback) {
        unitId = load.unitId;
        if (!isInit) {
            doInit(activity, load.appKey, load.unitId, load.userId, callback);
            return;
        }
        loadAd(activity, load.unitId, callback);
    }

    public void loadAd(Activity activity, String unitId, Callback<Plugin_reward.Result_load> callback) {
        // A new ad object is built on every load, which also drops any listener that play set on
        // the previous one.
        mRewardedAd = new LevelPlayRewardedAd(unitId);
        mRewardedAd.setListener(new LevelPlayRewardedAdListener() {
            @Override
            public void onAdLoaded(LevelPlayAdInfo levelPlayAdInfo) {
                printD("onAdLoaded: 广告加载成功");
                // Success carries state 1 and no data; play relies on isAdReady rather than on
                // this result.
                callback.success(new Plugin_reward.Result_load("iron_source_ad_ready", "", 1, null));
            }

            @Override
            public void onAdLoadFailed(LevelPlayAdError levelPlayAdError) {
                printE("onAdLoadFailed: " + levelPlayAdError);
                callback.fail(new Msg_video("iron_source_ad_failed", "广告加载失败: " + levelPlayAdError.toString()));
            }

            @Override
            public void onAdDisplayed(LevelPlayAdInfo levelPlayAdInfo) {
                printD("onAdDisplayed: 广告显示");
            }

            @Override
            public void onAdRewarded(LevelPlayReward levelPlayReward, LevelPlayAdInfo levelPlayAdInfo) {
                printD("onAdRewarded: 获得奖励");
                mRewarded = 1;
                recordADRevenue(levelPlayAdInfo);
            }

            @Override
            public void onAdDisplayFailed(LevelPlayAdError levelPlayAdError, LevelPlayAdInfo levelPlayAdInfo) {
                printE("onAdDisplayFailed: " + levelPlayAdError);
            }

            @Override
            public void onAdClicked(LevelPlayAdInfo levelPlayAdInfo) {
                printD("onAdClicked: 广告被点击");
            }

            @Override
            public void onAdClosed(LevelPlayAdInfo levelPlayAdInfo) {
                printD("onAdClosed: 广告关闭");
            }

            @Override
            public void onAdInfoChanged(LevelPlayAdInfo levelPlayAdInfo) {
                printD("onAdInfoChanged: 广告信息变更");
            }
        });

        // 加载广告
        mRewardedAd.loadAd();
    }

    public void play(Activity activity, Plugin_reward.Opt_play play, Callback<Plugin_reward.Result_play> callback) {
        this.callback = callback;
        // Null until some load has reached loadAd, for example when init is still pending or
        // failed.
        if (mRewardedAd == null) {
            callback.fail(new Msg_video("iron_source_ad_play_failed", "广告未加载"));
            return;
        }

        // An ad that exists but is not yet loaded, or has already been shown, is rejected here
        // before the reward flag is reset.
        if (!mRewardedAd.isAdReady()) {
            callback.fail(new Msg_video("iron_source_ad_play_failed", "广告未准备好"));
            return;
        }

        // 重置奖励标志
        mRewarded = 0;

        // 设置播放相关的监听器
        mRewardedAd.setListener(new LevelPlayRewardedAdListener() {
            // This listener replaces the one from loadAd, so only reward, display failure and
            // close act during playback; load events are ignored.
            @Override
            public void onAdLoaded(LevelPlayAdInfo levelPlayAdInfo) {
            }

            @Override
            public void onAdLoadFailed(LevelPlayAdError levelPlayAdError) {
            }

            @Override
            public void onAdDisplayed(LevelPlayAdInfo levelPlayAdInfo) {
            }

            @Override
            public void onAdRewarded(LevelPlayReward levelPlayReward, LevelPlayAdInfo levelPlayAdInfo) {
                // 广告播放完全，获得奖励
                mRewarded = 1;
                recordADRevenue(levelPlayAdInfo);
            }

            @Override
            public void onAdDisplayFailed(LevelPlayAdError levelPlayAdError, LevelPlayAdInfo levelPlayAdInfo) {
                // Display failure is reported to the play callback with the SDK error text.
                callback.fail(new Msg_video("iron_source_ad_play_failed", "广告展示失败: " + levelPlayAdError.toString()));
            }

            @Override
            public void onAdClicked(LevelPlayAdInfo levelPlayAdInfo) {
            }

            @Override
            public void onAdClosed(LevelPlayAdInfo levelPlayAdInfo) {
                // Builds the extras for the revenue data: fixed country and ad type, the stored
                // unit id and the placement name from the closing ad.
                HashMap<String, Object> extra = new HashMap<>();
                extra.put("country", "US");
                extra.put("ad_type", "RewardedVideo");
                extra.put("ad_unit", unitId);
                extra.put("placement", levelPlayAdInfo.getPlacementName());
                Plugin_reward.IronSourceVideoData data = new Plugin_reward.IronSourceVideoData();
                data.adNetwork = levelPlayAdInfo.getAdNetwork();
                data.revenue = levelPlayAdInfo.getRevenue();
                data.additionalParameters = extra;
                // 广告关闭
                callback.success(new Plugin_reward.Result_play("ironSource_play_close", "", 1, mRewarded, data));
                // Reset after reporting; for example, reward then close gives rewarded 1, and
                // closing before the reward gives 0.
                mRewarded = 0; // 重置奖励标志
            }

            @Override
            public void onAdInfoChanged(LevelPlayAdInfo levelPlayAdInfo) {
            }
        });

        // Results arrive through the listener above, not from this call.
        mRewardedAd.showAd(activity);
    }

    private void recordADRevenue(LevelPlayAdInfo levelPlayAdInfo) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("country", "US");
        extra.put("ad_type", "RewardedVideo");
        extra.put("ad_unit", unitId);
        extra.put("placement", levelPlayAdInfo.getPlacementName());
        Plugin_reward.IronSourceVideoData data = new Plugin_reward.IronSourceVideoData();
        data.adNetwork = levelPlayAdInfo.getAdNetwork();
        data.revenue = levelPlayAdInfo.getRevenue();
        data.additionalParameters = extra;
    }

    /**
     * Forwards the revenue data from a close result to GDSDK.gamedreamerAdRevenue inside
     * GDSDKManager.executeWithSDK, passing Msg_report::new along with the callback.
     */
    public void adRevenue(Activity activity, Plugin_reward.Opt_adRevenue adRevenue, Callback<Plugin_reward.Result_adRevenue> callback) {
        if (adRevenue.data != null) {
            GDSDKManager.getInstance(activity).executeWithSDK(activity, callback,()->{
                GDSDK.gamedreamerAdRevenue(activity,adRevenue.data.adNetwork,adRevenue.data.revenue,adRevenue.data.additionalParameters);
                if(callback != null){
                    // Status 1 is sent only after the GDSDK call has returned.
                    callback.success(new Plugin_reward.Result_adRevenue(1));
                }
            }, Msg_report::new);

        }else{
            // Reached when the caller passes Opt_adRevenue without data.
            callback.fail(new Msg_video("data is null"));
        }
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        // Adds messages for codes 1001 to 1004 after the base class has filled mDefaultMsg.
        mDefaultMsg.put(1001, "广告未加载");
        mDefaultMsg.put(1002, "广告未准备好");
        mDefaultMsg.put(1003, "广告展示失败");
        mDefaultMsg.put(1004, "初始化失败");
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
        printD("onInit: IronSource adapter initialized");
    }

    // 打印调试信息
    private void printD(String msg) {
        Log.d(TAG, msg);
    }

    private void printE(String msg) {
        Log.e(TAG, msg);
    }
}
