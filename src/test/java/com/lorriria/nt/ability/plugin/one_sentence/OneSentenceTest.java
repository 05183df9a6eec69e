/*
 * Runs the start and stop requests of the voice_translation.tencent adapter through PluginJs, with
 * QCloudOneSentenceRecognizer set to return a given JSON response. A Result in that response
 * reaches JS in the data of the stop answer, with state 1. An Error reaches JS as the answer's
 * err, with the service code as its code and the Message as errMsg.
 */
package com.lorriria.nt.ability.plugin.one_sentence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.lorriria.nt.ability.plugin.login.PluginJs;
import com.tencent.cloud.qcloudasrsdk.onesentence.QCloudOneSentenceRecognizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OneSentenceTest {
    private PluginJs js;

    @Before
    public void setUp() {
        js = PluginJs.up();
        // The test result is static, so it is reset before each test to keep one test's response
        // from reaching the next.
        QCloudOneSentenceRecognizer.setTestResult(null, null);
    }

    @Test
    public void startThenStopHandsTheRecognisedTextToJs() {
        QCloudOneSentenceRecognizer.setTestResult("{\"Response\":{\"Result\":\"hello world\",\"RequestId\":\"r1\"}}", null);
        // start answers with state 1 only; the recognised text arrives with the stop answer.
        assertEquals(1, PluginJs.data(js.request("voice_translation.tencent.start", "{\"convertNumMode\":1}")).get("state").getAsInt());
        JsonObject stop = js.request("voice_translation.tencent.stop", "{}");
        assertEquals(1, PluginJs.data(stop).get("state").getAsInt());
        assertTrue(PluginJs.data(stop).get("data").getAsString().contains("hello world"));
    }

    @Test
    public void aServiceErrorIsHandedOnWithItsCode() {
        QCloudOneSentenceRecognizer.setTestResult("{\"Response\":{\"Error\":{\"Code\":\"AuthFailure\",\"Message\":\"bad key\"}}}", null);
        // The answer to start is not checked here; only the stop answer carries the error.
        js.request("voice_translation.tencent.start", "{}");
        JsonObject stop = js.request("voice_translation.tencent.stop", "{}");
        assertEquals("AuthFailure", PluginJs.code(stop));
        assertEquals("bad key", stop.getAsJsonObject("err").getAsJsonObject("arg").get("errMsg").getAsString());
    }
}
