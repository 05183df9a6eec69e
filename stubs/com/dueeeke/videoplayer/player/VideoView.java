/*
 * Stand-in for DKPlayer's VideoView (com.dueeeke.videoplayer.player, not served).
 * No decoder: start() with a url or asset set goes PREPARING -> PREPARED -> PLAYING on the main
 * looper (without one it goes to ERROR); playback never completes by itself.
 */
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VideoView extends FrameLayout {

    public static final int SCREEN_SCALE_DEFAULT = 0;
    public static final int SCREEN_SCALE_16_9 = 1;
    public static final int SCREEN_SCALE_4_3 = 2;
    public static final int SCREEN_SCALE_MATCH_PARENT = 3;
    public static final int SCREEN_SCALE_ORIGINAL = 4;
    public static final int SCREEN_SCALE_CENTER_CROP = 5;

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_BUFFERING = 6;
    public static final int STATE_BUFFERED = 7;
    public static final int STATE_START_ABORT = 8;

    public interface OnStateChangeListener {
        void onPlayerStateChanged(int playerState);

        void onPlayStateChanged(int playState);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnStateChangeListener listener;
    private String url;
    private AssetFileDescriptor assetFileDescriptor;
    private int playState = STATE_IDLE;
    private int screenScaleType;
    private float volume = 1f;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAssetFileDescriptor(AssetFileDescriptor fd) {
        this.assetFileDescriptor = fd;
    }

    public void setPlayerBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * Only stores the value, because there is no render view to scale; DKPlayer applies the type
     * to its render view.
     */
    public void setScreenScaleType(int screenScaleType) {
        this.screenScaleType = screenScaleType;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps only the larger of the two channel volumes and plays no sound, whereas DKPlayer passes
     * both volumes to its media player.
     */
    public void setVolume(float v1, float v2) {
        volume = Math.max(v1, v2);
    }

    public int getCurrentPlayState() {
        return playState;
    }

    public void start() {
        if (playState == STATE_PAUSED) {
            setPlayState(STATE_PLAYING);
            return;
        }
        if (playState != STATE_IDLE) return;
        setPlayState(STATE_PREPARING);
        final boolean hasSource = (url != null && !url.isEmpty()) || assetFileDescriptor != null;
        handler.post(() -> {
            if (playState != STATE_PREPARING) return;
            if (hasSource) {
                setPlayState(STATE_PREPARED);
                setPlayState(STATE_PLAYING);
            } else {
                setPlayState(STATE_ERROR);
            }
        });
    }

    public void pause() {
        if (playState == STATE_PLAYING) setPlayState(STATE_PAUSED);
    }

    // Added for the old flow's splash: a paused player plays on.
    public void resume() {
        if (playState == STATE_PAUSED) setPlayState(STATE_PLAYING);
    }

    public void release() {
        if (playState != STATE_IDLE) setPlayState(STATE_IDLE);
    }

    private void setPlayState(int state) {
        playState = state;
        if (listener != null) listener.onPlayStateChanged(state);
    }
}
