/*
 * Exercises the player plugin's cache calls, sent as player.default.* requests, against a local
 * SdkStubServer that serves a 1536-byte clip. Loading succeeds only after enableLocalCache has
 * turned the cache on; getCacheSize then reports the cached bytes, and clearCache removes the
 * directory. A second test checks the URL hash callback installed in AliPlayerGlobalSettings,
 * which keys a URL by the MD5 of its file name.
 */
package com.lorriria.nt.ability.plugin.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.aliyun.player.AliPlayerGlobalSettings;
import com.google.gson.JsonObject;
import com.jaldetix.stub.SdkStubServer;
import com.lorriria.nt.ability.plugin.login.PluginJs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class PlayerCacheTest {
    private PluginJs js;

    @Before
    public void setUp() {
        js = PluginJs.up();
        // The cache flag is static in AliPlayerGlobalSettings, so it is switched off before each
        // test.
        AliPlayerGlobalSettings.localCacheEnabled = false;
    }

    @Test
    public void loadCachesTheClipOnlyWithTheLocalCacheOnAndClearEmptiesIt() throws Exception {
        // Port 0 lets the server pick a free port; baseUrl gives the address that the clip URL is
        // built on.
        SdkStubServer server = SdkStubServer.start(0);
        server.override("/v/a.mp4", r -> new SdkStubServer.Response(200, "video/mp4", new byte[1536]));
        String clip = server.baseUrl() + "/v/a.mp4";
        try {
            // With the cache off the load fails, and the error arg carries the url.
            JsonObject off = js.request("player.default.load", "{\"uri\":\"" + clip + "\",\"duration\":1000}");
            assertEquals("load_error", PluginJs.code(off));
            assertEquals(clip, off.getAsJsonObject("err").getAsJsonObject("arg").get("url").getAsString());

            JsonObject enable = js.request("player.default.enableLocalCache", "{\"enabled\":true,\"dir\":\"cache://player\"}");
            assertEquals(1, PluginJs.data(enable).get("status").getAsInt());
            // The directory is empty right after enabling, which is reported as 0K.
            assertEquals("0K", PluginJs.data(js.request("player.default.getCacheSize", "{\"path\":\"cache://player\"}")).get("cacheSize").getAsString());
            JsonObject on = js.request("player.default.load", "{\"uri\":\"" + clip + "\",\"duration\":1000}");
            assertFalse(on.has("err"));
            JsonObject size = js.request("player.default.getCacheSize", "{\"path\":\"cache://player\"}");
            // 1536 bytes is 1.5 KiB, which is formatted with two decimals as 1.50K.
            assertEquals("1.50K", PluginJs.data(size).get("cacheSize").getAsString());
            // A path the server has no override for fails to load.
            assertEquals("load_error", PluginJs.code(js.request("player.default.load", "{\"uri\":\"" + server.baseUrl() + "/v/none.mp4\"}")));

            js.request("player.default.clearCache", "{\"path\":\"cache://player\"}");
            assertFalse(new File(js.activity.getCacheDir(), "player").exists());
        } finally {
            server.stop();
        }
        // An empty uri is rejected without contacting any server, so this check still works after
        // the server has stopped.
        assertEquals("uri_empty", PluginJs.code(js.request("player.default.load", "{\"uri\":\"\"}")));
    }

    @Test
    public void urlHashKeysAnMp4ByItsFileNameWithoutHostOrQuery() throws Exception {
        js.request("player.default.setCacheUrlHashCallback", "{\"enabled\":true}");
        String hash = AliPlayerGlobalSettings.urlHashCallback.getUrlHashCallback("https://cdn.example/v/a.mp4?sig=1");
        // Upper-case 32-digit hex MD5 of a.mp4, which is the URL without its host, path or query;
        // %032X keeps any leading zeros.
        String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest("a.mp4".getBytes("US-ASCII"))));
        assertEquals(md5, hash);

        js.request("player.default.setCacheUrlHashCallback", "{\"enabled\":false}");
        // Disabling removes the callback entirely instead of leaving one in place.
        assertEquals(null, AliPlayerGlobalSettings.urlHashCallback);
    }
}
