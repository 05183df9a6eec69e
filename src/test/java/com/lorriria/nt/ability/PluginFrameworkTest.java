/*
 * Tests the plugin framework as JS sees it. Requests named plugin.adapter.api, or framework events
 * such as boot and bootPlugin, go into a JsSide channel, and the tests read the response or notify
 * bodies that come back. setUp resets the boot state before bringing the plugins up, so each test
 * starts unbooted. The tests cover registration and boot, the storage adapters' round trips, the
 * error codes for unknown names, and how adapter events reach plugin listeners and JS.
 */
package com.lorriria.nt.ability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorriria.core.Core;
import com.lorriria.nt.ability.plugin.PluginList;
import com.lorriria.nt.ability.plugin.push.NoForwardEventHelper;
import com.lorriria.nt.ability.plugin.storage.Plugin_storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;

/** JS request bodies sent into a channel once the plugins are up, and the bodies that come back. */
@RunWith(RobolectricTestRunner.class)
public class PluginFrameworkTest {

    private Activity activity;
    private JsSide js;

    @Before
    public void setUp() {
        activity = JsSide.newActivity();
        // Each launch starts with the boot state reset, as NewFlowActivity does.
        PluginMgr.getInstance().initBootStatus();
        js = JsSide.up(activity);
    }

    @Test
    public void initRegistersPluginsAndBootAnswersAppInfoAndPluginNames() {
        for (Object clazz : PluginList.getAllClassByStatic()) {
            // every listed class is loadable; those with an enabled adapter are registered
            assertNotNull(clazz);
        }
        assertNotNull(PluginMgr.getInstance().getPlugin("storage"));
        assertNotNull(PluginMgr.getInstance().getPlugin("file"));
        assertNotNull(PluginMgr.getInstance().getPlugin("permission"));

        // boot answers app info and the names of the registered plugins. deviceId is whatever the
        // supplier given to PluginMgr.init returns.
        JsonObject boot = js.request("boot", "{\"backButtonListenerEnabled\":true}");
        assertFalse(boot.has("err"));
        JsonObject appInfo = boot.getAsJsonObject("data").getAsJsonObject("appInfo");
        assertEquals(PluginMgr.getInstance().onDeviceCallback.result(), appInfo.get("deviceId").getAsString());
        assertEquals(activity.getPackageName(), appInfo.get("packageName").getAsString());
        assertTrue(boot.getAsJsonObject("data").getAsJsonArray("plugins").toString().contains("\"storage\""));

        // bootPlugin answers entries in request order, each with its api names. It hands each
        // config to its plugin, as storage's host shows.
        JsonObject booted = js.request("bootPlugin", "{\"list\":[{\"name\":\"storage\",\"config\":{\"host\":\"h1\"}},{\"name\":\"file\",\"config\":{}}]}");
        JsonArray list = booted.getAsJsonObject("data").getAsJsonArray("list");
        assertEquals("storage", list.get(0).getAsJsonObject().get("name").getAsString());
        assertTrue(list.get(0).getAsJsonObject().getAsJsonArray("apiList").toString().contains("setItem"));
        assertEquals("file", list.get(1).getAsJsonObject().get("name").getAsString());
        Plugin_storage storage = (Plugin_storage) PluginMgr.getInstance().getPlugin("storage");
        assertEquals("h1", storage.getConfig().host);

        // The next launch boots again instead of answering the last launch's result.
        PluginMgr.getInstance().initBootStatus();
        js.request("bootPlugin", "{\"list\":[{\"name\":\"storage\",\"config\":{\"host\":\"h2\"}}]}");
        assertEquals("h2", storage.getConfig().host);
    }

    @Test
    public void storageRoundTripOnDefaultAndMemory() {
        // The same sequence runs against both adapters, so default and memory must behave alike
        // from JS.
        for (String adapter : new String[]{"default", "memory"}) {
            String p = "storage." + adapter + ".";
            assertEquals(1, js.request(p + "setItem", "{\"key\":\"token\",\"value\":\"abc\"}").getAsJsonObject("data").get("status").getAsInt());
            assertEquals("abc", value(js.request(p + "getItem", "{\"key\":\"token\"}")));
            js.request(p + "removeItem", "{\"key\":\"token\"}");
            // After removeItem the value is missing or JSON null, which value() turns into an
            // empty string.
            assertTrue(value(js.request(p + "getItem", "{\"key\":\"token\"}")).isEmpty());
            js.request(p + "setItem", "{\"key\":\"a\",\"value\":\"1\"}");
            // clear answers status 1 and removes the key a that was set just before it.
            assertEquals(1, js.request(p + "clear", "{}").getAsJsonObject("data").get("status").getAsInt());
            assertTrue(value(js.request(p + "getItem", "{\"key\":\"a\"}")).isEmpty());
        }
    }

