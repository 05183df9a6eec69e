// Stand-in for the Egret Native runtime's IRenderTarget (org.egret.runtime.component.video), not
// served by the registry: where a video player draws its frames.
package org.egret.runtime.component.video;

import android.graphics.Bitmap;
import android.view.Surface;

public interface IRenderTarget {
    void dispose();

    void addListener(IRenderTargetCreatedListener listener);

    Surface getSurface();

    void setX(int x);

    void setY(int y);

    void setWidth(int width);

    void setHeight(int height);

    Bitmap getBitmap();

    boolean isFrameAvailable();
}
