// Stand-in for the ByteDance ttgame union SDK (com.bytedance.ttgame, Douyin), not served by the registry: the answer of a payment.
package com.bytedance.ttgame.tob.optional.union.api.pay;

public class PayResult {
    private final int sdkCode;
    private final String sdkMessage;

    public PayResult(int sdkCode, String sdkMessage) {
        this.sdkCode = sdkCode;
        this.sdkMessage = sdkMessage;
    }

    public int getSdkCode() {
        return sdkCode;
    }

    public String getSdkMessage() {
        return sdkMessage;
    }
}
