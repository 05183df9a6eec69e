/*
 * Supplies a video surface by placing a SurfaceView, inside its own FrameLayout, into a parent
 * layout, and notifies registered listeners each time the surface is created. View creation,
 * removal and every position or size change run in runnables handed to the native player's
 * runOnUiThread. Position and size are kept as the SurfaceView's margins and layout size within
 * the inner frame. This target yields no frames: getBitmap returns null and isFrameAvailable
 * returns false.
 */
package org.egret.runtime.component.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import org.egret.runtime.core.AndroidNativePlayer;

public final class VideoSurfaceRenderTarget implements SurfaceHolder.Callback, IRenderTarget {
    static final private String TAG = "EgretVideo";
    /**
     * These view fields are assigned only inside the constructor's UI runnable and stay null until
     * it has run.
     */
    private SurfaceView _surfaceView = null;
    private SurfaceHolder _surfaceHolder = null;
    private FrameLayout _layout = null;
    private FrameLayout _parentLayout = null;
    private ArrayList<IRenderTargetCreatedListener> _listeners = new ArrayList<IRenderTargetCreatedListener>();
    private AndroidNativePlayer _androidNativePlayer;
    private Context _context;

    public VideoSurfaceRenderTarget(AndroidNativePlayer androidNativePlayer, FrameLayout parentLayout) {
        _androidNativePlayer = androidNativePlayer;
        _context = androidNativePlayer.context();
        _parentLayout = parentLayout;
        _androidNativePlayer.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _surfaceView = new SurfaceView(_context);
                _surfaceHolder = _surfaceView.getHolder();
                _surfaceHolder.addCallback(VideoSurfaceRenderTarget.this);
                _layout = new FrameLayout(_context);
                // The surface starts at 800 by 480 pixels until setWidth or setHeight replaces
                // those values.
                _layout.addView(_surfaceView, new FrameLayout.LayoutParams(800, 480));
                _parentLayout.addView(_layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Media-overlay ordering places this surface above other ordinary SurfaceViews in
                // the window while keeping it behind the window's own views.
                _surfaceView.setZOrderMediaOverlay(true);
                _layout.requestLayout();
            }
        });
    }

    @Override
    public final void dispose() {
        _androidNativePlayer.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes the SurfaceView and the inner frame from the screen; the holder and the
                // listeners stay referenced.
                _layout.removeAllViews();
                _parentLayout.removeView(_layout);
                _layout = null;
                _parentLayout.requestLayout();
                Log.i(TAG, "SurfaceViewRenderTarget: dispose");
            }
        });
    }

    @Override
    public final void addListener(IRenderTargetCreatedListener listener) {
        // A listener is notified only of surface creations that happen after it is added.
        _listeners.add(listener);
    }

    @Override
    public final Surface getSurface() {
        // Meaningful once surfaceCreated has fired; VideoPlayer reads it from inside that
        // notification.
        return _surfaceHolder.getSurface();
    }

    @Override
    public final void setX(final int x) {
        _androidNativePlayer.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "setX : " + x);
                // The cast holds because the SurfaceView was added to a FrameLayout with
                // FrameLayout.LayoutParams; the left margin serves as the x position, so setX(100)
                // shifts the video 100 pixels right within the inner frame.
                FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) _surfaceView.getLayoutParams();
                layout.leftMargin = x;
                _surfaceView.setLayoutParams(layout);
                _parentLayout.requestLayout();
            }
        });
    }

    @Override
    public final void setY(final int y) {
        _androidNativePlayer.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "setY : " + y);
                // The top margin serves as y, measured from the inner frame's top edge.
                FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) _surfaceView.getLayoutParams();
                layout.topMargin = y;
                _surfaceView.setLayoutParams(layout);
                _parentLayout.requestLayout();
            }
        });
    }

    @Override
    public final void setWidth(final int width) {
        _androidNativePlayer.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "setWidth : " + width);
                // Width and height replace the initial 800 by 480 size; requesting layout on the
                // parent re-measures the inner frame too.
                FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) _surfaceView.getLayoutParams();
                layout.width = width;
                _surfaceView.setLayoutParams(layout);
                _parentLayout.requestLayout();
            }
        });
    }

    @Override
    public final void setHeight(final int height) {
        _androidNativePlayer.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "setHeight : " + height);
                FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) _surfaceView.getLayoutParams();
                layout.height = height;
                _surfaceView.setLayoutParams(layout);
                _parentLayout.requestLayout();
            }
        });
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder,
                                     int format, int width, int height) {

    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // Called on each creation, so a surface that is recreated after being destroyed notifies
        // every listener again.
        for (int i = 0; i < _listeners.size(); ++i) {
            _listeners.get(i).onRenderTargetCreated();
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public final Bitmap getBitmap() {
        return null;
    }

    @Override
    public final boolean isFrameAvailable() {
        return false;
    }

}
