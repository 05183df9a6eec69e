package com.lorriria.rn.module.base;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lorriria.core.Emitter;

/**
 * The React Native side of the JS channel, exposed to JS as "BridgeModule". JS sends with
 * send(event, body); every message goes out on the shared static emitter under its event name,
 * with the ReactContext it came from, so a reply can reach that same context. send2Js emits a
 * device event to JS.
 */
public class BridgeModule extends ReactContextBaseJavaModule {

    public static Emitter emitter = new Emitter();

    public static class Message {
        public String event;
        public String body;
        public ReactContext reactContext;

        public Message(String event, String body, ReactContext reactContext) {
            this.event = event;
            this.body = body;
            this.reactContext = reactContext;
        }
    }

    private final ReactApplicationContext reactContext;

    public BridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @NonNull
    @Override
    public String getName() {
        return "BridgeModule";
    }

    // js发送消息给native
    @ReactMethod
    public void send(String event, String body) {
        emitter.emit(event, new Message(event, body, reactContext));
    }

    // native发送消息给js
    public static void send2Js(ReactContext reactContext, String event, String body) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(event, body);
    }
}
