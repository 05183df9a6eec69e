/*
 * A channel named "expo": text posted on Core.emitter under Expo_J2N is passed to receive, and
 * outgoing text is sent through the Expo module as an N2J event whose payload map holds it under
 * "body". Both directions stop once onDestroy clears the module.
 */
package com.lorriria.nt.ability.communication;

import android.util.Log;

import com.lorriria.core.Core;
import com.lorriria.core.Emitter;

import java.util.HashMap;

import expo.modules.kotlin.modules.Module;

public class Channel_expo extends Channel {

    private Module module;
    private static final String KEY_RECEIVE = "Expo_J2N";

    public Channel_expo(Module module) {
        this.name = "expo";
        this.module = module;
        Core.emitter.on(KEY_RECEIVE, new Emitter.Listener<String>() {
            @Override
            public void onEvent(String event, String data, Emitter emitter) {
                // The Core.emitter listener stays attached after onDestroy, so this check is what
                // drops its data.
                if (Channel_expo.this.module != null)
                    Channel_expo.this.receive(data, null);
            }
        });
    }

    @Override
    public void onSend(String body, ExtInfo info) {
        if (module != null) {
            Log.e("Channel_expo send", body);
            HashMap<String, String> payLoad = new HashMap<>();
            payLoad.put("body", body);
            module.sendEvent("N2J", payLoad);
        }
    }

    @Override
    protected String getExcludeFlag() {
        return "\"toChlExpo\":false";
    }

    @Override
    public void onDestroy() {
        this.module = null;
    }
}
