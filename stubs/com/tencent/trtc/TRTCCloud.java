/*
 * Stand-in for the TRTC SDK's TRTCCloud (com.tencent.trtc, not served). No audio, no server: it
 * keeps the room, the mute and the volume evaluation state it is given (logged on each call) and
 * calls the listener back on the main looper as the SDK does: onEnterRoom with the elapsed ms, or
 * with the SDK's error code for parameters it refuses before reaching a server, and onExitRoom(0).
 */
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class TRTCCloud {

    // TXLiteAVCode values of the parameter checks of enterRoom
    private static final int ERR_TRTC_INVALID_SDK_APPID = -3317;
    private static final int ERR_TRTC_INVALID_ROOM_ID = -3318;
    private static final int ERR_TRTC_INVALID_USER_ID = -3319;
    private static final int ERR_TRTC_INVALID_USER_SIG = -3320;
    private static final String TAG = "TRTCCloud";
    private static TRTCCloud instance;

    private TRTCCloudListener listener;
    public String roomId;
    public String userId;
    public final Set<String> mutedRemoteUsers = new HashSet<>();
    public boolean allRemoteMuted;
    public boolean localAudioStarted;
    public boolean localMuted;
    public int volumeEvaluationInterval;
    public boolean enableVad;

    public static TRTCCloud sharedInstance(Context context) {
        if (instance == null) instance = new TRTCCloud();
        return instance;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams param, int scene) {
        long start = SystemClock.elapsedRealtime();
        int err = param.sdkAppId == 0 ? ERR_TRTC_INVALID_SDK_APPID
                : TextUtils.isEmpty(param.strRoomId) ? ERR_TRTC_INVALID_ROOM_ID
                : TextUtils.isEmpty(param.userId) ? ERR_TRTC_INVALID_USER_ID
                : TextUtils.isEmpty(param.userSig) ? ERR_TRTC_INVALID_USER_SIG : 0;
        if (err == 0) {
            roomId = param.strRoomId;
            userId = param.userId;
        }
        Log.i(TAG, "enterRoom " + param.strRoomId + " as " + param.userId + " scene " + scene + ": " + (err == 0 ? "entered" : err));
        post(() -> {
            if (listener != null) listener.onEnterRoom(err == 0 ? SystemClock.elapsedRealtime() - start : err);
        });
    }

    public void exitRoom() {
        Log.i(TAG, "exitRoom " + roomId);
        roomId = null;
        userId = null;
        post(() -> {
            if (listener != null) listener.onExitRoom(0);
        });
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        if (mute) mutedRemoteUsers.add(userId);
        else mutedRemoteUsers.remove(userId);
        Log.i(TAG, "muted remote users " + mutedRemoteUsers);
    }

    public void muteAllRemoteAudio(boolean mute) {
        allRemoteMuted = mute;
        Log.i(TAG, "all remote audio muted " + mute);
    }

    public void startLocalAudio(int quality) {
        localAudioStarted = true;
        Log.i(TAG, "local audio started, quality " + quality);
    }

    public void stopLocalAudio() {
        localAudioStarted = false;
        Log.i(TAG, "local audio stopped");
    }

    public void muteLocalAudio(boolean mute) {
        localMuted = mute;
        Log.i(TAG, "local audio muted " + mute);
    }

    public void enableAudioVolumeEvaluation(int intervalMs, boolean enableVad) {
        volumeEvaluationInterval = intervalMs;
        this.enableVad = enableVad;
        Log.i(TAG, "volume evaluation every " + intervalMs + " ms, vad " + enableVad);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
