// Stand-in for Unity LevelPlay mediation (ironSource, com.unity3d.mediation), not served by the registry.
// No ad network here: init succeeds for a non-empty app key; a rewarded ad fills only when a test
// has set one (setTestAd), and is watched to the end (rewarded) only when the test says so.
package com.unity3d.mediation;

import android.content.Context;
import android.text.TextUtils;

public class LevelPlay {
    public enum AdFormat {BANNER, INTERSTITIAL, REWARDED, NATIVE_AD}

    static LevelPlayAdInfo testAd;
    static boolean testAdRewarded;

    /** Test hook: the ad a rewarded load fills with (null: no fill) and whether it is watched to the end. */
    public static void setTestAd(LevelPlayAdInfo ad, boolean rewarded) {
        testAd = ad;
        testAdRewarded = rewarded;
    }

    public static LevelPlayAdInfo getTestAd() {
        return testAd;
    }

    public static boolean isTestAdRewarded() {
        return testAdRewarded;
    }

    public static void init(Context context, LevelPlayInitRequest request, LevelPlayInitListener listener) {
        if (TextUtils.isEmpty(request.appKey)) {
            listener.onInitFailed(new LevelPlayInitError(501, "app key is empty"));
        } else {
            listener.onInitSuccess(new LevelPlayConfiguration());
        }
    }
}
