// Stand-in for RuStore Pay (ru.rustore.sdk.pay), not served by the registry. One in-process store:
// payments are available; a purchase is cancelled unless a test's call to setNextPurchase gave
// the purchase id it succeeds with (sandbox). A two-step purchase then waits (PAID) until it is
// confirmed or cancelled; getPurchases lists what the store holds. Answers are settled at once.
package ru.rustore.sdk.pay;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.rustore.sdk.core.tasks.Task;
import ru.rustore.sdk.pay.model.DeveloperPayload;
import ru.rustore.sdk.pay.model.InvoiceId;
import ru.rustore.sdk.pay.model.PreferredPurchaseType;
import ru.rustore.sdk.pay.model.ProductPurchase;
import ru.rustore.sdk.pay.model.ProductPurchaseParams;
import ru.rustore.sdk.pay.model.ProductPurchaseResult;
import ru.rustore.sdk.pay.model.Purchase;
import ru.rustore.sdk.pay.model.PurchaseAvailabilityResult;
import ru.rustore.sdk.pay.model.PurchaseId;
import ru.rustore.sdk.pay.model.PurchaseStatus;
import ru.rustore.sdk.pay.model.PurchaseType;
import ru.rustore.sdk.pay.model.RuStorePaymentException;
import ru.rustore.sdk.pay.model.SdkTheme;
import ru.rustore.sdk.pay.model.StandInAccess;

public class RuStorePayClient {
    public static final Companion Companion = new Companion();
    private static final RuStorePayClient instance = new RuStorePayClient();
    private static final List<ProductPurchase> purchases = new ArrayList<>();
    private static String nextPurchaseId;

    /** Test hook: the next purchase succeeds with this purchase id (null: it is cancelled). */
    public static synchronized void setNextPurchase(String purchaseId) {
        nextPurchaseId = purchaseId;
    }

    /** Test hook: the store forgets every purchase. */
    public static synchronized void resetStandIn() {
        nextPurchaseId = null;
        purchases.clear();
    }

    public static class Companion {
        public RuStorePayClient getInstance() {
            return instance;
        }
    }

    public PurchaseInteractor getPurchaseInteractor() {
        return new PurchaseInteractor();
    }

    public IntentInteractor getIntentInteractor() {
        return new IntentInteractor();
    }

    public static class IntentInteractor {
        /**
         * Empty here; the library handles the store's return intent in this call.
         */
        public void proceedIntent(Intent intent, SdkTheme theme) {
        }
    }

    public static class PurchaseInteractor {
        public Task<PurchaseAvailabilityResult> getPurchaseAvailability() {
            // Always Available here; the library checks whether the store and payments can be used
            // on the device.
            return Task.success(new PurchaseAvailabilityResult.Available());
        }

        /**
         * Ignores theme, options and quantity; the library shows a payment sheet here.
         */
        public Task<ProductPurchaseResult> purchase(ProductPurchaseParams params, PreferredPurchaseType type,
                                                    SdkTheme theme, Object options) {
            synchronized (RuStorePayClient.class) {
                String id = nextPurchaseId;
                nextPurchaseId = null;
                if (id == null) {
                    return Task.failure(new RuStorePaymentException.ProductPurchaseCancelled(null));
                }
                PurchaseType purchaseType = type == PreferredPurchaseType.ONE_STEP ? PurchaseType.ONE_STEP : PurchaseType.TWO_STEP;
                PurchaseId purchaseId = new PurchaseId(id);
                InvoiceId invoiceId = new InvoiceId("invoice-" + id);
                purchases.add(new ProductPurchase(purchaseId, invoiceId, params.getOrderId(), purchaseType,
                        purchaseType == PurchaseType.ONE_STEP ? PurchaseStatus.CONFIRMED : PurchaseStatus.PAID,
                        params.getProductId()));
                return Task.success(new ProductPurchaseResult(purchaseId, params.getProductId(), invoiceId,
                        params.getOrderId(), purchaseType, true));
            }
        }

        public Task<Object> confirmTwoStepPurchase(PurchaseId purchaseId, DeveloperPayload developerPayload) {
            synchronized (RuStorePayClient.class) {
                for (ProductPurchase purchase : purchases) {
                    if (purchase.getPurchaseId().getValue().equals(purchaseId.getValue())
                            && purchase.getStatus() == PurchaseStatus.PAID) {
                        StandInAccess.confirm(purchase, developerPayload);
                        return Task.success(new Object());
                    }
                }
            }
            return Task.failure(new RuStorePaymentException("no paid purchase " + purchaseId.getValue()));
        }

        public Task<Object> cancelTwoStepPurchase(PurchaseId purchaseId) {
            synchronized (RuStorePayClient.class) {
                Iterator<ProductPurchase> it = purchases.iterator();
                while (it.hasNext()) {
                    ProductPurchase purchase = it.next();
                    if (purchase.getPurchaseId().getValue().equals(purchaseId.getValue())
                            && purchase.getStatus() == PurchaseStatus.PAID) {
                        it.remove();
                        return Task.success(new Object());
                    }
                }
            }
            return Task.failure(new RuStorePaymentException("no paid purchase " + purchaseId.getValue()));
        }

        /**
         * Ignores its three filters and returns every held purchase; the library filters by
         * product type, status and purchase type.
         */
        public Task<List<Purchase>> getPurchases(Object productType, Object purchaseStatus, Object purchaseType) {
            synchronized (RuStorePayClient.class) {
                return Task.success(new ArrayList<>(purchases));
            }
        }
    }
}
