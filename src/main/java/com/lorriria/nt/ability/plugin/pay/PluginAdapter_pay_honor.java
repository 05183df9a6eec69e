/*
 * Routes in-app payment calls to the GCJointSdk client: pay launches a purchase flow and hands the
 * resulting PurchaseProductInfo to the caller, consume rebuilds that purchase from opt.data to
 * read its token, and queryPurchases pages through owned purchases. Owned-purchase results first
 * go through dealPurchasesResult, which checks each purchase string against its signature with the
 * caller's public key before any success is reported. Every SDK outcome arrives asynchronously on
 * a listener and is passed to the optional callback, either as a success result or as a Msg_pay
 * carrying an error code and message.
 */
package com.lorriria.nt.ability.plugin.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.hihonor.gamecenter.gcjointsdk.sdk.GCJointSdk;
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
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.util.RSAUtil;

import java.security.PublicKey;
import java.util.List;

public class PluginAdapter_pay_honor extends PluginAdapter<Plugin_pay> {
    private final static String TAG = "PluginAdapter_pay_honor";

    /**
     * Registers the adapter under the name "honor"; each apiList entry matches a public method of
     * the same name below.
     */
    public PluginAdapter_pay_honor() {
        classPath2CheckEnabled = "com.hihonor.iap.sdk.bean.ProductOrderIntentReq";
        name = "honor";
        version = "1.0.0";
        apiList.add("pay");
        apiList.add("consume");
        apiList.add("queryPurchases");
    }

    /**
     * Keeps only the base-class default messages; no extra codes are added here.
     */
    @Override
    protected void setDefaultMsg(Context ctx) {
        super.setDefaultMsg(ctx);
    }

    public void pay(Activity activity, final Plugin_pay.Opt_pay opt, final Callback<Plugin_pay.Result_pay> callback) {
        Log.i(TAG," 荣耀支付");
        ProductOrderIntentReq req = new ProductOrderIntentReq();
        req.setProductType(opt.consume); // 商品类型
        req.setProductId(opt.honorProductId);// 设置商品ID
        req.setNeedSandboxTest(opt.honorIsSandbox);// 是否沙箱环境
        req.setBizOrderNo(opt.honorBizOrderNo);// 订单号
        req.setDeveloperPayload(opt.honorDeveloperPayload); // 透传信息
        //调用支付Api
        GCJointSdk.launchPayFlow(activity, req, new IapClient.QuickPayCallback() {
            @Override
            public void onSuccess(PurchaseResultInfo purchaseResultInfo, PurchaseProductInfo purchase) {
                // Both outcomes reach the caller only when a callback was supplied; with a null
                // callback the payment still runs but its result is dropped.
                if (callback != null) {
                    callback.success(new Plugin_pay.Result_pay(purchase));
                }
            }

            @Override
            public void onFail(ApiException err) {
                Log.e(TAG, "launchPayFlow pms fail:" + err);
                if (callback != null) {
                    // The numeric errorCode becomes a string by concatenation, e.g. 1005 becomes
                    // "1005", and the SDK message goes in unchanged.
                    callback.fail(new Msg_pay(err.errorCode + "", err.message));
                }
            }
        });

    }

