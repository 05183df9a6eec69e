// Stand-in for Unity LevelPlay mediation (ironSource, com.unity3d.mediation), not served by the registry:
// a rewarded ad unit; it fills with the test's ad (LevelPlay.setTestAd), or fails with 509 "No fill".
package com.unity3d.mediation.rewarded;

import android.app.Activity;

import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

/**
 * Load and show answer inside loadAd and showAd, unlike the real SDK, where a load goes to the ad
 * network and answers later.
 */
public class LevelPlayRewardedAd {
    private final String adUnitId;
    private LevelPlayRewardedAdListener listener;
    private LevelPlayAdInfo loaded;

    public LevelPlayRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(LevelPlayRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = LevelPlay.getTestAd();
        if (listener == null) return;
        if (loaded != null) {
            listener.onAdLoaded(loaded);
        } else {
            listener.onAdLoadFailed(new LevelPlayAdError(509, "No fill"));
        }
    }

    public boolean isAdReady() {
        return loaded != null;
    }

    public void showAd(Activity activity) {
        LevelPlayAdInfo ad = loaded;
        if (listener == null) return;
        if (ad == null) {
            listener.onAdDisplayFailed(new LevelPlayAdError(509, "ad not ready"), null);
            return;
        }
        loaded = null;
        listener.onAdDisplayed(ad);
        if (LevelPlay.isTestAdRewarded()) {
            listener.onAdRewarded(new LevelPlayReward("reward", 1), ad);
        }
        listener.onAdClosed(ad);
    }
}
