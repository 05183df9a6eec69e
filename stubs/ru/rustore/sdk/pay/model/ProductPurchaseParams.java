// Stand-in for RuStore Pay (ru.rustore.sdk.pay), not served by the registry.
package ru.rustore.sdk.pay.model;

public class ProductPurchaseParams {
    private final ProductId productId;
    private final Quantity quantity;
    private final OrderId orderId;
    /**
     * No getters here, unlike the library; purchases read only product and order id.
     */
    private final DeveloperPayload developerPayload;
    private final String appUserId;
    private final String appUserEmail;

    public ProductPurchaseParams(ProductId productId, Quantity quantity, OrderId orderId,
                                 DeveloperPayload developerPayload, String appUserId, String appUserEmail) {
        this.productId = productId;
        this.quantity = quantity;
        this.orderId = orderId;
        this.developerPayload = developerPayload;
        this.appUserId = appUserId;
        this.appUserEmail = appUserEmail;
    }

    public ProductId getProductId() {
        return productId;
    }

    public OrderId getOrderId() {
        return orderId;
    }
}
