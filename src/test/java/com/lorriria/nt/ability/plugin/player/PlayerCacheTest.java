package com.lorriria.nt.ability.plugin.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aliyun.player.AliPlayerGlobalSettings;
import com.google.gson.JsonObject;
import com.lorriria.nt.ability.plugin.login.PluginJs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class PlayerCacheTest {
    private PluginJs js;

    @Before
    public void setUp() {
        js = PluginJs.up();
        AliPlayerGlobalSettings.localCacheEnabled = false;
    }

    @Test
    public void loadPreloadsOnlyWithTheLocalCacheOn() {
        JsonObject off = js.request("player.default.load", "{\"uri\":\"https://cdn.example/v/a.mp4\",\"duration\":1000}");
        assertEquals("load_error", PluginJs.code(off));
        assertEquals("https://cdn.example/v/a.mp4", off.getAsJsonObject("err").getAsJsonObject("arg").get("url").getAsString());

        JsonObject enable = js.request("player.default.enableLocalCache", "{\"enabled\":true,\"dir\":\"cache://player\"}");
        assertEquals(1, PluginJs.data(enable).get("status").getAsInt());
        assertTrue(AliPlayerGlobalSettings.localCacheDir.endsWith("/player"));
        JsonObject on = js.request("player.default.load", "{\"uri\":\"https://cdn.example/v/a.mp4\",\"duration\":1000}");
        assertFalse(on.has("err"));

        assertEquals("uri_empty", PluginJs.code(js.request("player.default.load", "{\"uri\":\"\"}")));
    }

    @Test
    public void cacheSizeAndClearActOnTheCacheFolder() throws Exception {
        File dir = new File(js.activity.getCacheDir(), "player");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "chunk"))) {
            out.write(new byte[1536]);
        }
        JsonObject size = js.request("player.default.getCacheSize", "{\"path\":\"cache://player\"}");
        assertEquals("1.50K", PluginJs.data(size).get("cacheSize").getAsString());

        js.request("player.default.clearCache", "{\"path\":\"cache://player\"}");
        assertFalse(new File(dir, "chunk").exists());
    }

    @Test
    public void urlHashKeysAnMp4ByItsFileNameWithoutHostOrQuery() throws Exception {
        js.request("player.default.setCacheUrlHashCallback", "{\"enabled\":true}");
        String hash = AliPlayerGlobalSettings.urlHashCallback.getUrlHashCallback("https://cdn.example/v/a.mp4?sig=1");
        String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest("a.mp4".getBytes("US-ASCII"))));
        assertEquals(md5, hash);

        js.request("player.default.setCacheUrlHashCallback", "{\"enabled\":false}");
        assertEquals(null, AliPlayerGlobalSettings.urlHashCallback);
    }
}
