// Stand-in for the Muu (MG) SDK (com.mgsdk.api), not served by the registry: the answer of a payment.
package com.mgsdk.api;

public interface PayCallBack {
    void success(String orderId);

    void failed(int code, String error);
}
