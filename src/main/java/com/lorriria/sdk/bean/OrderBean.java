/*
 * Carries one purchase as public fields filled through plain setters. None of them validates or
 * converts its input, and purchaseTime is a primitive long, so an unset time stays 0.
 */
package com.lorriria.sdk.bean;

/** One unconsumed Google purchase in the upload-order body. */
public class OrderBean {
    public String purchaseToken;
    public String productId;
    public String orderId;
    public String ucOrderId;
    public long purchaseTime;
    /**
     * Stored as given; nothing here checks it against the other fields.
     */
    public String originalJson;

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setUcOrderId(String ucOrderId) {
        this.ucOrderId = ucOrderId;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }
}
