/*
 * A lazily created singleton that does nothing until init wires it. init subscribes to incoming
 * bodies, registers the "boot", "bootPlugin" and catch-all request handlers, installs the response
 * and notify senders, and relays plugin events. A request is stored in pendingRequests when it
 * arrives and removed when its response is sent. That is how a response finds the channel and
 * origin of its request. Before init, bodies from the channels are never passed to the bridge.
 */
package com.lorriria.nt.ability;

import android.app.Activity;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorriria.core.Callback;
import com.lorriria.core.EasyEmitter;
import com.lorriria.core.Emitter;
import com.lorriria.core.Msg;
import com.lorriria.core.MsgException;
import com.lorriria.nt.ability.communication.Body;
import com.lorriria.nt.ability.communication.Bridge;
import com.lorriria.nt.ability.communication.Channel;
import com.lorriria.nt.ability.communication.ChannelMgr;
import com.lorriria.util.JsonUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Joins the JS side to the plugins: bodies received by any channel of {@link #channelMgr} go to
 * the {@link Bridge}; a request with event "plugin.adapter.api" runs that API through
 * {@link PluginMgr#run} (the events "boot" and "bootPlugin" boot the plugins), and its answer goes
 * back as a response body to the channel the request came from. Plugin events are sent to every
 * channel as notify bodies.
 */
public class JsWrapper {

    private static final String TAG = "JsWrapper";

    private static JsWrapper mInstance;

    public ChannelMgr channelMgr = new ChannelMgr();
    public Bridge bridge = new Bridge();

    /**
     * Weak, so the wrapper does not keep a finished activity alive. Handlers read it at request
     * time and may pass null to the plugins once it is gone.
     */
    protected WeakReference<Activity> activityRef = new WeakReference<>(null);
    /** Requests waiting for their answer, by uk: the answer goes to the request's channel. */
    protected final HashMap<String, Body> pendingRequests = new HashMap<>();
    /**
     * Guarded by this. It makes the registrations below happen only once, while each init call
     * still replaces the activity reference.
     */
    private boolean wired;

    public static JsWrapper getInstance() {
        if (mInstance == null) {
            synchronized (JsWrapper.class) {
                if (mInstance == null) {
                    mInstance = new JsWrapper();
                }
            }
        }
        return mInstance;
    }

    /** Remembers the activity the APIs run in; the wiring is done once. */
    public void init(Activity activity) {
        activityRef = new WeakReference<>(activity);
        synchronized (this) {
            if (wired) return;
            wired = true;
        }

        channelMgr.easyEmitter.on(new EasyEmitter.Listener<Body>() {
            @Override
            protected void onHandler(Body body) {
                // Only requests that carry a uk are remembered, because the response sender
                // matches on uk. A second request with the same uk replaces the first entry.
                if ("request".equals(body.type) && body.uk != null) {
                    synchronized (pendingRequests) {
                        pendingRequests.put(body.uk, body);
                    }
                }
                // Bookkeeping comes first, so the pending entry already exists when a handler
                // answers.
                bridge.receive(body);
            }
        });

        bridge.onRequest("boot", new Bridge.RequestHandler() {
            @Override
            protected void onHandler(String reqEvent, JsonObject data, Callback cb) {
                boot(activityRef.get(), data, cb);
            }
        });
        bridge.onRequest("bootPlugin", new Bridge.RequestHandler() {
            @Override
            protected void onHandler(String reqEvent, JsonObject data, Callback cb) {
                // A missing or non-array "list" boots with an empty array instead of failing.
                JsonElement list = data == null ? null : data.get("list");
                bootPlugin(activityRef.get(), list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray(), cb);
            }
        });
        bridge.onRequest("*", new Bridge.RequestHandler() {
            @Override
            protected void onHandler(String reqEvent, JsonObject data, Callback cb) {
                // Catches every other request event, which must split on dots into exactly three
                // parts. For example, "storage.file.read" runs plugin storage, adapter file, API
                // read, while "storage.read" fails with apiNotExists.
                String[] parts = reqEvent == null ? new String[0] : reqEvent.split("\\.");
                if (parts.length != 3) {
                    cb.fail(new Msg_common(Msg_common.CODE_apiNotExists, "request [" + reqEvent + "] is not plugin.adapter.api"));
                    return;
                }
                try {
                    PluginMgr.getInstance().run(activityRef.get(), parts[0], parts[1], parts[2], data, cb);
                } catch (MsgException e) {
                    cb.fail(e);
                } catch (Exception e) {
                    Log.e(TAG, "request [" + reqEvent + "] failed", e);
                    cb.fail(new Msg_common(Msg_common.CODE_unknownException, String.valueOf(e)));
                }
            }
        });

        bridge.registerSender("response", "*", new Bridge.Sender() {
            @Override
            protected void onHandler(String sendEvent, String content, Body bdy) {
                Body request;
                synchronized (pendingRequests) {
                    // remove lets each pending request be answered only once. A later response
                    // with the same uk finds nothing and takes the else branch.
                    request = bdy.uk == null ? null : pendingRequests.remove(bdy.uk);
                }
                if (request != null && request.channel != null) {
                    // The response is restamped with the request's channel, re-serialized, and
                    // sent only to that channel together with the request's origin.
                    bdy.channel = request.channel;
                    channelMgr.send(JsonUtil.stringify(bdy), request.channel, new Channel.ExtInfo(request.origin));
                } else {
                    // Without a matching request, the already-serialized content is sent with no
                    // target channel.
                    channelMgr.send(content, (Channel.ExtInfo) null);
                }
            }
        });
        bridge.registerSender("notify", "*", new Bridge.Sender() {
            @Override
            protected void onHandler(String sendEvent, String content, Body bdy) {
                // A notify that names a channel goes only to that channel; otherwise it is sent
                // with no target channel.
                if (bdy.channel != null) {
                    channelMgr.send(content, bdy.channel, null);
                } else {
                    channelMgr.send(content, (Channel.ExtInfo) null);
                }
            }
        });

        PluginMgr.getInstance().emitter.onEvery(new Emitter.Listener<Object>() {
            @Override
            public void onEvent(String pluginName, Object data, Emitter emitter) {
                // Payloads that are not EventData are dropped. For EventData, its event name and
                // its data converted to JSON become a bridge notify.
                if (!(data instanceof Emitter.EventData)) return;
                Emitter.EventData eventData = (Emitter.EventData) data;
                bridge.notify(eventData.event, JsonUtil.toJson(eventData.data));
            }
        });
    }

    /**
     * Called by the "boot" and "bootPlugin" handlers with the activity from the last init; both
     * only delegate to the PluginMgr singleton.
     */
    public void boot(Activity activity, JsonObject config, Callback<PluginMgr.Info> callback) {
        PluginMgr.getInstance().boot(activity, config, callback);
    }

    public void bootPlugin(Activity activity, JsonArray configList, Callback<PluginMgr.BootPluginResult> callback) {
        PluginMgr.getInstance().bootPlugin(activity, configList, callback);
    }
}
