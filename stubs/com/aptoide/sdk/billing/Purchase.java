// Stand-in for the Aptoide OSP billing SDK (com.aptoide.sdk.billing), not served by the registry.
package com.aptoide.sdk.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's Purchase, which reads store data, this stub gives state 0, an empty package
 * name and signature, and an order id made from the token.
 */
public class Purchase {
    private final String purchaseToken;
    private final String productId;
    private final String developerPayload;
    private final AccountIdentifiers accountIdentifiers;
    private final long purchaseTime = System.currentTimeMillis();

    Purchase(String purchaseToken, String productId, String developerPayload, String obfuscatedAccountId) {
        this.purchaseToken = purchaseToken;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.accountIdentifiers = new AccountIdentifiers(obfuscatedAccountId);
    }

    public String getOrderId() {
        return "order-" + purchaseToken;
    }

    public String getPackageName() {
        return "";
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** 0: purchased. */
    public int getPurchaseState() {
        return 0;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getOriginalJson() {
        return "{\"productId\":\"" + productId + "\",\"purchaseToken\":\"" + purchaseToken + "\"}";
    }

    public String getSignature() {
        return "";
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public List<String> getProducts() {
        List<String> list = new ArrayList<>();
        list.add(productId);
        return list;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }
}
