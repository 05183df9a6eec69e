// Stand-in for Google Play Billing (com.android.billingclient), which the registry does not serve.
// One in-process store for every client: the service connects, every product asked for exists,
// and a purchase flow ends cancelled (USER_CANCELED) with no purchase. Only a test's call to
// setNextPurchase makes the next flow succeed with that purchase, which is then owned (listed by
// queryPurchasesAsync) until consumed; simulateServiceDisconnect drops the newest connection.
// Connection and purchase results come through the main looper, the other answers at once.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Owned purchases, the connection list and nextPurchase are static, so every client and test
 * shares them until resetStandIn. isFeatureSupported answers OK for any feature name once
 * connected, unlike Play Billing, which checks the feature.
 */
public class BillingClient {

    public static class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private static final class Owned {
        final Purchase purchase;
        final String productType;

        Owned(Purchase purchase, String productType) {
            this.purchase = purchase;
            this.productType = productType;
        }
    }

    private static final List<Owned> owned = new ArrayList<>();
    private static final List<BillingClient> connected = new ArrayList<>();
    private static Purchase nextPurchase;

    /** Test hook: the next purchase flow succeeds with this purchase (null: the user cancels). */
    public static synchronized void setNextPurchase(Purchase purchase) {
        nextPurchase = purchase;
    }

    /** Test hook: the store forgets every purchase and the next flow is cancelled again. */
    public static synchronized void resetStandIn() {
        nextPurchase = null;
        owned.clear();
    }

    /** Test hook: the billing service drops the newest connection; that client is told and not ready. */
    public static void simulateServiceDisconnect() {
        BillingClient client;
        synchronized (BillingClient.class) {
            if (connected.isEmpty()) return;
            client = connected.remove(connected.size() - 1);
        }
        client.ready = false;
        if (client.stateListener != null) {
            client.stateListener.onBillingServiceDisconnected();
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BillingClientStateListener stateListener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here.
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        mainHandler.post(() -> {
            ready = true;
            synchronized (BillingClient.class) {
                connected.add(this);
            }
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
        synchronized (BillingClient.class) {
            connected.remove(this);
        }
    }

    public BillingResult isFeatureSupported(String feature) {
        return result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED, "");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> list = new ArrayList<>();
        if (!ready) {
            listener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"),
                    QueryProductDetailsResult.create(list, new ArrayList<>()));
            return;
        }
        for (QueryProductDetailsParams.Product product : params.productList) {
            list.add(new ProductDetails(product.productId, product.productType));
        }
        listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""),
                QueryProductDetailsResult.create(list, new ArrayList<>()));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> list = new ArrayList<>();
        if (!ready) {
            listener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), list);
            return;
        }
        synchronized (BillingClient.class) {
            for (Owned item : owned) {
                if (item.productType.equals(params.productType)) {
                    list.add(item.purchase);
                }
            }
        }
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list);
    }

    /**
     * Unlike the other queries, this one does not check ready, so it lists owned purchases even
     * before a connection.
     */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Owned item : owned) {
                if (item.productType.equals(skuType)) {
                    records.add(new PurchaseHistoryRecord(item.purchase));
                }
            }
        }
        listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), records);
    }

    /**
     * The activity is ignored, and only the first product's type is recorded against the purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        if (params.productDetailsParamsList.isEmpty() || params.productDetailsParamsList.get(0).productDetails == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "no product");
        }
        String productType = params.productDetailsParamsList.get(0).productDetails.getProductType();
        Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = nextPurchase;
            nextPurchase = null;
            if (purchase != null) {
                // Identifiers come from the flow params only when the test's purchase has none of
                // its own.
                if (purchase.accountIdentifiers == null) {
                    purchase.accountIdentifiers = new AccountIdentifiers(params.obfuscatedAccountId, params.obfuscatedProfileId);
                }
                owned.add(new Owned(purchase, productType));
            }
        }
        final Purchase bought = purchase;
        mainHandler.post(() -> {
            if (purchasesUpdatedListener == null) return;
            if (bought == null) {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "user canceled"), null);
            } else {
                List<Purchase> list = new ArrayList<>();
                list.add(bought);
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), list);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean found = false;
        synchronized (BillingClient.class) {
            Iterator<Owned> it = owned.iterator();
            while (it.hasNext()) {
                // Every owned entry with the token is removed, so a token added twice goes in one
                // consume.
                if (it.next().purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    it.remove();
                    found = true;
                }
            }
        }
        listener.onConsumeResponse(result(found ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, ""),
                params.getPurchaseToken());
    }

    /**
     * Neither this nor consumeAsync checks ready, so both work on an unconnected client.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        boolean found = false;
        synchronized (BillingClient.class) {
            for (Owned item : owned) {
                if (item.purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    item.purchase.acknowledged = true;
                    found = true;
                }
            }
        }
        listener.onAcknowledgePurchaseResponse(result(found ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, ""));
    }
}
