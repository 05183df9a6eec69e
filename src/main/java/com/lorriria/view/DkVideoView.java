package com.lorriria.view;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorriria.util.SPUtil;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The intro video shown over the activity at start (the host's raw "modo_logo" in a VideoView),
 * and the app-wide "native sound muted" switch that the splash players follow (kept in SPUtil).
 */
public class DkVideoView {

    private static final String KEY_NATIVE_MUTED = "key_native_muted";
    private static boolean nativeMuted = false;
    private static final Set<MediaPlayer> splashPlayers = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Plays the intro video full screen and reports its end or failure once; without a
     * "modo_logo" raw resource there is no intro and it reports the end at once.
     */
    public static void show(Activity activity, VideoView.OnPlayCallback callback) {
        show(activity, 0, false, false, callback);
    }

    /**
     * The Cocos hosts' form; its style and flag arguments do not change the intro here (the same
     * video plays).
     */
    public static void show(Activity activity, int style, boolean flagA, boolean flagB, VideoView.OnPlayCallback callback) {
        restoreNativeMutedFromStorage(activity);
        VideoView videoView = new VideoView(activity);
        if (videoView.checkRawResource("modo_logo") == 0) {
            if (callback != null) callback.playComplete();
            return;
        }
        final boolean[] done = {false};
        videoView.setPlayCallback(new VideoView.OnPlayCallback() {
            @Override
            public void playComplete() {
                if (done[0]) return;
                done[0] = true;
                remove(videoView);
                if (callback != null) callback.playComplete();
            }

            @Override
            public void playError() {
                if (done[0]) return;
                done[0] = true;
                remove(videoView);
                if (callback != null) callback.playError();
            }
        });
        activity.addContentView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        videoView.setDefaultVideo();
        videoView.start();
    }

    private static void remove(VideoView videoView) {
        if (videoView.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
    }

    public static synchronized void bindSystemSplashMediaPlayer(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) splashPlayers.add(mediaPlayer);
    }

    public static synchronized void unbindSystemSplashMediaPlayer(MediaPlayer mediaPlayer) {
        splashPlayers.remove(mediaPlayer);
    }

    public static boolean isNativeMuted() {
        return nativeMuted;
    }

    public static synchronized void setNativeMuted(Activity activity, boolean muted) {
        nativeMuted = muted;
        if (activity != null) {
            SPUtil.getInstance(activity).putBoolean(KEY_NATIVE_MUTED, muted);
        }
        float volume = muted ? 0f : 1f;
        for (MediaPlayer player : splashPlayers) {
            try {
                player.setVolume(volume, volume);
            } catch (IllegalStateException ignored) {
                // a released player
            }
        }
    }

    public static void restoreNativeMutedFromStorage(Activity activity) {
        if (activity != null) {
            nativeMuted = SPUtil.getInstance(activity).getBoolean(KEY_NATIVE_MUTED, false);
        }
    }
}
