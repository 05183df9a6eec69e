// Stand-in for the AppCoins billing SDK (com.appcoins.sdk.billing), not served by the registry.
package com.appcoins.sdk.billing;

public class BillingFlowParams {
    private final String sku;
    private final String skuType;
    private final String orderReference;
    private final String developerPayload;
    private final String origin;

    public BillingFlowParams(String sku, String skuType, String orderReference, String developerPayload, String origin) {
        this.sku = sku;
        this.skuType = skuType;
        this.orderReference = orderReference;
        this.developerPayload = developerPayload;
        this.origin = origin;
    }

    public String getSku() {
        return sku;
    }

    public String getSkuType() {
        return skuType;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
