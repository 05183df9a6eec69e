// Stand-in for the Honor game center joint SDK (com.hihonor.gamecenter.gcjointsdk), not served by
// the registry. Its payment part is one in-process store: a pay flow fails as cancelled unless a
// test's call to setNextPurchase gave the purchase JSON and signature it returns; that purchase is
// then owned (obtainOwnedPurchases, signatures "RSA_V2") until consumed.
package com.hihonor.gamecenter.gcjointsdk.sdk;

import android.app.Activity;

import com.hihonor.iap.framework.data.ApiException;
import com.hihonor.iap.framework.utils.JsonUtil;
import com.hihonor.iap.sdk.IapClient;
import com.hihonor.iap.sdk.bean.ConsumeReq;
import com.hihonor.iap.sdk.bean.ConsumeResult;
import com.hihonor.iap.sdk.bean.OwnedPurchasesReq;
import com.hihonor.iap.sdk.bean.OwnedPurchasesResult;
import com.hihonor.iap.sdk.bean.ProductOrderIntentReq;
import com.hihonor.iap.sdk.bean.PurchaseProductInfo;
import com.hihonor.iap.sdk.bean.PurchaseResultInfo;
import com.hihonor.iap.sdk.tasks.Task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GCJointSdk {
    /** Error code of a pay flow the user left. */
    public static final int PAY_CANCELED = 1;
    /** Error code of a consume of a purchase the user does not own. */
    public static final int NOT_OWNED = 2;

    private static final List<String[]> owned = new ArrayList<>();
    private static String[] nextPurchase;

    /** Test hook: the next pay flow returns this purchase JSON and its signature (null: cancelled). */
    public static synchronized void setNextPurchase(String purchaseJson, String signature) {
        nextPurchase = purchaseJson == null ? null : new String[]{purchaseJson, signature};
    }

    /** Test hook: the store forgets every purchase. */
    public static synchronized void resetStandIn() {
        nextPurchase = null;
        owned.clear();
    }

    public static void launchPayFlow(Activity activity, ProductOrderIntentReq req, IapClient.QuickPayCallback callback) {
        String[] purchase;
        synchronized (GCJointSdk.class) {
            purchase = nextPurchase;
            nextPurchase = null;
            if (purchase != null) {
                owned.add(purchase);
            }
        }
        if (purchase == null) {
            callback.onFail(new ApiException(PAY_CANCELED, "pay canceled"));
        } else {
            callback.onSuccess(new PurchaseResultInfo(purchase[0], purchase[1]),
                    JsonUtil.parse(purchase[0], PurchaseProductInfo.class));
        }
    }

    public static Task<ConsumeResult> consumeProduct(ConsumeReq req) {
        synchronized (GCJointSdk.class) {
            Iterator<String[]> it = owned.iterator();
            while (it.hasNext()) {
                String[] item = it.next();
                PurchaseProductInfo info = JsonUtil.parse(item[0], PurchaseProductInfo.class);
                if (info != null && info.getPurchaseToken() != null && info.getPurchaseToken().equals(req.getPurchaseToken())) {
                    it.remove();
                    return Task.forResult(new ConsumeResult(item[0]));
                }
            }
        }
        return Task.forException(new ApiException(NOT_OWNED, "product not owned"));
    }

    public static Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> purchases = new ArrayList<>();
        List<String> sigs = new ArrayList<>();
        synchronized (GCJointSdk.class) {
            for (String[] item : owned) {
                purchases.add(item[0]);
                sigs.add(item[1]);
            }
        }
        return Task.forResult(new OwnedPurchasesResult(purchases, sigs, "RSA_V2", null));
    }

    // Sign-in part. There is no Honor account here: init answers the account JSON a test has set
    // (setTestAccount: token, openid, unionId, displayName), or error 207001 "not signed in"; the
    // exit dialog answers 1 (exit) at once.
    public static final int NOT_SIGNED_IN = 207001;
    private static String testAccountJson;
    private static android.app.Application application;

    /** Test hook: the account JSON init answers (null: not signed in). */
    public static synchronized void setTestAccount(String accountJson) {
        testAccountJson = accountJson;
    }

    public static void setApplication(android.app.Application app) {
        application = app;
    }

    public static void init(AppParams params, com.hihonor.gamecenter.gcjointsdk.APICallback callback) {
        String account;
        synchronized (GCJointSdk.class) {
            account = testAccountJson;
        }
        if (account == null) {
            callback.onFailure(NOT_SIGNED_IN, "not signed in");
        } else {
            callback.onSuccess(account);
        }
    }

    public static void exit(Activity activity, com.hihonor.gamecenter.gcjointsdk.ExitCallback callback) {
        callback.onExit(1);
    }
}

