/*
 * Stand-in for the TRTC SDK's constants and parameter types (com.tencent.trtc, not served): the
 * scene and audio quality values and the room entry parameters the trtc plugin uses.
 */
package com.tencent.trtc;

public class TRTCCloudDef {

    public static final int TRTC_APP_SCENE_AUDIOCALL = 2;
    public static final int TRTC_AUDIO_QUALITY_DEFAULT = 2;

    public static class TRTCParams {
        public int sdkAppId;
        public String strRoomId;
        public String userId;
        public String userSig;
    }
}
