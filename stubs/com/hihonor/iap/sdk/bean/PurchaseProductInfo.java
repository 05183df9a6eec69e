// Stand-in for the Honor IAP SDK (com.hihonor.iap), not served by the registry.
// A purchase as the store describes it in its purchase JSON.
package com.hihonor.iap.sdk.bean;

public class PurchaseProductInfo {
    private String productId;
    private String purchaseToken;
    private String bizOrderNo;
    private String developerPayload;

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getBizOrderNo() {
        return bizOrderNo;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
