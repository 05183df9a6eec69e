/*
 * Connects the inherited Channel logic to a React Native host. Messages arriving through
 * BridgeModule's emitter under keyOfReceive are passed to receive together with their React
 * context. Outgoing bodies go to JavaScript under keyOfSend through BridgeModule.send2Js.
 */
package com.lorriria.nt.ability.communication;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.ReactContext;
import com.lorriria.core.Emitter;
import com.lorriria.rn.module.base.BridgeModule;

public class Channel_rn extends Channel {

    public ReactNativeHost reactNativeHost;

    public Channel_rn(ReactNativeHost host) {
        this.name = "rn";
        reactNativeHost = host;
        // The listener goes on a static emitter, and nothing in this class removes it, so it stays
        // attached after onDestroy.
        BridgeModule.emitter.on(keyOfReceive, new Emitter.Listener<BridgeModule.Message>() {
            @Override
            public void onEvent(String key, BridgeModule.Message message, Emitter emitter) {
                receive(message.body, message.reactContext);
            }
        });
    }

    @Override
    protected void onSend(final String body, ExtInfo extInfo) {
        if (null != reactNativeHost) {
            ReactContext reactContext = null;
            // A React context carried in extInfo.origin takes priority over the host's current
            // context; a null or non-context origin falls back to the host's context.
            if (null != extInfo && extInfo.origin instanceof ReactContext) {
                reactContext = (ReactContext) extInfo.origin;
            }

            if (null == reactContext) {
                reactContext = reactNativeHost.getReactInstanceManager().getCurrentReactContext();
            }

            // If the host has not created a context yet, the body is dropped without any error.
            if (null != reactContext) {
                BridgeModule.send2Js(reactContext, keyOfSend, body);
            }
        }
    }

    @Override
    protected String getExcludeFlag() {
        return "\"toChlRn\":false";
    }

    @Override
    protected void onDestroy() {
        if (null != reactNativeHost) {
            // Clears the host's React instance manager, but reactNativeHost itself stays set.
            reactNativeHost.clear();
        }
    }
}
