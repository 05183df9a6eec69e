/*
 * Routes messages carried as Body objects. An incoming request goes to a handler chosen by its
 * event and is answered with a response that carries the same uk. An incoming message with a uk
 * goes to the callback stored for that uk, and other incoming messages are emitted on the bridge's
 * emitter. Outgoing bodies go to a Sender chosen by message type and event, with "*" as a fallback
 * at either level. registerSender and onRequest fill these routing tables.
 */
package com.lorriria.nt.ability.communication;

import android.util.Log;

import com.google.gson.JsonObject;
import com.lorriria.core.Callback;
import com.lorriria.core.Emitter;
import com.lorriria.core.Msg;
import com.lorriria.nt.ability.Msg_common;
import com.lorriria.util.JsonUtil;

import java.util.HashMap;

public class Bridge {

    public static String TAG = "MsgBridge";

    /**
     * Pending callbacks keyed by uk; receive removes an entry when a message with that uk arrives.
     */
    protected HashMap<String, CbInfo> cbInfoMap;
    protected HashMap<String, RequestHandler> requestHandlerMap;
    // type{event=sender}
    protected HashMap<String, HashMap<String, Sender>> type2SenderMap;

    protected long increaseId;
    protected String name;

    public Emitter emitter;


    public static class CbInfo {
        public long ms;
        public Callback cb;
        public long timeout;

        public CbInfo(long ms, Callback cb, long timeout) {
            this.ms = ms;
            this.cb = cb;
            this.timeout = timeout;
        }

    }

    public abstract static class Sender {
        /**
         * Passes the body both as JSON text and as the Body object, so a subclass can use either.
         */
        public void send(String sendEvent, String body, Body bdy) {
            this.onHandler(sendEvent, body, bdy);
        }

        protected abstract void onHandler(String sendEvent, String body, Body bdy);
    }

    public abstract static class RequestHandler {
        public void request(String reqEvent, JsonObject data, Callback cb) {
            this.onHandler(reqEvent, data, cb);
        }

        protected abstract void onHandler(String reqEvent, JsonObject data, Callback cb);
    }

    public Bridge() {
        this.name = "msgBridge";
        this.cbInfoMap = new HashMap<>();
        this.requestHandlerMap = new HashMap<>();
        this.type2SenderMap = new HashMap<>();
        this.increaseId = 0;

        this.emitter = new Emitter();
        // Gives emitter listeners a way to reach this bridge.
        emitter.owner = this;
    }

    /**
     * Lookup order: exact type and event, then type with "*", then type "*" with the event, then
     * "*" with "*". Returns null when nothing matches.
     */
    protected Sender getSender(String sendType, String sendEvent) {
        HashMap<String, Sender> map = type2SenderMap.get(sendType);
        HashMap<String, Sender> anyTypeMap = type2SenderMap.get("*");

        Sender sender = null;

        if (map != null) {
            sender = map.get(sendEvent);
            if (sender == null) sender = map.get("*");
            if (sender != null) return sender;
        }

        if (anyTypeMap != null) {
            sender = anyTypeMap.get(sendEvent);
            if (sender == null) sender = anyTypeMap.get("*");
            if (sender != null) return sender;
        }

        return sender;
    }

    protected void _send(String sendType, String sendEvent, Body bdy) {

        // The body is serialised with JsonUtil before it is handed on; with no matching sender the
        // message is only logged and dropped.
        Sender sender = getSender(sendType, sendEvent);

        if (sender != null) {
            sender.send(sendEvent, JsonUtil.stringify(bdy), bdy);
        } else {
            Log.e(TAG, name + " can not find sender of event [" + sendEvent + "] " + "for type [" + sendType + "]!");
        }

    }

    public void receive(Body bdy) {
        String bdType = bdy.type;
        String uk = bdy.uk;
        String eventOfReceive = bdy.event;
        JsonObject data = bdy.data;
        Msg err = bdy.err;

        if ("request".equals(bdType)) {
            // A request that arrives with an error is ignored and gets no reply.
            if (err == null) {

                // The exact event is tried first, then the "*" handler.
                RequestHandler reqObj = requestHandlerMap.get(eventOfReceive);
                if (reqObj == null) {
                    reqObj = requestHandlerMap.get("*");
                }

                if (reqObj != null) {
                    reqObj.request(eventOfReceive, data, new Callback() {
                        @Override
                        protected void onHandler(Msg err, Object d) {
                            // The response echoes the request's uk so the other side can pair it,
                            // and the handler's result is converted to JSON.
                            Body bodyNew = new Body("response", null, uk, JsonUtil.toJson(d), err);

                            Bridge.this._send("response", eventOfReceive, bodyNew);
                        }
                    });
                } else {
                    String errm = "MsgBridge [" + name + "] can not found requestHandler for event [" + eventOfReceive + "]";
                    // Without a handler the requester still gets a response, carrying
                    // CODE_unknownException, so it is not left waiting.
                    Body errbd = new Body("response", null, uk, null,
                            new Msg_common(Msg_common.CODE_unknownException));

                    Log.e(TAG, errm);

                    _send("response", eventOfReceive, errbd);
                }
            }
            return;

        } else {
            if (uk != null) {
                CbInfo cbInfo = cbInfoMap.get(uk);

                // The entry is removed before the callback runs, so a second message with the same
                // uk finds nothing and is dropped.
                cbInfoMap.remove(uk);

                if (cbInfo != null && cbInfo.cb != null) {
                    cbInfo.cb.call(err, data);
                    return;
                } else {
                    if (err != null) {
                        Log.e(TAG, "MsgBridge [" + name + "] receive an error:\n" + err);
                    }
                    return;
                }
            } else if ("response".equals(bdType)) {
                return;
            }
        }

        // Reached only by bodies that are not requests, have no uk and are not typed response,
        // such as notifications.
        if (err != null) {
            Log.e(TAG, "MsgBridge [" + name + "] receive an error:\n" + err);
            return;
        }

        if (eventOfReceive != null) {
            emitter.emit(eventOfReceive, data);
        }
    }

    /**
     * One handler per event; "*" serves events that have no handler of their own. A second call
     * for the same event replaces the first.
     */
    public void onRequest(String event, RequestHandler reqObj) {
        requestHandlerMap.put(event, reqObj);
    }

    public void registerSender(String sendTypes, String sendEvent, Sender sender) {
        // 多个类型以 | 分隔
        String[] sendTypeArray = sendTypes.split("\\|");
        for (int i = 0; i < sendTypeArray.length; i++) {
            String sendType = sendTypeArray[i];
            if (sendType != null && !sendType.equals("")) {
                HashMap<String, Sender> map = type2SenderMap.get(sendType);
                if (map == null) {
                    map = new HashMap<>();
                    type2SenderMap.put(sendType, map);
                }
                map.put(sendEvent, sender);
            }
        }
    }

    // 推送的消息只通知
    public void notify(String event, JsonObject data) {
        notify(null, event, data);
    }

    // 推送的消息只通知
    public void notify(String channel, String event, JsonObject data) {

        // The body has no type or uk, and its sender is looked up under type "notify".
        Body bodyNew = new Body(null, event, null, data, null);
        bodyNew.channel = channel;

        _send("notify", event, bodyNew);
    }


}
