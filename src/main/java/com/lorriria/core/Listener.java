package com.lorriria.core;

/** A one-argument handler, such as a progress listener. */
public abstract class Listener<T> {
    protected abstract void onHandler(T data);

    public void run(T data) {
        onHandler(data);
    }
}
