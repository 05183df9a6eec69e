// Stand-in for RuStore Pay (ru.rustore.sdk.pay), not served by the registry.
package ru.rustore.sdk.pay.model;

import java.util.Date;

public class SubscriptionPurchase extends Purchase {
    private final ProductId productId;

    public SubscriptionPurchase(PurchaseId purchaseId, InvoiceId invoiceId, OrderId orderId, PurchaseStatus status,
                                ProductId productId) {
        super(purchaseId, invoiceId, orderId, PurchaseType.ONE_STEP, status);
        this.productId = productId;
    }

    public ProductId getProductId() {
        return productId;
    }

    /**
     * Always null in this stub; RuStore Pay gives the subscription's expiration date.
     */
    public Date getExpirationDate() {
        return null;
    }

    public boolean getGracePeriodEnabled() {
        return false;
    }
}
