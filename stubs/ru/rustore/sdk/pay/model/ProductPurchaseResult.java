// Stand-in for RuStore Pay (ru.rustore.sdk.pay), not served by the registry.
package ru.rustore.sdk.pay.model;

public class ProductPurchaseResult {
    private final PurchaseId purchaseId;
    private final ProductId productId;
    private final InvoiceId invoiceId;
    private final OrderId orderId;
    private final PurchaseType purchaseType;
    /**
     * Always true from this stub's purchase; the library gives false for real payments.
     */
    private final boolean sandbox;

    public ProductPurchaseResult(PurchaseId purchaseId, ProductId productId, InvoiceId invoiceId, OrderId orderId,
                                 PurchaseType purchaseType, boolean sandbox) {
        this.purchaseId = purchaseId;
        this.productId = productId;
        this.invoiceId = invoiceId;
        this.orderId = orderId;
        this.purchaseType = purchaseType;
        this.sandbox = sandbox;
    }

    public PurchaseId getPurchaseId() {
        return purchaseId;
    }

    public ProductId getProductId() {
        return productId;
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

    public boolean getSandbox() {
        return sandbox;
    }
}
