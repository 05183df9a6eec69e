package com.lorriria.sdk.callback;

/** Answer of the Facebook bind query. */
public interface QueryBindCallback {
    void isBing(boolean isBind);
}
