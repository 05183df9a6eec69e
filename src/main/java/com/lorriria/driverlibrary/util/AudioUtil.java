/*
 * Sets the media (music) stream volume from a 0–100 percentage scaled to the device maximum,
 * returning 1 when applied and 0 when the audio service or the volume is missing.
 */
package com.lorriria.driverlibrary.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

public class AudioUtil {

    public static int setAudioVolume (Activity mActivity, Integer volume) {

        AudioManager mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager == null || volume == null) {
            return 0;
        } else {
            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Integer division truncates: with a device maximum of 15, volume 50 gives 750 / 100 =
            // 7.
            int currentVolume = volume * maxVolume / 100;
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_PLAY_SOUND);
            return 1;
        }
    }
}
