/*
 * Bridges a React Native video-call module to the ZegoExpress engine through one shared instance:
 * init creates and configures the engine and wires its events to a VideoCallCallback, loginRoom
 * joins a room, and startPreview and startPlayerView render into TextureViews registered from the
 * view layer. The engine's stream events cache the latest stream list and update type, and
 * startPlayerView later reads that cache to choose which remote stream to play or stop. Player and
 * publisher states reported by the engine are kept in fields. The expected order is init,
 * loginRoom, then preview or play; stop and destroy undo the room and engine steps.
 */
package com.lorriria.rn.module.videocall;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

import im.zego.zegoexpress.ZegoExpressEngine;
import im.zego.zegoexpress.callback.IZegoEventHandler;
import im.zego.zegoexpress.constants.ZegoAudioDeviceMode;
import im.zego.zegoexpress.constants.ZegoPlayerState;
import im.zego.zegoexpress.constants.ZegoPublisherState;
import im.zego.zegoexpress.constants.ZegoRemoteDeviceState;
import im.zego.zegoexpress.constants.ZegoRoomStateChangedReason;
import im.zego.zegoexpress.constants.ZegoScenario;
import im.zego.zegoexpress.constants.ZegoUpdateType;
import im.zego.zegoexpress.constants.ZegoVideoConfigPreset;
import im.zego.zegoexpress.constants.ZegoVideoMirrorMode;
import im.zego.zegoexpress.constants.ZegoViewMode;
import im.zego.zegoexpress.entity.ZegoBarrageMessageInfo;
import im.zego.zegoexpress.entity.ZegoBroadcastMessageInfo;
import im.zego.zegoexpress.entity.ZegoCanvas;
import im.zego.zegoexpress.entity.ZegoEngineProfile;
import im.zego.zegoexpress.entity.ZegoRoomConfig;
import im.zego.zegoexpress.entity.ZegoStream;
import im.zego.zegoexpress.entity.ZegoUser;
import im.zego.zegoexpress.entity.ZegoVideoConfig;

import java.util.ArrayList;

import org.json.JSONObject;

public class ZegoVideoCallPlugin {

    private static final String TAG = "ZegoVideoCallPlugin";
    private static final boolean ENABLE_LOG = true;

    /**
     * Single shared instance, created lazily by getInstance; the view manager reaches the plugin
     * only through it.
     */
    private static ZegoVideoCallPlugin instance = null;
    /**
     * Receiver for every forwarded engine event; it is replaced on each init, and while null the
     * events are only logged.
     */
    private VideoCallCallback callback;
    private ZegoExpressEngine engine;
    private TextureView previewView;
    private TextureView playView;
    private String roomID;
    private String userID;
    /**
     * Stored by loginRoom and published by startLive, so if loginRoom has not run it is still null
     * when publishing starts.
     */
    private String publishStreamID;
    /**
     * The remote stream this class is playing, or null; set by startPlayerView and used to stop
     * that same stream later.
     */
    private String playStreamID;
    /**
     * Null until the first player event, and startPlayerView treats null like any state other than
     * NO_PLAY.
     */
    private ZegoPlayerState playerState;
    private ZegoPublisherState publisherState;
    /**
     * The update type and stream list from the most recent room stream event, read later by
     * startPlayerView.
     */
    private ZegoUpdateType zegoUpdateType;
    private ArrayList<ZegoStream> zegoStreamList;
    
    // 摄像头状态记录，默认为前置摄像头
    private boolean isFrontCamera = true;
    // 预览和播放的视图模式
    private ZegoViewMode previewViewMode = ZegoViewMode.ASPECT_FIT;
    private ZegoViewMode playViewMode = ZegoViewMode.ASPECT_FIT;

    private ZegoVideoCallPlugin() {}

    /**
     * The second null check, made inside the lock, stops a thread that waited on the lock from
     * building a second instance.
     */
    public static ZegoVideoCallPlugin getInstance() {
        if (instance == null) {
            synchronized (ZegoVideoCallPlugin.class) {
                if (instance == null) {
                    instance = new ZegoVideoCallPlugin();
                }
            }
        }
        return instance;
    }

    private static void log(String message) {
        if (ENABLE_LOG) {
            Log.d(TAG, message);
        }
    }

