// Stand-in for Samsung IAP (com.samsung.android.sdk.iap), not served by the registry.
// One in-process store: a payment ends cancelled (error 1) unless a test's call to
// setNextPurchase gave the purchase JSON it returns; that purchase is then owned (getOwnedList)
// until consumed. In OPERATION_MODE_TEST_FAILURE every request fails with -1002. Every item asked
// for exists (getProductsDetails). Results are handed back at once.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;

import com.samsung.android.sdk.iap.lib.constants.HelperDefine;
import com.samsung.android.sdk.iap.lib.listener.Listeners;
import com.samsung.android.sdk.iap.lib.vo.AcknowledgeVo;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IapHelper {
    private static final IapHelper instance = new IapHelper();
    private static final List<PurchaseVo> owned = new ArrayList<>();
    private static String nextPurchase;

    private HelperDefine.OperationMode mode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;

    /** Test hook: the next payment returns this purchase (JSON; null: the user cancels). */
    public static synchronized void setNextPurchase(String purchaseJson) {
        nextPurchase = purchaseJson;
    }

    /** Test hook: the store forgets every purchase. */
    public static synchronized void resetStandIn() {
        nextPurchase = null;
        owned.clear();
    }

    public static IapHelper getInstance(Context context) {
        return instance;
    }

    public void setOperationMode(HelperDefine.OperationMode mode) {
        this.mode = mode;
    }

    private ErrorVo failure() {
        return mode == HelperDefine.OperationMode.OPERATION_MODE_TEST_FAILURE ? new ErrorVo(-1002, "error") : null;
    }

    /**
     * This stub answers through the listener before returning and shows no payment screen, unlike
     * Samsung IAP, whose payment runs in its own activity and reports its outcome later.
     */
    public boolean startPayment(String itemId, String obfuscatedAccountId, String obfuscatedProfileId,
                                Listeners.OnPaymentListener listener) {
        ErrorVo failure = failure();
        if (failure != null) {
            listener.onPayment(failure, null);
            return true;
        }
        PurchaseVo purchase = null;
        synchronized (IapHelper.class) {
            String json = nextPurchase;
            nextPurchase = null;
            if (json != null) {
                try {
                    JSONObject object = new JSONObject(json);
                    object.put("itemId", itemId);
                    object.put("obfuscatedAccountId", obfuscatedAccountId);
                    object.put("obfuscatedProfileId", obfuscatedProfileId);
                    purchase = new PurchaseVo(object.toString());
                    owned.add(purchase);
                } catch (Exception e) {
                    purchase = null;
                }
            }
        }
        if (purchase == null) {
            listener.onPayment(new ErrorVo(1, "payment canceled"), null);
        } else {
            listener.onPayment(new ErrorVo(0, ""), purchase);
        }
        return true;
    }

    public boolean consumePurchasedItems(String purchaseIds, Listeners.OnConsumePurchasedItemsListener listener) {
        ErrorVo failure = failure();
        if (failure != null) {
            listener.onConsumePurchasedItems(failure, null);
            return true;
        }
        ArrayList<ConsumeVo> list = new ArrayList<>();
        for (String id : purchaseIds.split(",")) {
            boolean found = remove(id);
            list.add(new ConsumeVo(id, found ? 0 : 1, found ? "success" : "not owned"));
        }
        listener.onConsumePurchasedItems(new ErrorVo(0, ""), list);
        return true;
    }

    public boolean acknowledgePurchases(String purchaseIds, Listeners.OnAcknowledgePurchasesListener listener) {
        ErrorVo failure = failure();
        if (failure != null) {
            listener.onAcknowledgePurchases(failure, null);
            return true;
        }
        ArrayList<AcknowledgeVo> list = new ArrayList<>();
        for (String id : purchaseIds.split(",")) {
            boolean found = find(id) != null;
            list.add(new AcknowledgeVo(id, found ? 0 : 1, found ? "success" : "not owned"));
        }
        listener.onAcknowledgePurchases(new ErrorVo(0, ""), list);
        return true;
    }

    public boolean getOwnedList(String productType, Listeners.OnGetOwnedListListener listener) {
        ErrorVo failure = failure();
        if (failure != null) {
            listener.onGetOwnedProducts(failure, null);
            return true;
        }
        ArrayList<OwnedProductVo> list = new ArrayList<>();
        synchronized (IapHelper.class) {
            for (PurchaseVo purchase : owned) {
                if ("all".equals(productType) || purchase.getType().equals(productType)) {
                    try {
                        list.add(new OwnedProductVo(purchase.getJsonString()));
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        listener.onGetOwnedProducts(new ErrorVo(0, ""), list);
        return true;
    }

    /**
     * Every id that is not empty comes back as a product with only its itemId set, unlike Samsung
     * IAP, which returns the store's registered details.
     */
    public void getProductsDetails(String itemIds, Listeners.OnGetProductsDetailsListener listener) {
        ErrorVo failure = failure();
        if (failure != null) {
            listener.onGetProducts(failure, null);
            return;
        }
        ArrayList<ProductVo> list = new ArrayList<>();
        for (String id : itemIds.split(",")) {
            if (id.isEmpty()) continue;
            try {
                list.add(new ProductVo(new JSONObject().put("itemId", id).toString()));
            } catch (Exception ignored) {
            }
        }
        listener.onGetProducts(new ErrorVo(0, ""), list);
    }

    private static synchronized PurchaseVo find(String purchaseId) {
        for (PurchaseVo purchase : owned) {
            if (purchaseId.equals(purchase.getPurchaseId())) return purchase;
        }
        return null;
    }

    private static synchronized boolean remove(String purchaseId) {
        Iterator<PurchaseVo> it = owned.iterator();
        while (it.hasNext()) {
            if (purchaseId.equals(it.next().getPurchaseId())) {
                it.remove();
                return true;
            }
        }
        return false;
    }
}
