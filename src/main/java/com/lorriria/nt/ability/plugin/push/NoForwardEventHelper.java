package com.lorriria.nt.ability.plugin.push;

import com.lorriria.nt.ability.JsWrapper;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.util.JsonUtil;

/**
 * Events sent with {@link #emitNoForward} reach the listeners of the adapter's plugin, are not
 * handed on by PluginMgr, and go to JS once, straight through the bridge.
 */
public class NoForwardEventHelper {

    private static final ThreadLocal<String> emitting = new ThreadLocal<>();

    /** True while this thread emits the event through emitNoForward. */
    public static boolean isNoForwardEvent(String event) {
        return event != null && event.equals(emitting.get());
    }

    public static void emitNoForward(PluginAdapter adapter, String event, Object data) {
        String previous = emitting.get();
        emitting.set(event);
        try {
            adapter.emit(event, data);
        } finally {
            emitting.set(previous);
        }
        JsWrapper.getInstance().bridge.notify(event, JsonUtil.toJson(data));
    }
}