    /**
     * Must run before the other engine calls; until it does, the engine is null and most methods
     * only log.
     */
    public void init(Context context, double appId, String sign, VideoCallCallback callback) {
        log("Initializing ZegoVideoCallPlugin");
        this.callback = callback;
        ZegoEngineProfile profile = new ZegoEngineProfile();
        // 将double类型的appId转换为long类型
        profile.appID = (long) appId;
        log("Initializing with appID: " + profile.appID);
        profile.appSign = sign;
        profile.scenario = ZegoScenario.HIGH_QUALITY_VIDEO_CALL;
        // The engine profile takes an Application, so the context's application context is cast to
        // that type.
        profile.application = (Application) context.getApplicationContext();
        // The engine is created without an event handler, and setEventHandler attaches one once
        // the engine exists.
        engine = ZegoExpressEngine.createEngine(profile, null);
        log("ZegoExpressEngine created successfully");

        // Set video config: 720p, 30fps, 2000 kbps
        ZegoVideoConfig videoConfig = new ZegoVideoConfig(ZegoVideoConfigPreset.PRESET_720P);
        // Starts from the 720p preset and then sets the frame rate and bitrate explicitly.
        videoConfig.setVideoFPS(30);
        videoConfig.setVideoBitrate(2000);
        engine.setVideoConfig(videoConfig);

        setEventHandler();
    }

    /**
     * Stores the view only; it is used the next time startLive builds a preview canvas.
     */
    public void setPreview(TextureView previewView) {
        log("Setting preview view");
        this.previewView = previewView;
    }

    public void setPlay(TextureView playView) {
        log("Setting play view");
        this.playView = playView;
    }

    /**
     * Each handler logs the event and passes it to the current callback; the stream and player
     * handlers also update this object's state.
     */
    private void setEventHandler() {
        log("Setting up event handlers");
        if (engine != null) {
            engine.setEventHandler(new IZegoEventHandler() {
                @Override
                public void onRoomUserUpdate(String roomID, ZegoUpdateType updateType, ArrayList<ZegoUser> userList) {
                    super.onRoomUserUpdate(roomID, updateType, userList);
                    log("Room user update - roomID: " + roomID + ", updateType: " + updateType + ", user count: " + userList.size());
                    if (callback != null) {
                        callback.onRoomUserUpdate(roomID, updateType, userList);
                    } else {
                        log("Callback is null, cannot notify room user update");
                    }
                }

                // extendedData is dropped, so the callback gets only the room, the reason and the
                // error code.
                public void onRoomStateChanged(String roomID, ZegoRoomStateChangedReason reason, int errorCode, JSONObject extendedData) {
                    log("Room state changed - roomID: " + roomID + ", reason: " + reason + ", errorCode: " + errorCode);
                    if (callback != null) {
                        callback.onRoomStateChanged(roomID, reason, errorCode);
                    } else {
                        log("Callback is null, cannot notify room state change");
                    }
                }

                public void onRoomStreamUpdate(String roomID, ZegoUpdateType updateType, ArrayList<ZegoStream> streamList,
                                               JSONObject extendedData) {
                    log("Room stream update - roomID: " + roomID + ", updateType: " + updateType);
                    if (callback != null) {
                        callback.onRoomStreamUpdate(roomID, updateType, streamList);
                    }
                    // The update is cached after the callback runs, so a startPlayerView call made
                    // inside that callback still sees the previous update.
                    zegoUpdateType = updateType;
                    zegoStreamList = streamList;
                }

                public void onPublisherStateUpdate(String streamID, ZegoPublisherState state, int errorCode,
                                                   JSONObject extendedData) {
                    log("Publisher state update - streamID: " + streamID + ", state: " + state + ", errorCode: " + errorCode);
                    publisherState = state;
                    if (callback != null) {
                        callback.onPublisherStateUpdate(streamID, state, errorCode);
                    } else {
                        log("Callback is null, cannot notify publisher state update");
                    }
                }

                public void onPlayerStateUpdate(String streamID, ZegoPlayerState state, int errorCode, JSONObject extendedData) {
                    log("Player state update - streamID: " + streamID + ", state: " + state + ", errorCode: " + errorCode);
                    // Recorded before the callback, so startPlayerView sees the new state even
                    // when the callback calls it.
                    playerState = state;
                    if (callback != null) {
                        callback.onPlayerStateUpdate(streamID, state, errorCode);
                    } else {
                        log("Callback is null, cannot notify player state update");
                    }
                    if(playView != null) {
                        // The remote view is shown only while PLAYING and hidden for every other
                        // state, so stale frames are not left on screen.
                        playView.setVisibility(state == ZegoPlayerState.PLAYING ? View.VISIBLE : View.INVISIBLE);
                    } else {
                        log("PlayView is null, cannot update visibility");
                    }
                }

                public void onRemoteMicStateUpdate(String streamID, ZegoRemoteDeviceState state) {
                    log("Remote mic state update - streamID: " + streamID + ", state: " + state);
                    if (callback != null) {
                        callback.onRemoteMicStateUpdate(streamID, state);
                    } else {
                        log("Callback is null, cannot notify remote mic state update");
                    }
                }

                public void onIMRecvBarrageMessage(String roomID, ArrayList<ZegoBarrageMessageInfo> messageList) {
                    log("Received barrage message - roomID: " + roomID + ", message count: " + messageList.size());
                    if (callback != null) {
                        callback.onIMRecvBarrageMessage(roomID, messageList);
                    } else {
                        log("Callback is null, cannot notify barrage message");
                    }
                }

                public void onIMRecvBroadcastMessage(String roomID, ArrayList<ZegoBroadcastMessageInfo> messageList) {
                    log("Received broadcast message - roomID: " + roomID + ", message count: " + messageList.size());
                    if (callback != null) {
                        callback.onIMRecvBroadcastMessage(roomID, messageList);
                    } else {
                        log("Callback is null, cannot notify broadcast message");
                    }
                }
            });
        } else {
            log("Engine is null, cannot set event handler");
        }
    }

