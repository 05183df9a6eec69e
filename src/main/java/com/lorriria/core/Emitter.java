package com.lorriria.core;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Named-event emitter. Emitting is synchronous, on the caller's thread; listeners may call
 * {@link #off} (or add listeners) from inside {@link Listener#onEvent}, since each emit walks a
 * copy of the listener list.
 */
public class Emitter {

    /** Whoever owns this emitter (set by the owner, e.g. Bridge). */
    public Object owner;

    protected final HashMap<String, ArrayList<Listener>> map = new HashMap<>();
    protected final ArrayList<Listener> everyList = new ArrayList<>();

    public synchronized void on(String event, Listener listener) {
        if (event == null || listener == null) return;
        ArrayList<Listener> list = map.get(event);
        if (list == null) {
            list = new ArrayList<>();
            map.put(event, list);
        }
        if (!list.contains(listener)) list.add(listener);
    }

    public synchronized void off(String event, Listener listener) {
        ArrayList<Listener> list = map.get(event);
        if (list == null) return;
        list.remove(listener);
        if (list.isEmpty()) map.remove(event);
    }

    public synchronized void offAll() {
        map.clear();
        everyList.clear();
    }

    /** The listener hears every event emitted here, under the event's own name. */
    public synchronized void onEvery(Listener listener) {
        if (listener != null && !everyList.contains(listener)) everyList.add(listener);
    }

    public void emit(String event) {
        emit(event, null);
    }

    @SuppressWarnings("unchecked")
    public void emit(String event, Object data) {
        ArrayList<Listener> copy;
        synchronized (this) {
            ArrayList<Listener> list = map.get(event);
            copy = list == null ? new ArrayList<>() : new ArrayList<>(list);
            copy.addAll(everyList);
        }
        for (Listener listener : copy) {
            listener.onEvent(event, data, this);
        }
    }

    /** The listeners one owner puts on an emitter, so that it can take them all off at once. */
    public static class Subscriptions {
        private final Emitter emitter;
        private final ArrayList<String> events = new ArrayList<>();
        private final ArrayList<Listener> listeners = new ArrayList<>();

        public Subscriptions(Emitter emitter) {
            this.emitter = emitter;
        }

        public void on(String event, Listener listener) {
            events.add(event);
            listeners.add(listener);
            emitter.on(event, listener);
        }

        public void offAll() {
            for (int i = 0; i < events.size(); i++) {
                emitter.off(events.get(i), listeners.get(i));
            }
            events.clear();
            listeners.clear();
        }
    }

    public static abstract class Listener<T> {
        public abstract void onEvent(String event, T data, Emitter emitter);
    }

    /** An event of one emitter handed on as the data of another. */
    public static class EventData {
        public String event;
        public Object data;
        public transient Emitter emitter;

        public EventData(String event, Object data, Emitter emitter) {
            this.event = event;
            this.data = data;
            this.emitter = emitter;
        }
    }
}
