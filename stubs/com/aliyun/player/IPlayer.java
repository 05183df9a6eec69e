/*
 * Stand-in for AliPlayer's player listeners (com.aliyun.player, not served).
 */
package com.aliyun.player;

import android.graphics.Bitmap;

public interface IPlayer {
    interface OnSnapShotListener {
        void onSnapShot(Bitmap bitmap, int width, int height);
    }
}
