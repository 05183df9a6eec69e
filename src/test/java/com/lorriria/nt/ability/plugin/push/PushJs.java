package com.lorriria.nt.ability.plugin.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.nt.ability.JsWrapper;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.nt.ability.communication.Channel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The JS side of a channel for the push, report and share tests: request bodies go in as JS sends
 * them ("plugin.adapter.api") and every body the app sends back is kept. up() brings the plugins up
 * as MainApplication and NewFlowActivity do, in a process of its own (fresh registries, so each
 * test's Application is the one the plugins hold).
 */
public class PushJs extends Channel {
    public final List<JsonObject> received = new ArrayList<>();
    public final Activity activity;
    private int uk;

    private PushJs(Activity activity) {
        this.name = "test";
        this.activity = activity;
    }

    public static PushJs up() throws Exception {
        for (Class<?> c : new Class<?>[]{PluginMgr.class, JsWrapper.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Core.emitter = new Emitter();
        HuaweiHmsService.emitter = new Emitter();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginMgr.getInstance().init(RuntimeEnvironment.getApplication(), true, () -> "test-device-id");
        JsWrapper.getInstance().init(activity);
        PushJs js = new PushJs(activity);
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
        return "\"toChlTest\":false";
    }

    @Override
    protected void onDestroy() {
    }

    /** Sends {type:request, event, uk, data}; answers the response once it is sent back (or null). */
    public JsonObject request(String event, String data) {
        return await(send(event, data));
    }

    /** Sends the request body without waiting; answers its uk. */
    public String send(String event, String data) {
        String key = "uk" + (++uk);
        receive("{\"type\":\"request\",\"event\":\"" + event + "\",\"uk\":\"" + key + "\",\"data\":" + data + "}", null);
        return key;
    }

    /** The response to the request with this uk, once it is sent back (or null after ~10 s). */
    public JsonObject await(String key) {
        for (int i = 0; i < 600; i++) {
            synchronized (received) {
                for (JsonObject o : received) {
                    if (o.has("type") && "response".equals(o.get("type").getAsString()) && key.equals(o.get("uk").getAsString())) {
                        return o;
                    }
                }
            }
            idle();
        }
        return null;
    }

    /** Lets the main looper and the worker threads run a little. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(10);
        } catch (InterruptedException ignored) {
        }
    }

    /** What the launch activity announces on Core for an activity result. */
    public void activityResult(int requestCode, int resultCode, android.content.Intent data) {
        Core.emitter.emit(ActivityEvent.Data_onActivityResult.EVENT,
                new ActivityEvent.Data_onActivityResult(activity, requestCode, resultCode, data));
    }

    /** The notify bodies sent for the event. */
    public List<JsonObject> notifies(String event) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (received) {
            for (JsonObject o : received) {
                if (!o.has("type") && o.has("event") && event.equals(o.get("event").getAsString())) list.add(o);
            }
        }
        return list;
    }

    public static String code(JsonObject response) {
        return response.getAsJsonObject("err").get("code").getAsString();
    }
}
