// Stand-in for Xiaomi global billing (com.xiaomi.billingclient), not served by the registry.
// One in-process store: the service connects, every sku asked for exists, and a purchase flow ends
// cancelled (code 1). Only a test's call to setNextPurchase makes the next flow succeed with that
// purchase, which is then owned (queryPurchasesAsync) until consumed. Connection and purchase
// results come through the main looper, the other answers at once.
package com.xiaomi.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BillingClient {
    private static final List<Object[]> owned = new ArrayList<>();
    private static Purchase nextPurchase;

    /** Test hook: the next purchase flow succeeds with this purchase (null: the user cancels). */
    public static synchronized void setNextPurchase(Purchase purchase) {
        nextPurchase = purchase;
    }

    /** Test hook: the store forgets every purchase. */
    public static synchronized void resetStandIn() {
        nextPurchase = null;
        owned.clear();
    }

    private final Listeners.PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Listeners.PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the real client keeps it to bind to the store's billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private Listeners.PurchasesUpdatedListener listener;

        public Builder setListener(Listeners.PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * This stub never calls onBillingServiceDisconnected, so a lost connection cannot happen in
     * tests, while the real client reports one through that callback.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(0, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean supportSubscription() {
        return true;
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, Listeners.SkuDetailsResponseListener responseListener) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skusList) {
            list.add(new SkuDetails(sku, params.type));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(0, ""), list);
    }

    /**
     * The activity is ignored and no store screen appears, whereas the real client shows its
     * purchase screen over that activity.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(-1, "service disconnected");
        }
        Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = nextPurchase;
            nextPurchase = null;
            if (purchase != null) {
                owned.add(new Object[]{purchase, params.skuDetails == null ? "inapp" : params.skuDetails.getType()});
            }
        }
        final Purchase bought = purchase;
        mainHandler.post(() -> {
            if (bought == null) {
                listener.onPurchasesUpdated(new BillingResult(1, "user canceled"), null);
            } else {
                List<Purchase> list = new ArrayList<>();
                list.add(bought);
                listener.onPurchasesUpdated(new BillingResult(0, ""), list);
            }
        });
        return new BillingResult(0, "");
    }

    public void queryPurchasesAsync(String skuType, Listeners.PurchasesResponseListener responseListener) {
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Object[] item : owned) {
                if (item[1].equals(skuType)) {
                    list.add((Purchase) item[0]);
                }
            }
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(0, ""), list);
    }

    public void consumeAsync(String purchaseToken, Listeners.ConsumeResponseListener responseListener) {
        boolean found = false;
        synchronized (BillingClient.class) {
            Iterator<Object[]> it = owned.iterator();
            while (it.hasNext()) {
                if (((Purchase) it.next()[0]).getPurchaseToken().equals(purchaseToken)) {
                    it.remove();
                    found = true;
                }
            }
        }
        responseListener.onConsumeResponse(new BillingResult(found ? 0 : 8, found ? "" : "item not owned"), purchaseToken);
    }

    public void acknowledgePurchase(String purchaseToken, Listeners.AcknowledgePurchaseResponseListener responseListener) {
        boolean found = false;
        synchronized (BillingClient.class) {
            for (Object[] item : owned) {
                Purchase purchase = (Purchase) item[0];
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    purchase.acknowledged = true;
                    found = true;
                }
            }
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(found ? 0 : 8, found ? "" : "item not owned"));
    }
}
