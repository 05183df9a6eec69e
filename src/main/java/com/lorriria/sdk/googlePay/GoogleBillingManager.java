/*
 * Wraps the Play Billing client for one-time in-app products. initialize must run first: it stores
 * the activity, builds the client with this object as the purchase listener, and reports the setup
 * result. Most later calls pass through checkBillReady, which requires the Play Store to be
 * installed and the client to be ready, and can show a toast. A purchase runs from
 * querySkuDetailsAndPurchaseAsync through querySkuDetailsAsync to launchPurchaseFlow. The outcome
 * returns through onPurchasesUpdated, and consumeAsync results return through onConsumeResponse;
 * both forward to listeners set by the caller. The query methods turn each Purchase into a
 * PurchaseBean with billPurchaseToBean.
 */
package com.lorriria.sdk.googlePay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.lorriria.sdk.R;
import com.lorriria.sdk.util.PhoneUtils;
import com.lorriria.sdk.util.ToastUtil;
import com.lorriria.sdk.widget.MyAlertDialog;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class GoogleBillingManager
        implements PurchasesUpdatedListener,ConsumeResponseListener {

    /**
     * Play Store package name, used both by the installed check and to open that app's system
     * settings page.
     */
    private final static String GOOGLE_PACKET_NAME = "com.android.vending";
    private static final String TAG = "GoogleBillingManager";
    /**
     * Response code for failures detected locally by checkBillReady; isBillResultSuccess treats it
     * like any other non-OK code.
     */
    private final static int SELF_DEFINE_ERROR = 10000;

    /**
     * Set by initialize and used for resources, toasts and launching the billing flow; null before
     * initialize.
     */
    private Activity mActivity;
    private BillingClient mBillingClient;
    /**
     * Receivers for results forwarded by this class; if they stay null, the forwarded results are
     * dropped.
     */
    private PurchasesUpdatedListener mPurchasesUpdatedListener;
    private ConsumeResponseListener mConsumeResponseListener;

    public interface ConsumeCallback{
        void onResult(PurchaseBean purchaseBean);
    }

    public interface QueryPurchaseCallback{
        void onResult(List<PurchaseBean> purchaseBeanList);
    }

    public interface InitializeCallback{
        void onResult(BillingResult billingResult);
    }

    public void setPurchasesUpdatedListener(PurchasesUpdatedListener mPurchasesUpdatedListener) {
        this.mPurchasesUpdatedListener = mPurchasesUpdatedListener;
    }

    public void setConsumeResponseListener(ConsumeResponseListener mConsumeResponseListener) {
        this.mConsumeResponseListener = mConsumeResponseListener;
    }


    public void initialize(Activity activity , final InitializeCallback initializeCallback) {
        this.mActivity = activity;
        // setListener(this) routes every purchase update to onPurchasesUpdated below.
        mBillingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // Connecting is asynchronous, so the client may not be ready yet when initialize returns.
        // A disconnect is ignored here, and later calls fail in checkBillReady while isReady is
        // false.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if(initializeCallback!=null){
                    initializeCallback.onResult(billingResult);
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });

    }




    /**
     * 查询所有订单
     * @param queryPurchaseCallback
     */
    public void queryAllPurchases(QueryPurchaseCallback queryPurchaseCallback,boolean showHint) {
        // With showHint set, a missing store or an unready client shows a toast, and the callback
        // is not called.
        BillingResult billingClientResult = checkBillReady(showHint);
        if(!isBillResultSuccess(billingClientResult)){
            return;
        }
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                //请注意，对于订阅，您需要传入" subs"而不是" inapp"才能获得完整的购买列表。
                .setProductType(BillingClient.SkuType.INAPP)
                .build();
        mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if (list != null && list.size() > 0) {
                    ArrayList<PurchaseBean> purchasesList = new ArrayList<>();
                    for (Purchase purchaseSingle : list){
                        // Only completed purchases get a product lookup; pending ones are skipped.
                        // The lookups are asynchronous, so beans join the list in the order their
                        // responses arrive.
                        if(Purchase.PurchaseState.PURCHASED == purchaseSingle.getPurchaseState()){
                            // querySkuDetailsAsync runs checkBillReady(true) again, so a failure
                            // can toast once per purchase.
                            querySkuDetailsAsync(getSku(purchaseSingle), new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(@NonNull BillingResult detailsResult, @NonNull QueryProductDetailsResult productDetailsList) {
                                    // The first returned product supplies the currency, price and
                                    // title copied into the bean.
                                    ProductDetails productDetails = productDetailsList.get(0);
                                    purchasesList.add(billPurchaseToBean(purchaseSingle, productDetails));
                                    // The callback fires once the collected count reaches the
                                    // number of purchases the query returned. For example, with 3
                                    // purchased items it fires on the third details response, with
                                    // all 3 beans.
                                    if(purchasesList.size() == list.size()){
                                        if(queryPurchaseCallback!=null){
                                            queryPurchaseCallback.onResult(purchasesList);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * 队列获取未完成查询
     * @param queryPurchaseCallback
     */
    public void queryAllPurchaseList(QueryPurchaseCallback queryPurchaseCallback,boolean showFail){
        BillingResult billingClientResult = checkBillReady(showFail);
        if(!isBillResultSuccess(billingClientResult)){
            return;
        }
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
              .setProductType(BillingClient.ProductType.INAPP)
                .build();
        mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                 @NonNull List<Purchase> list) {
                if(list!=null&&list.size()>0){
                    ArrayList<PurchaseBean> purchasesList = new ArrayList<>();
                    for (Purchase purchase:
                            list) {
                        // No product lookup happens here, so currency, amount and name stay unset
                        // on each bean.
                        purchasesList.add(billPurchaseToBean(purchase,null));
                    }
                    if(purchasesList.size()==list.size()){
                        if(queryPurchaseCallback!=null){
                            queryPurchaseCallback.onResult(purchasesList);
                        }
                    }
                }else{
                    // An empty purchase list is reported as null, not an empty list, so callbacks
                    // must check for null.
                    if(queryPurchaseCallback!=null){
                        queryPurchaseCallback.onResult(null);
                    }
                }
            }
        });
    }

    /**
     * 消耗所有已购买的商品
     * @param callback
     * @param showHint
     * @return
     */
    public BillingResult consumeAllAsync(final ConsumeCallback callback,boolean showHint) {
        // Nothing is consumed here: each purchased, unacknowledged bean is passed to the callback,
        // which decides what to do with it.
        queryAllPurchases(new QueryPurchaseCallback() {
            @Override
            public void onResult(List<PurchaseBean> purchaseBeanList) {
                for (PurchaseBean purchase : purchaseBeanList) {
                    if (!purchase.isAcknowledged() &&
                            purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (callback != null) {
                            callback.onResult(purchase);
                        }
                    }
                }
            }
        },showHint);
        // The returned result only reflects readiness at call time, checked without a toast; the
        // query itself completes later.
        return checkBillReady(false);
    }

    public void querySkuDetailsAsync(String sku, ProductDetailsResponseListener listener) {
        // If the client is not ready, or the sku is empty, the method returns without ever calling
        // the listener.
        if(!isBillResultSuccess(checkBillReady(true))){
            return;
        }
        // query information about the given product
        if (TextUtils.isEmpty(sku)) {
            return;
        }

        // One in-app product per query, so the response holds at most this product.
        ImmutableList<QueryProductDetailsParams.Product> inappSkuList = ImmutableList.of(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(BillingClient.SkuType.INAPP).build());
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(inappSkuList)
                .build();
        mBillingClient.queryProductDetailsAsync(params, listener);
    }

    public void querySkuDetailsAndPurchaseAsync(String sku, final String userOrderId, final String extInfo) {

        querySkuDetailsAsync(sku, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult list) {

                Log.i(TAG, "billingResult:" + list.size());

                // The toast adds the response code after a "Q" marker; for example, code 4 gives
                // the failure text followed by "(code=Q4)".
                if (!isBillResultSuccess(billingResult) || list.size() <= 0) {
                    ToastUtil.showMsg(mActivity, mActivity.getResources().getString(R.string.google_pay_fail)+"(code=Q" + billingResult.getResponseCode() + ")");
                    return;
                }
                launchPurchaseFlow(list.get(0), userOrderId, extInfo);
            }
        });
    }

    /**
     * Launch Google Play interface and purchase IAP
     *
     * @param productDetails
     */
    private void launchPurchaseFlow(
            @NonNull ProductDetails productDetails,
            String userId,
            String userCustomId) {
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build()
        );
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(userId)
                 .setObfuscatedProfileId(userCustomId)
                .build();

        // This call only opens the purchase screen. The purchase result arrives later in
        // onPurchasesUpdated, and only a failed launch is reported here, as a toast of its debug
        // message.
        BillingResult launchResult = mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
        if(launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
            ToastUtil.showMsg(mActivity, launchResult.getDebugMessage());
            return;
        }
    }

    /**
     * 支付检查
     *
     * @param showHint
     * @return
     */
    private BillingResult checkBillReady(boolean showHint) {
        // The store check comes first, so without the Play Store that message is returned even if
        // the client is also not ready. Both failures return SELF_DEFINE_ERROR with the localized
        // text as the debug message.
        if (!isInstallGoogleStore(mActivity)) {
            String str = mActivity.getResources().getString(R.string.google_not_install);;
            if (showHint) {
                ToastUtil.showMsg(mActivity, str);
            }
            return createBillResult(SELF_DEFINE_ERROR,str);
        }

        if (mBillingClient == null || mBillingClient.isReady() == false) {
            String str = mActivity.getResources().getString(R.string.google_init_failure);
            if (showHint) {
                ToastUtil.showMsg(mActivity, str);
            }
            return createBillResult(SELF_DEFINE_ERROR,str);
        }
        // Readiness is reported as OK with an empty debug message.
        return createBillResult(BillingClient.BillingResponseCode.OK,"");
    }

    private BillingResult createBillResult(int code, String msg) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(msg).build();

    }

    public boolean isBillResultSuccess(BillingResult billingClientResult) {
        // Only OK counts as success; SELF_DEFINE_ERROR and every error code from the library give
        // false.
        return billingClientResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * 支付消耗异步回调
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Forwards the client's purchase updates, including failures and a possibly null purchase
        // list.
        if (mPurchasesUpdatedListener != null) {
            mPurchasesUpdatedListener.onPurchasesUpdated(billingResult, purchases);
        }
    }

    /**
     * 消耗商品
     * @param purchaseBean
     */
    public void consumeAsync(PurchaseBean purchaseBean) {
        // Unlike the query methods, this checks only isReady and not the Play Store, and it needs
        // initialize to have set mBillingClient.
        if (mBillingClient.isReady()) {
            ConsumeParams.Builder builder = ConsumeParams.newBuilder();
            // The purchase token alone identifies the purchase to consume; the result is delivered
            // to onConsumeResponse.
            builder.setPurchaseToken(purchaseBean.getPurchaseToken());
            // 消耗异步回调
            mBillingClient.consumeAsync(builder.build(), this);
        }else{
            ToastUtil.showMsg(mActivity, mActivity.getResources().getString(R.string.google_init_failure));
        }
    }

    // 消耗之后的回调结果
    @Override
    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
        // Forwards consume results with the token, so the receiver can match each result to its
        // purchase.
        if (mConsumeResponseListener != null) {
            mConsumeResponseListener.onConsumeResponse(billingResult, purchaseToken);
        }
    }

    /****
     * 判断当前设备是否支持某功能，如 BillingClient.FeatureType.SUBSCRIPTIONS
     *
     * @param featureType
     * @return
     */
    public BillingResult isFeatureSupported(String featureType) {
        // Calls the client directly, so initialize must have run first.
        return mBillingClient.isFeatureSupported(featureType);
    }

    /**
     * 主动断开谷歌服务链接
     */
    public void destroy() {
        // After this the client is no longer ready, so gated calls fail until initialize runs
        // again.
        mBillingClient.endConnection();
    }

    /**
     * 查询用户历史购买商品
     */
    public void queryPurchaseHistoryAsync() {
        // Runs only when the client is ready; otherwise it shows the init-failure toast.
        if(mBillingClient.isReady()){
             mBillingClient.queryPurchaseHistoryAsync(
                    BillingClient.SkuType.INAPP,
                    (billingResult, purchasesList) -> {
                        if(isBillResultSuccess(billingResult)&&purchasesList!=null){
                            for (PurchaseHistoryRecord purchase:
                                    purchasesList) {
                            }
                        }
                    }
            );
        }else{
            ToastUtil.showMsg(mActivity, mActivity.getResources().getString(R.string.google_init_failure));
        }

    }

    /**
     * 判断是否安装Google play
     * @param context
     * @return
     */
    public static boolean isInstallGoogleStore(Activity context){
        // Delegates to PhoneUtils with the Play Store package name.
        return PhoneUtils.checkApkExist(context,GOOGLE_PACKET_NAME);
    }

    /**
     * 打开谷歌商店设置
     * @param activity
     */
    public static void openGoogleStoreSetting(Activity activity){
        // The negative button opens the Play Store's system app-details page, where the user can
        // check its settings.
        MyAlertDialog alertDialog = new MyAlertDialog(activity).builder()
              .setTitle(activity.getResources().getString(R.string.modo_tip_text))
              .setMsg(activity.getResources().getString(R.string.google_tip_setting)).setNegativeButton(activity.getResources().getString(R.string.google_tip_set), view -> {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // ACTION_APPLICATION_DETAILS_SETTINGS identifies the target app by a
                    // "package:" URI built from its package name.
                    Uri uri = Uri.fromParts("package", GOOGLE_PACKET_NAME, null);
                    intent.setData(uri);
                    safedk_Activity_startActivity(activity, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        alertDialog.showFinishBtn();
        alertDialog.show();
    }

    /**
     * Copies the purchase fields into a bean; price, currency and title are filled only when
     * product details are given.
     */
    public PurchaseBean billPurchaseToBean(Purchase purchaseSingle,@Nullable ProductDetails productDetails){
        PurchaseBean purchaseBean = new PurchaseBean();
        purchaseBean.setOrderId(purchaseSingle.getOrderId());
        purchaseBean.setAcknowledged(purchaseSingle.isAcknowledged());
        purchaseBean.setAutoRenewing(purchaseSingle.isAutoRenewing());
        purchaseBean.setOriginalJson(purchaseSingle.getOriginalJson());
        purchaseBean.setPackageName(purchaseSingle.getPackageName());
        purchaseBean.setSignature(purchaseSingle.getSignature());
        purchaseBean.setPurchaseState(purchaseSingle.getPurchaseState());
        purchaseBean.setPurchaseTime(purchaseSingle.getPurchaseTime());
        purchaseBean.setPurchaseToken(purchaseSingle.getPurchaseToken());
        purchaseBean.setSku(getSku(purchaseSingle));
        // Stores the Purchase object's hash code, not a hash of its fields.
        purchaseBean.setHashCode(purchaseSingle.hashCode());
        if(productDetails != null){
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
            purchaseBean.setCurrency(oneTimePurchaseOfferDetails.getPriceCurrencyCode());
            purchaseBean.setOrder_amount(oneTimePurchaseOfferDetails.getFormattedPrice());
            purchaseBean.setOrder_name(productDetails.getTitle());
        }
        purchaseBean.setAccountIdentifiers(purchaseSingle.getAccountIdentifiers());
        return purchaseBean;
    }

    /**
     * Returns the first product ID of the purchase, or an empty string when the purchase is null
     * or has no products; querySkuDetailsAsync then skips the lookup.
     */
    public static String getSku(@Nullable Purchase purchase){
        if(purchase!=null && purchase.getProducts().size()>0){
            return purchase.getProducts().get(0);
        }
        return "";
    }

    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored; otherwise the intent is started normally.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }


}
