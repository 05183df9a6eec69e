package com.lorriria.core;

/**
 * Result handler: exactly one of err and data matters. May be fired from any thread; the
 * handler runs on the thread that fires it.
 */
public abstract class Callback<T> {

    protected abstract void onHandler(Msg err, T data);

    public void call(Msg err, T data) {
        onHandler(err, data);
    }

    public void success(T data) {
        onHandler(null, data);
    }

    public void success() {
        onHandler(null, null);
    }

    public void fail(Msg err) {
        onHandler(err, null);
    }

    public void fail(Msg err, T data) {
        onHandler(err, data);
    }

    public void fail(MsgException e) {
        onHandler(e.msg, null);
    }
}
