// Stand-in for Xiaomi global billing (com.xiaomi.billingclient), not served by the registry.
// The stand-in store knows every sku asked for; a subscription has one offer, base plan "base".
package com.xiaomi.billingclient.api;

import com.iap.common.apiHelper.ISkuDetails;

import java.util.ArrayList;
import java.util.List;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final List<ISkuDetails.SubscriptionOfferDetails> subscriptionOfferDetails = new ArrayList<>();

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
        if ("subs".equals(type)) {
            subscriptionOfferDetails.add(new ISkuDetails.SubscriptionOfferDetails("base", null, sku + ":base"));
        }
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return "";
    }

    public String getDescription() {
        return "";
    }

    public List<ISkuDetails.SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }
}
