package com.lorriria.nt.ability.plugin.basic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorriria.nt.ability.JsWrapper;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.nt.ability.communication.Channel;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The JS side of a channel for the tests of the basic, bi_report, network, live_activity and
 * native areas: request bodies go in as JS sends them, and every body the app sends back is kept.
 */
public class JsChannel extends Channel {
    public final List<JsonObject> received = new ArrayList<>();
    private int uk;

    private JsChannel() {
        this.name = "jsTest";
    }

    /** Plugins registered and inited (as MainApplication does), JsWrapper wired to the activity. */
    public static JsChannel up(Activity activity) {
        PluginMgr.getInstance().init(RuntimeEnvironment.getApplication(), true, () -> "test-device-id");
        JsWrapper.getInstance().init(activity);
        JsChannel js = new JsChannel();
        JsWrapper.getInstance().channelMgr.register(js);
        return js;
    }

    @Override
    protected void onSend(String content, ExtInfo info) {
        synchronized (received) {
            received.add(JsonParser.parseString(content).getAsJsonObject());
        }
    }

    @Override
    protected String getExcludeFlag() {
        return "\"toChlJsTest\":false";
    }

    @Override
    protected void onDestroy() {
    }

    /** Sends {type:request, event, uk, data} and waits (at most ~10 s) for the response body. */
    public JsonObject request(String event, String data) {
        return await(send(event, data));
    }

    /** Sends {type:request, event, uk, data} and returns its uk without waiting. */
    public String send(String event, String data) {
        String key = "uk" + (++uk);
        receive("{\"type\":\"request\",\"event\":\"" + event + "\",\"uk\":\"" + key + "\",\"data\":"
                + (data == null ? "null" : data) + "}", null);
        return key;
    }

    /** The response to the request sent with this uk, waited for at most ~10 s. */
    public JsonObject await(String key) {
        for (int i = 0; i < 1000; i++) {
            JsonObject response = find(key);
            if (response != null) {
                return response;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        throw new AssertionError("no response to " + key);
    }

    /** The data of a successful response (fails the test on an error response). */
    public static JsonObject data(JsonObject response) {
        if (response.has("err") && !response.get("err").isJsonNull()) {
            throw new AssertionError("error response: " + response);
        }
        return response.getAsJsonObject("data");
    }

    /** The code of an error response. */
    public static String errCode(JsonObject response) {
        return response.getAsJsonObject("err").get("code").getAsString();
    }

    /** The notify bodies sent for the event. */
    public List<JsonObject> notifies(String event) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (received) {
            for (JsonObject o : received) {
                if ((!o.has("type") || o.get("type").isJsonNull()) && o.has("event") && event.equals(o.get("event").getAsString())) {
                    list.add(o);
                }
            }
        }
        return list;
    }

    /** The response to the request sent with this uk, if it has come. */
    public JsonObject find(String key) {
        synchronized (received) {
            for (JsonObject o : received) {
                if (o.has("type") && !o.get("type").isJsonNull() && "response".equals(o.get("type").getAsString())
                        && o.has("uk") && key.equals(o.get("uk").getAsString())) {
                    return o;
                }
            }
        }
        return null;
    }
}
