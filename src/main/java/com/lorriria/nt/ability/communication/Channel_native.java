/*
 * A channel named "native" that subscribes to the static BridgeModule emitter. Messages under
 * keyOfReceive go to receive, and J2N messages go to this channel's own NativeEventProcessor. The
 * constructor boots the processor, then loads the game in landscape or portrait form to match the
 * activity, passing extras, which are null from the one-argument constructor.
 */
package com.lorriria.nt.ability.communication;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.lorriria.core.Emitter;
import com.lorriria.modolibrary.BuildConfig;
import com.lorriria.nt.module.base.BridgeModule;
import com.lorriria.nt.module.base.NativeEventProcessor;
import com.lorriria.util.DeviceUtil;

public class Channel_native extends Channel {

    private static final String TAG = "Channel_native";
    private final NativeEventProcessor processor;
    /** This channel's listeners on the static BridgeModule emitter; onDestroy takes them off. */
    private Emitter.Listener<BridgeModule.Message> receiveListener;
    private Emitter.Listener<BridgeModule.Message> j2nListener;

    public Channel_native(Activity activity) {
        this(activity, null);
    }

    public Channel_native(Activity activity, Bundle extras) {
        this.name = "native";
        this.processor = new NativeEventProcessor();
        // The listener is assigned inline so onDestroy can later remove this same object.
        BridgeModule.emitter.on(keyOfReceive, receiveListener = new Emitter.Listener<BridgeModule.Message>() {

            @Override
            public void onEvent(String event, BridgeModule.Message data, Emitter emitter) {
                Channel_native.this.receive(data.body, null);
            }
        });
        BridgeModule.emitter.on("J2N", j2nListener = new Emitter.Listener<BridgeModule.Message>() {

            @Override
            public void onEvent(String event, BridgeModule.Message data, Emitter emitter) {
                BridgeModule.send2Processor(activity, processor, data.body);
            }
        });

        // The processor is booted before the game is loaded.
        this.processor.boot(activity);

        if (DeviceUtil.isLandscape(activity)) {
            this.processor.loadLandscapeGame(activity, extras);
        } else {
            this.processor.loadGame(activity, extras);
        }
    }

    /**
     * 仅在 DEBUG 下打印日志
     *
     * @param content 消息内容
     * @param info    额外信息
     */
    @Override
    protected void onSend(String content, ExtInfo info) {
        if (BuildConfig.DEBUG) Log.d(TAG, "N2J onSend: " + content);
    }

    @Override
    protected String getExcludeFlag() {
        return "\"toChlNative\":false";
    }

    @Override
    protected void onDestroy() {
        // The emitter is static, so listeners left on it would keep this channel and its activity
        // reachable and keep delivering to it after it is destroyed.
        BridgeModule.emitter.off(keyOfReceive, receiveListener);
        BridgeModule.emitter.off("J2N", j2nListener);
    }
}
