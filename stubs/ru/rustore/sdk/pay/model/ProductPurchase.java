// Stand-in for RuStore Pay (ru.rustore.sdk.pay), not served by the registry.
package ru.rustore.sdk.pay.model;

public class ProductPurchase extends Purchase {
    private final ProductId productId;

    public ProductPurchase(PurchaseId purchaseId, InvoiceId invoiceId, OrderId orderId, PurchaseType purchaseType,
                           PurchaseStatus status, ProductId productId) {
        super(purchaseId, invoiceId, orderId, purchaseType, status);
        this.productId = productId;
    }

    public ProductId getProductId() {
        return productId;
    }

    /**
     * Fixed at 1 and consumable here; the library reports what was bought.
     */
    public Quantity getQuantity() {
        return new Quantity(1);
    }

    public ProductType getProductType() {
        return ProductType.CONSUMABLE_PRODUCT;
    }
}