    /**
     * Receives the engine events forwarded by setEventHandler, minus the extended JSON data;
     * implementations are called from the engine's callback thread.
     */
    public interface VideoCallCallback {
        void onRoomUserUpdate(String roomID, ZegoUpdateType updateType, ArrayList<ZegoUser> userList);

        void onRoomStreamUpdate(String roomID, ZegoUpdateType updateType, ArrayList<ZegoStream> streamList);

        void onRoomStateChanged(String roomID, ZegoRoomStateChangedReason reason, int errorCode);

        void onPublisherStateUpdate(String streamID, ZegoPublisherState state, int errorCode);

        void onPlayerStateUpdate(String streamID, ZegoPlayerState state, int errorCode);

        void onRemoteMicStateUpdate(String streamID, ZegoRemoteDeviceState state);

        void onIMRecvBarrageMessage(String roomID, ArrayList<ZegoBarrageMessageInfo> messageList);

        void onIMRecvBroadcastMessage(String roomID, ArrayList<ZegoBroadcastMessageInfo> messageList);
    }

    /**
     * Acts on the cached stream update. On ADD it plays the first stream in the list, stopping any
     * stream already playing. On any other type it stops the current stream if that stream is in
     * the list. For example, with DELETE and list [s1, s2] while playing s2, s2 is stopped and
     * playStreamID becomes null.
     */
    public void startPlayerView() {
        if (zegoStreamList != null && !zegoStreamList.isEmpty()) {
            if (zegoUpdateType == ZegoUpdateType.ADD) {
                // A null playerState passes this check, so an existing playStreamID is stopped
                // before the engine has reported any player state.
                if (playerState != ZegoPlayerState.NO_PLAY && playStreamID != null) {
                    log("Stopping existing stream before starting new one");
                    engine.stopPlayingStream(playStreamID);
                    playStreamID = null;
                }
                // Only the first added stream is played, even if the update adds several.
                playStreamID = zegoStreamList.get(0).streamID;
                log("Starting to play stream: " + playStreamID);
                ZegoCanvas canvas = new ZegoCanvas(playView);
                canvas.viewMode = playViewMode;
                engine.startPlayingStream(playStreamID, canvas);
            } else {
                // Every non-ADD type reaches here; when the player is in NO_PLAY, nothing is
                // stopped.
                if (playerState != ZegoPlayerState.NO_PLAY) {
                    for (ZegoStream zegoStream : zegoStreamList) {
                        if (playStreamID != null && playStreamID.equals(zegoStream.streamID)) {
                            log("Stopping stream: " + playStreamID);
                            engine.stopPlayingStream(playStreamID);
                            playStreamID = null;
                        }
                    }
                }
            }
        } else {
            log("zegoStreamList is empty");
        }
    }

    /**
     * The IDs are stored before the engine check, so publishStreamID is set even when the login
     * itself is skipped.
     */
    public void loginRoom(String roomID, String userID, String publishStreamID) {
        log("Logging into room - roomID: " + roomID + ", userID: " + userID + ", publishStreamID: " + publishStreamID);
        this.roomID = roomID;
        this.userID = userID;
        this.publishStreamID = publishStreamID;
        ZegoRoomConfig roomConfig = new ZegoRoomConfig();
        // Asks the engine to report users joining and leaving, which arrive through
        // onRoomUserUpdate.
        roomConfig.isUserStatusNotify = true;
        if(engine != null) {
            engine.loginRoom(roomID, new ZegoUser(userID), roomConfig);
        } else {
            log("Engine is null, cannot login to room");
        }
    }

