/*
 * Tests the bi_report plugin's two report queues through a JsChannel. save appends a report string
 * to the queue of its type, and get takes the oldest one back along with the number still queued.
 * setUp empties both queues first so counts start from zero. The last test checks that
 * RequestReportMgr writes a network_request row for a request whose response is null, polling the
 * database until the row appears.
 */
package com.lorriria.nt.ability.plugin.bi_report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorriria.nt.ability.plugin.basic.JsChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class BiReportTest {
    private Activity activity;
    private JsChannel js;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        js = JsChannel.up(activity);
        // Types 1 and 2 are drained separately because they are queued apart.
        drain(1);
        drain(2);
    }

    /**
     * Pulls reports until get returns an error, which it does once the queue is empty, with 100
     * pulls as an upper bound.
     */
    private void drain(int type) {
        for (int i = 0; i < 100; i++) {
            JsonObject r = js.request("bi_report.default.get", "{\"type\":" + type + "}");
            if (r.has("err") && !r.get("err").isJsonNull()) {
                return;
            }
        }
    }

    /**
     * biInfo is added as a string, so the report JSON reaches the plugin as text inside the
     * request body.
     */
    private JsonObject save(int type, String biInfo) {
        JsonObject data = new JsonObject();
        data.addProperty("type", type);
        data.addProperty("biInfo", biInfo);
        return js.request("bi_report.default.save", data.toString());
    }

    @Test
    public void savedGameReportsComeBackOldestFirstWithTheCountLeft() {
        // The reply to save echoes the type.
        assertEquals(1, JsChannel.data(save(1, "{\"event_key\":\"login\",\"time\":100,\"attr_str\":\"a\",\"package_name\":\"p\",\"extra\":1}")).get("type").getAsInt());
        save(1, "{\"event_key\":\"pay\",\"time\":200}");

        JsonObject first = JsChannel.data(js.request("bi_report.default.get", "{\"type\":1}"));
        assertEquals(1, first.get("status").getAsInt());
        // Two reports were saved, so after taking the first one the count left is 1.
        assertEquals(1, first.get("count").getAsInt());
        JsonObject info = JsonParser.parseString(first.get("biInfo").getAsString()).getAsJsonObject();
        assertEquals("login", info.get("event_key").getAsString());
        assertEquals(100, info.get("time").getAsLong());
        assertEquals("a", info.get("attr_str").getAsString());
        assertEquals("p", info.get("package_name").getAsString());

        JsonObject second = JsChannel.data(js.request("bi_report.default.get", "{\"type\":1}"));
        assertEquals(0, second.get("count").getAsInt());
        assertTrue(second.get("biInfo").getAsString().contains("\"pay\""));

        JsonObject empty = js.request("bi_report.default.get", "{\"type\":1}");
        // An empty queue is reported as this error code rather than as a status.
        assertEquals("error : opt.biInfo is null", JsChannel.errCode(empty));
    }

    @Test
    public void rnReportsAreQueuedApartFromGameReports() {
        save(2, "{\"_step\":\"download\",\"bundle_url\":\"http://127.0.0.1/b.zip\"}");
        save(1, "{\"event_key\":\"game\"}");

        JsonObject rn = JsChannel.data(js.request("bi_report.default.get", "{\"type\":2}"));
        assertEquals(2, rn.get("type").getAsInt());
        assertEquals(0, rn.get("count").getAsInt());
        JsonObject info = JsonParser.parseString(rn.get("biInfo").getAsString()).getAsJsonObject();
        assertEquals("download", info.get("_step").getAsString());
        assertEquals("http://127.0.0.1/b.zip", info.get("bundle_url").getAsString());

        // The game report saved after the type 2 one is still first in queue 1, so taking from
        // type 2 did not touch it.
        assertTrue(JsChannel.data(js.request("bi_report.default.get", "{\"type\":1}")).get("biInfo").getAsString().contains("game"));
    }

    @Test
    public void saveRejectsMissingAndMalformedInfo() {
        assertEquals("error : opt.biInfo is null", JsChannel.errCode(js.request("bi_report.default.save", "{\"type\":1}")));
        // Malformed info is expected to fail with a code starting "error : ".
        assertTrue(JsChannel.errCode(save(2, "{not json")).startsWith("error : "));
    }

    @Test
    public void requestReportMgrRecordsARequestRow() throws Exception {
        Request request = new Request.Builder().url("http://127.0.0.1:9/user/config/query").build();
        // The start time is 5 ms in the past and the response is null. The loop below polls
        // because the row may not be there right away.
        RequestReportMgr.getInstance(activity).addNewRequest(activity, System.currentTimeMillis() - 5, request, null);
        List<ConfigRequestBean> rows = null;
        // Up to 200 tries, 10 ms apart.
        for (int i = 0; i < 200; i++) {
            rows = DataBaseRequest.getInstance(activity).getQueryAll(ConfigRequestBean.class);
            if (rows != null && !rows.isEmpty()) {
                break;
            }
            Thread.sleep(10);
        }
        assertEquals(1, rows.size());
        assertEquals("network_request", rows.get(0).event_key);
        JsonObject attr = JsonParser.parseString(rows.get(0).attr_str).getAsJsonObject();
        assertEquals("/user/config/query", attr.get("api").getAsString());
        // A null response is expected as status "error"; api is the URL's path and domain its
        // host.
        assertEquals("error", attr.get("status").getAsString());
        assertEquals("127.0.0.1", attr.get("domain").getAsString());
    }
}
