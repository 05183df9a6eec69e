/*
 * Drives an Android MediaPlayer for one video element and reports its lifecycle to native code
 * through emit. Commands can arrive before the render target has a surface; until
 * onRenderTargetCreated runs, load, play, pause and stop are queued and then replayed in order.
 * load resets the player, prepares asynchronously and, from onPrepared, applies autoplay or a play
 * that was waiting. Loop, mute and autoplay flags live in a VideoPlayerState that reapplies them
 * whenever a new MediaPlayer is built. Position and size calls go straight to the render target.
 */
package org.egret.runtime.component.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;

import org.egret.runtime.core.AndroidNativePlayer;

public class VideoPlayer implements IRenderTargetCreatedListener {
    static final private String TAG = "EgretVideo";
    /**
     * Defaults from SetDefaultVideoContext; the first constructor always takes the default layout,
     * and init falls back to both when the native player gives no context.
     */
    static private Context s_ctx;
    static private FrameLayout s_mediaPlayerLayout;

    private Context m_ctx;
    private FrameLayout _parentLayout;
    private IRenderTarget _renderTarget;
    private MediaPlayer _mediaPlayer = null;
    private VideoReadyState _readyState = VideoReadyState.HAVE_NOTHING;
    private VideoStatus _curStatus = VideoStatus.NotInit;
    private boolean _isSurfaceCreated = false;
    /**
     * Cleared by dispose so that no events reach native code afterwards.
     */
    private boolean _isEmitEnable = true;
    /** A play that came while the source was being set up; onPrepared starts it. */
    private boolean _playWhenPrepared = false;
    private ArrayList<VideoPendingData> _pendingDataAr = new ArrayList<VideoPendingData>();//由于SV不是立即创建的，在SV的回调前的调用的cmd都压入此数组，等待执行
    /**
     * Handed back to native code with every event; the second constructor leaves it at 0.
     */
    private long _appVideoPtr = 0;
    private float _volume = 1.0f;
    VideoPlayerState _playerState;

    private AndroidNativePlayer _androidNativePlayer;

    public VideoPlayer(long appVideoPtr, AndroidNativePlayer androidNativePlayer) {
        _androidNativePlayer = androidNativePlayer;
        m_ctx = androidNativePlayer.context();
        _parentLayout = s_mediaPlayerLayout;
        _appVideoPtr = appVideoPtr;
        init();
    }

    public VideoPlayer(AndroidNativePlayer androidNativePlayer, FrameLayout parentLayout) {
        _androidNativePlayer = androidNativePlayer;
        m_ctx = androidNativePlayer.context();
        _parentLayout = parentLayout;
        init();
    }

    static public void SetDefaultVideoContext(Context ctx, FrameLayout parentLayout) {
        s_ctx = ctx;
        s_mediaPlayerLayout = parentLayout;
    }

    /**
     * Emission is switched off first so releasing the player reports nothing; the player is still
     * null if no surface was ever created.
     */
    public void dispose() {
        _isEmitEnable = false;
        if (_mediaPlayer != null) {
            _mediaPlayer.release();
            _mediaPlayer = null;
        }

        _renderTarget.dispose();
    }

    /**
     * Runs from both constructors and registers this object so the render target can call
     * onRenderTargetCreated, where the MediaPlayer is built.
     */
    private void init() {
        if (m_ctx == null) {
            m_ctx = s_ctx;
            _parentLayout = s_mediaPlayerLayout;
        }

        _playerState = new VideoPlayerState(m_ctx, this);
        _renderTarget = new VideoTextureRenderTarget(_androidNativePlayer, _parentLayout);
        _renderTarget.addListener(this);
    }

    public MediaPlayer getMediaPlayer() {
        return _mediaPlayer;
    }