    /**
     * Only startPreview calls this, after checking that the engine is not null. Local preview
     * starts only when a preview view has been registered, but publishing starts either way.
     */
    private void startLive() {
        log("Starting live stream");
        if(previewView != null) {
            log("Starting preview");
            ZegoCanvas canvas = new ZegoCanvas(previewView);
            canvas.viewMode = previewViewMode;
            engine.startPreview(canvas);
        } else {
            log("PreviewView is null, cannot start preview");
        }
        log("Starting publishing stream: " + publishStreamID);
        if(engine != null) {
            // Publishes under the stream ID stored by the last loginRoom.
            engine.startPublishingStream(publishStreamID);
        } else {
            log("Engine is null, cannot start publishing stream");
        }
    }

    /**
     * Undoes play, publish, preview and room login in that order but keeps the engine, so
     * loginRoom can be called again without init.
     */
    public void stop() {
        log("Stopping all streams and logging out");
        if(engine != null) {
            if(playStreamID != null) {
                log("Stopping playing stream: " + playStreamID);
                engine.stopPlayingStream(playStreamID);
            } else {
                log("No active play stream to stop");
            }
            engine.stopPublishingStream();
            engine.stopPreview();
            engine.logoutRoom();
        } else {
            log("Engine is null, cannot stop streams and logout");
        }
    }

    /**
     * Setting the field to null sends later calls down their null branches until init creates a
     * new engine.
     */
    public void destroy() {
        log("Destroying ZegoExpressEngine");
        if(engine != null) {
            // The engine is destroyed through the static call with no completion callback.
            ZegoExpressEngine.destroyEngine(null);
            engine = null;
        } else {
            log("Engine is already null, nothing to destroy");
        }
    }

    public void muteMicrophone(boolean mute) {
        log("Setting microphone mute: " + mute);
        if(engine != null) {
            engine.muteMicrophone(mute);
        } else {
            log("Engine is null, cannot mute microphone");
        }
    }

    public void muteSpeaker(boolean mute) {
        log("Setting speaker mute: " + mute);
        if(engine != null) {
            engine.muteSpeaker(mute);
        } else {
            log("Engine is null, cannot mute speaker");
        }
    }

    /**
     * Publishing is stopped together with the preview, so the local video is neither shown nor
     * sent.
     */
    public void stopPreview() {
        log("Stopping preview");
        if(engine != null) {
            engine.stopPreview();
            engine.stopPublishingStream();
        } else {
            log("Engine is null, cannot stop preview and publishing stream");
        }
    }

    /**
     * Starts both the local preview and publishing through startLive.
     */
    public void startPreview() {
        log("Starting preview");
        if(engine != null) {
            startLive();
        } else {
            log("Engine is null, cannot start preview");
        }
    }

    /**
     * Flips the stored flag and applies it. The flag starts as front and changes only here and in
     * useFrontCamera.
     */
    public void switchCamera() {
        log("Switching camera, current is front: " + isFrontCamera);
        if(engine != null) {
            isFrontCamera = !isFrontCamera; // 切换摄像头状态
            engine.useFrontCamera(isFrontCamera);
            log("Camera switched to: " + (isFrontCamera ? "front" : "back"));
        } else {
            log("Engine is null, cannot switch camera");
        }
    }

    public void useFrontCamera(boolean front) {
        log("useFrontCamera: enable = " + front);
        if(engine != null) {
            isFrontCamera = front; // 同步状态
            engine.useFrontCamera(front);
            log("Camera set to: " + (isFrontCamera ? "front" : "back"));
        } else {
            log("Engine is null, cannot switch camera");
        }
    }

    /**
     * Applies only when the next preview canvas is built in startLive; a running preview keeps its
     * mode.
     */
    public void setPreviewViewMode(ZegoViewMode viewMode) {
        log("Setting preview view mode: " + viewMode);
        this.previewViewMode = viewMode;
    }

    /**
     * Used by the next startPlayerView; a stream already playing keeps its canvas.
     */
    public void setPlayViewMode(ZegoViewMode viewMode) {
        log("Setting play view mode: " + viewMode);
        this.playViewMode = viewMode;
    }

    // 设置镜像模式
    public void setVideoMirrorMode(ZegoVideoMirrorMode mirrorMode) {
        log("Setting video mirror mode: " + mirrorMode);
        if(engine != null) {
            engine.setVideoMirrorMode(mirrorMode);
        } else {
            log("Engine is null, cannot set video mirror mode");
        }
    }

    /**
     * The integer is mapped to a ZegoAudioDeviceMode by the library lookup, and any exception it
     * throws is rethrown as an unchecked RuntimeException.
     */
    public void setAudioDeviceMode(int audioDeviceMode) {
        log("Setting audio device mode: " + audioDeviceMode);
        if(engine != null) {
            try {
                ZegoAudioDeviceMode mode = ZegoAudioDeviceMode.getZegoAudioDeviceMode(audioDeviceMode);
                engine.setAudioDeviceMode(mode);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            log("Engine is null, cannot set video mirror mode");
        }
    }

}
