package com.lorriria.nt.ability.communication;

import org.egret.egretnativeandroid.EgretNativeAndroid;

import java.util.ArrayList;

/**
 * Channel to the Egret game through the engine's external interfaces: the game calls
 * keyOfReceive, native calls the game's keyOfSend. Until the game says it is ready (setJsReady),
 * texts to send are held and then sent in order.
 */
public class Channel_egret extends Channel {

    private EgretNativeAndroid nativeAndroid;
    private volatile boolean isJsReady;
    private final ArrayList<String> pending = new ArrayList<>();

    public Channel_egret(EgretNativeAndroid nativeAndroid) {
        this.name = "egret";
        this.nativeAndroid = nativeAndroid;
        if (nativeAndroid != null) {
            nativeAndroid.setExternalInterface(keyOfReceive, message -> receive(message, null));
        }
    }

    public void setJsReady(boolean jsReady) {
        ArrayList<String> toSend;
        synchronized (pending) {
            isJsReady = jsReady;
            if (!jsReady) return;
            toSend = new ArrayList<>(pending);
            pending.clear();
        }
        for (String content : toSend) {
            onSend(content, null);
        }
    }

    @Override
    protected void onSend(String content, ExtInfo info) {
        synchronized (pending) {
            if (!isJsReady) {
                pending.add(content);
                return;
            }
        }
        if (nativeAndroid != null) {
            nativeAndroid.callExternalInterface(keyOfSend, content);
        }
    }

    @Override
    protected String getExcludeFlag() {
        return "\"toChlEgret\":false";
    }

    @Override
    protected void onDestroy() {
        nativeAndroid = null;
        synchronized (pending) {
            pending.clear();
        }
    }
}
