/*
 * Each createViewInstance builds an EgretView for the current activity and subscribes to five of
 * its emitter events, forwarding each one to emitEvent2Js with a fixed action name. emitEvent2Js
 * packs the action, an optional event and the value into a map and dispatches it to JS as
 * "topChange" for that view's id. In the other direction, the two props are parsed from JSON with
 * Gson and passed to boot or sendToEgretJs. A subclass can override getName to register the same
 * behaviour under another component name.
 */
package com.lorriria.rn.module.egret;

import android.app.Activity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.gson.Gson;
import com.lorriria.core.Emitter;
import com.lorriria.util.ClassUtil;
import com.lorriria.view.EgretView;

/**
 * React Native manager of an EgretView. The "content" prop (EgretView.Content as JSON) boots the
 * game, and "message" ({"event","data"} as JSON) is sent to the game's JS. The game's state,
 * errors and bridge messages go to JS as "topChange" events whose "action" names the event.
 */
public class RCTEgretViewMgr extends SimpleViewManager<EgretView> {

    public static final String REACT_CLASS = "RCTEgretView";

    /**
     * True only when the Egret runtime can be found, so both Egret managers can be left out
     * without it.
     */
    public static boolean isEnabled() {
        return ClassUtil.isClassExists("org.egret.egretnativeandroid.EgretNativeAndroid");
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected EgretView createViewInstance(ThemedReactContext reactContext) {
        // May be null when the React context has no current activity; it is passed on as is.
        Activity activity = reactContext.getCurrentActivity();
        final EgretView view = new EgretView(reactContext, activity);
        // Each listener captures this view, because the event must be sent with this view's id.
        view.emitter.on(EgretView.ON_EGRET_STATE, new Emitter.Listener<String>() {
            @Override
            public void onEvent(String event, String data, Emitter emitter) {
                emitEvent2Js(view, "onState", null, data);
            }
        });
        view.emitter.on(EgretView.ON_EGRET_ERROR, new Emitter.Listener<String>() {
            @Override
            public void onEvent(String event, String data, Emitter emitter) {
                emitEvent2Js(view, "onError", null, data);
            }
        });
        view.emitter.on(EgretView.ON_EGRET_JS_ERROR, new Emitter.Listener<String>() {
            @Override
            public void onEvent(String event, String data, Emitter emitter) {
                emitEvent2Js(view, "onJSError", null, data);
            }
        });
        view.emitter.on(EgretView.ON_INITIALIZE_FAILED, new Emitter.Listener<Object>() {
            @Override
            public void onEvent(String event, Object data, Emitter emitter) {
                // Initialization failure carries no payload, so both event and value are null.
                emitEvent2Js(view, "onInitializeFailed", null, null);
            }
        });
        view.emitter.on(EgretView.ON_EGRET_JS_BRIDGE, new Emitter.Listener<EgretView.EventData_ON_EGRET_JS_BRIDGE>() {
            @Override
            public void onEvent(String event, EgretView.EventData_ON_EGRET_JS_BRIDGE data, Emitter emitter) {
                // Bridge messages are the only events that fill the "event" key, using the game's
                // own event name.
                emitEvent2Js(view, "onMessage", data.event, data.message);
            }
        });
        return view;
    }

    /**
     * A null event leaves the "event" key out, while value is always put, even when null; onState
     * gives {action:"onState", value:data}. The context cast holds because createViewInstance
     * built the view with the ThemedReactContext.
     */
    protected void emitEvent2Js(EgretView view, String action, String event, String value) {
        WritableMap map = Arguments.createMap();
        map.putString("action", action);
        if (event != null) {
            map.putString("event", event);
        }
        map.putString("value", value);
        ((ReactContext) view.getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), "topChange", map);
    }

    @ReactProp(name = "content")
    public void setContent(EgretView view, String content) {
        // Null or empty content is ignored, so clearing the prop doesn't stop or reboot the game.
        if (content == null || content.isEmpty()) {
            return;
        }
        // Malformed JSON makes Gson throw here.
        view.boot(new Gson().fromJson(content, EgretView.Content.class));
    }

    @ReactProp(name = "message")
    public void setMessage(EgretView view, String message) {
        if (message == null || message.isEmpty()) {
            return;
        }
        // Gson fills fields by name, so {"event":"x","data":"y"} sends event x with data y;
        // missing keys stay null.
        Message msg = new Gson().fromJson(message, Message.class);
        view.sendToEgretJs(msg.event, msg.data);
    }

    /**
     * Only event and data are read, and data must be a JSON string rather than a nested object.
     */
    static class Message {
        String event;
        String data;
    }
}
