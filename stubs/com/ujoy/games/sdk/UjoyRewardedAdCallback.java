// Stand-in for the UJoy games SDK (com.ujoy.games.sdk), not served by the registry: the events of a
// rewarded ad.
package com.ujoy.games.sdk;

public interface UjoyRewardedAdCallback {
    void onAdLoaded();

    void onAdLoadFailed(String errorMessage);

    void onAdDisplayed();

    void onAdDisplayFailed(String message);

    void onAdRewarded();

    void onAdClosed();
}
