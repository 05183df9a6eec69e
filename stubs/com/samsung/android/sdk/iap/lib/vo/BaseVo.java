// Stand-in for Samsung IAP (com.samsung.android.sdk.iap), not served by the registry.
// An item read from its JSON (keys itemId, itemName, itemDesc, type, currencyCode, itemPrice,
// itemPriceString, purchaseId, paymentId, orderId, purchaseDate, obfuscatedAccountId,
// obfuscatedProfileId).
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseVo {
    private final String jsonString;
    private final String itemId;
    private final String itemName;
    private final String itemDesc;
    private final String type;
    private final String currencyCode;
    private final Double itemPrice;
    private final String itemPriceString;
    private final String purchaseId;
    private final String paymentId;
    private final String orderId;
    private final String purchaseDate;
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    public BaseVo(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        this.jsonString = jsonString;
        itemId = json.optString("itemId", null);
        itemName = json.optString("itemName", itemId);
        itemDesc = json.optString("itemDesc", "");
        type = json.optString("type", "item");
        currencyCode = json.optString("currencyCode", "");
        itemPrice = json.optDouble("itemPrice", 0);
        itemPriceString = json.optString("itemPriceString", "");
        purchaseId = json.optString("purchaseId", null);
        paymentId = json.optString("paymentId", null);
        orderId = json.optString("orderId", null);
        purchaseDate = json.optString("purchaseDate", null);
        obfuscatedAccountId = json.optString("obfuscatedAccountId", null);
        obfuscatedProfileId = json.optString("obfuscatedProfileId", null);
    }

    public String getJsonString() {
        return jsonString;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public String getType() {
        return type;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public Double getItemPrice() {
        return itemPrice;
    }

    public String getItemPriceString() {
        return itemPriceString;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
