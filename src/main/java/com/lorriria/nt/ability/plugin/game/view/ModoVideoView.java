/*
 * Extends the player's video view so that a failing volume change does not reach the caller; an
 * optional listener, set through the setter, hears about it instead.
 */
package com.lorriria.nt.ability.plugin.game.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dueeeke.videoplayer.player.VideoView;

public class ModoVideoView extends VideoView {

    public interface callbackVolumeError {
        void volumeError();
    }

    private callbackVolumeError mCallbackVolumeError;

    public void setCallbackVolumeError(callbackVolumeError callback) {
        mCallbackVolumeError = callback;
    }

    public ModoVideoView(Context context) {
        super(context);
    }

    public ModoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ModoVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Any exception from the parent volume call is swallowed here. The listener, if registered, is
     * notified, and the stack trace is printed either way.
     */
    @Override
    public void setVolume(float v1, float v2) {
        try {
            super.setVolume(v1, v2);
        }catch (Exception exception){
            if(mCallbackVolumeError != null){
                mCallbackVolumeError.volumeError();
            }
            exception.printStackTrace();
        }
    }
}
