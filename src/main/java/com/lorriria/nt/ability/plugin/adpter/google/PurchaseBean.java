/*
 * A plain mutable holder: sixteen private fields, each with a getter and a setter, and no logic or
 * checks. It can be built empty and filled field by field, or built from just a purchase token, a
 * product type and a sku, with the other fields left for later setters.
 */
package com.lorriria.nt.ability.plugin.adpter.google;

import com.android.billingclient.api.AccountIdentifiers;

/**
 * One Play purchase as handed to JS (pay, queryPurchases) and back into consume: the purchase
 * fields, the price and title of its product, and its product type ("inapp" is consumed, any
 * other type acknowledged).
 */
public class PurchaseBean {
    private String orderId;
    private boolean acknowledged;
    private boolean autoRenewing;
    /**
     * Stored as given; nothing here parses it or checks it against signature.
     */
    private String originalJson;
    private String packageName;
    private String signature;
    /**
     * An int that stays 0 until setPurchaseState is called; no range is enforced.
     */
    private int purchaseState;
    private long purchaseTime;
    private String purchaseToken;
    private String sku;
    /**
     * A plain int field; getHashCode and setHashCode only read and write it, and they are separate
     * from Object.hashCode, which this class does not override.
     */
    private int hashCode;
    private String currency;
    /**
     * The amount is held as text, not a number, and its getter and setter keep the underscore:
     * getOrder_amount, setOrder_amount.
     */
    private String order_amount;
    private String order_name;
    /**
     * Held by reference: setAccountIdentifiers stores the very object it is given.
     */
    private AccountIdentifiers accountIdentifiers;
    private String productType;

    /**
     * Every field starts at its Java default: null for objects, false for the two flags, 0 for the
     * numbers.
     */
    public PurchaseBean() {
    }

    /**
     * Sets only these three fields; orderId, the price fields, the state and all the others keep
     * their defaults until their setters run.
     */
    public PurchaseBean(String purchaseToken, String productType, String sku) {
        this.purchaseToken = purchaseToken;
        this.productType = productType;
        this.sku = sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public int getHashCode() {
        return hashCode;
    }

    public void setHashCode(int hashCode) {
        this.hashCode = hashCode;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    public void setOrder_amount(String order_amount) {
        this.order_amount = order_amount;
    }

    public String getOrder_name() {
        return order_name;
    }

    public void setOrder_name(String order_name) {
        this.order_name = order_name;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public void setAccountIdentifiers(AccountIdentifiers accountIdentifiers) {
        this.accountIdentifiers = accountIdentifiers;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }
}
