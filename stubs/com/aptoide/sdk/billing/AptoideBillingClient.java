// Stand-in for the Aptoide OSP billing SDK (com.aptoide.sdk.billing), not served by the registry.
// One in-process store: the service connects; every product asked for exists; a purchase flow
// ends cancelled (code 1, no purchases) unless a test's call to setNextPurchase gave the purchase
// token it returns; that purchase is then owned (queryPurchasesAsync) until consumed. Connection
// and purchase results come through the main looper, the other answers at once.
package com.aptoide.sdk.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aptoide.sdk.billing.listeners.AptoideBillingClientStateListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Imitates the Aptoide billing client with one static store shared by every instance, so a
 * purchase made through one client is listed and consumed through any other. Unlike the real
 * client, launchBillingFlow ignores the activity and opens no purchase screen, and only the first
 * entry of the product list is bought.
 */
public class AptoideBillingClient {
    private static final List<Purchase> owned = new ArrayList<>();
    private static String nextPurchaseToken;

    /** Test hook: the next purchase flow returns a purchase with this token (null: cancelled). */
    public static synchronized void setNextPurchase(String purchaseToken) {
        nextPurchaseToken = purchaseToken;
    }

    /** Test hook: the store forgets every purchase. */
    public static synchronized void resetStandIn() {
        nextPurchaseToken = null;
        owned.clear();
    }

    private final Listeners.PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private AptoideBillingClient(Listeners.PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private Listeners.PurchasesUpdatedListener listener;

        public Builder setListener(Listeners.PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPublicKey(String publicKey) {
            return this;
        }

        public AptoideBillingClient build() {
            return new AptoideBillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(AptoideBillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(0, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, Listeners.ProductDetailsResponseListener responseListener) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            list.add(new ProductDetails(product.productId, product.productType));
        }
        responseListener.onProductDetailsResponse(new BillingResult(0, ""), new QueryProductDetailsResult(list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(2, "service unavailable");
        }
        Purchase purchase = null;
        synchronized (AptoideBillingClient.class) {
            if (nextPurchaseToken != null && !params.productDetailsParamsList.isEmpty()) {
                purchase = new Purchase(nextPurchaseToken, params.productDetailsParamsList.get(0).productDetails.getProductId(),
                        params.developerPayload, params.obfuscatedAccountId);
                owned.add(purchase);
                nextPurchaseToken = null;
            }
        }
        final Purchase bought = purchase;
        mainHandler.post(() -> {
            List<Purchase> list = new ArrayList<>();
            if (bought == null) {
                listener.onPurchasesUpdated(new BillingResult(1, "user canceled"), list);
            } else {
                list.add(bought);
                listener.onPurchasesUpdated(new BillingResult(0, ""), list);
            }
        });
        return new BillingResult(0, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, Listeners.PurchasesResponseListener responseListener) {
        List<Purchase> list;
        synchronized (AptoideBillingClient.class) {
            list = new ArrayList<>(owned);
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(0, ""), list);
    }

    public void consumeAsync(ConsumeParams params, Listeners.ConsumeResponseListener responseListener) {
        boolean found = false;
        synchronized (AptoideBillingClient.class) {
            Iterator<Purchase> it = owned.iterator();
            while (it.hasNext()) {
                if (it.next().getPurchaseToken().equals(params.purchaseToken)) {
                    it.remove();
                    found = true;
                }
            }
        }
        responseListener.onConsumeResponse(new BillingResult(found ? 0 : 8, found ? "" : "item not owned"), params.purchaseToken);
    }
}
