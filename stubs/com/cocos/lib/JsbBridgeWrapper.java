/*
 * Stand-in for the Cocos Creator engine's JsbBridgeWrapper (com.cocos.lib, Cocos host runtime).
 * The engine is a host and is not rebuilt: this keeps the script-event listeners the Java side
 * adds and records what Java dispatches to the script side, without a script engine.
 */
package com.cocos.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JsbBridgeWrapper {

    public interface OnScriptEventListener {
        void onScriptEvent(String arg);
    }

    private static JsbBridgeWrapper instance;

    private final HashMap<String, ArrayList<OnScriptEventListener>> listeners = new HashMap<>();

    /** Events the Java side dispatched to the script side, as {key, body}, oldest first. */
    public final List<String[]> dispatched = new ArrayList<>();

    public static synchronized JsbBridgeWrapper getInstance() {
        if (instance == null) {
            instance = new JsbBridgeWrapper();
        }
        return instance;
    }

    public synchronized void addScriptEventListener(String eventName, OnScriptEventListener listener) {
        ArrayList<OnScriptEventListener> list = listeners.get(eventName);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(eventName, list);
        }
        list.add(listener);
    }

    public synchronized void removeAllListeners() {
        listeners.clear();
    }

    public synchronized void dispatchEventToScript(String eventName, String arg) {
        dispatched.add(new String[]{eventName, arg});
    }

    /** What the script side does when it sends an event to Java (the host's part). */
    public void dispatchEventToNative(String eventName, String arg) {
        ArrayList<OnScriptEventListener> copy;
        synchronized (this) {
            ArrayList<OnScriptEventListener> list = listeners.get(eventName);
            copy = list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
        for (OnScriptEventListener l : copy) {
            l.onScriptEvent(arg);
        }
    }
}
