/*
 * Sends pay requests the way JS does, through a Channel subclass registered with JsWrapper's
 * channel manager after PluginMgr and JsWrapper are initialised. Each request is a JSON message
 * with its own uk, and the test polls what the channel has received for the message carrying that
 * uk. Received messages that have an event but no type are treated as notifications. The tests
 * cover honor pay followed by consume, xiaomi_global init with its event, and uc exitGame.
 */
package com.lorriria.nt.ability.plugin.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hihonor.gamecenter.gcjointsdk.sdk.GCJointSdk;
import com.lorriria.core.Core;
import com.lorriria.nt.ability.JsWrapper;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.nt.ability.communication.Channel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Pay requests as JS sends them into a channel once the plugins are up, and the bodies that come back. */
@RunWith(RobolectricTestRunner.class)
public class PayChannelTest {

    /** The JS side of a channel. */
    static class Js extends Channel {
        /**
         * onSend adds to this list and the polling loops read it, so both lock on the list itself.
         */
        final List<JsonObject> received = new ArrayList<>();
        /**
         * Counts requests to give each one a distinct uk.
         */
        private int uk;

        Js() {
            name = "payTest";
        }

        @Override
        protected void onSend(String content, ExtInfo info) {
            synchronized (received) {
                received.add(JsonParser.parseString(content).getAsJsonObject());
            }
        }

        @Override
        protected String getExcludeFlag() {
            return "\"toChlPayTest\":false";
        }

        @Override
        protected void onDestroy() {
        }

        JsonObject request(String event, String data) {
            // The first request gets uk "pay1" and the second "pay2"; matching on uk keeps one
            // request's answer from being taken for another's.
            String key = "pay" + (++uk);
            // data is spliced in as it is, so the caller must pass a JSON value; the ExtInfo is
            // null.
            receive("{\"type\":\"request\",\"event\":\"" + event + "\",\"uk\":\"" + key + "\",\"data\":" + data + "}", null);
            // Polls up to 300 times, advancing the main looper by 10 ms each time, so about 3
            // seconds of looper time; returns null when no answer with that uk arrives.
            for (int i = 0; i < 300; i++) {
                synchronized (received) {
                    for (JsonObject o : received) {
                        if (o.has("uk") && key.equals(o.get("uk").getAsString())) return o;
                    }
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            return null;
        }

        boolean notified(String event) {
            synchronized (received) {
                for (JsonObject o : received) {
                    // A notification is told apart from an answer by having no type field.
                    if (!o.has("type") && o.has("event") && event.equals(o.get("event").getAsString())) return true;
                }
            }
            return false;
        }
    }

    private Js js;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Core.setAppContext(RuntimeEnvironment.getApplication());
        // PluginMgr is initialised before JsWrapper, with a fixed device id supplier.
        PluginMgr.getInstance().init(RuntimeEnvironment.getApplication(), true, () -> "test-device-id");
        JsWrapper.getInstance().init(activity);
        js = new Js();
        // The channel is registered only after both managers are initialised, so requests it
        // receives can be routed.
        JsWrapper.getInstance().channelMgr.register(js);
    }

    @After
    public void tearDown() {
        GCJointSdk.resetStandIn();
    }

    @Test
    public void payThenConsumeThroughTheChannel() {
        String pay = "{\"honorProductId\":\"gem_100\",\"honorBizOrderNo\":\"ord-8\"}";
        // With no purchase prepared, honor pay answers err code "1".
        assertEquals("1", js.request("pay.honor.pay", pay).getAsJsonObject("err").get("code").getAsString());

        // The next honor purchase carries this purchase JSON and the signature "sig".
        GCJointSdk.setNextPurchase("{\"productId\":\"gem_100\",\"purchaseToken\":\"ch-1\",\"bizOrderNo\":\"ord-8\"}", "sig");
        JsonObject paid = js.request("pay.honor.pay", pay);
        // Passes when err is absent or is JSON null.
        assertFalse(paid.has("err") && !paid.get("err").isJsonNull());
        // Over the channel the purchase sits two levels down, in data.data, and it is fed back
        // into consume wrapped under data.
        JsonObject purchase = paid.getAsJsonObject("data").getAsJsonObject("data");
        assertEquals("ch-1", purchase.get("purchaseToken").getAsString());

        JsonObject consumed = js.request("pay.honor.consume", "{\"data\":" + purchase + "}");
        assertEquals(1, consumed.getAsJsonObject("data").get("status").getAsInt());
    }

    @Test
    public void storeEventsAndStoreAnswersReachJs() {
        assertEquals(1, js.request("pay.xiaomi_global.init", "{}").getAsJsonObject("data").get("status").getAsInt());
        JsonObject cancelled = js.request("pay.xiaomi_global.pay", "{\"productId\":\"gem_100\"}");
        assertEquals("user_canceled", cancelled.getAsJsonObject("err").get("code").getAsString());
        // The xiaomi_initialize notification has been received by the time the pay answer is.
        assertTrue(js.notified("xiaomi_initialize"));
    }

    @Test
    public void ucExitGameAnswersJs() {
        // A successful exitGame answer has no err key at all.
        assertFalse(js.request("pay.uc.exitGame", "{}").has("err"));
    }
}
