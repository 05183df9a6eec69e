/*
 * Runs GameZip.updateGameZip against a loopback server that returns a zip built in memory for
 * paths ending in game_v1.zip and plain text for any other path. A Result collects the callback's
 * error, data and progress names, and a latch lets the test wait for the asynchronous callback.
 * The first test expects a download and unpack, status 0 on a repeat, and a new download after
 * clearCache. The second test expects an error code when the body is not a zip.
 */
package com.lorriria.nt.ability.plugin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorriria.core.Callback;
import com.lorriria.core.Msg;
import com.lorriria.other.ProgressInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GameZipTest {

    private HttpServer server;
    private String base;

    /**
     * Builds a zip with a game/ directory entry plus index.html and main.js, enough for the unpack
     * check on game/main.js.
     */
    private static byte[] zip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("game/"));
            zip.putNextEntry(new ZipEntry("game/index.html"));
            zip.write("<html>game</html>".getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("game/main.js"));
            zip.write("egret.runEgret();".getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }

    @Before
    public void serve() throws Exception {
        final byte[] zip = zip();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Any other path gets a text body with status 200, so the failure test sees a
            // successful download whose content is not a zip.
            byte[] body = exchange.getRequestURI().getPath().endsWith("game_v1.zip") ? zip : "not a zip".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Base URL with the chosen port. CDN entries and full paths are built from it.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    static class Result {
        /**
         * onHandler counts this down once, and update waits on it for up to 10 seconds.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Each entry is the ProgressInfo type, with ":complete" added when complete, for example
         * "unzip:complete".
         */
        final List<String> progress = new ArrayList<>();
        Msg err;
        Plugin_game.Result_updateGameZip data;
    }

    private Result update(Activity activity, Plugin_game.Opt_updateGameZip opt) throws InterruptedException {
        final Result r = new Result();
        GameZip.getInstance().updateGameZip(activity, opt, new Callback<Plugin_game.Result_updateGameZip>() {
            @Override
            protected void onHandler(Msg err, Plugin_game.Result_updateGameZip data) {
                r.err = err;
                r.data = data;
                r.done.countDown();
            }
        }, (ProgressInfo p) -> r.progress.add(p.type + (p.complete ? ":complete" : "")));
        // Asserting on the await turns a missing callback into a failure instead of a hang.
        assertTrue(r.done.await(10, TimeUnit.SECONDS));
        return r;
    }

    @Test
    public void zipFromTheCdnIsDownloadedUnpackedAndCached() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Plugin_game.Opt_updateGameZip opt = new Plugin_game.Opt_updateGameZip();
        opt.cdnList = new String[]{base + "/cdn/"};
        // cdnList and path together must give a URL ending in game_v1.zip, the only kind the
        // server answers with the zip.
        opt.path = "zips/game_v1.zip";
        opt.tryCount = 1;

        Result first = update(activity, opt);
        assertNull(first.err);
        assertEquals(1, first.data.status);
        assertTrue(first.progress.contains("download"));
        assertTrue(first.progress.contains("unzip:complete"));
        assertTrue(new File(GameZip.getGameDir(activity), "game/main.js").isFile());
        // getCacheSize returns size text, which is "0K" when the cache is empty, as the check
        // after clearCache shows.
        assertNotEquals("0K", GameZip.getInstance().getCacheSize(activity));

        // The same zip is not fetched again.
        Result second = update(activity, opt);
        // Status 0 means the same options led to no new download, compared with 1 after one.
        assertEquals(0, second.data.status);

        GameZip.getInstance().clearCache(activity);
        assertEquals("0K", GameZip.getInstance().getCacheSize(activity));
        assertEquals(1, update(activity, opt).data.status);
    }

    @Test
    public void somethingThatIsNoZipFails() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Plugin_game.Opt_updateGameZip opt = new Plugin_game.Opt_updateGameZip();
        // No cdnList is set, so path is a full URL on its own. The text body must end in
        // update_game_zip_error with null data.
        opt.path = base + "/broken.zip";
        Result r = update(activity, opt);
        assertEquals("update_game_zip_error", r.err.code);
        assertNull(r.data);
    }
}
