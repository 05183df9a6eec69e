package com.zaltebex.xtlq.gf.android.flow;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.lorriria.sdk.activity.ModoMainActivity;
import com.lorriria.sdk.activity.ModoReactCacheProtocolActivity;
import com.lorriria.sdk.contents.ModoUtil;

/**
 * The old flow's screens around the game: the splash video over the loading screen, the React
 * host (warmed before the login page), the login and cookie-consent pages, and the hand-on of
 * activity results, back presses and the host's end to React.
 */
public class FlowMgr {

    private static final FlowMgr INSTANCE = new FlowMgr();
    private VideoView mSplashView;
    private Runnable mSplashEnd;

    public static FlowMgr getInstance() {
        return INSTANCE;
    }

    /**
     * Plays the packaged splash video (raw "modo_logo") full screen over the activity and removes
     * it when it ends or fails; without that video nothing is shown. The callback, if any, runs
     * when the splash is gone.
     */
    public void showSplashVideo(final Activity activity, final Runnable onFinish) {
        int raw = activity.getResources().getIdentifier("modo_logo", "raw", activity.getPackageName());
        if (raw == 0) {
            if (onFinish != null) {
                onFinish.run();
            }
            return;
        }
        final FrameLayout content = activity.findViewById(android.R.id.content);
        final VideoView video = new VideoView(activity);
        mSplashView = video;
        content.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Runnable end = () -> {
            content.removeView(video);
            if (mSplashView == video) {
                mSplashView = null;
                mSplashEnd = null;
            }
            if (onFinish != null) {
                onFinish.run();
            }
        };
        mSplashEnd = end;
        video.setOnCompletionListener(mp -> end.run());
        video.setOnErrorListener((mp, what, extra) -> {
            end.run();
            return true;
        });
        video.setVideoURI(Uri.parse("android.resource://" + activity.getPackageName() + "/" + raw));
        video.start();
    }

    /** Starts the React host's context, so the first React page opens without waiting for it. */
    public void initReactEmpty(Activity activity) {
        ReactNativeHost host = host(activity);
        if (host != null) {
            host.getReactInstanceManager().createReactContextInBackground();
        }
    }

    public void showReactLogin(Activity activity, ModoMainActivity.ModoLoginCallback callback) {
        ModoUtil.loginRN(activity, false, null, callback);
    }

    /** region: "EU", "California" or "" (the consent rules that apply). */
    public void showCacheProtocol(Activity activity, String region,
                                  ModoReactCacheProtocolActivity.ModoRNCacheProtocolListener listener) {
        ModoReactCacheProtocolActivity.open(activity, region, listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ReactNativeHost host = host(activity);
        if (host != null && host.hasInstance()) {
            host.getReactInstanceManager().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /** True when back closed a React page shown over the game, or the splash video. */
    public boolean onBackPressed() {
        if (DialogReact.isShowing()) {
            DialogReact.dismiss();
            return true;
        }
        if (mSplashView != null) {
            mSplashView.setOnCompletionListener(null);
            mSplashView.setOnErrorListener(null);
            mSplashView.stopPlayback();
            mSplashEnd.run();
            return true;
        }
        return false;
    }

    public void onHostDestroy(Activity activity) {
        DialogReact.dismiss();
        ReactNativeHost host = host(activity);
        if (host != null && host.hasInstance()) {
            host.getReactInstanceManager().onHostDestroy(activity);
        }
    }

    private static ReactNativeHost host(Activity activity) {
        Application app = activity.getApplication();
        return app instanceof ReactApplication ? ((ReactApplication) app).getReactNativeHost() : null;
    }
}
