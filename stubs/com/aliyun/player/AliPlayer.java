/*
 * Stand-in for AliPlayer (com.aliyun.player, Alibaba Cloud player SDK, not served).
 * No decoder: it keeps the source and the play state; a prepared source reports a 320x180 video,
 * and a snapshot hands back a blank frame of that size.
 */
package com.aliyun.player;

import android.graphics.Bitmap;
import android.view.Surface;

import com.aliyun.player.source.UrlSource;

public class AliPlayer {

    public static final int VIDEO_WIDTH = 320;
    public static final int VIDEO_HEIGHT = 180;

    private UrlSource source;
    private boolean prepared;
    private boolean playing;
    private boolean mute;
    private boolean released;
    private IPlayer.OnSnapShotListener snapShotListener;

    public void setDataSource(UrlSource source) {
        this.source = source;
        this.prepared = false;
    }

    public void setSurface(Surface surface) {
    }

    public void prepare() {
        prepared = source != null && source.getUri() != null && !released;
    }

    public void start() {
        playing = prepared;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        playing = false;
        prepared = false;
        released = true;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isMute() {
        return mute;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setOnSnapShotListener(IPlayer.OnSnapShotListener listener) {
        this.snapShotListener = listener;
    }

    public void snapshot() {
        if (snapShotListener == null) return;
        if (!prepared) {
            snapShotListener.onSnapShot(null, 0, 0);
            return;
        }
        Bitmap frame = Bitmap.createBitmap(VIDEO_WIDTH, VIDEO_HEIGHT, Bitmap.Config.ARGB_8888);
        snapShotListener.onSnapShot(frame, VIDEO_WIDTH, VIDEO_HEIGHT);
    }
}
