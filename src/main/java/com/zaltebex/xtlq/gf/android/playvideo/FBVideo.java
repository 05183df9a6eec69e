/*
 * Loads and shows an Audience Network rewarded video, and reports each stage to a JConnectN
 * through playVideoCallback using a status string. A status of "0" comes with an error code and
 * message on failure, "1" means the ad has loaded or the video completed, and "-1" means it was
 * closed. The static initPlayVideo prepares the SDK, and an instance wraps one RewardedVideoAd.
 * adLoadFBVideo loads that ad and can show it on load, while showFBVideo displays it after
 * checking isValidVideo. mConnectionBean is shared state: each load or show call replaces it, and
 * every listener callback reports against the bean stored last.
 */
package com.zaltebex.xtlq.gf.android.playvideo;

import android.app.Activity;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.lorriria.driverlibrary.JConnectN;
import com.lorriria.driverlibrary.bean.ConnectionBean;

import java.util.Arrays;

public class FBVideo {

    private static final String PLACEMENT_ID = "YOUR_FB_PLACEMENT_ID";
    private static final String TAG = "Egret_showInitFB";
    private RewardedVideoAd mRewardedVideoAd;
    private JConnectN mJConnectN;
    private ConnectionBean mConnectionBean;

    /**
     * Same as the two-argument form, with no init listener.
     */
    public static void initPlayVideo(Activity ctx) {
        initPlayVideo(ctx, null);
    }

    /**
     * Starts SDK initialization only when it has not already run, and forwards the init result to
     * the given listener if there is one. The test devices, error mode and advertiser ID setting
     * below are applied on every call, whether or not the SDK was already initialized.
     */
    public static void initPlayVideo(Activity ctx, AudienceNetworkAds.InitListener initListener) {
        if (!AudienceNetworkAds.isInitialized(ctx.getApplicationContext())) {
            AudienceNetworkAds
                    .buildInitSettings(ctx.getApplicationContext())
                    .withInitListener(new AudienceNetworkAds.InitListener() {
                        @Override
                        public void onInitialized(AudienceNetworkAds.InitResult initResult) {
                            if (initListener != null) {
                                initListener.onInitialized(initResult);
                            }
                        }
                    })
                    .initialize();
        }
        // test device
        AdSettings.addTestDevices(Arrays.asList("b551344b-4e8a-4783-8a2d-f652e88ce275"
                , "aff4d63a-72cb-435e-b875-3d8f3b11863e"
                , "f5bee465-e0bc-443c-bf21-e3963f07e44b"
                ,"f620ad72-7c86-4ae8-949d-142103805979"
                ,"48eedd39-eeff-443a-85cf-12fb016cc5f2"
                ,"cd350368-e0d2-4ef7-970a-824daac87560"));
        // Integration errors are delivered through the ad listener's onError instead of being
        // thrown.
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);

