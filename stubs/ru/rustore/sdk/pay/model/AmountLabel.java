// Stand-in for RuStore Pay (ru.rustore.sdk.pay), not served by the registry.
package ru.rustore.sdk.pay.model;

public class AmountLabel {
    private final String value;

    public AmountLabel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