    public void load(final String path) {
        // A queued load replaces everything queued before it: for example play, load of a, then
        // pause leaves only load of a and pause to replay.
        if (!_isSurfaceCreated) {
            _pendingDataAr.clear();
            _pendingDataAr.add(new VideoPendingData(VideoPendingCmd.Load, path));//surface没有初始化完成之前，这些个数据只保留最后一个
            return;
        }

        Log.i(TAG, " load: Begin load Video " + path);
        // Stopping first also clears any play still waiting on an earlier source.
        stop();

        try {
            Uri uri = Uri.parse(path);
            _readyState = VideoReadyState.HAVE_NOTHING;
            emit("loadstart");
            // A player that was prepared or played before takes a new source only from Idle.
            _mediaPlayer.reset();
            _mediaPlayer.setDataSource(m_ctx, uri);
            _curStatus = VideoStatus.Initalized;
            // Status moves to Preparing right after this call returns; a play in the meantime only
            // sets the waiting flag.
            _mediaPlayer.prepareAsync();
            _curStatus = VideoStatus.Preparing;
            _mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer arg0) {
                    _curStatus = VideoStatus.Prepared;
                    _readyState = VideoReadyState.HAVE_ENOUGH_DATA;
                    emit("loadedmetadata");
                    Log.i(TAG, "load: Video is Prepared.");
                    // Autoplay goes through play, which starts the player now that the status is
                    // Prepared.
                    _playerState.applyAutoplay();
                    if (_playWhenPrepared) {
                        play();
                    }
                }

            });
        } catch (IOException e) {

            Log.e(TAG, "load: Have errors on load video");
            emit("error");
            e.printStackTrace();
        }
    }

    public void play() {
        // Play calls made before the surface all queue; unlike loads, they are not collapsed.
        if (!_isSurfaceCreated) {
            _pendingDataAr.add(new VideoPendingData(VideoPendingCmd.Play));
            return;
        }
        // While the source is still being set up, the play waits for onPrepared.
        if (_curStatus != VideoStatus.Initalized && _curStatus != VideoStatus.Preparing) {
            Log.i(TAG, "play");
            _mediaPlayer.start();
            _curStatus = VideoStatus.Started;
        } else {
            _playWhenPrepared = true;
        }
    }

    /**
     * Only acts from Started, apart from cancelling a play that waits for onPrepared. Status
     * changes before the MediaPlayer call.
     */
    public void pause() {
        if (!_isSurfaceCreated) {
            _pendingDataAr.add(new VideoPendingData(VideoPendingCmd.Pause));
            return;
        }
        _playWhenPrepared = false;

        if (_curStatus == VideoStatus.Started) {
            _curStatus = VideoStatus.Paused;
            _mediaPlayer.pause();
            Log.i(TAG, "pause");

        }
    }

    /**
     * A no-op unless Started or Paused, so load can call it on a fresh player; it also cancels a
     * play that waits for onPrepared.
     */
    public void stop() {
        if (!_isSurfaceCreated) {
            _pendingDataAr.add(new VideoPendingData(VideoPendingCmd.Stop));
            return;
        }
        _playWhenPrepared = false;

        if (_curStatus != VideoStatus.Started && _curStatus != VideoStatus.Paused) {
            return;
        }

        _mediaPlayer.stop();
        _curStatus = VideoStatus.Stopped;
    }

    /**
     * Reads the player's live playing flag rather than _curStatus, so a finished non-looping video
     * also counts as paused; before a surface exists it always reports paused.
     */
    public boolean isPaused() {
        if (!_isSurfaceCreated) {
            Log.e(TAG, "isPaused:  The surface is not created");
            return true;
        }

        Log.i(TAG, "isPaused: " + _mediaPlayer.isPlaying());
        return !_mediaPlayer.isPlaying();
    }

    public boolean isLoop() {
        return _playerState._loop;
    }

    /**
     * The flag is stored first so it persists until a MediaPlayer exists; setLooping applies it
     * only when one does.
     */
    public void setLoop(boolean loop) {
        _playerState._loop = loop;
        _playerState.setLooping();
    }

    public boolean isAutoplay() {
        return _playerState._autoplay;
    }

    /**
     * Takes effect at the next onPrepared, not on a source that is already prepared.
     */
    public void setAutoplay(boolean autoplay) {
        Log.i(TAG, "setAutoplay:" + autoplay);
        _playerState._autoplay = autoplay;
    }

    public void setX(int x) {
        _renderTarget.setX(x);
    }

    public void setY(int y) {
        _renderTarget.setY(y);
    }

    public void setWidth(int width) {
        _renderTarget.setWidth(width);
    }

    public void setHeight(int height) {
        _renderTarget.setHeight(height);
    }

    public int getVideoWidth() {
        return _mediaPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return _mediaPlayer.getVideoHeight();
    }

    /**
     * Returns 0 until onPrepared, then 4; load drops it back to 0.
     */
    public int getReadyState() {
        return _readyState.getValue();
    }

    public int getDuration() {
        return _mediaPlayer.getDuration();
    }

    public int getCurrentTime() {
        return _mediaPlayer.getCurrentPosition();
    }

    public void setCurrentTime(int time) {
        _mediaPlayer.seekTo(time);
    }

    public double getVolume() {
        return _volume;
    }

    /**
     * Clamps to the range 0 through 1, so 1.5 becomes 1 and -0.2 becomes 0. While muted the value
     * is only stored, and setMuted applies it on unmute.
     */
    public void setVolume(double volume) {
        if (volume > 1) volume = 1;
        if (volume < 0) volume = 0;
        _volume = (float) volume;

        if (_playerState._muted) return;
        // The gain is _volume itself; the music stream's own volume applies on top of it.
        float gain = _volume;
        Log.i(TAG, "setVolume: " + gain);
        _mediaPlayer.setVolume(gain, gain);
    }

    public boolean getMuted() {
        return _playerState._muted;
    }

    /**
     * Setting the current value again is ignored; otherwise applyVolume writes 0 or the stored
     * volume to the player.
     */
    public void setMuted(boolean value) {
        if (_playerState._muted == value) {
            return;
        }
        _playerState._muted = value;
        _playerState.applyVolume();
    }

    private void emit(String type) {
        if (_isEmitEnable) {
            emit(_appVideoPtr, type);
        }
    }

    private native void emit(long ptr, String type);

    private native void transferBitmap(Bitmap bitmap, long ptr);

    /**
     * A paused video reports no new frame, whatever the render target says.
     */
    public boolean isFrameAvailable() {
        if (isPaused()) return false;
        return _renderTarget.isFrameAvailable();
    }

    /**
     * Hands the render target's current bitmap and the texture pointer to native code.
     */
    public void updateBitmap(long textureMemPtr) {
        Bitmap bitmap = _renderTarget.getBitmap();
        transferBitmap(bitmap, textureMemPtr);
    }

    /**
     * The integer values mirror the readiness levels exposed through getReadyState.
     */
    enum VideoReadyState {
        HAVE_NOTHING(0), HAVE_METADATA(1), HAVE_CURRENT_DATA(2), HAVE_FUTURE_DATA(3), HAVE_ENOUGH_DATA(
                4);

        private final int value;

        private VideoReadyState(int value) {
            this.value = value;
        }

        public int getValue() {

            return value;
        }
    }

    enum VideoPendingCmd {
        Unknown,
        Load,
        Play,
        Pause,
        Stop
    }

    /**
     * One queued command; _url is filled only for Load.
     */
    static final class VideoPendingData {
        public VideoPendingCmd _cmd = VideoPendingCmd.Unknown;
        public String _url = null;

        public VideoPendingData(VideoPendingCmd cmd, String urlArg) {
            _cmd = cmd;
            _url = urlArg;
        }

        public VideoPendingData(VideoPendingCmd cmd) {
            this(cmd, null);
        }
    }

    ;

    enum VideoStatus {
        NotInit,
        Idle,
        Initalized,
        Preparing,
        Prepared,
        Started,
        Stopped,
        Paused
    }

    ;

    /**
     * Runs on every surface creation, building a new MediaPlayer each time and releasing the one it
     * replaces, so settings are reapplied here.
     */
    @Override
    public void onRenderTargetCreated() {
        Log.i(TAG, "surfaceCreated: call me");
        if (_mediaPlayer != null) {
            _mediaPlayer.release();
        }
        _mediaPlayer = new MediaPlayer();
        _mediaPlayer.setSurface(_renderTarget.getSurface());
        _mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Status restarts at Idle because the new player has no source until load runs.
        _curStatus = VideoStatus.Idle;

        _mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                Log.i(TAG, "surfaceCreated: emit ended");
                emit("ended");
            }

        });

        // Set before the replay loop so the replayed calls act directly; otherwise they would
        // append to the list being iterated, including through the stop inside load.
        _isSurfaceCreated = true;
        _playerState.setLooping();
        _playerState.applyVolume();
        // Replay keeps the queued order: load of a followed by play makes play find the status
        // Preparing and set the waiting flag, and onPrepared then starts the video.
        for (VideoPendingData data : _pendingDataAr) {
            if (data._cmd == VideoPendingCmd.Load) {
                load(data._url);
            } else if (data._cmd == VideoPendingCmd.Play) {
                play();
            } else if (data._cmd == VideoPendingCmd.Pause) {
                pause();
            } else if (data._cmd == VideoPendingCmd.Stop) {
                stop();
            }
        }
        _pendingDataAr.clear();
    }
}
