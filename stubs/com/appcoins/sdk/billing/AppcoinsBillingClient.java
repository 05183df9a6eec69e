// Stand-in for the AppCoins billing SDK (com.appcoins.sdk.billing), not served by the registry.
// One in-process wallet: the service connects; a purchase flow launches and, a moment later (the
// wallet screen), ends cancelled unless a test's call to setNextPurchase gave the purchase token
// it returns; that purchase is then owned (queryPurchases) until consumed.
package com.appcoins.sdk.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.appcoins.sdk.billing.listeners.AppCoinsBillingStateListener;
import com.appcoins.sdk.billing.listeners.ConsumeResponseListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppcoinsBillingClient {
    /** How long the stand-in wallet screen stays before it answers. */
    public static final long WALLET_SCREEN_MS = 500L;

    private static final List<Purchase> owned = new ArrayList<>();
    private static String nextPurchaseToken;

    /** Test hook: the next purchase flow returns a purchase with this token (null: cancelled). */
    public static synchronized void setNextPurchase(String purchaseToken) {
        nextPurchaseToken = purchaseToken;
    }

    /** Test hook: the wallet forgets every purchase. */
    public static synchronized void resetStandIn() {
        nextPurchaseToken = null;
        owned.clear();
    }

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    public AppcoinsBillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public void startConnection(AppCoinsBillingStateListener stateListener) {
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(ResponseCode.OK.getValue());
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return ResponseCode.SERVICE_UNAVAILABLE.getValue();
        }
        Purchase purchase = null;
        synchronized (AppcoinsBillingClient.class) {
            if (nextPurchaseToken != null) {
                purchase = new Purchase(nextPurchaseToken, params.getSku(), params.getDeveloperPayload());
                owned.add(purchase);
                nextPurchaseToken = null;
            }
        }
        final Purchase bought = purchase;
        mainHandler.postDelayed(() -> {
            List<Purchase> list = new ArrayList<>();
            if (bought == null) {
                listener.onPurchasesUpdated(ResponseCode.USER_CANCELED.getValue(), list);
            } else {
                list.add(bought);
                listener.onPurchasesUpdated(ResponseCode.OK.getValue(), list);
            }
        }, WALLET_SCREEN_MS);
        return ResponseCode.OK.getValue();
    }

    public PurchasesResult queryPurchases(String skuType) {
        synchronized (AppcoinsBillingClient.class) {
            return new PurchasesResult(new ArrayList<>(owned), ResponseCode.OK.getValue());
        }
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        boolean found = false;
        synchronized (AppcoinsBillingClient.class) {
            Iterator<Purchase> it = owned.iterator();
            while (it.hasNext()) {
                if (it.next().getToken().equals(purchaseToken)) {
                    it.remove();
                    found = true;
                }
            }
        }
        int code = found ? ResponseCode.OK.getValue() : ResponseCode.ITEM_NOT_OWNED.getValue();
        mainHandler.post(() -> consumeListener.onConsumeResponse(code, purchaseToken));
    }
}
