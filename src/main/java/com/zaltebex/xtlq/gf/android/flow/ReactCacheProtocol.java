package com.zaltebex.xtlq.gf.android.flow;

/** A cache-protocol page shown outside its own activity; the protocol listener closes it with finish(). */
public interface ReactCacheProtocol {
    void finish();
}
