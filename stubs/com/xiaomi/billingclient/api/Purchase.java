// Stand-in for Xiaomi global billing (com.xiaomi.billingclient), not served by the registry.
// Made from its JSON (keys orderId, packageName, skus, purchaseTime, purchaseState,
// purchaseToken, acknowledged) and signature; only a test builds one.
package com.xiaomi.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final String orderId;
    private final String packageName;
    private final List<String> skus = new ArrayList<>();
    private final long purchaseTime;
    private final int purchaseState;
    private final String purchaseToken;
    boolean acknowledged;
    private final String originalJson;
    private final String signature;

    public Purchase(String originalJson, String signature) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        this.orderId = json.optString("orderId", null);
        this.packageName = json.optString("packageName", null);
        JSONArray array = json.optJSONArray("skus");
        for (int i = 0; array != null && i < array.length(); i++) {
            skus.add(array.optString(i));
        }
        this.purchaseTime = json.optLong("purchaseTime");
        this.purchaseState = json.optInt("purchaseState", 1);
        this.purchaseToken = json.optString("purchaseToken", null);
        this.acknowledged = json.optBoolean("acknowledged");
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getSkus() {
        return skus;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /** 1: purchased. */
    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
