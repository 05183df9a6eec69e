// Stand-in for the Honor IAP SDK (com.hihonor.iap), not served by the registry.
package com.hihonor.iap.sdk.bean;

public class ConsumeResult {
    private final String consumeData;

    public ConsumeResult(String consumeData) {
        this.consumeData = consumeData;
    }

    public String getConsumeData() {
        return consumeData;
    }
}
