/*
 * Checks, through the JS channel, that the network plugin's probeUrls request answers with one
 * entry per URL. A loopback HTTP server that answers every path with 204 supplies the reachable
 * URL, and a udp URL supplies one that is reported as unsupported. The overall status is 1 even
 * though one URL fails, so that status says the probe ran, not that every URL answered.
 */
package com.lorriria.nt.ability.plugin.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorriria.nt.ability.plugin.basic.JsChannel;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class NetworkPluginTest {

    @Test
    public void probeUrlsFromJsReportsEachUrl() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back when the probed URL
        // is built.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // A length of -1 sends no body, and a 204 with headers only still counts as a success
            // for the probe.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        http.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            JsChannel js = JsChannel.up(activity);
            String ok = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            JsonObject data = JsChannel.data(js.request("network.default.probeUrls",
                    "{\"urls\":[\"" + ok + "\",\"udp://127.0.0.1\"]}"));
            assertEquals(1, data.get("status").getAsInt());
            JsonArray list = data.getAsJsonArray("list");
            assertEquals(2, list.size());
            for (JsonElement e : list) {
                JsonObject bean = e.getAsJsonObject();
                // Entries are matched by url rather than by position, so the test does not depend
                // on the order the list comes back in.
                if (ok.equals(bean.get("url").getAsString())) {
                    assertEquals(1, bean.get("status").getAsInt());
                    assertTrue(bean.get("delay").getAsLong() >= 0);
                } else {
                    assertEquals(0, bean.get("status").getAsInt());
                    assertEquals("Not support probe:udp://127.0.0.1", bean.get("errMsg").getAsString());
                }
            }
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            http.stop(0);
        }
    }
}
