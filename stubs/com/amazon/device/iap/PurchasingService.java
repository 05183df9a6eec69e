// Stand-in for the Amazon Appstore IAP SDK (com.amazon.device.iap), not served by the registry.
// One in-process store; answers reach the registered listener through the main looper. A purchase
// fails (FAILED, the user left) unless a test's call to setNextPurchase gave the receipt id it
// returns; that receipt is then listed by getPurchaseUpdates until it is fulfilled. Every sku
// asked for exists (getProductData).
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PurchasingService {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final List<Receipt> owned = new ArrayList<>();
    private static final UserData user = new UserData("amzn-user", "US");
    private static PurchasingListener listener;
    private static String nextReceiptId;

    /** Test hook: the next purchase succeeds with a receipt of this id (null: it fails). */
    public static synchronized void setNextPurchase(String receiptId) {
        nextReceiptId = receiptId;
    }

    /** Test hook: the store forgets every receipt. */
    public static synchronized void resetStandIn() {
        nextReceiptId = null;
        owned.clear();
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static void enablePendingPurchases() {
    }

    public static RequestId purchase(String sku) {
        Receipt receipt = null;
        synchronized (PurchasingService.class) {
            if (nextReceiptId != null) {
                receipt = new Receipt(nextReceiptId, sku);
                owned.add(receipt);
                nextReceiptId = null;
            }
        }
        PurchaseResponse response = receipt == null
                ? new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null, user)
                : new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, receipt, user);
        post(() -> listener.onPurchaseResponse(response));
        return new RequestId();
    }

    public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
        Iterator<Receipt> it = owned.iterator();
        while (it.hasNext()) {
            if (it.next().getReceiptId().equals(receiptId)) {
                it.remove();
            }
        }
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        List<Receipt> receipts;
        synchronized (PurchasingService.class) {
            receipts = new ArrayList<>(owned);
        }
        post(() -> listener.onPurchaseUpdatesResponse(
                new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipts, user, false)));
        return new RequestId();
    }

    public static RequestId getProductData(Set<String> skus) {
        Map<String, Product> products = new HashMap<>();
        for (String sku : skus) {
            products.put(sku, new Product(sku));
        }
        post(() -> listener.onProductDataResponse(
                new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, products)));
        return new RequestId();
    }

    private static void post(Runnable runnable) {
        mainHandler.post(() -> {
            if (listener != null) runnable.run();
        });
    }
}
