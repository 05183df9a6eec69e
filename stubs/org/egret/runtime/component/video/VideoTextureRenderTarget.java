// Stand-in for the Egret Native runtime's VideoTextureRenderTarget (org.egret.runtime.component.video),
// not served by the registry: the engine draws video into a GL texture; with no GL engine here the
// frames go to the runtime's own surface target (VideoSurfaceRenderTarget) instead.
package org.egret.runtime.component.video;

import android.graphics.Bitmap;
import android.view.Surface;
import android.widget.FrameLayout;

import org.egret.runtime.core.AndroidNativePlayer;

public class VideoTextureRenderTarget implements IRenderTarget {
    private final VideoSurfaceRenderTarget target;

    public VideoTextureRenderTarget(AndroidNativePlayer androidNativePlayer, FrameLayout parentLayout) {
        target = new VideoSurfaceRenderTarget(androidNativePlayer, parentLayout);
    }

    @Override public void dispose() { target.dispose(); }
    @Override public void addListener(IRenderTargetCreatedListener listener) { target.addListener(listener); }
    @Override public Surface getSurface() { return target.getSurface(); }
    @Override public void setX(int x) { target.setX(x); }
    @Override public void setY(int y) { target.setY(y); }
    @Override public void setWidth(int width) { target.setWidth(width); }
    @Override public void setHeight(int height) { target.setHeight(height); }
    @Override public Bitmap getBitmap() { return target.getBitmap(); }
    @Override public boolean isFrameAvailable() { return target.isFrameAvailable(); }
}
