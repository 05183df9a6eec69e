package com.lorriria.sdk.rn;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/** Native -> React messages of the old SDK's screens: each map is emitted to JS as a "NativeToRN" device event. */
public class NativeToRNModule {

    public static final String EVENT_NAME = "NativeToRN";

    /** Nothing is sent while the screen has no React context yet. */
    public static void sendMsg(ReactContext reactContext, WritableMap params) {
        if (reactContext == null) {
            return;
        }
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_NAME, params);
    }
}
