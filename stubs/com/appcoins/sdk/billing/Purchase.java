// Stand-in for the AppCoins billing SDK (com.appcoins.sdk.billing), not served by the registry.
package com.appcoins.sdk.billing;

public class Purchase {
    private final String token;
    private final String sku;
    private final String developerPayload;

    public Purchase(String token, String sku, String developerPayload) {
        this.token = token;
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
