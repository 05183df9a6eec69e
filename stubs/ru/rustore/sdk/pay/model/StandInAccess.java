// Stand-in for RuStore Pay (ru.rustore.sdk.pay), not served by the registry.
// Lets the stand-in store change a purchase it holds.
package ru.rustore.sdk.pay.model;

public class StandInAccess {
    public static void confirm(Purchase purchase, DeveloperPayload developerPayload) {
        purchase.status = PurchaseStatus.CONFIRMED;
        purchase.developerPayload = developerPayload;
    }
}
