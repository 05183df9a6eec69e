/*
 * Stand-in for the Zego Express SDK's engine (im.zego.zegoexpress, not served).
 * No media: it keeps the state the app sets, logs each call in `calls`, and tells the event
 * handler what a server would answer to this device's own actions (login, publish, play, logout).
 * Events that come from other users (streams, users, messages) reach the handler only through
 * getEventHandler(), which a test uses to play the other side.
 */
package im.zego.zegoexpress;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import im.zego.zegoexpress.callback.IZegoDestroyCompletionCallback;
import im.zego.zegoexpress.callback.IZegoEventHandler;
import im.zego.zegoexpress.constants.ZegoAudioDeviceMode;
import im.zego.zegoexpress.constants.ZegoPlayerState;
import im.zego.zegoexpress.constants.ZegoPublisherState;
import im.zego.zegoexpress.constants.ZegoRoomStateChangedReason;
import im.zego.zegoexpress.constants.ZegoVideoMirrorMode;
import im.zego.zegoexpress.entity.ZegoCanvas;
import im.zego.zegoexpress.entity.ZegoEngineProfile;
import im.zego.zegoexpress.entity.ZegoRoomConfig;
import im.zego.zegoexpress.entity.ZegoUser;
import im.zego.zegoexpress.entity.ZegoVideoConfig;

public class ZegoExpressEngine {

    private static ZegoExpressEngine engine;

    public final ZegoEngineProfile profile;
    public final List<String> calls = new ArrayList<>();
    private IZegoEventHandler handler;
    private String roomID;

    private ZegoExpressEngine(ZegoEngineProfile profile, IZegoEventHandler handler) {
        this.profile = profile;
        this.handler = handler;
    }

    public static ZegoExpressEngine createEngine(ZegoEngineProfile profile, IZegoEventHandler eventHandler) {
        if (engine == null) {
            engine = new ZegoExpressEngine(profile, eventHandler);
        }
        return engine;
    }

    public static ZegoExpressEngine getEngine() {
        return engine;
    }

    public static void destroyEngine(IZegoDestroyCompletionCallback callback) {
        engine = null;
        // Runs the callback synchronously before returning, whereas the real SDK destroys the
        // engine asynchronously and calls back once it is done.
        if (callback != null) callback.onDestroyCompletion();
    }

    public IZegoEventHandler getEventHandler() {
        return handler;
    }

    public void setEventHandler(IZegoEventHandler eventHandler) {
        this.handler = eventHandler;
    }

    public void setVideoConfig(ZegoVideoConfig config) {
        calls.add("setVideoConfig " + config.preset + " " + config.fps + "fps " + config.bitrate + "kbps");
    }

    public void loginRoom(String roomID, ZegoUser user, ZegoRoomConfig config) {
        this.roomID = roomID;
        calls.add("loginRoom " + roomID + " " + user.userID);
        // Only LOGINED is sent, and it arrives before loginRoom returns; the real SDK first
        // reports LOGINING and delivers room events asynchronously.
        if (handler != null) handler.onRoomStateChanged(roomID, ZegoRoomStateChangedReason.LOGINED, 0, new JSONObject());
    }

    public void logoutRoom() {
        calls.add("logoutRoom");
        String id = roomID;
        roomID = null;
        if (handler != null && id != null) handler.onRoomStateChanged(id, ZegoRoomStateChangedReason.LOGOUT, 0, new JSONObject());
    }

    public void startPreview(ZegoCanvas canvas) {
        calls.add("startPreview " + canvas.viewMode);
    }

    public void stopPreview() {
        calls.add("stopPreview");
    }

    public void startPublishingStream(String streamID) {
        calls.add("startPublishingStream " + streamID);
        // Goes straight to PUBLISHING inside the call; the real SDK first passes through
        // PUBLISH_REQUESTING and reports asynchronously.
        if (handler != null) handler.onPublisherStateUpdate(streamID, ZegoPublisherState.PUBLISHING, 0, new JSONObject());
    }

    public void stopPublishingStream() {
        calls.add("stopPublishingStream");
    }

    public void startPlayingStream(String streamID, ZegoCanvas canvas) {
        calls.add("startPlayingStream " + streamID + " " + canvas.viewMode);
        // Likewise PLAYING is reported at once, without PLAY_REQUESTING first.
        if (handler != null) handler.onPlayerStateUpdate(streamID, ZegoPlayerState.PLAYING, 0, new JSONObject());
    }

    public void stopPlayingStream(String streamID) {
        calls.add("stopPlayingStream " + streamID);
        if (handler != null) handler.onPlayerStateUpdate(streamID, ZegoPlayerState.NO_PLAY, 0, new JSONObject());
    }

    public void muteMicrophone(boolean mute) {
        calls.add("muteMicrophone " + mute);
    }

    public void muteSpeaker(boolean mute) {
        calls.add("muteSpeaker " + mute);
    }

    public void useFrontCamera(boolean enable) {
        calls.add("useFrontCamera " + enable);
    }

    public void setVideoMirrorMode(ZegoVideoMirrorMode mirrorMode) {
        calls.add("setVideoMirrorMode " + mirrorMode);
    }

    public void setAudioDeviceMode(ZegoAudioDeviceMode mode) {
        calls.add("setAudioDeviceMode " + mode);
    }
}
