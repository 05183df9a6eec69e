// Stand-in for the Muu (MG) SDK (com.chsdk), not served by the registry: the answer of a game-log
// event.
package com.chsdk.listener;

public interface OnEventListener {
    void onSuccess();

    void onFailed(int code, String msg);
}
