/*
 * Drives the realtime_voice_trans.tencent initialize, start and stop requests through PluginJs and
 * checks the realTimeVoiceTranslationEvent notifies. AAIClient.setTestResult chooses the texts or
 * the error that recognition yields. setUp calls stop and then clears the received bodies, so a
 * session left by an earlier test neither counts as running nor leaves events behind.
 */
package com.lorriria.nt.ability.plugin.realtime_trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.lorriria.nt.ability.plugin.login.PluginJs;
import com.tencent.aai.AAIClient;
import com.tencent.aai.exception.ServerException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RealtimeTransTest {
    /**
     * Request body for initialize, shared by both tests.
     */
    private static final String INIT = "{\"appId\":\"1250000000\",\"projectId\":0,\"secretId\":\"id\",\"secretKey\":\"key\","
            + "\"engineType\":\"16k_zh\",\"audioRecognizeConnectTimeout\":3000,\"audioRecognizeWriteTimeout\":5000,\"sliceTime\":40}";
    private PluginJs js;

    @Before
    public void setUp() {
        js = PluginJs.up();
        AAIClient.setTestResult(null, null);
        js.request("realtime_voice_trans.tencent.stop", "{}");
        js.received.clear();
    }

    /**
     * Calls PluginJs.idle up to 200 times until at least atLeast events have come, then answers
     * all of them. If fewer come it returns what it has, and the index checks fail.
     */
    private List<JsonObject> events(int atLeast) {
        for (int i = 0; i < 200 && js.notifies("realTimeVoiceTranslationEvent").size() < atLeast; i++) PluginJs.idle();
        return js.notifies("realTimeVoiceTranslationEvent");
    }

    @Test
    public void startSendsTheRecognisedTextAsEventsAndStopCancels() {
        AAIClient.setTestResult(Arrays.asList("hello", "hello world"), null);
        assertEquals(1, PluginJs.data(js.request("realtime_voice_trans.tencent.initialize", INIT)).get("status").getAsInt());
        assertEquals(1, PluginJs.data(js.request("realtime_voice_trans.tencent.start", "{}")).get("status").getAsInt());
        // With two results the test expects three events: recognizeStart at index 0, then one per
        // text, so index 2 holds the last text.
        List<JsonObject> events = events(3);
        assertEquals("recognizeStart", events.get(0).getAsJsonObject("data").get("type").getAsString());
        assertEquals("hello world", events.get(2).getAsJsonObject("data").get("msg").getAsString());

        assertEquals(1, PluginJs.data(js.request("realtime_voice_trans.tencent.stop", "{}")).get("status").getAsInt());
        // A second stop answers status 0, since no session is left to cancel.
        assertEquals(0, PluginJs.data(js.request("realtime_voice_trans.tencent.stop", "{}")).get("status").getAsInt());
    }

    @Test
    public void aServerErrorIsSentAsRecognizedError() {
        // The server error carries code 4002, yet the event reports code -2 with a msg containing
        // the server's message.
        AAIClient.setTestResult(null, new ServerException(4002, "auth failed"));
        js.request("realtime_voice_trans.tencent.initialize", INIT);
        js.request("realtime_voice_trans.tencent.start", "{}");
        List<JsonObject> events = events(2);
        JsonObject error = events.get(1).getAsJsonObject("data");
        assertEquals("recognizedError", error.get("type").getAsString());
        assertEquals(-2, error.get("code").getAsInt());
        assertTrue(error.get("msg").getAsString().contains("auth failed"));
    }
}
