// Stand-in for the OPPO game SDK (com.nearme.game.sdk), not served by the registry: the answer of a
// call (a message, or a message and an error code).
package com.nearme.game.sdk.callback;

public interface ApiCallback {
    void onSuccess(String resultMsg);

    void onFailure(String resultMsg, int resultCode);
}
