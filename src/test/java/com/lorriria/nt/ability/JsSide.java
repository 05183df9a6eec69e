package com.lorriria.nt.ability;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorriria.nt.ability.communication.Channel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The JS side of a channel: sends request bodies in as JS does and keeps every body the app sends
 * back. {@link #up()} brings the plugins up as MainApplication and NewFlowActivity do.
 */
class JsSide extends Channel {

    final List<JsonObject> received = new ArrayList<>();
    private int uk;

    JsSide(String name) {
        this.name = name;
    }

    /** Plugins registered and inited, JsWrapper wired to an activity, this channel registered. */
    static JsSide up(Activity activity) {
        Application app = RuntimeEnvironment.getApplication();
        PluginMgr.getInstance().init(app, true, () -> "test-device-id");
        JsWrapper.getInstance().init(activity);
        JsSide js = new JsSide("test");
        JsWrapper.getInstance().channelMgr.register(js);
        return js;
    }

    static Activity newActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Override
    protected void onSend(String content, ExtInfo info) {
        synchronized (received) {
            received.add(JsonParser.parseString(content).getAsJsonObject());
        }
    }

    @Override
    protected String getExcludeFlag() {
        return "\"toChlTest\":false";
    }

    @Override
    protected void onDestroy() {
    }

    /** Sends the request body {type:request, event, uk, data (left out when null)} and waits (at most ~10 s) for its response. */
    JsonObject request(String event, String data) {
        String key = "uk" + (++uk);
        String body = "{\"type\":\"request\",\"event\":\"" + event + "\",\"uk\":\"" + key + "\"" + (data == null ? "" : ",\"data\":" + data) + "}";
        receive(body, null);
        for (int i = 0; i < 500; i++) {
            JsonObject response = find("response", key);
            if (response != null) return response;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        return null;
    }

    /** Sends a body as JS does, without waiting. */
    void jsSends(String body) {
        receive(body, null);
    }

    /** The notify bodies (no type) sent for the event. */
    List<JsonObject> notifies(String event) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (received) {
            for (JsonObject o : received) {
                if (!o.has("type") && o.has("event") && event.equals(o.get("event").getAsString())) list.add(o);
            }
        }
        return list;
    }

    private JsonObject find(String type, String key) {
        synchronized (received) {
            for (JsonObject o : received) {
                if (o.has("type") && type.equals(o.get("type").getAsString()) && o.has("uk") && key.equals(o.get("uk").getAsString())) {
                    return o;
                }
            }
        }
        return null;
    }

    static String code(JsonObject response) {
        return response.getAsJsonObject("err").get("code").getAsString();
    }
}
