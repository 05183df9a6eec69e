// Stand-in for Huawei HMS In-App Purchases (com.huawei.hms.iap), not served by the registry.
// One in-process store: the purchase screen (PurchaseActivity, started for result) ends cancelled
// (60000) unless a test's call to setNextPurchase gave the purchase data it returns; that
// purchase is then owned (obtainOwnedPurchases) until consumed.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IapClient {
    public static final String ACTION_PURCHASE = "com.huawei.hms.iap.action.PURCHASE";

    private static final List<String[]> owned = new ArrayList<>();
    private static String nextPurchase;
    private static int nextPriceType;
    private final Activity activity;

    IapClient(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: the next purchase screen returns this purchase data (JSON); null: cancelled. */
    public static synchronized void setNextPurchase(String inAppPurchaseDataJson) {
        nextPurchase = inAppPurchaseDataJson;
    }

    /** Test hook: the store forgets every purchase. */
    public static synchronized void resetStandIn() {
        nextPurchase = null;
        owned.clear();
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        synchronized (IapClient.class) {
            nextPriceType = req.getPriceType();
        }
        return Task.forResult(new PurchaseIntentResult(new Intent(ACTION_PURCHASE).setClass(activity, PurchaseActivity.class)));
    }

    /**
     * Ignores the intent it is given and hands back the purchase a test set (clearing it), unlike
     * HMS IAP, which reads the purchase result from that intent.
     */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        synchronized (IapClient.class) {
            String purchase = nextPurchase;
            nextPurchase = null;
            if (purchase == null) {
                return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_CANCEL, "cancelled", null);
            }
            owned.add(new String[]{purchase, String.valueOf(nextPriceType)});
            return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_SUCCESS, "success", purchase);
        }
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        synchronized (IapClient.class) {
            Iterator<String[]> it = owned.iterator();
            while (it.hasNext()) {
                String[] item = it.next();
                if (tokenOf(item[0]).equals(req.getPurchaseToken())) {
                    it.remove();
                    return Task.forResult(new ConsumeOwnedPurchaseResult(item[0]));
                }
            }
        }
        return Task.forException(new IapApiException(OrderStatusCode.ORDER_PRODUCT_NOT_OWNED, "product not owned"));
    }

    /**
     * Gives all owned purchases of the requested price type in one page with a null continuation
     * token, whereas HMS IAP can split owned purchases across pages.
     */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> list = new ArrayList<>();
        synchronized (IapClient.class) {
            for (String[] item : owned) {
                if (item[1].equals(String.valueOf(req.getPriceType()))) {
                    list.add(item[0]);
                }
            }
        }
        return Task.forResult(new OwnedPurchasesResult(list, null));
    }

    private static String tokenOf(String json) {
        try {
            return String.valueOf(new InAppPurchaseData(json).getPurchaseToken());
        } catch (Exception e) {
            return "";
        }
    }
}
