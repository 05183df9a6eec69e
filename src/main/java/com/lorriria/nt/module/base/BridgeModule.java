/*
 * Bridges JSON messages and native event handling. send2Processor parses a JSON string into a Body
 * and passes it to a NativeEventProcessor. send publishes a Message carrying the event name and
 * payload on the shared static emitter.
 */
package com.lorriria.nt.module.base;

import android.app.Activity;

import com.lorriria.core.Emitter;
import com.lorriria.nt.ability.communication.Body;
import com.lorriria.util.JsonUtil;

public class BridgeModule {


    public static Emitter emitter = new Emitter();

    /**
     * 事件适配器
     * @param activity
     * @param processor
     * @param json
     */
    public static void send2Processor(Activity activity, NativeEventProcessor processor, String json) {
        Body body;
        try {
            body = JsonUtil.fromJson(json, Body.class);
            processor.process(activity, body);
        } catch (Exception e) {
            // Any parse or processor exception is printed and swallowed, so the caller learns
            // nothing.
            e.printStackTrace();
        }
    }

    public static void send(String what, String body) {
        emitter.emit(what, new Message(what, body));
    }

    public static class Message {
        public String event;
        public String body;

        public Message(String event, String body) {
            this.event = event;
            this.body = body;
        }
    }

}
