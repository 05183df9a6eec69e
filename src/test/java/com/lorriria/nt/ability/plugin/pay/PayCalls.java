package com.lorriria.nt.ability.plugin.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorriria.core.Callback;
import com.lorriria.core.Msg;
import com.lorriria.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/** Runs pay requests as JS sends them and keeps every event the plugin emits. */
class PayCalls {
    final Plugin_pay plugin;
    final Activity activity;
    final List<String> events = new ArrayList<>();

    PayCalls(Plugin_pay plugin, Activity activity) {
        this.plugin = plugin;
        this.activity = activity;
        plugin.emitter.onEvery(new com.lorriria.core.Emitter.Listener<Object>() {
            @Override
            public void onEvent(String event, Object data, com.lorriria.core.Emitter emitter) {
                events.add(event);
            }
        });
    }

    /** The answer to one request: err (a Msg) or the result as the JSON JS receives. */
    static class Answer {
        Msg err;
        JsonObject data;
        Object raw;
        int count;
    }

    Answer run(String adapter, String api, String body) {
        Answer answer = new Answer();
        plugin.run(activity, adapter, api, body == null ? null : JsonParser.parseString(body).getAsJsonObject(),
                new Callback<Object>() {
                    @Override
                    protected void onHandler(Msg err, Object data) {
                        answer.count++;
                        answer.err = err;
                        answer.raw = data;
                        answer.data = data == null ? null : JsonUtil.toJson(data);
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    /** Lets worker threads and delayed main-thread work run until the answer comes (at most ~5 s). */
    static void await(Answer answer) throws InterruptedException {
        for (int i = 0; i < 100 && answer.count == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }
}
