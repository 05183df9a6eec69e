/*
 * Exposes the video call plugin singleton to JavaScript as the native module ZegoVideoCall. Each
 * React method forwards its arguments to ZegoVideoCallPlugin, and init also hands the plugin a
 * callback whose handlers copy each event's fields into bridge maps. The callback then emits those
 * maps through RCTDeviceEventEmitter under the handler's own name. Events reach JavaScript only
 * through that callback, so listeners hear nothing until init has run. Enum values are sent as
 * strings from toString, except the user update type, which is sent as its integer value.
 */
package com.lorriria.rn.module.videocall;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import im.zego.zegoexpress.constants.ZegoPlayerState;
import im.zego.zegoexpress.constants.ZegoPublisherState;
import im.zego.zegoexpress.constants.ZegoRemoteDeviceState;
import im.zego.zegoexpress.constants.ZegoRoomStateChangedReason;
import im.zego.zegoexpress.constants.ZegoUpdateType;
import im.zego.zegoexpress.constants.ZegoVideoMirrorMode;
import im.zego.zegoexpress.entity.ZegoBarrageMessageInfo;
import im.zego.zegoexpress.entity.ZegoBroadcastMessageInfo;
import im.zego.zegoexpress.entity.ZegoStream;
import im.zego.zegoexpress.entity.ZegoUser;

import java.util.ArrayList;

public class ZegoVideoCallModule extends ReactContextBaseJavaModule {
    /**
     * Held to look up the device event emitter when sending events.
     */
    private final ReactApplicationContext reactContext;

    public ZegoVideoCallModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @NonNull
    @Override
    public String getName() {
        return "ZegoVideoCall";
    }

    /**
     * appID arrives as a double because JavaScript numbers cross the bridge as doubles; it is
     * passed on unchanged together with the app sign and this module's context.
     */
    @ReactMethod
    public void init(double appID, String appSign) {
        ZegoVideoCallPlugin.getInstance().init(reactContext, appID, appSign, new ZegoVideoCallPlugin.VideoCallCallback() {
            @Override
            public void onRoomStateChanged(String roomID, ZegoRoomStateChangedReason reason, int errorCode) {
                WritableMap data = Arguments.createMap();
                data.putString("roomID", roomID);
                data.putString("reason", reason.toString());
                data.putInt("errorCode", errorCode);
                sendEvent("onRoomStateChanged", data);
            }

            @Override
            public void onPublisherStateUpdate(String streamID, ZegoPublisherState state, int errorCode) {
                WritableMap data = Arguments.createMap();
                data.putString("streamID", streamID);
                data.putString("state", state.toString());
                data.putInt("errorCode", errorCode);
                sendEvent("onPublisherStateUpdate", data);
            }

            @Override
            public void onPlayerStateUpdate(String streamID, ZegoPlayerState state, int errorCode) {
                WritableMap data = Arguments.createMap();
                data.putString("streamID", streamID);
                data.putString("state", state.toString());
                data.putInt("errorCode", errorCode);
                sendEvent("onPlayerStateUpdate", data);
            }

            @Override
            public void onRemoteMicStateUpdate(String streamID, ZegoRemoteDeviceState state) {
                WritableMap data = Arguments.createMap();
                data.putString("streamID", streamID);
                data.putString("state", state.toString());
                sendEvent("onRemoteMicStateUpdate", data);
            }

            @Override
            public void onRoomStreamUpdate(String roomID, ZegoUpdateType updateType, ArrayList<ZegoStream> streamList) {
                WritableMap data = Arguments.createMap();
                data.putString("roomID", roomID);
                data.putString("updateType", updateType.toString());
                WritableArray streams = Arguments.createArray();
                for (ZegoStream stream : streamList) {
                    WritableMap s = Arguments.createMap();
                    s.putString("streamID", stream.streamID);
                    s.putString("userID", stream.user.userID);
                    streams.pushMap(s);
                }
                data.putArray("streamList", streams);
                sendEvent("onRoomStreamUpdate", data);
            }

            @Override
            public void onIMRecvBarrageMessage(String roomID, ArrayList<ZegoBarrageMessageInfo> messageList) {
                WritableMap data = Arguments.createMap();
                data.putString("roomID", roomID);
                WritableArray messages = Arguments.createArray();
                for (ZegoBarrageMessageInfo m : messageList) {
                    WritableMap message = Arguments.createMap();
                    message.putString("messageID", m.messageID);
                    message.putString("message", m.message);
                    message.putString("fromUserName", m.fromUser.userName);
                    message.putString("fromUserID", m.fromUser.userID);
                    // Send times are stringified because WritableMap has no long putter and a
                    // double could round large values; JavaScript must parse them back if it needs
                    // numbers.
                    message.putString("sendTime", String.valueOf(m.sendTime));
                    messages.pushMap(message);
                }
                data.putArray("messageList", messages);
                sendEvent("onIMRecvBarrageMessage", data);
            }

            @Override
            public void onIMRecvBroadcastMessage(String roomID, ArrayList<ZegoBroadcastMessageInfo> messageList) {
                WritableMap data = Arguments.createMap();
                data.putString("roomID", roomID);
                WritableArray messages = Arguments.createArray();
                for (ZegoBroadcastMessageInfo m : messageList) {
                    WritableMap message = Arguments.createMap();
                    // Broadcast message IDs are numeric, unlike barrage IDs, so they are turned
                    // into strings to give both events the same message shape.
                    message.putString("messageID", String.valueOf(m.messageID));
                    message.putString("message", m.message);
                    message.putString("fromUserName", m.fromUser.userName);
                    message.putString("fromUserID", m.fromUser.userID);
                    message.putString("sendTime", String.valueOf(m.sendTime));
                    messages.pushMap(message);
                }
                data.putArray("messageList", messages);
                sendEvent("onIMRecvBroadcastMessage", data);
            }

            @Override
            public void onRoomUserUpdate(String roomID, ZegoUpdateType updateType, ArrayList<ZegoUser> userList) {
                WritableMap data = Arguments.createMap();
                data.putString("roomID", roomID);
                // Unlike onRoomStreamUpdate, which sends updateType as a string, this event sends
                // the enum's integer value, so JavaScript handlers must read the two fields
                // differently.
                data.putInt("updateType", updateType.value());
                WritableArray users = Arguments.createArray();
                for (ZegoUser u : userList) {
                    WritableMap user = Arguments.createMap();
                    user.putString("userID", u.userID);
                    user.putString("userName", u.userName);
                    users.pushMap(user);
                }
                data.putArray("userList", users);
                sendEvent("onRoomUserUpdate", data);
            }
        });
    }

