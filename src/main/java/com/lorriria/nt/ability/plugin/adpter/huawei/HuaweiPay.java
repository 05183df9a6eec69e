/*
 * Wraps the HMS IapClient. pay gets a purchase intent, stores its two listeners in fields and
 * starts the purchase screen under REQ_CODE_BUY. The host activity must forward its results to
 * onActivityResult, which takes and clears those listeners and parses the returned intent. consume
 * and queryPurchases keep no state: the IapClient task answers their listeners directly.
 */
package com.lorriria.nt.ability.plugin.adpter.huawei;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * HMS In-App Purchases for the huawei pay adapter. pay opens the HMS purchase screen and answers
 * when its result comes back through onActivityResult; failures reach the failure listener as an
 * IapApiException carrying the HMS status code, or one of the adapter's own codes: 20000 (the
 * screen could not be started), 20001 (no screen to start), 20002 (the screen returned no data).
 */
public class HuaweiPay {
    /**
     * Only results with this request code are handled, so no other screen of the host activity may
     * use it.
     */
    private static final int REQ_CODE_BUY = 4002;

    private onPayListener mPayListener;
    private OnFailureListener mPayFailureListener;

    /**
     * priceType: 0 consumable, 1 non-consumable, 2 subscription. orderNo goes to the store as the
     * developer payload.
     */
    public void pay(Activity activity, String productId, int priceType, String orderNo,
                    onPayListener listener, OnFailureListener failureListener) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(priceType);
        req.setDeveloperPayload(orderNo);
        // If createPurchaseIntent itself fails, failureListener gets the HMS exception straight
        // from the task.
        Iap.getIapClient(activity).createPurchaseIntent(req).addOnSuccessListener(result -> {
            Status status = result.getStatus();
            // Fails with 20001 before the listeners are stored, so an earlier pending pay keeps
            // its listeners.
            if (!status.hasResolution()) {
                failureListener.onFailure(new IapApiException(20001, "no purchase screen"));
                return;
            }
            // The listeners wait for the screen's result; a newer pay replaces them.
            mPayListener = listener;
            mPayFailureListener = failureListener;
            try {
                status.startResolutionForResult(activity, REQ_CODE_BUY);
            } catch (Exception e) {
                // Cleared again so a later result under this request code is ignored instead of
                // reaching a pay that already failed.
                mPayListener = null;
                mPayFailureListener = null;
                failureListener.onFailure(new IapApiException(20000, e.getMessage()));
            }
        }).addOnFailureListener(failureListener);
    }

    public void consume(Activity activity, String purchaseToken,
                        OnSuccessListener<ConsumeOwnedPurchaseResult> listener, OnFailureListener failureListener) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken);
        Iap.getIapClient(activity).consumeOwnedPurchase(req)
                .addOnSuccessListener(listener)
                .addOnFailureListener(failureListener);
    }

    /**
     * type "subs" queries subscriptions, anything else consumables. continuationToken is the
     * nextToken of the previous page (null for the first).
     */
    public void queryPurchases(Activity activity, String type, String continuationToken,
                               OnQueryPurchasesListener listener, OnFailureListener failureListener) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        // Example: "subs" gives price type 2; "inapp", null or any other text gives 0, so this
        // never queries price type 1.
        req.setPriceType("subs".equals(type) ? 2 : 0);
        req.setContinuationToken(continuationToken);
        Iap.getIapClient(activity).obtainOwnedPurchases(req).addOnSuccessListener(result -> {
            List<MyInAppPurchaseData> list = new ArrayList<>();
            try {
                // A null data list gives an empty page, still answered with the continuation
                // token.
                if (result.getInAppPurchaseDataList() != null) {
                    for (String data : result.getInAppPurchaseDataList()) {
                        list.add(new MyInAppPurchaseData(new InAppPurchaseData(data), data));
                    }
                }
            } catch (Exception e) {
                // One entry that fails to parse fails the whole page; entries parsed before it are
                // dropped.
                failureListener.onFailure(e);
                return;
            }
            listener.onResult(list, result.getContinuationToken());
        }).addOnFailureListener(failureListener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Also returns when no pay is pending, such as a repeated result after the listeners were
        // cleared.
        if (requestCode != REQ_CODE_BUY || mPayListener == null) {
            return;
        }
        onPayListener listener = mPayListener;
        OnFailureListener failureListener = mPayFailureListener;
        // Cleared before either listener runs, so each pay is answered once, and a pay started
        // from inside a listener keeps its own new listeners.
        mPayListener = null;
        mPayFailureListener = null;
        if (data == null) {
            failureListener.onFailure(new IapApiException(20002, "purchase result data is null"));
            return;
        }
        PurchaseResultInfo info = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
        // Any code other than ORDER_STATE_SUCCESS fails with that code as the exception's status
        // and the HMS message.
        if (info.getReturnCode() != OrderStatusCode.ORDER_STATE_SUCCESS) {
            failureListener.onFailure(new IapApiException(info.getReturnCode(), info.getErrMsg()));
            return;
        }
        // An exception thrown by listener.OnSuccess is caught here too and sent to
        // failureListener, so one pay can reach both listeners.
        try {
            String str = info.getInAppPurchaseData();
            listener.OnSuccess(new MyInAppPurchaseData(new InAppPurchaseData(str), str));
        } catch (Exception e) {
            failureListener.onFailure(e);
        }
    }

    public interface onPayListener {
        void OnSuccess(MyInAppPurchaseData purchaseData);
    }

    public interface OnQueryPurchasesListener {
        void onResult(List<MyInAppPurchaseData> purchasesList, String nextToken);
    }
}
