/*
 * Drives the plugin's "trtc.default" APIs through PluginJs requests and checks what they do to the
 * TRTCCloud shared instance: a room is entered, remote and local audio are muted, volume
 * evaluation is set and the room is left. A separate case checks that an entry with an empty room
 * id answers an error code. Each answer is unwrapped with PluginJs.data, and only its integer
 * "status" is compared, where 1 means the call was accepted.
 */
package com.lorriria.nt.ability.plugin.trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorriria.nt.ability.plugin.login.PluginJs;
import com.tencent.trtc.TRTCCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrtcTest {
    /**
     * The %s takes the room id: String.format(ENTER, "room-7") yields "strRoomId":"room-7", and an
     * empty argument yields "strRoomId":"" for the error case.
     */
    private static final String ENTER = "{\"sdkAppId\":1400000001,\"strRoomId\":\"%s\",\"userId\":\"player-1\",\"userSig\":\"sig\"}";

    /**
     * Prefixes api with "trtc.default.", so "exitRoom" goes out as "trtc.default.exitRoom". An
     * answer with no "status" field throws here instead of failing an assertion.
     */
    private static int status(PluginJs js, String api, String data) {
        return PluginJs.data(js.request("trtc.default." + api, data)).get("status").getAsInt();
    }

    @Test
    public void aVoiceRoomIsEnteredMutedAndLeft() {
        PluginJs js = PluginJs.up();
        TRTCCloud cloud = TRTCCloud.sharedInstance(RuntimeEnvironment.getApplication());
        assertEquals(1, status(js, "enterRoom", String.format(ENTER, "room-7")));
        assertEquals("room-7", cloud.roomId);
        assertEquals(1, status(js, "muteRemoteAudio", "{\"userId\":\"player-2\",\"mute\":true}"));
        assertEquals(1, status(js, "enableAudioVolumeEvaluation", "{\"interval\":300}"));
        assertEquals(1, status(js, "muteLocalAudio", "{\"mute\":true}"));
        assertTrue(cloud.mutedRemoteUsers.contains("player-2"));
        assertEquals(300, cloud.volumeEvaluationInterval);
        assertTrue(cloud.localMuted);
        assertEquals(1, status(js, "exitRoom", "{}"));
        // Leaving the room sets roomId back to null.
        assertNull(cloud.roomId);
    }

    @Test
    public void anEntryWithNoRoomAnswersTheSdkError() {
        PluginJs js = PluginJs.up();
        // The error is read through PluginJs.code as a string, not through the status field.
        assertEquals("-3318", PluginJs.code(js.request("trtc.default.enterRoom", String.format(ENTER, ""))));
    }
}