    /**
     * These control methods return nothing to JavaScript, so success or failure can only be
     * observed through the events emitted by the init callback.
     */
    @ReactMethod
    public void loginRoom(String roomID, String userID, String userName) {
        ZegoVideoCallPlugin.getInstance().loginRoom(roomID, userID, userName);
    }

    /**
     * Stop and destroy are plain forwards; this module holds no call state of its own, so nothing
     * here is reset alongside the plugin.
     */
    @ReactMethod
    public void stop() {
        ZegoVideoCallPlugin.getInstance().stop();
    }

    @ReactMethod
    public void destroy() {
        ZegoVideoCallPlugin.getInstance().destroy();
    }

    @ReactMethod
    public void muteMicrophone(boolean mute) {
        ZegoVideoCallPlugin.getInstance().muteMicrophone(mute);
    }

    @ReactMethod
    public void muteSpeaker(boolean mute) {
        ZegoVideoCallPlugin.getInstance().muteSpeaker(mute);
    }

    @ReactMethod
    public void stopPreview() {
        ZegoVideoCallPlugin.getInstance().stopPreview();
    }

    @ReactMethod
    public void startPreview() {
        ZegoVideoCallPlugin.getInstance().startPreview();
    }

    @ReactMethod
    public void switchCamera() {
        ZegoVideoCallPlugin.getInstance().switchCamera();
    }

    @ReactMethod
    public void useFrontCamera(boolean enable) {
        ZegoVideoCallPlugin.getInstance().useFrontCamera(enable);
    }

    @ReactMethod
    public void startPlayerView() {
        ZegoVideoCallPlugin.getInstance().startPlayerView();
    }

    /**
     * The mode name is mapped to an index and then to the enum in two steps. Matching is exact and
     * case-sensitive: "BOTH_MIRROR" gives index 2 and BOTH_MIRROR, while "both_mirror" or any
     * unknown name leaves index at -1 and falls to NO_MIRROR. A null mode makes the string switch
     * throw before the plugin is called.
     */
    @ReactMethod
    public void setVideoMirrorMode(String mode) {
        int index = -1;
        switch (mode) {
            case "ONLY_PREVIEW_MIRROR":
                index = 0;
                break;
            case "ONLY_PUBLISH_MIRROR":
                index = 1;
                break;
            case "BOTH_MIRROR":
                index = 2;
                break;
            case "NO_MIRROR":
                index = 3;
                break;
        }
        ZegoVideoMirrorMode videoMirrorMode;
        switch (index) {
            case 0:
                videoMirrorMode = ZegoVideoMirrorMode.ONLY_PREVIEW_MIRROR;
                break;
            case 1:
                videoMirrorMode = ZegoVideoMirrorMode.ONLY_PUBLISH_MIRROR;
                break;
            case 2:
                videoMirrorMode = ZegoVideoMirrorMode.BOTH_MIRROR;
                break;
            case 3:
            default:
                videoMirrorMode = ZegoVideoMirrorMode.NO_MIRROR;
                break;
        }
        ZegoVideoCallPlugin.getInstance().setVideoMirrorMode(videoMirrorMode);
    }

    @ReactMethod
    public void setAudioDeviceMode(int mode) {
        // The integer mode is passed through unchecked; its meaning is decided by the plugin.
        ZegoVideoCallPlugin.getInstance().setAudioDeviceMode(mode);
    }

    /**
     * Emits on the JavaScript device event emitter; params may be null, though every handler here
     * passes a map.
     */
    private void sendEvent(String eventName, @Nullable WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

}
