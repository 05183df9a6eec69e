// Stand-in for the Aptoide OSP billing SDK (com.aptoide.sdk.billing), not served by the registry.
package com.aptoide.sdk.billing;

import java.util.List;

/** The result listeners of AptoideBillingClient. */
public final class Listeners {
    private Listeners() {
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
    }

    public interface ProductDetailsResponseListener {
        void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
    }

    public interface ConsumeResponseListener {
        void onConsumeResponse(BillingResult billingResult, String purchaseToken);
    }
}
