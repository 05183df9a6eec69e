// Stand-in for Huawei HMS In-App Purchases (com.huawei.hms.iap), not served by the registry.
// Purchase data read from its JSON (keys productId, orderId, purchaseToken, subIsvalid,
// autoRenewing, expirationDate, subscriptionId, kind, purchaseState).
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final JSONObject json;

    public InAppPurchaseData(String jsonString) throws JSONException {
        this.json = new JSONObject(jsonString);
    }

    public String getProductId() {
        return json.optString("productId", null);
    }

    public String getOrderID() {
        return json.optString("orderId", null);
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken", null);
    }

    public boolean isSubValid() {
        return json.optBoolean("subIsvalid");
    }

    public boolean isAutoRenewing() {
        return json.optBoolean("autoRenewing");
    }

    public long getExpirationDate() {
        return json.optLong("expirationDate");
    }

    public String getSubscriptionId() {
        return json.optString("subscriptionId", null);
    }

    public int getKind() {
        return json.optInt("kind");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }
}