        FacebookSdk.setAdvertiserIDCollectionEnabled(true);
    }

    public FBVideo(Activity ctx, JConnectN jConnectN) {
        mJConnectN = jConnectN;
        // The ad is created once here. destroy() releases it and nulls the field, after which this
        // instance cannot load or show again.
        mRewardedVideoAd = new RewardedVideoAd(ctx, PLACEMENT_ID);
    }

    /**
     * Stores connectionBean, builds a new listener that captures ctx and isShow, and starts the
     * load; the outcome arrives later on that listener.
     */
    public void adLoadFBVideo(Activity ctx, ConnectionBean connectionBean, boolean isShow) {
        Log.d(TAG, "Loading");
        mConnectionBean = connectionBean;
        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (mJConnectN != null && mConnectionBean != null) {
                    int code;
                    // Folds the SDK error code into three codes for JConnectN. For example, SDK
                    // 9001 becomes 1002, and a code not listed, such as 2000, becomes 1003. The
                    // raw code is still kept in errorMsg as "code:message".
                    switch (adError.getErrorCode()) {
                        case 1000:
                            code = 1001;
                            break;
                        case 1001:
                        case 1002:
                        case 9001:
                            code = 1002;
                            break;
                        default:
                            code = 1003;
                            break;
                    }
                    String errorMsg = adError.getErrorCode() + ":" + adError.getErrorMessage();
                    mJConnectN.playVideoCallback(mConnectionBean, "0",
                            String.valueOf(code), errorMsg);
                }
                Log.d(TAG, "err=" + adError.getErrorCode() + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "onAdLoaded");
                // Load success and video completion both send "1" with null code and message, so
                // the receiver gets identical arguments for the two events.
                if (mJConnectN != null && mConnectionBean != null) {
                    //回调将视频缓存完成状态回调回去
                    mJConnectN.playVideoCallback(mConnectionBean, "1",
                            null, null);
                }
                // With isShow set, showing starts as soon as the load finishes, using the bean
                // passed to this load call rather than the field.
                if (isShow) {
                    showFBVideo(ctx, connectionBean);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "onLoggingImpression");
            }

            @Override
            public void onRewardedVideoCompleted() {
                if (mJConnectN != null && mConnectionBean != null) {
                    mJConnectN.playVideoCallback(mConnectionBean, "1",
                            null, null);
                }
                Log.d(TAG, "Completed");
            }

            @Override
            public void onRewardedVideoClosed() {
                if (mJConnectN != null && mConnectionBean != null) {
                    mJConnectN.playVideoCallback(mConnectionBean, "-1",
                            null, null);
                }
                Log.d(TAG, "Closed");
            }
        };
        // A failure thrown while building or starting the load is reported as status "0" with code
        // 1001. This includes a load attempted after destroy() has nulled the ad.
        try {
            RewardedVideoAd.RewardedVideoLoadConfigBuilder configBuilder = mRewardedVideoAd.buildLoadAdConfig();
            configBuilder.withAdListener(rewardedVideoAdListener);
            mRewardedVideoAd.loadAd(configBuilder.build());
        } catch (Exception e) {
            if (mJConnectN != null) {
                mJConnectN.playVideoCallback(mConnectionBean, "0",
                        String.valueOf(1001), e.getMessage());
            }
            Log.d(TAG, e.getMessage() + "");
        }
    }

    /**
     * True only while an ad object exists, has finished loading, and has not been invalidated by
     * the SDK; false after destroy().
     */
    public boolean isValidVideo() {
        return mRewardedVideoAd != null && mRewardedVideoAd.isAdLoaded()
                && !mRewardedVideoAd.isAdInvalidated();
    }

    /**
     * Shows the loaded ad, or reports status "0" with code 1003 when the ad is not ready or show()
     * throws. When an ad object exists, the not-ready message includes its loaded and valid flags.
     */
    public void showFBVideo(Activity ctx, ConnectionBean connectionBean) {
        Log.d(TAG, "showing, valid=" + isValidVideo());
        mConnectionBean = connectionBean;
        if (isValidVideo()) {
            try {
                mRewardedVideoAd.show();
            } catch (Exception e) {
                if (mJConnectN != null) {
                    mJConnectN.playVideoCallback(mConnectionBean, "0",
                            String.valueOf(1003), e.getMessage());
                }
                Log.d(TAG, e.getMessage() + "");
            }
        } else {
            if (mJConnectN != null) {
                if (mRewardedVideoAd != null) {
                    String errMsg = "Video is not valid or loaded, Loaded=" + mRewardedVideoAd.isAdLoaded() + ", valid=" + !mRewardedVideoAd.isAdInvalidated();
                    mJConnectN.playVideoCallback(mConnectionBean, "0",
                            String.valueOf(1003), errMsg);
                } else {
                    mJConnectN.playVideoCallback(mConnectionBean, "0",
                            String.valueOf(1003), "Video is not valid or loaded");
                }
            }
        }
    }

    /**
     * A second call does nothing, because the field is already null.
     */
    public void destroy() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy();
            mRewardedVideoAd = null;
        }
    }


}
