package com.lorriria.nt.ability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The file plugin's jobs, as JS requests through a channel. */
@RunWith(RobolectricTestRunner.class)
public class FilePluginTest {

    private static final byte[] BODY = "hello file body".getBytes(StandardCharsets.UTF_8);

    private HttpServer server;
    private Activity activity;
    private JsSide js;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; url() reads the real one back, so no test
        // depends on a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pkg/a.txt", exchange -> {
            // The declared length matches BODY, so the download can report size and progress in
            // exact bytes.
            exchange.sendResponseHeaders(200, BODY.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(BODY);
            }
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 tells HttpServer there is no body, so this path answers only with the
            // 404 status.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        activity = JsSide.newActivity();
        js = JsSide.up(activity);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void downloadFromLoopbackWithProgressThenGetInfo() {
        // The request returns only once its response arrives, so the file and the progress
        // notifies are already in place for the checks below.
        JsonObject done = js.request("file.default.download", "{\"url\":\"" + url("/pkg/a.txt") + "\",\"path\":\"cache://dl/a.txt\"}");
        assertNull(done.get("err"));
        assertEquals(200, done.getAsJsonObject("data").get("code").getAsInt());
        File file = new File(activity.getCacheDir(), "dl/a.txt");
        assertEquals(BODY.length, file.length());
        List<JsonObject> progress = js.notifies("file_default_ProgressInfo");
        // Only the last progress notify is checked. Its cur equals the full body length, 15 bytes
        // for "hello file body".
        JsonObject last = progress.get(progress.size() - 1).getAsJsonObject("data");
        assertEquals("download", last.get("type").getAsString());
        assertEquals(BODY.length, last.get("cur").getAsLong());

        // With encoding utf-8, getInfo returns the content as text. withDownloadSize adds
        // downloadSize, which equals size for this complete download.
        JsonObject info = js.request("file.default.getInfo", "{\"path\":\"cache://dl/a.txt\",\"encoding\":\"utf-8\",\"withDownloadSize\":true}").getAsJsonObject("data");
        assertEquals("hello file body", info.get("data").getAsString());
        assertTrue(info.get("isFile").getAsBoolean());
        assertEquals(BODY.length, info.get("size").getAsLong());
        assertEquals(BODY.length, info.get("downloadSize").getAsLong());
        // a path that does not exist answers without data
        assertNull(js.request("file.default.getInfo", "{\"path\":\"cache://none\"}").get("data"));
    }

    @Test
    public void downloadErrors() {
        // An unparseable URL gives invalidUrl. A reachable URL that answers 404 gives
        // getInputStreamFailed instead.
        assertEquals("invalidUrl", JsSide.code(js.request("file.default.download", "{\"url\":\"not a url\"}")));
        assertEquals("getInputStreamFailed", JsSide.code(js.request("file.default.download", "{\"url\":\"" + url("/missing") + "\",\"path\":\"cache://dl/m\"}")));
    }

    @Test
    public void writeListTreeMoveRenameRemoveResolve() {
        JsonObject written = js.request("file.default.write", "{\"file\":\"cache://w/b.txt\",\"encoding\":\"utf-8\",\"data\":\"abc\"}");
        assertTrue(written.getAsJsonObject("data").get("file").getAsString().endsWith("/w/b.txt"));
        // Writing into w/sub succeeds though sub does not exist yet. The base64 field is written
        // as bytes rather than as text.
        js.request("file.default.write", "{\"file\":\"cache://w/sub/c.bin\",\"base64\":\"AAEC\"}");
        assertEquals("file is base64", 3, new File(activity.getCacheDir(), "w/sub/c.bin").length());
        // With neither data nor base64 given, the write answers writeFailed.
        assertEquals("writeFailed", JsSide.code(js.request("file.default.write", "{\"file\":\"cache://w/e.txt\",\"encoding\":\"utf-8\"}")));

        String list = js.request("file.default.getList", "{\"path\":\"cache://w\"}").getAsJsonObject("data").getAsJsonArray("list").toString();
        assertTrue(list.contains("b.txt") && list.contains("sub"));
        // getList needs a directory and answers shouldNotBeAFile for a file path. getTree descends
        // into sub, so its tree holds c.bin.
        assertEquals("shouldNotBeAFile", JsSide.code(js.request("file.default.getList", "{\"path\":\"cache://w/b.txt\"}")));
        String tree = js.request("file.default.getTree", "{\"path\":\"cache://w\"}").getAsJsonObject("data").getAsJsonObject("tree").toString();
        assertTrue(tree.contains("c.bin"));

        // Moving a file onto its own path is refused with moveFailed.
        assertEquals("moveFailed", JsSide.code(js.request("file.default.move", "{\"path\":\"cache://w/b.txt\",\"dstPath\":\"cache://w/b.txt\"}")));
        // delSrc true leaves no source behind, and the target directory m did not exist before the
        // move.
        assertEquals(1, js.request("file.default.move", "{\"path\":\"cache://w/b.txt\",\"dstPath\":\"cache://m/b.txt\",\"delSrc\":true}").getAsJsonObject("data").get("status").getAsInt());
        assertFalse(new File(activity.getCacheDir(), "w/b.txt").exists());
        assertEquals(1, js.request("file.default.rename", "{\"path\":\"cache://m/b.txt\",\"dstPath\":\"cache://m/d.txt\"}").getAsJsonObject("data").get("status").getAsInt());
        // b.txt was renamed away on the line before, so renaming it again fails with renameFailed.
        assertEquals("renameFailed", JsSide.code(js.request("file.default.rename", "{\"path\":\"cache://m/b.txt\",\"dstPath\":\"cache://m/x.txt\"}")));

        // One list can mix a file and a non-empty directory. failedList is absent when every path
        // was removed, and w goes along with its contents.
        JsonObject removed = js.request("file.default.remove", "{\"pathList\":[\"cache://m/d.txt\",\"cache://w\"]}").getAsJsonObject("data");
        assertFalse(removed.has("failedList"));
        assertFalse(new File(activity.getCacheDir(), "w").exists());

        assertEquals(activity.getFilesDir().getAbsolutePath() + "/x", js.request("file.default.resolvePath", "{\"path\":\"doc://x\"}").getAsJsonObject("data").get("path").getAsString());
    }

    @Test
    public void unzipWithProgressAndMissingZip() throws Exception {
        // The archive holds one nested entry and one top-level entry, to show that unzip recreates
        // the directories.
        File zip = new File(activity.getCacheDir(), "z.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("dir/one.txt"));
            out.write("1".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("two.txt"));
            out.write("22".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        JsonObject done = js.request("file.default.unzip", "{\"file\":\"cache://z.zip\",\"dir\":\"cache://uz\"}");
        assertNull(done.get("err"));
        assertEquals(2, new File(activity.getCacheDir(), "uz/two.txt").length());
        assertTrue(new File(activity.getCacheDir(), "uz/dir/one.txt").exists());
        List<JsonObject> progress = js.notifies("file_default_ProgressInfo");
        JsonObject last = progress.get(progress.size() - 1).getAsJsonObject("data");
        assertEquals("unzip", last.get("type").getAsString());
        // The last unzip progress notify carries complete true.
        assertTrue(last.get("complete").getAsBoolean());

        // A zip path that does not exist answers notExists.
        assertEquals("notExists", JsSide.code(js.request("file.default.unzip", "{\"file\":\"cache://none.zip\",\"dir\":\"cache://uz2\"}")));
    }
}
