/*
 * Wraps one AppLovin MAX rewarded ad so the caller loads it, then plays it and learns on close
 * whether the reward was earned. The constructor registers a single library listener that sends
 * load results to the listener last passed to loadRewardedAd and display results to the one last
 * passed to playRewardedAd. mRewarded is shared between those callbacks: the reward callback sets
 * it and the hide callback reports it. Load and wait for onSuccess before playing, or play fails
 * at once.
 */
package com.zaltebex.xtlq.gf.android.playvideo;

import android.app.Activity;

import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

/**
 * The game's rewarded video through AppLovin MAX: load, then play; play reports whether the
 * reward was earned when the ad closes.
 */
public class MaxAd {

    private static final String AD_UNIT_ID = "YOUR_MAX_AD_UNIT_ID";

    public interface LoadRewardAdListener {
        void onSuccess();

        void onFail(MaxError maxError);
    }

    public interface PlayRewardAdListener {
        void onSuccess(boolean isRewarded);

        void onFail(MaxError maxError);
    }

    private final MaxRewardedAd mRewardedAd;
    private LoadRewardAdListener mLoadListener;
    private PlayRewardAdListener mPlayListener;
    /**
     * Cleared at each play and set by onUserRewarded, then read in onAdHidden, so onSuccess(true)
     * needs the reward callback to come before the hide callback.
     */
    private boolean mRewarded;

    public MaxAd(Activity activity) {
        mRewardedAd = MaxRewardedAd.getInstance(AD_UNIT_ID, activity);
        mRewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(com.applovin.mediation.MaxAd ad) {
                if (mLoadListener != null) {
                    mLoadListener.onSuccess();
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (mLoadListener != null) {
                    mLoadListener.onFail(error);
                }
            }

            @Override
            public void onAdDisplayFailed(com.applovin.mediation.MaxAd ad, MaxError error) {
                if (mPlayListener != null) {
                    mPlayListener.onFail(error);
                }
            }

            @Override
            public void onAdHidden(com.applovin.mediation.MaxAd ad) {
                if (mPlayListener != null) {
                    mPlayListener.onSuccess(mRewarded);
                }
            }

            @Override
            public void onUserRewarded(com.applovin.mediation.MaxAd ad, MaxReward reward) {
                mRewarded = true;
            }
        });
    }

    public void loadRewardedAd(LoadRewardAdListener listener) {
        // Replaces any earlier load listener, so a load result arriving later reaches only this
        // one.
        mLoadListener = listener;
        mRewardedAd.loadAd();
    }

    /** An ad that is not loaded fails at once (code -1). */
    public void playRewardedAd(PlayRewardAdListener listener) {
        mPlayListener = listener;
        // Cleared before showing so a reward from an earlier showing cannot mark this one as
        // rewarded.
        mRewarded = false;
        if (mRewardedAd.isReady()) {
            mRewardedAd.showAd();
        } else {
            // A not-ready ad reports through onFail like a display failure, but synchronously on
            // the caller's thread.
            listener.onFail(new MaxError() {
                @Override
                public int getCode() {
                    return -1;
                }

                @Override
                public String getMessage() {
                    return "ad not ready";
                }
            });
        }
    }
}
