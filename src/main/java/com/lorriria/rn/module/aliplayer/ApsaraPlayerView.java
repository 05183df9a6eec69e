/*
 * Creates one AliPlayer per view and renders it through a full-size TextureView, whose surface
 * callbacks attach and detach the player's output surface. The player is prepared and started even
 * before a surface exists, and the surface is attached whenever onSurfaceTextureAvailable runs.
 * setSource and setPaused share the paused flag, so a source set while paused is prepared but not
 * started. save registers a snapshot listener first and then requests a frame, and that listener
 * settles the promise.
 */
package com.lorriria.rn.module.aliplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.source.UrlSource;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Video view over AliPlayer. The manager sets source, paused and muted; the module's save writes
 * the current frame to a file (options: format "png" or "jpg", quality 0-100) and resolves with
 * {uri, width, height}; destroy stops and releases the player.
 */
public class ApsaraPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener {

    private final AliPlayer player;
    /**
     * The last source applied; setSource compares against it to skip repeats, and destroy clears
     * it.
     */
    private String source;
    private boolean paused;
    private Surface videoSurface;

    public ApsaraPlayerView(Context context) {
        super(context);
        player = AliPlayerFactory.createAliPlayer(context);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSource(String source) {
        // Null is ignored rather than clearing the player, and an equal string skips re-preparing;
        // setting "a.mp4" twice prepares only once.
        if (source == null || source.equals(this.source)) {
            return;
        }
        this.source = source;
        UrlSource urlSource = new UrlSource();
        urlSource.setUri(source);
        player.setDataSource(urlSource);
        player.prepare();
        // Starts right after prepare unless paused was already set, so playback follows the paused
        // prop whichever of the two props arrives first.
        if (!paused) {
            player.start();
        }
    }

    public void setPaused(boolean paused) {
        // Stored so that a later source change honours it.
        this.paused = paused;
        if (paused) {
            player.pause();
        } else {
            player.start();
        }
    }

    public void setMuted(boolean muted) {
        player.setMute(muted);
    }

    public void save(ReadableMap options, final Promise promise) {
        // Any format other than "png", and a missing options map, give JPEG.
        final boolean png = options != null && options.hasKey("format") && "png".equals(options.getString("format"));
        // Quality defaults to 90; Bitmap.compress ignores it for PNG.
        final int quality = options != null && options.hasKey("quality") ? options.getInt("quality") : 90;
        // Setting the listener replaces any earlier one, so only the latest save call's promise
        // receives the next snapshot.
        player.setOnSnapShotListener((bitmap, width, height) -> {
            if (bitmap == null) {
                promise.reject("ERROR", "no video frame to save");
                return;
            }
            // A millisecond timestamp in the name keeps snapshots taken at different times in
            // separate cache files, for example apsara_snapshot_<millis>.jpg.
            File file = new File(getContext().getCacheDir(), "apsara_snapshot_" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
            } catch (Exception e) {
                promise.reject("ERROR", e);
                return;
            }
            WritableMap result = Arguments.createMap();
            result.putString("uri", "file://" + file.getAbsolutePath());
            result.putInt("width", width);
            result.putInt("height", height);
            promise.resolve(result);
        });
        player.snapshot();
    }

    public void destroy() {
        player.stop();
        player.release();
        // Cleared so a later setSource with the same string isn't skipped by the repeat check.
        source = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Kept in a field so onSurfaceTextureDestroyed can release it.
        videoSurface = new Surface(surface);
        player.setSurface(videoSurface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player is detached before the surface is released, so it stops rendering into it
        // first.
        player.setSurface(null);
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
