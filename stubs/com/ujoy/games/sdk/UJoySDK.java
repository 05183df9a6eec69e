// Stand-in for the UJoy games SDK (com.ujoy.games.sdk), not served by the registry. Plain: its
// pages (FAQ, conversation, cafe, web view, store review) show nothing, no SDK view is ever shown
// and back presses are not handled by it.
package com.ujoy.games.sdk;

import android.app.Activity;

import java.util.HashMap;

public class UJoySDK {
    public static void onDestroy(Activity activity) {
    }

    public static void showFaqs(Activity activity, HashMap<String, Object> metaData) {
    }

    public static void showConversation(Activity activity, HashMap<String, Object> metaData) {
    }

    public static void showCafe(Activity activity) {
    }

    public static boolean handleBackPressed(Activity activity) {
        return false;
    }

    public static boolean isSdkViewShown() {
        return false;
    }

    public static void openWebView(Activity activity, String url) {
    }

    public static void storeReview(Activity activity) {
    }

    // Push, report and share (added for the push/report/share plugins): the FCM token arrives only
    // when a run hands one (deliverFcmToken); topics, events and shares are recorded.
    private static UjoyFcmTokenCallBack fcmTokenCallBack;
    public static final java.util.ArrayList<String> subscribedTopics = new java.util.ArrayList<>();
    public static final java.util.ArrayList<Object[]> trackedEvents = new java.util.ArrayList<>();
    public static final java.util.ArrayList<String[]> shares = new java.util.ArrayList<>();

    public static void setFcmTokenCallBack(UjoyFcmTokenCallBack callBack) {
        fcmTokenCallBack = callBack;
    }

    public static void deliverFcmToken(String token) {
        if (fcmTokenCallBack != null) fcmTokenCallBack.onSuccess(token);
    }

    public static void subscribeToTopic(Activity activity, String topic) {
        subscribedTopics.add(topic);
    }

    public static void unSubscribeToTopic(Activity activity, String topic) {
        subscribedTopics.remove(topic);
    }

    public static void trackEvent(String eventName, java.util.Map<String, Object> params) {
        trackedEvents.add(new Object[]{eventName, params});
    }

    public static void share(Activity activity, String imagePath, String desc) {
        shares.add(new String[]{"system", imagePath, desc});
    }

    public static void shareToIns(Activity activity, String imagePath) {
        shares.add(new String[]{"instagram", imagePath, null});
    }

    // Rewarded ads: no ad network here. A load fills only when a test has said so
    // (setTestRewardedAd); showing a filled ad displays it, rewards it when the test says it was
    // watched to the end, and closes it.
    private static boolean testAdFill;
    private static boolean testAdWatched;
    private static UjoyRewardedAdCallback rewardedAdCallback;
    private static boolean rewardedAdLoaded;

    /** Test hook: whether a rewarded ad load fills, and whether a shown ad is watched to the end. */
    public static void setTestRewardedAd(boolean fill, boolean watchedToEnd) {
        testAdFill = fill;
        testAdWatched = watchedToEnd;
    }

    public static void loadRewardedAd(Activity activity, String adUnitId, String roleId, UjoyRewardedAdCallback callback) {
        rewardedAdCallback = callback;
        rewardedAdLoaded = testAdFill;
        if (testAdFill) {
            callback.onAdLoaded();
        } else {
            callback.onAdLoadFailed("no fill");
        }
    }

    public static void showRewardedAd(Activity activity) {
        UjoyRewardedAdCallback callback = rewardedAdCallback;
        if (callback == null) return;
        if (!rewardedAdLoaded) {
            callback.onAdDisplayFailed("ad not loaded");
            return;
        }
        rewardedAdLoaded = false;
        callback.onAdDisplayed();
        if (testAdWatched) callback.onAdRewarded();
        callback.onAdClosed();
    }
}

