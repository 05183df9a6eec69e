package com.lorriria.core;

import java.util.ArrayList;

/**
 * Emitter of one unnamed event. Emitting is synchronous and walks a copy of the listeners, so a
 * listener may remove itself while it runs.
 */
public class EasyEmitter<T> {

    protected final ArrayList<Listener<T>> list = new ArrayList<>();

    public synchronized void on(Listener<T> listener) {
        if (listener != null && !list.contains(listener)) list.add(listener);
    }

    public synchronized void off(Listener<T> listener) {
        list.remove(listener);
    }

    public void emit(T data) {
        ArrayList<Listener<T>> copy;
        synchronized (this) {
            copy = new ArrayList<>(list);
        }
        for (Listener<T> listener : copy) {
            listener.call(data);
        }
    }

    public static abstract class Listener<T> {
        protected abstract void onHandler(T data);

        public void call(T data) {
            onHandler(data);
        }
    }
}