    /**
     * opt.data must hold the PurchaseProductInfo delivered by pay (as JS hands it back). Its
     * purchase token selects what is consumed.
     */
    public void consume(Activity activity, final Plugin_pay.Opt_consume opt, final Callback<Plugin_pay.Result_consume> callback) {
        // Round-trips opt.data through Gson into JSON so that whatever map or object the caller
        // passed is re-read as a PurchaseProductInfo; only its purchase token is used after this.
        PurchaseProductInfo purchaseInfo = JsonUtil.parse(new Gson().toJson(opt.data), PurchaseProductInfo.class);
        ConsumeReq req = new ConsumeReq();
        req.setPurchaseToken(purchaseInfo.getPurchaseToken());
        GCJointSdk.consumeProduct(req).addOnSuccessListener(consumeResult -> {
            // Success is reported either way: the result is 1 when the returned consume data
            // parses to a purchase and 0 when it does not, so callers must check the value rather
            // than rely on success alone.
            PurchaseProductInfo purchase = JsonUtil.parse(consumeResult.getConsumeData(), PurchaseProductInfo.class);
            Log.i(TAG, "consumeProduct addOnSuccessListener:purchase is empty:" + (purchase == null));
            if (purchase == null) {
                if (callback != null) {
                    callback.success(new Plugin_pay.Result_consume(0));
                }
            } else {
                if (callback != null) {
                    callback.success(new Plugin_pay.Result_consume(1));
                }
            }
        }).addOnFailureListener(e -> {
            Log.e(TAG, "consumeProduct addOnFailureListener:ErrorCode:" + e.getErrorCode() + " message:" + e.getMessage());
            if (callback != null) {
                // The code is prefixed with a fixed label, so the first Msg_pay field reads
                // "consume errorCode：" followed by the number, unlike pay, which passes the bare
                // code.
                callback.fail(new Msg_pay("consume errorCode：" + e.getErrorCode(), e.getMessage()));
            }
        });
    }

    public void queryPurchases(Activity activity, Plugin_pay.Opt_queryPurchases opt, Callback<Plugin_pay.Result_queryPurchases> callback) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setContinuationToken(opt.continueToken);//设置持续令牌(第一次查询时，Token填空)
        GCJointSdk.obtainOwnedPurchases(req).addOnSuccessListener(ownedPurchasesResult -> {
            //查询成功
            //验签
            boolean ret = dealPurchasesResult(ownedPurchasesResult,opt.iapPublicKey);
            // Only a result whose signatures all verify reaches callback.success; otherwise the
            // listener stops here.
            if (!ret) {
                return;
            }
            //返回continueToken
            String continueToken = ownedPurchasesResult.getContinueToken();
            Log.i(TAG, "queryPurchases continueToken:" + continueToken);
            Log.i(TAG, "getPurchaseList:" + ownedPurchasesResult.getPurchaseList().size());
            if (callback != null) {
                callback.success(new Plugin_pay.Result_queryPurchases(ownedPurchasesResult.getPurchaseList(), continueToken));
            }
        }).addOnFailureListener(e -> {
            //查询失败
            if (callback != null) {
                callback.fail(new Msg_pay("queryPurchases errorCode：" + e.errorCode, e.message));
            }
        });
    }

    /**
     * Returns true only when the algorithm is "RSA_V2", the purchase list is non-empty, there are
     * at least as many signatures as purchases, and every purchase string verifies against the
     * signature at the same index. Any exception, such as a malformed iapPublicKey, is printed and
     * leaves the result false.
     */
    private boolean dealPurchasesResult(OwnedPurchasesResult purchasesResult,String iapPublicKey) {
        Log.i(TAG, purchasesResult.toString());
        List<String> purchaseList = purchasesResult.getPurchaseList();
        List<String> sigList = (List)purchasesResult.getSigList();
        boolean ret = false;
        if ("RSA_V2".equals(purchasesResult.getSigAlgorithm())) {
            try {
                PublicKey publicKey = RSAUtil.getPublicKey(iapPublicKey);
                Log.d(TAG, " publicKey :" + publicKey);
                if (purchaseList.size() > 0 && sigList != null && sigList.size() >= purchaseList.size()) {
                    boolean verify = true;
                    // The loop stops at the first failed check; with three purchases where the
                    // second fails, the third is never verified and ret ends up false.
                    for (int i = 0; i < purchaseList.size() && verify; i++) {
                        String PurchaseProductInfoStr = (String)purchaseList.get(i);
                        String signature = (String)sigList.get(i);
                        verify = RSAUtil.verify(PurchaseProductInfoStr, publicKey, signature);
                        Log.d(TAG, " PurchaseProductInfoStr verify " + verify + "  , " + PurchaseProductInfoStr);
                    }
                    ret = verify;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Nothing is forwarded here because pay results arrive through the QuickPayCallback, not
     * through an activity result.
     */
    public void onActivityResult(Activity activity, final int code, final int resultCode, final Intent data) {
    }

}
