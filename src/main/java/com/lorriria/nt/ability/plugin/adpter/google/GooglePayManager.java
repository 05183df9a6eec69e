/*
 * Wraps a GoogleBilling instance behind callback interfaces for paying, consuming, querying and
 * rewarding Play purchases. The constructor starts the billing connection and passes its outcome
 * to the caller's InitializeCallback. It also installs the purchase and consume listeners and
 * fetches the advertising ID on a pool thread into a static field. pay() and consume() only store
 * the caller's callback and start the request; the results arrive later through those listeners,
 * which report to whichever PayCallback or ConsumeCallback was stored last. A new pay or consume
 * call therefore replaces the callback of one still in progress.
 */
package com.lorriria.nt.ability.plugin.adpter.google;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.lorriria.other.ExecutorMgr;

import java.util.ArrayList;
import java.util.List;

public class GooglePayManager {
    private GoogleBilling mGoogleBillingManager;
    /**
     * Static and filled in the background, so getGoogleId returns null until the lookup finishes,
     * and stays null if it fails or yields an empty ID.
     */
    private static String mGoogleId;
    private PayCallback mPayCallback;
    private ConsumeCallback mConsumeCallback;
    private Context mContext;
    public GooglePayManager(Context mContext,InitializeCallback initializeCallback) {
        this.mContext=mContext;
        initGooglePay(mContext,initializeCallback);
        initAdid();
    }

    public static String getGoogleId() {
        return mGoogleId;
    }

