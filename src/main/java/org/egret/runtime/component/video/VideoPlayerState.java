/*
 * Holds the loop, mute and autoplay flags that VideoPlayer reads and writes directly, and applies
 * them to whichever MediaPlayer the player currently has. Each apply method returns false and
 * changes nothing while no MediaPlayer exists, and returns true once it has acted.
 */
package org.egret.runtime.component.video;

import android.content.Context;
import android.media.MediaPlayer;

public final class VideoPlayerState {
    public VideoPlayerState(Context ctx, VideoPlayer player) {
        _videoPlayer = player;
        _context = ctx;
    }

    public final boolean applyVolume() {

        MediaPlayer mediaPlayer = _videoPlayer.getMediaPlayer();
        if (mediaPlayer == null) {
            return false;
        }

        // Mute takes precedence over the stored volume: muted gives gain 0, while unmuted with
        // volume 0.5 gives 0.5 on both channels.
        double volume = _muted ? 0 : _videoPlayer.getVolume();
        float gain = (float) volume;
        mediaPlayer.setVolume(gain, gain);
        return true;
    }

    public final boolean applyAutoplay() {
        if (_videoPlayer.getMediaPlayer() == null) {
            return false;
        }
        if (_autoplay) {
            _videoPlayer.play();
        }
        return true;
    }

    public final boolean setLooping() {
        MediaPlayer mediaPlayer = _videoPlayer.getMediaPlayer();
        if (mediaPlayer == null) {
            return false;
        }
        mediaPlayer.setLooping(_loop);
        return true;
    }

    public boolean _muted = false;
    public boolean _autoplay = false;
    public boolean _loop = false;

    private VideoPlayer _videoPlayer;
    private Context _context;
}
