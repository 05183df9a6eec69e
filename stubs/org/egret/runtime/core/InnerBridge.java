// Stand-in for the Egret Native runtime's InnerBridge (org.egret.runtime.core), not served by the
// registry: the Java layer's line to the engine's native code. There is no native engine here:
// calls are only logged, and the GL view size is 0 x 0 until setGlSize.
package org.egret.runtime.core;

import android.util.Log;

public class InnerBridge {
    private int glWidth;
    private int glHeight;

    public void call(int type, int id) {
        Log.d("EgretInnerBridge", "call " + type + " " + id);
    }

    public void call(int type, int id, int value, String extra) {
        Log.d("EgretInnerBridge", "call " + type + " " + id + " " + value + " " + extra);
    }

    public int glWidth() {
        return glWidth;
    }

    public int glHeight() {
        return glHeight;
    }

    public void setGlSize(int width, int height) {
        glWidth = width;
        glHeight = height;
    }

    public void setNotchInfo(boolean hasNotch, int width, int height) {
        Log.d("EgretInnerBridge", "notch " + hasNotch + " " + width + "x" + height);
    }
}
