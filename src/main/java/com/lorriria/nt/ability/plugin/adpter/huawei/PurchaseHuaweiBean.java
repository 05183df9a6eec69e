/*
 * A plain mutable holder: ten private fields, each with a getter and a setter, and no logic or
 * checks. Its boolean getters use the get prefix (getSubValid, getAutoRenewing) rather than is.
 */
package com.lorriria.nt.ability.plugin.adpter.huawei;

/**
 * An HMS purchase as handed to JS: its main fields and, in purchaseInfo, the purchase data JSON.
 */
public class PurchaseHuaweiBean {
    private String productId;
    private String orderHwID;
    private String purchaseToken;
    /**
     * Held as a String; nothing here parses it, and the other fields are set separately through
     * their own setters.
     */
    private String purchaseInfo;
    private boolean subValid;
    private boolean autoRenewing;
    /**
     * A long that stays 0 until set; no unit or range is enforced here.
     */
    private long expirationDate;
    private String subscriptionId;
    /**
     * kind and purchaseState are plain ints, 0 until set; no values are checked.
     */
    private int kind;
    private int purchaseState;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getOrderHwID() {
        return orderHwID;
    }

    public void setOrderHwID(String orderHwID) {
        this.orderHwID = orderHwID;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseInfo() {
        return purchaseInfo;
    }

    public void setPurchaseInfo(String purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }

    public boolean getSubValid() {
        return subValid;
    }

    public void setSubValid(boolean subValid) {
        this.subValid = subValid;
    }

    public boolean getAutoRenewing() {
        return autoRenewing;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }
}
