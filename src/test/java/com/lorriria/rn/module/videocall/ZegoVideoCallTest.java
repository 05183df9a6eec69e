/*
 * Drives ZegoVideoCallModule and ZegoVideoCallViewManager through a call's life. ZegoExpressEngine
 * records each engine call as a string in engine.calls and exposes its event handler, so the test
 * can raise room events itself. init must come first, because it creates the engine that getEngine
 * returns; without it, the last test expects every other method to reach no engine and emit
 * nothing. Events reach JS as "emit" calls whose args are the event name, then a map. tearDown
 * destroys the plugin singleton so an engine from one test does not carry into the next.
 */
package com.lorriria.rn.module.videocall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.TextureView;
import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.lorriria.rn.RnTestHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import im.zego.zegoexpress.ZegoExpressEngine;
import im.zego.zegoexpress.constants.ZegoScenario;
import im.zego.zegoexpress.constants.ZegoUpdateType;
import im.zego.zegoexpress.entity.ZegoStream;
import im.zego.zegoexpress.entity.ZegoUser;

@RunWith(RobolectricTestRunner.class)
public class ZegoVideoCallTest {

    @After
    public void tearDown() {
        // Destroys the shared plugin before the host closes; withoutInitNothingReachesAnEngine
        // asserts getEngine() is null, which needs no engine left over.
        ZegoVideoCallPlugin.getInstance().destroy();
        RnTestHost.close();
    }

    private static WritableMap lastEvent(RnTestHost host, String name) {
        WritableMap found = null;
        // The scan does not stop at the first match, so later matches overwrite earlier ones; the
        // result is the newest emit of that name, or null if none was sent.
        for (RnTestHost.JsCall c : host.calls("emit")) {
            if (name.equals(c.args[0])) found = (WritableMap) c.args[1];
        }
        return found;
    }

    @Test
    public void callFromInitToDestroyWithViewsAndEvents() {
        RnTestHost host = new RnTestHost();
        ZegoVideoCallModule module = new ZegoVideoCallModule(host.appContext);
        ZegoVideoCallViewManager mgr = new ZegoVideoCallViewManager();

        // The app id is passed as a double, as React Native numbers arrive, and is expected on the
        // engine profile as the long 123456789. The first recorded engine call is the 720p, 30fps,
        // 2000kbps video config.
        module.init(123456789d, "sign");
        ZegoExpressEngine engine = ZegoExpressEngine.getEngine();
        assertEquals(123456789L, engine.profile.appID);
        assertEquals(ZegoScenario.HIGH_QUALITY_VIDEO_CALL, engine.profile.scenario);
        assertEquals("setVideoConfig PRESET_720P 30fps 2000kbps", engine.calls.get(0));

        module.loginRoom("room1", "u1", "alice");
        WritableMap state = lastEvent(host, "onRoomStateChanged");
        assertEquals("room1", state.getString("roomID"));
        assertEquals("LOGINED", state.getString("reason"));

        // A preview view: its props, then the update transaction starts preview and publishing.
        TextureView preview = mgr.createView(host.themedContext);
        mgr.setViewType(preview, "preview");
        // View mode "1" is expected to reach startPreview as ASPECT_FILL; the play view below sets
        // no mode and gets ASPECT_FIT.
        mgr.setViewMode(preview, "1");
        // Setting the props alone starts nothing; the view type takes effect here, so skipping
        // this call would leave no startPreview or startPublishingStream recorded.
        mgr.onAfterUpdateTransaction(preview);
        assertTrue(engine.calls.contains("startPreview ASPECT_FILL"));
        // The JS userName is the stream published.
        assertTrue(engine.calls.contains("startPublishingStream alice"));
        assertEquals("PUBLISHING", lastEvent(host, "onPublisherStateUpdate").getString("state"));

        // The other side adds a stream: JS hears it, and the play view plays the first one.
        ZegoStream stream = new ZegoStream();
        stream.streamID = "s-bob";
        stream.user = new ZegoUser("bob");
        ArrayList<ZegoStream> streams = new ArrayList<>();
        streams.add(stream);
        // The handler is invoked directly on the test thread; each streamList entry in the emitted
        // event takes its userID from stream.user.
        engine.getEventHandler().onRoomStreamUpdate("room1", ZegoUpdateType.ADD, streams, new JSONObject());
        WritableMap update = lastEvent(host, "onRoomStreamUpdate");
        assertEquals("ADD", update.getString("updateType"));
        ReadableArray list = update.getArray("streamList");
        assertEquals("bob", list.getMap(0).getString("userID"));

        TextureView play = mgr.createView(host.themedContext);
        mgr.setViewType(play, "play");
        // The play view plays the first stream from the ADD update, s-bob, and is made VISIBLE.
        mgr.onAfterUpdateTransaction(play);
        assertTrue(engine.calls.contains("startPlayingStream s-bob ASPECT_FIT"));
        assertEquals(View.VISIBLE, play.getVisibility());

        module.muteMicrophone(true);
        module.switchCamera();
        // switchCamera from the initial front camera records useFrontCamera false, and audio
        // device mode 2 is expected to map to GENERAL.
        module.setVideoMirrorMode("BOTH_MIRROR");
        module.setAudioDeviceMode(2);
        assertTrue(engine.calls.contains("muteMicrophone true"));
        assertTrue(engine.calls.contains("useFrontCamera false"));
        assertTrue(engine.calls.contains("setVideoMirrorMode BOTH_MIRROR"));
        assertTrue(engine.calls.contains("setAudioDeviceMode GENERAL"));

        // stop ends playback of the playing stream, logs out of the room and hides the play view
        // with INVISIBLE, not GONE; destroy then clears the engine.
        module.stop();
        assertTrue(engine.calls.contains("stopPlayingStream s-bob"));
        assertTrue(engine.calls.contains("logoutRoom"));
        assertEquals(View.INVISIBLE, play.getVisibility());
        module.destroy();
        assertNull(ZegoExpressEngine.getEngine());
    }

    @Test
    public void unknownMirrorNameTurnsMirroringOffAndBadAudioModeThrows() {
        RnTestHost host = new RnTestHost();
        ZegoVideoCallModule module = new ZegoVideoCallModule(host.appContext);
        module.init(1d, "sign");
        // An unrecognised mirror name falls back to NO_MIRROR instead of throwing, unlike the
        // unknown audio mode below.
        module.setVideoMirrorMode("SIDEWAYS");
        assertTrue(ZegoExpressEngine.getEngine().calls.contains("setVideoMirrorMode NO_MIRROR"));
        try {
            // Any RuntimeException satisfies the test; its exact type is not checked.
            module.setAudioDeviceMode(99);
            fail("an unknown audio device mode must fail");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void withoutInitNothingReachesAnEngine() {
        RnTestHost host = new RnTestHost();
        ZegoVideoCallModule module = new ZegoVideoCallModule(host.appContext);
        module.loginRoom("r", "u", "n");
        module.startPreview();
        module.muteSpeaker(true);
        assertNull(ZegoExpressEngine.getEngine());
        // An empty jsCalls means no event was emitted either, not just no engine call.
        assertTrue(host.jsCalls.isEmpty());
    }
}
