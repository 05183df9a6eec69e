// Stand-in for RuStore Pay (ru.rustore.sdk.pay), not served by the registry.
package ru.rustore.sdk.pay.model;

import java.util.Date;

public abstract class Purchase {
    private final PurchaseId purchaseId;
    private final InvoiceId invoiceId;
    private final OrderId orderId;
    private final PurchaseType purchaseType;
    PurchaseStatus status;
    private final Date purchaseTime = new Date();
    DeveloperPayload developerPayload;

    Purchase(PurchaseId purchaseId, InvoiceId invoiceId, OrderId orderId, PurchaseType purchaseType, PurchaseStatus status) {
        this.purchaseId = purchaseId;
        this.invoiceId = invoiceId;
        this.orderId = orderId;
        this.purchaseType = purchaseType;
        this.status = status;
    }

    public PurchaseId getPurchaseId() {
        return purchaseId;
    }

    public InvoiceId getInvoiceId() {
        return invoiceId;
    }

    public OrderId getOrderId() {
        return orderId;
    }

    public PurchaseType getPurchaseType() {
        return purchaseType;
    }

    public PurchaseStatus getStatus() {
        return status;
    }

    /**
     * Description, amount label, price and currency are fixed blanks or zero, and getSandbox is
     * always true, unlike RuStore Pay, which gives the purchase's own values.
     */
    public Description getDescription() {
        return new Description("");
    }

    public Date getPurchaseTime() {
        return purchaseTime;
    }

    public AmountLabel getAmountLabel() {
        return new AmountLabel("");
    }

    public Price getPrice() {
        return new Price(0);
    }

    public Currency getCurrency() {
        return new Currency("");
    }

    public DeveloperPayload getDeveloperPayload() {
        return developerPayload;
    }

    public boolean getSandbox() {
        return true;
    }
}