    private void initAdid(){
        ExecutorMgr.getInstance().runWithPool(() -> {
            try {
                // getAdvertisingIdInfo blocks while it fetches the ID, which is why it runs on the
                // executor pool rather than on the caller's thread.
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                String gid = info.getId();
                if (!TextUtils.isEmpty(gid)) {
                    mGoogleId=gid;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

  private void initGooglePay(Context context,  InitializeCallback initializeCallback) {
         mGoogleBillingManager = new GoogleBilling();
        mGoogleBillingManager.initialize(context, new GoogleBilling.InitializeCallback() {
            @Override
            public void onResult(BillingResult billingResult) {
                // The caller's callback may be null, in which case both connection events are
                // simply dropped.
                if (initializeCallback!=null){
                    initializeCallback.onResult(billingResult);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (initializeCallback!=null){
                    initializeCallback.onBillingServiceDisconnected();
                }
            }
        });

        // 设置购买结果监听器
        mGoogleBillingManager.setPurchasesUpdatedListener((billingResult, purchases) -> {
            // Only a success with at least one purchase counts; an error code, or a success with a
            // null or empty list, goes to payFailure.
            if (GoogleBilling.isBillResultSuccess(billingResult) && purchases != null && purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    // Purchases in any other state are skipped with no callback. Each purchased
                    // item makes its own lookup and its own paySuccess, so an update with two
                    // purchases reports twice.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        String sku = getSku(purchase);
                        // 先尝试查询inapp类
                        mGoogleBillingManager.querySkuDetailsAsync(sku, BillingClient.ProductType.INAPP, (inappResult, inappDetailsResult) -> {
                            List<ProductDetails> productDetailsList;
                             // A null details result is treated like an empty list, so it falls
                             // through to the subscription query.
                             if (inappDetailsResult != null) {
                                 productDetailsList=inappDetailsResult.getProductDetailsList();
                             }else{
                                 productDetailsList=new ArrayList<>();
                             }
                            if (productDetailsList != null && productDetailsList.size() > 0) {
                                // 找到了商品信息，构建购买信息成功
                                ProductDetails skuDetail = productDetailsList.get(0);
                                PurchaseBean paymentSuccessBean = mGoogleBillingManager.billPurchaseToBean(purchase, skuDetail);
                                paySuccess(context,paymentSuccessBean);
                            } else {
                                // 如果没找到，尝试查询subs类
                                mGoogleBillingManager.querySkuDetailsAsync(sku, BillingClient.ProductType.SUBS, (subsResult, subsDetailsResult) -> {
                                    List<ProductDetails> subsProductDetailsList;
                                    if (subsDetailsResult != null) {
                                        subsProductDetailsList=subsDetailsResult.getProductDetailsList();
                                    }else{
                                        subsProductDetailsList=new ArrayList<>();
                                    }
                                    ProductDetails skuDetail = null;
                                    if (subsProductDetailsList != null && subsProductDetailsList.size() > 0) {
                                        skuDetail = subsProductDetailsList.get(0);
                                    }
                                    // 无论找到商品信息与否，都构建购买信息成功对象
                                    PurchaseBean paymentSuccessBean = mGoogleBillingManager.billPurchaseToBean(purchase, skuDetail);
                                    paySuccess(context,paymentSuccessBean);
                                });
                            }
                        });
                    }
                }
            } else {
                payFailure(context,billingResult);
            }
        });

        // 设置消费结果监听器
        mGoogleBillingManager.setConsumeResponseListener((billingResult, purchaseToken) -> {
            if (GoogleBilling.isBillResultSuccess(billingResult)) {
                if (mConsumeCallback!=null){
                    mConsumeCallback.onResult(billingResult, purchaseToken);
                }
            } else {
                if (mConsumeCallback!=null){
                    mConsumeCallback.onFailed(billingResult);
                }
            }
        });
    }

    private void  paySuccess(Context context,PurchaseBean purchaseBean){
        if (mPayCallback!=null){
            mPayCallback.onResult(purchaseBean);
        }
    }

    private void  payFailure(Context context,BillingResult billingResult){
        if (mPayCallback!=null){
            mPayCallback.onFailed(billingResult);
        }
    }

   /**
    * The callback is stored before the request starts so the consume listener can reach it when
    * the result arrives; without a billing manager nothing happens and the callback is never
    * called.
    */
   public void consume(PurchaseBean paymentSuccessBean,ConsumeCallback consumeCallback){
       if (mGoogleBillingManager!=null){
           mConsumeCallback=consumeCallback;
           mGoogleBillingManager.consumeAsync(paymentSuccessBean);
       }
   }


    /**
     * 消费掉给定商品类型的全部商品
     * @param activity     Activity 上下文，为 null 时不处理
     * @param type 查询的商品的类型   inapp  或 subs
     * @param silent       是否静默消费
     */
    public void consumeAllAsync(Activity activity,String type,boolean silent) {
        if (mGoogleBillingManager!=null&&activity!=null){
           // Each bean handed to the lambda is consumed through consumeAsync, so its outcome comes
           // back through the consume listener to whatever callback consume() last stored. Only a
           // non-success result from starting the sweep is reported here, as onFailed.
           BillingResult billingResult= mGoogleBillingManager.consumeAllAsync(paymentSuccessBean -> mGoogleBillingManager.consumeAsync(paymentSuccessBean),type,silent);
            if (!GoogleBilling.isBillResultSuccess(billingResult)){
               if (mConsumeCallback!=null){
                   mConsumeCallback.onFailed(billingResult);
               }
            }
        }
    }


    /**
     * 查询给定类型的购买信息
     */
    public void queryAllPurchases(QueryPurchaseCallback callback, String type) {
        if (mGoogleBillingManager != null) {
            mGoogleBillingManager.queryAllPurchases(paymentSuccessBeans -> {
                // A null callback is tolerated; the results are then not delivered.
                if (callback != null){
                    callback.onResult(paymentSuccessBeans);
                }
            },type,false);
        }
    }


    /**
     * 查询特定类型的当前购买
     */
    public void queryCurrentPurchases(String type, PurchasesResponseListener listener) {
        if (mGoogleBillingManager != null) {
            mGoogleBillingManager.queryCurrentPurchases(type,listener);
        }
    }


    /**
     * 发放奖励的方式
     * @param purchaseToken    上报奖励的凭证 purchaseToken
     * @param useConsume 是否使用消费
     * @param callback   发放奖励的结果回调
    */
    public void acknowledgeReward(String purchaseToken, boolean useConsume,RewardAckCallback callback) {
        if (mGoogleBillingManager == null) return;
        // useConsume chooses between the consume and acknowledge paths; the consume path's second
        // callback value is dropped so both report only a BillingResult.
        if (useConsume) {
            mGoogleBillingManager.consumeReward(purchaseToken,  (r, t) -> callback.onResult(r));
        } else {
            mGoogleBillingManager.acknowledgeReward(purchaseToken, callback::onResult);
        }
    }

    public void pay(Activity activity, String productId, String productType, String selectedOptionTitle, String accountId, String profileId,PayCallback payCallback){
        if (mGoogleBillingManager!=null){
            // The purchase result is not returned here; it arrives later through the purchase
            // listener set in initGooglePay, which calls this stored callback.
            mPayCallback=payCallback;
            mGoogleBillingManager.querySkuDetailsAndPurchaseAsync(activity,productId,productType,selectedOptionTitle,accountId,profileId);
       }
    }


    /**
     * Uses only the first product id of the purchase; a purchase with no products gives an empty
     * string, which is then used as-is in the details query.
     */
    public static  String getSku(Purchase purchase) {
        if (purchase != null && purchase.getProducts()!=null){
            if (purchase.getProducts().size()>0){
                return purchase.getProducts().get(0);
            }

        }
        return "";
    }

     public boolean isInstallGoogleStore(Activity activity){
        boolean  installGoogleStore=false;
        // Returns false when there is no billing manager, without checking the device.
        if (mGoogleBillingManager!=null){
            installGoogleStore= GoogleBilling.isInstallGoogleStore(activity);
        }
        return installGoogleStore;
    }


    public void openGoogleStoreSetting(Activity activity){
        if (mGoogleBillingManager!=null)
            GoogleBilling.openGoogleStoreSetting(activity);
    }

    public void destroy(){
        if (mGoogleBillingManager!=null)
            mGoogleBillingManager.destroy();
    }


    /**
     * onResult is called once per purchased item in an update; onFailed is called for an
     * unsuccessful or empty update.
     */
    public interface PayCallback {
        void onResult(PurchaseBean paymentSuccessBean);
        void onFailed(BillingResult billingResult);
    }

    public interface ConsumeCallback {
        void onResult(BillingResult billingResult, String purchaseToken);

        void onFailed(BillingResult billingResult);
    }

    /**
     * 发奖结果回调
     */
    public interface RewardAckCallback { void onResult(BillingResult result); }

    public interface QueryPurchaseCallback {
        void onResult(List<PurchaseBean> purchaseBeans);
    }

    public interface InitializeCallback {
        void onResult(BillingResult billingResult);

        void onBillingServiceDisconnected();
    }
}
