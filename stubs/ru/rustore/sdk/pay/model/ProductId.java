// Stand-in for RuStore Pay (ru.rustore.sdk.pay), not served by the registry.
package ru.rustore.sdk.pay.model;

public class ProductId {
    private final String value;

    public ProductId(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
