package com.lorriria.nt.ability.plugin.entry;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lorriria.nt.ability.plugin.basic.JsChannel;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/** entry.rn.fetch: the RN bundle comes from the files dir, else from the CDN on loopback. */
@RunWith(RobolectricTestRunner.class)
public class EntryRnTest {

    @Test
    public void fetchDownloadsTheBundleOnceThenUsesTheLocalCopy() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        byte[] bundle = "var app = 1;".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port, which is read back through getAddress when
        // the options are built.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/index.android.bundle", exchange -> {
            // The hit count tells a fresh download apart from reuse of the saved copy.
            hits.incrementAndGet();
            exchange.sendResponseHeaders(200, bundle.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bundle);
            }
        });
        http.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            JsChannel js = JsChannel.up(activity);
            // dir and path together name the saved file under getFilesDir,
            // rntest/index.android.bundle, as the file check below confirms.
            String opt = "{\"cdnList\":[\"http://127.0.0.1:" + http.getAddress().getPort() + "\"],"
                    + "\"path\":\"index.android.bundle\",\"dir\":\"rntest\",\"tryCount\":1}";
            String path = JsChannel.data(js.request("entry.rn.fetch", opt)).get("data").getAsString();
            assertEquals("doc://rntest/index.android.bundle", path);
            assertEquals(1, hits.get());
            File file = new File(activity.getFilesDir(), "rntest/index.android.bundle");
            assertEquals("var app = 1;", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

            assertEquals(path, JsChannel.data(js.request("entry.rn.fetch", opt)).get("data").getAsString());
            // The count stays at 1, so the second fetch was served from the local file.
            assertEquals(1, hits.get());

            String missing = "{\"cdnList\":[\"http://127.0.0.1:" + http.getAddress().getPort() + "\"],"
                    + "\"path\":\"none.bundle\",\"dir\":\"rntest\",\"tryCount\":1}";
            // The server has no context for none.bundle, so HttpServer answers that request with
            // 404.
            js.request("entry.rn.fetch", missing).getAsJsonObject("err");
        } finally {
            // Stopping in finally frees the port even when an assertion fails first.
            http.stop(0);
        }
    }
}
