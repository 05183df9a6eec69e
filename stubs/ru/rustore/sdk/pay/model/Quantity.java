// Stand-in for RuStore Pay (ru.rustore.sdk.pay), not served by the registry.
package ru.rustore.sdk.pay.model;

public class Quantity {
    private final int value;

    public Quantity(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
