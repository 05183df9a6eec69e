// Stand-in for Google Play Billing (com.android.billingclient), which the registry does not serve.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class PurchaseHistoryRecord {
    private final Purchase purchase;

    PurchaseHistoryRecord(Purchase purchase) {
        this.purchase = purchase;
    }

    public long getPurchaseTime() {
        return purchase.getPurchaseTime();
    }

    public String getOriginalJson() {
        return purchase.getOriginalJson();
    }

    public List<String> getProducts() {
        return purchase.getProducts();
    }

    public List<String> getSkus() {
        return new ArrayList<>(purchase.getProducts());
    }

    public String getPurchaseToken() {
        return purchase.getPurchaseToken();
    }

    public String getDeveloperPayload() {
        // Always empty here; Play Billing reads it from the purchase JSON.
        return "";
    }

    public String getSignature() {
        return purchase.getSignature();
    }
}
