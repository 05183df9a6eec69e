// Stand-in for the Egret Native runtime's ExternalInterface (org.egret.runtime.component), not
// served by the registry: the named native interfaces the game's JS can call, and the calls from
// native to the game's JS (logged only: no JS engine here).
package org.egret.runtime.component.externalInterface;

import android.util.Log;

import org.egret.runtime.core.InnerBridge;
import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;

public class ExternalInterface {
    private final InnerBridge innerBridge;
    private final HashMap<String, INativePlayer.INativeInterface> callbacks = new HashMap<>();

    public ExternalInterface(InnerBridge innerBridge) {
        this.innerBridge = innerBridge;
    }

    public void addCallback(String name, INativePlayer.INativeInterface callback) {
        callbacks.put(name, callback);
    }

    public void callJSInterface(String name, String message) {
        Log.d("EgretExternalInterface", "to JS " + name + ": " + message);
    }

    /** What the game's JS does when it calls the native interface name. */
    public boolean callNative(String name, String message) {
        INativePlayer.INativeInterface callback = callbacks.get(name);
        if (callback == null) return false;
        callback.callback(message);
        return true;
    }
}
