// Stand-in for the 233 Leyuan (Meta) game SDK (com.meta.android.mpg), not served by the registry.
package com.meta.android.mpg.payment.callback;

public interface PayResultCallback {
    void onPayResult(int errorCode, String errorMsg);
}
