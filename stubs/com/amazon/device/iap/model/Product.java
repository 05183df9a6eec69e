// Stand-in for the Amazon Appstore IAP SDK (com.amazon.device.iap), not served by the registry.
// A product of the stand-in store: its title is its sku.
package com.amazon.device.iap.model;

public class Product {
    private final String sku;

    public Product(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return sku;
    }

    public String getDescription() {
        return "";
    }

    public String getPrice() {
        return "";
    }

    public String getSmallIconUrl() {
        return "";
    }
}
