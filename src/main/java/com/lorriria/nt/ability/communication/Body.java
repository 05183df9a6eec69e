package com.lorriria.nt.ability.communication;

import com.google.gson.JsonObject;
import com.lorriria.core.Msg;

/**
 * One message between JS and native, sent as JSON. type is "request" or "response" (null for a
 * notify); a request's uk comes back in its response; channel names the channel it came from or
 * goes to.
 */
public class Body {
    public String type;
    public String event;
    public String uk;
    public String channel;
    public JsonObject data;
    public Msg err;

    /** What the body came with from its channel (e.g. the ReactContext); not sent. */
    public transient Object origin;

    public Body() {
    }

    public Body(String type, String event, String uk, JsonObject data, Msg err) {
        this.type = type;
        this.event = event;
        this.uk = uk;
        this.data = data;
        this.err = err;
    }
}
