// Stand-in for the Honor IAP SDK (com.hihonor.iap), not served by the registry.
package com.hihonor.iap.sdk.bean;

public class ConsumeReq {
    private String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
