package com.lorriria.sdk.callback;

/** Told when the personal center (or the bind page) closes. */
public interface OpenCenterCallback {
    void close();
}
