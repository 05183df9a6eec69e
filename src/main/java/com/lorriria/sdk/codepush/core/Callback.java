package com.lorriria.sdk.codepush.core;

/** The code-push package's result handler, in its own Msg type (see {@link com.lorriria.core.Callback}). */
public abstract class Callback<T> {

    protected abstract void onHandler(Msg err, T data);

    public void call(Msg err, T data) {
        onHandler(err, data);
    }

    public void success(T data) {
        onHandler(null, data);
    }

    public void fail(Msg err) {
        onHandler(err, null);
    }
}
