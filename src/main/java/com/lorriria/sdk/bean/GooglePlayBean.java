package com.lorriria.sdk.bean;

/** Body of the Google pay success report: the purchase JSON, its signature and the order id it was bought for. */
public class GooglePlayBean {
    public String purchaseData;
    public String signature;
    public String orderId;
    public String pkVersion;

    public GooglePlayBean(String purchaseData, String signature, String orderId, String pkVersion) {
        this.purchaseData = purchaseData;
        this.signature = signature;
        this.orderId = orderId;
        this.pkVersion = pkVersion;
    }
}