    @Test
    public void storageRoundTripOnFileAndAccountData() throws Exception {
        // The file adapter works on external storage, so the shadow is marked mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(1, js.request("storage.file.setItem", "{\"key\":\"uid\",\"value\":\"42\"}").getAsJsonObject("data").get("status").getAsInt());
        assertEquals("42", value(js.request("storage.file.getItem", "{\"key\":\"uid\"}")));
        // A key that is a prefix of another leaves the other's record in place.
        js.request("storage.file.setItem", "{\"key\":\"u\",\"value\":\"1\"}");
        assertEquals("42", value(js.request("storage.file.getItem", "{\"key\":\"uid\"}")));
        js.request("storage.file.removeItem", "{\"key\":\"uid\"}");
        assertEquals("", value(js.request("storage.file.getItem", "{\"key\":\"uid\"}")));

        // accountData reads from the public Downloads directory. For saveFileName acct, the test
        // writes acct0.mp4 there.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        try (FileWriter w = new FileWriter(new File(downloads, "acct0.mp4"))) {
            // Records are split by && and fields by |. The third record has two fields instead of
            // three and is left out, so two logins come back.
            w.write("u1|p1|1&&u2|p2|2&&broken|x");
        }
        JsonObject account = js.request("storage.file.accountData", "{\"saveFileName\":\"acct\"}");
        // loginDate is a JSON array held as a string, so it is parsed a second time.
        JsonArray logins = JsonParser.parseString(account.getAsJsonObject("data").get("loginDate").getAsString()).getAsJsonArray();
        assertEquals(2, logins.size());
        assertEquals("u2", logins.get(1).getAsJsonObject().get("account").getAsString());

        JsonObject none = js.request("storage.file.accountData", "{\"saveFileName\":\"nobody\"}");
        // A name with no matching file answers not_account_data.
        assertEquals("not_account_data", JsSide.code(none));
    }

    @Test
    public void unknownPluginAdapterApiAndAdapterFailureComeBackAsErrors() {
        // An unknown plugin name, adapter name or api name each gets its own code.
        assertEquals(Msg_common.CODE_pluginNotExists, JsSide.code(js.request("nope.default.getItem", "{}")));
        assertEquals(Msg_common.CODE_adapterNotExists, JsSide.code(js.request("storage.cloud.getItem", "{\"key\":\"k\"}")));
        assertEquals(Msg_common.CODE_apiNotExists, JsSide.code(js.request("storage.default.getAll", "{}")));
        // An event name without dots is also answered apiNotExists.
        assertEquals(Msg_common.CODE_apiNotExists, JsSide.code(js.request("storageGetItem", "{}")));
        // no options: the adapter's own error, by its origin-code mapping
        JsonObject failed = js.request("storage.default.getItem", null);
        assertEquals("storage", failed.getAsJsonObject("err").get("type").getAsString());
        assertEquals("get_item_error", JsSide.code(failed));
    }

    @Test
    public void adapterEventsReachJsAsNotifyAndNoForwardEventsOnce() {
        PluginAdapter adapter = PluginMgr.getInstance().getPlugin("file").getAdapter("default");
        // An event emitted on an adapter reaches JS as a notify body that carries the emitted
        // data.
        adapter.emit("file_default_ProgressInfo", JsonParser.parseString("{\"cur\":5,\"max\":10}"));
        JsonObject notify = js.notifies("file_default_ProgressInfo").get(0);
        assertEquals(5, notify.getAsJsonObject("data").get("cur").getAsInt());

        final int[] heardByPlugin = {0};
        PluginMgr.getInstance().getPlugin("file").emitter.on(Core.NOTIFICATION_CLICK, new com.lorriria.core.Emitter.Listener<Object>() {
            @Override
            public void onEvent(String event, Object data, com.lorriria.core.Emitter emitter) {
                heardByPlugin[0]++;
            }
        });
        // emitNoForward reaches the plugin's own listener once and JS once. Afterwards the event
        // is no longer marked no-forward.
        NoForwardEventHelper.emitNoForward(adapter, Core.NOTIFICATION_CLICK, JsonParser.parseString("{\"id\":\"n1\"}"));
        assertEquals(1, heardByPlugin[0]);
        assertEquals(1, js.notifies(Core.NOTIFICATION_CLICK).size());
        assertFalse(NoForwardEventHelper.isNoForwardEvent(Core.NOTIFICATION_CLICK));
    }

    private static String value(JsonObject response) {
        assertNull(response.get("err"));
        JsonObject data = response.getAsJsonObject("data").getAsJsonObject("data");
        // A missing or JSON null value counts as empty, so removal and clear can be asserted with
        // isEmpty.
        return data.has("value") && !data.get("value").isJsonNull() ? data.get("value").getAsString() : "";
    }
}
