// Stand-in for the Qihoo 360 game SDK (com.qihoo.gamecenter.sdk), not served by the registry: the
// JSON answer of a login, logout or payment.
package com.qihoo.gamecenter.sdk.protocols;

public interface IDispatcherCallback {
    void onFinished(String data);
}
