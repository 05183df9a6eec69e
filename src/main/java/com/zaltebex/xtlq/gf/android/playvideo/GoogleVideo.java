/*
 * Initializes the Google Mobile Ads SDK and registers a fixed list of test device IDs for ad
 * requests. An instance holds a JConnectN, a ConnectionBean and a RewardedAd reference, and
 * destroy() clears that reference.
 */
package com.zaltebex.xtlq.gf.android.playvideo;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.lorriria.driverlibrary.JConnectN;
import com.lorriria.driverlibrary.bean.ConnectionBean;

import java.util.Arrays;
import java.util.List;

public class GoogleVideo {
    private static final String TAG = "Egret_showInitGoogle";
    public static final String GOOGLE_AD_CASE_ID = "YOUR_ADMOB_AD_UNIT_ID";
    private ConnectionBean mConnectionBean;
    private JConnectN mJConnectN;

    private RewardedAd mRewardeGoogledAd;
    private long loadTime;

    public static void initPlayVideo(Activity ctx) {
        initPlayVideo(ctx, null);
    }

    /**
     * Calls MobileAds.initialize with the application context on every invocation. The optional
     * listener receives the status when initialization completes.
     */
    public static void initPlayVideo(Activity ctx, OnInitializationCompleteListener onCompleteListener) {
        MobileAds.initialize(ctx.getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                if (onCompleteListener != null) {
                    onCompleteListener.onInitializationComplete(initializationStatus);
                }
            }
        });
        // test device
        List<String> testDeviceIds = Arrays.asList("50A786555136B4DD838D9AEEFEF1F58B"
                , "7CA0DF40E5BBFDE0863488025B89406A"
                , "44B11879DDAD1FDA5BBB0252AEEC3C07"
                , "40ABA94B94D55F8709AAE9B9BF510212"
                , "BCDA83CA12945201A509D8695B74ED6D");
        // The configuration is set right after initialization starts, without waiting for it to
        // complete, and applies to later ad requests made through MobileAds.
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
    }

    public GoogleVideo(Activity ctx, JConnectN jConnectN) {
        mJConnectN = jConnectN;
    }

    public void adLoadGoogleVideo(Activity ctx, ConnectionBean connectionBean, boolean isShow) {
    }

    public boolean isValidVideo() {
        return false;
    }

    public void showGoogleVideo(Activity ctx, ConnectionBean connectionBean) {
    }

    /**
     * Only drops the reference; no release method is called on the ad.
     */
    public void destroy() {
        if (mRewardeGoogledAd != null) {
            mRewardeGoogledAd = null;
        }
    }


}
