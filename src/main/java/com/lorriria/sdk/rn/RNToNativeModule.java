package com.lorriria.sdk.rn;

import android.os.Message;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.lorriria.sdk.contents.EventBusContents;

import org.greenrobot.eventbus.EventBus;

/**
 * React -> native messages of the old SDK's screens, exposed to JS as "RNToNative": the page's JSON
 * text {"event": ..., "data": ...} is posted on the default EventBus as a Message with what
 * EventBusContents.EVENT_RN, which every open screen of the old SDK reads. Answers go back through
 * NativeToRNModule.
 */
public class RNToNativeModule extends ReactContextBaseJavaModule {

    public RNToNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return "RNToNative";
    }

    @ReactMethod
    public void sendMsg(String msg) {
        Message message = Message.obtain();
        message.what = EventBusContents.EVENT_RN;
        message.obj = msg;
        EventBus.getDefault().post(message);
    }
}
