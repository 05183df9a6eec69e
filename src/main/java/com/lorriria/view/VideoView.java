/*
 * A FrameLayout that plays a video under a white cover view. It hides the cover once playback has
 * started and covers the video again after the clip's duration, then reports completion through
 * OnPlayCallback. Listeners on the static Core.emitter record the position on pause and seek back
 * to it on resume. Each prepared MediaPlayer is bound to DkVideoView and set to full volume or
 * silence according to DkVideoView.isNativeMuted. onDetachedFromWindow releases the listeners, the
 * pending cover task and the bound player.
 */
package com.lorriria.view;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.modolibrary.R;

public class VideoView extends FrameLayout {

    private VideoViewInner videoViewInner;
    private View overLayerView;
    private OnPlayCallback onPlayCallback;
    private MediaPlayer splashMediaPlayer;
    /**
     * Playback position in milliseconds, saved on pause and used as the seek target on resume; it
     * stays 0 until the first pause.
     */
    private int lastPosition = 0;
    /** Put on the static Core.emitter by onInit; onDetachedFromWindow takes them off. */
    private Emitter.Listener<Activity> onResumeListener;
    private Emitter.Listener<Activity> onPauseListener;

    /**
     * Scheduled by showVideo and removed in onDetachedFromWindow; it covers the video first, then
     * calls playComplete 100 ms later.
     */
    private Runnable runnableVisible = new Runnable() {
        @Override
        public void run() {
            overLayerView.setVisibility(VISIBLE);
            overLayerView.postDelayed(() -> {
                if (onPlayCallback != null) {
                    onPlayCallback.playComplete();
                }
            }, 100);
        }
    };

    public VideoView(Context context) {
        super(context);
        onInit();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInit();
    }

    private void onInit() {
        setBackgroundColor(getResources().getColor(R.color.plugin_modo_white));
        overLayerView = new View(getContext());
        overLayerView.setBackgroundColor(getResources().getColor(R.color.plugin_modo_white));
        videoViewInner = new VideoViewInner(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(videoViewInner, layoutParams);
        // Added after the video, so it draws on top and hides the video until showVideo makes it
        // invisible.
        addView(overLayerView, layoutParams);
        Core.emitter.on(Core.ON_RESUME, onResumeListener = new Emitter.Listener<Activity>() {
            @Override
            public void onEvent(String key, Activity data, Emitter emitter) {
                if (videoViewInner == null) {
                    return;
                }
                // This replaces any prepared listener set by setDefaultVideo, so it re-applies the
                // volume itself before seeking.
                videoViewInner.setOnPreparedListener(mp -> {
                    if (mp == null) {
                        return;
                    }
                    applySplashVideoVolume(mp);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // SEEK_CLOSEST_SYNC exists only from API 26 (O); older versions fall back
                        // to the plain seekTo.
                        mp.seekTo(lastPosition, MediaPlayer.SEEK_CLOSEST_SYNC);
                    } else {
                        mp.seekTo(lastPosition);
                    }
                });
                videoViewInner.start();
            }
        });
        Core.emitter.on(Core.ON_PAUSE, onPauseListener = new Emitter.Listener<Activity>() {
            @Override
            public void onEvent(String key, Activity data, Emitter emitter) {
                if (videoViewInner == null) {
                    return;
                }
                lastPosition = videoViewInner.getCurrentPosition();
            }
        });
    }

    public void setVideoPath(String videoPath) {
        if (videoViewInner != null) {
            videoViewInner.setVideoPath(videoPath);
        }
    }

    public void setDefaultVideo() {
        if (videoViewInner != null) {
            // getIdentifier returns 0 when no raw resource has this name, and then no video is
            // set.
            int resId = checkRawResource("modo_logo");
            if (resId != 0) {
                Uri uri = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + resId);
                videoViewInner.setVideoURI(uri);
                applySplashVideoVolume(videoViewInner);
            }
        }
    }

    private void applySplashVideoVolume(VideoViewInner videoView) {
        if (videoView == null) {
            return;
        }
        // The MediaPlayer is reached only through the prepared callback, so the volume is applied
        // there rather than here.
        videoView.setOnPreparedListener(mp -> applySplashVideoVolume(mp));
    }

    private void applySplashVideoVolume(MediaPlayer mediaPlayer) {
        if (mediaPlayer == null) {
            return;
        }
        // Only a different player is unbound before the swap; the same player reported again is
        // simply rebound.
        if (splashMediaPlayer != null && splashMediaPlayer != mediaPlayer) {
            DkVideoView.unbindSystemSplashMediaPlayer(splashMediaPlayer);
        }
        splashMediaPlayer = mediaPlayer;
        DkVideoView.bindSystemSplashMediaPlayer(mediaPlayer);
        // When not muted, both channels go to full volume; otherwise both are set to 0.
        if (!DkVideoView.isNativeMuted()) {
            mediaPlayer.setVolume(1.0f, 1.0f);
            return;
        }
        mediaPlayer.setVolume(0.0f, 0.0f);
    }

    public void setPlayCallback(OnPlayCallback callback) {
        if (videoViewInner != null) {
            this.onPlayCallback = callback;
            // The callback is kept only when the inner view exists; returning false leaves
            // VideoView's default error handling in place after playError.
            videoViewInner.setOnErrorListener((mp, what, extra) -> {
                if (onPlayCallback != null) {
                    onPlayCallback.playError();
                }
                return false;
            });
        }
    }

    public void start() {
        if (videoViewInner != null) {
            videoViewInner.start();
            // getDuration returns -1 until the player is prepared, so this checks once after 400
            // ms and waits another 400 ms at most once. For example, a clip prepared by 300 ms is
            // uncovered at 400 ms, and a slower one at 800 ms.
            videoViewInner.postDelayed(() -> {
                if (videoViewInner.getDuration() == -1) {
                    videoViewInner.postDelayed(this::showVideo, 400);
                } else {
                    showVideo();
                }
            }, 400);
        }
    }

    private void showVideo() {
        overLayerView.setVisibility(INVISIBLE);
        // The delay is the whole clip length measured from when the cover is hidden. A 5000 ms
        // clip uncovered at 400 ms is covered again at about 5400 ms.
        overLayerView.postDelayed(runnableVisible, videoViewInner.getDuration());
    }

    public int checkRawResource(String resource) {
        return getContext().getResources().getIdentifier(resource, "raw", getContext().getPackageName());
    }

    public interface OnPlayCallback {
        void playComplete();

        void playError();
    }

    public static class VideoViewInner extends android.widget.VideoView {

        public VideoViewInner(Context context) {
            super(context);
            setBackgroundColor(getResources().getColor(R.color.plugin_trans_background));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pending cover task and both emitter listeners are removed first, so none of them
        // runs for a detached view.
        overLayerView.removeCallbacks(runnableVisible);
        Core.emitter.off(Core.ON_RESUME, onResumeListener);
        Core.emitter.off(Core.ON_PAUSE, onPauseListener);
        if (splashMediaPlayer != null) {
            DkVideoView.unbindSystemSplashMediaPlayer(splashMediaPlayer);
            splashMediaPlayer = null;
        }
        super.onDetachedFromWindow();
    }
}
