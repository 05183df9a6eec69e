/*
 * Wraps one Play Billing client for the app. initialize builds the client with this object as its
 * purchase listener and starts the connection. Most public operations first call checkBillReady,
 * which needs the store package installed and the client connected. If the check fails, they
 * report that result to the caller's listener instead of calling the client. A purchase starts at
 * querySkuDetailsAndPurchaseAsync: it fetches product details, then for subscriptions looks at
 * owned subscriptions to choose a replacement or a plain subscription flow, and otherwise launches
 * a one-time purchase. Launch outcomes reach mPurchasesUpdatedListener, and consume or acknowledge
 * outcomes from consumeAsync reach mConsumeResponseListener. initialize has to run before instance
 * calls that touch the client, since it alone sets mContext and mBillingClient.
 */
package com.lorriria.nt.ability.plugin.adpter.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Google Billing API 操作类
 */
public class GoogleBilling implements PurchasesUpdatedListener, ConsumeResponseListener, AcknowledgePurchaseResponseListener {
    private static final String TAG = "GoogleBilling";
    /**
     * Created in initialize and shared by every query, launch, consume and acknowledge call. It is
     * null until then, and checkBillReady reports a null or unconnected client as the local
     * not-ready code.
     */
    private BillingClient              mBillingClient;
    /**
     * Context given to initialize. checkBillReady passes it to isInstallGoogleStore to look up the
     * store package.
     */
    private Context                    mContext;
    /**
     * Hears both kinds of settlement started by consumeAsync. Consumes come through
     * onConsumeResponse, and acknowledgements come through onAcknowledgePurchaseResponse with
     * ackPurchaseToken as the token.
     */
    private ConsumeResponseListener    mConsumeResponseListener;
    /**
     * Hears real purchase results forwarded from onPurchasesUpdated. It also hears every failure
     * the purchase flows detect locally, such as a failed environment check, a missing product, a
     * bad offer index or a failed launch; those arrive with an empty purchase list.
     */
    private PurchasesUpdatedListener   mPurchasesUpdatedListener;
    /**
     * Token of the most recent purchase sent for acknowledgement. The acknowledge callback carries
     * no token, so onAcknowledgePurchaseResponse reads it from here. A second acknowledge started
     * before the first answers replaces it.
     */
    private String                     ackPurchaseToken; // 记住即将完成的交易

    // 自定义错误码
    private static final int SELF_DEFINE_ERROR_NOT_READY = 10000;
    /**
     * Local response codes 10000 and 10001 separate a client that is not connected from a store
     * app that is missing. Neither equals BillingResponseCode.OK, so isBillResultSuccess counts
     * both as failure.
     */
    private static final int SELF_DEFINE_ERROR_NOT_INSTALL = 10001;
    /**
     * Package name looked up by isInstallGoogleStore and named in the settings URI built by
     * openGoogleStoreSetting.
     */
    private static final String GOOGLE_PACKET_NAME = "com.android.vending";

    // 商品类型constant
    public static final String PRODUCT_TYPE_INAPP = BillingClient.ProductType.INAPP;
    /**
     * Aliases for the library's product type strings. consumeAsync uses them to choose consume or
     * acknowledge, and the purchase flows use them to spot subscription products.
     */
    public static final String PRODUCT_TYPE_SUBS = BillingClient.ProductType.SUBS;

    // 监听器设置
    public void setPurchasesUpdatedListener(PurchasesUpdatedListener listener) {
        // Only one listener is held, and setting it again replaces the earlier one. Purchase
        // failures are reported only while it is non-null, so set it before starting a purchase.
        this.mPurchasesUpdatedListener = listener;
    }

    /**
     * Replaces any earlier listener. consumeAsync reports both consume and acknowledge outcomes
     * here, and nothing is reported when it is null.
     */
    public void setConsumeResponseListener(ConsumeResponseListener listener) {
        this.mConsumeResponseListener = listener;
    }

    /**
     * 初始化计费客户端
     */
    public void initialize(Context context, final InitializeCallback callback) {
        // Sets up the client: pending purchases are enabled for one-time products, and this object
        // is registered as the PurchasesUpdatedListener. The connection then starts. The callback,
        // which may be null, hears the setup result or a later disconnection.
        BillingLogger.d("========== 开始初始化Google Billing ==========");
        // Stored before the client is built because every checkBillReady call needs it for the
        // package lookup.
        mContext = context;
        // setListener routes every purchase update from launched flows into onPurchasesUpdated
        // below. enablePendingPurchases lets one-time purchases arrive in the PENDING state
        // instead of being refused.
        mBillingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener(this)
                .build();
                
        // Connecting is asynchronous, and isReady stays false until setup finishes with OK. Calls
        // made before onBillingSetupFinished therefore fail checkBillReady with the not-ready
        // code.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                BillingLogger.d("Billing初始化完成:\n - 响应代码: " + billingResult.getResponseCode() + 
                              "\n - 响应消息: " + billingResult.getDebugMessage());
                // The setup result is passed on as it is, non-OK codes included. The caller has to
                // inspect the code before treating the client as usable.
                if (null != callback)
                    callback.onResult(billingResult);
            }

            @Override
            public void onBillingServiceDisconnected() {
                BillingLogger.e("Billing服务连接断开", null);
                // Only logs and notifies. The caller decides whether to call initialize again to
                // reconnect.
                if (null != callback)
                    callback.onBillingServiceDisconnected();
            }
        });
    }

    /**
     * 查询现有的应用内购买商品,api能查到【已购买】和【未确认】的商品 -- 包含一次性商品和订阅的
     */
    public void queryAllPurchases(QueryPurchaseCallback queryPurchaseCallback, String productType, boolean showEnforce) {
        // Lists owned purchases of one product type. It fetches product details for each PURCHASED
        // entry, turns each into a PurchaseBean with price and title, and hands them to
        // queryPurchaseCallback.
        BillingLogger.d("========== 开始查询所有订单 ==========");
        BillingLogger.d("查询参数:\n - 商品类型: " + productType + "\n - 是否显示提示: " + showEnforce);
        // Shared by all nested detail callbacks. Each detail response appends one bean, and the
        // callback fires once the bean count equals the size of the purchase list the query
        // returned.
        final List<com.lorriria.nt.ability.plugin.adpter.google.PurchaseBean> result = new ArrayList<>();
        // showEnforce is passed to checkBillReady as enforceMode. A failed check skips the query
        // and reports the empty list.
        BillingResult billingResult = checkBillReady(showEnforce);
        if (isBillResultSuccess(billingResult)) {
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                    .setProductType(productType)
                    .build();
            mBillingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    BillingLogger.d("查询订单响应:\n - 响应代码: " + billingResult.getResponseCode() + 
                                  "\n - 响应消息: " + billingResult.getDebugMessage() + 
                                  "\n - 订单数量: " + (list != null ? list.size() : 0));
                    // A null or empty purchase list needs no detail lookups, so the empty result
                    // is reported at once.
                    if (list != null && list.size() > 0) {
                        for (final Purchase purchase : list) {
                            BillingLogger.d("处理订单:\n - SKU: " + getSku(purchase) + 
                                          "\n - 状态: " + getPurchaseStateDesc(purchase.getPurchaseState()));
                            // Only PURCHASED entries start a detail lookup and later add a bean.
                            // PENDING or unspecified entries add nothing.
                            if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
                                // One detail lookup runs per purchase, and each answers on its
                                // own. Beans can therefore land in result in response order rather
                                // than in purchase order.
                                querySkuDetailsAsync(getSku(purchase), productType, new ProductDetailsResponseListener() {
                                    @Override
                                    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult res) {
                                        // A null result or an empty details list still adds a
                                        // bean. It just lacks currency, amount and title, because
                                        // billPurchaseToBean gets a null pd.
                                        List<ProductDetails> details = res != null ? res.getProductDetailsList() : new ArrayList<>();
                                        ProductDetails pd = null;
                                        if (details != null && details.size() > 0) {
                                            pd = details.get(0);
                                            BillingLogger.d("获取到商品详情:\n - 商品ID: " + pd.getProductId() + 
                                                          "\n - 标题: " + pd.getTitle());
                                        } else {
                                            BillingLogger.w("未找到商品详情 - SKU: " + getSku(purchase));
                                        }
                                        result.add(billPurchaseToBean(purchase, pd));
                                        // Example: the query returns three purchases, all
                                        // PURCHASED. The first two detail responses bring result
                                        // to sizes 1 and 2, and the third makes it 3, which
                                        // matches list.size() and fires the callback once.
                                        if (result.size() == list.size()) {
                                            if (queryPurchaseCallback != null)
                                                queryPurchaseCallback.onResult(result);
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        BillingLogger.i("未查询到订单");
                        queryPurchaseCallback.onResult(result);
                    }
                }
            });
        } else {
            // A failed environment check reports the same empty list as "no purchases", without
            // the failure code.
            BillingLogger.e("Billing环境检查失败", null);
            queryPurchaseCallback.onResult(result);
        }
    }

    /**
     * 查询购买记录
     * productType 商品类型，可选值为 BillingClient.ProductType.INAPP(一次性支付) 或 BillingClient.ProductType.SUBS(订阅)
     */
    public void queryCurrentPurchases(String productType, PurchasesResponseListener listener) {
        // Thin wrapper around the client query that hands back raw Purchase objects. A failed
        // check reaches the listener at once with that result and an empty list, while success
        // reaches it asynchronously from the client.
        BillingResult billingResult = checkBillReady(false);
        if (!isBillResultSuccess(billingResult)) {
            listener.onQueryPurchasesResponse(billingResult, new ArrayList<Purchase>());
            return;
        }
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(productType)
                .build();
        mBillingClient.queryPurchasesAsync(params, listener);
    }

    /**
     * 确认奖励发放/已完成
     *
     * @param purchaseToken 购买时返回的token
     */
    public void acknowledgeReward(String purchaseToken, AcknowledgePurchaseResponseListener listener) {
        // Acknowledges one purchase with the caller's own listener. It bypasses
        // onAcknowledgePurchaseResponse, so ackPurchaseToken and mConsumeResponseListener are not
        // involved.
        BillingResult billingResult = checkBillReady(false);
        if (!isBillResultSuccess(billingResult)) {
            listener.onAcknowledgePurchaseResponse(billingResult);            
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        mBillingClient.acknowledgePurchase(params, listener);
    }

    /**
     * 消耗一个奖励，只适用于一次性的消耗品购买。
     *
     * @param purchaseToken 购买时返回的token
     */
    public void consumeReward(String purchaseToken, ConsumeResponseListener listener) {
        // Consumes one purchase with the caller's own listener. On a failed check the given token
        // is passed back with the failure, so the caller can tell which token failed. On success
        // the client reports to the same listener, bypassing mConsumeResponseListener.
        BillingResult billingResult = checkBillReady(false);
        if (!isBillResultSuccess(billingResult)) {
            listener.onConsumeResponse(billingResult, purchaseToken);
            return;
        }
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        mBillingClient.consumeAsync(params, listener);
    }

    /**
     * 处理所有消耗品奖励
     */
    public BillingResult consumeAllAsync(ConsumeCallback consumeCallback, String productType, boolean showEnforce) {
        // Runs queryAllPurchases and gives each PURCHASED bean to consumeCallback, one call per
        // bean. Nothing is consumed here; the callback decides what to do with each bean, for
        // example by calling consumeAsync.
        queryAllPurchases(result -> {
            for (PurchaseBean p : result) {
                if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (consumeCallback != null) {
                        consumeCallback.onResult(p);
                    }
                }
            }
        }, productType, showEnforce);
        // The value returned comes from a fresh readiness check made while the query is still
        // running. It says nothing about the query's outcome or what the callback will see.
        return checkBillReady(false);
    }

    /**
     * 查询商品信息
     */
    public void querySkuDetailsAsync(String skuProductId, String productType, ProductDetailsResponseListener listener) {
        // Fetches details for one product id of the given type and logs every subscription offer.
        // It then passes the client's result to the listener unchanged.
        BillingLogger.d("========== 开始查询商品详情 ==========");
        BillingLogger.d("查询参数:\n - SKU: " + skuProductId + "\n - 商品类型: " + productType);
        
        BillingResult billingResult = checkBillReady(true);
        // Rejects a failed environment check or an empty or null product id before any request is
        // sent.
        if (!isBillResultSuccess(billingResult) || TextUtils.isEmpty(skuProductId)) {
            BillingLogger.e("查询条件检查失败", null);
            // The reported result comes from another checkBillReady call. It is paired with empty
            // product and unfetched lists, so the listener never sees a null result on this path.
            listener.onProductDetailsResponse(checkBillReady(true), 
                QueryProductDetailsResult.create(new ArrayList<>(), new ArrayList<>()));
            return;
        }
        
        // Exactly one Product entry is requested, so the returned details list holds at most that
        // one product.
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(skuProductId)
                        .setProductType(productType)
                        .build());
                        
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
                
        BillingLogger.d("发起商品详情查询...");
        // The listener is called after logging for every response from the client, whether it
        // succeeded or failed.
        mBillingClient.queryProductDetailsAsync(params, (billingResultQ, querySkuDetailsResult) -> {
            List<ProductDetails> skuDetailsList = querySkuDetailsResult != null ? 
                querySkuDetailsResult.getProductDetailsList() : new ArrayList<>();
            BillingLogger.d("商品详情查询结果:\n - 响应代码: " + billingResultQ.getResponseCode() + 
                          "\n - 响应消息: " + billingResultQ.getDebugMessage() + 
                          "\n - 商品数量: " + (skuDetailsList != null ? skuDetailsList.size() : 0));
            
            if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                for (ProductDetails details : skuDetailsList) {
                    BillingLogger.d("商品信息:\n" +
                                  " - ID: " + details.getProductId() + "\n" +
                                  " - 类型: " + details.getProductType() + "\n" +
                                  " - 标题: " + details.getTitle() + "\n" +
                                  " - 描述: " + details.getDescription());
                                  
                    // One-time products return no subscription offer list, so this logging runs
                    // only for subscriptions.
                    if (details.getSubscriptionOfferDetails() != null) {
                        BillingLogger.d("订阅选项数量: " + details.getSubscriptionOfferDetails().size());
                        for (int i = 0; i < details.getSubscriptionOfferDetails().size(); i++) {
                            ProductDetails.SubscriptionOfferDetails offer = details.getSubscriptionOfferDetails().get(i);
                            BillingLogger.d("订阅选项 #" + i + ":\n - Token: " + offer.getOfferToken() + 
                                          "\n - 标签: " + offer.getOfferId());
                        }
                    }
                }
            }
            
            listener.onProductDetailsResponse(billingResultQ, querySkuDetailsResult);
        });
    }

    /**
     * 查询商品信息并立即发起购买
     */
    public void querySkuDetailsAndPurchaseAsync(Activity context, String skuProductId, String productType, String selectedOptionTitle, String accountId, String profileId) {
        BillingLogger.d("========== 开始查询商品详情并启动购买流程 ==========");
        BillingLogger.d("查询参数:\n - 商品ID: " + skuProductId + 
                       "\n - 商品类型: " + productType +
                       "\n - 选择标题: " + selectedOptionTitle +
                       "\n - 订单ID: " + accountId);
                       
        // Checked here and again inside querySkuDetailsAsync. There is no per-call listener, so a
        // failure goes to mPurchasesUpdatedListener with an empty list.
        BillingResult billingResult = checkBillReady(true);
        if (!isBillResultSuccess(billingResult)) {
            BillingLogger.e("支付环境检查失败: " + billingResult.getDebugMessage(), null);
            if (mPurchasesUpdatedListener != null) {
                mPurchasesUpdatedListener.onPurchasesUpdated(billingResult, new ArrayList<>());
            }
            return;
        }

        // 首先查询商品信息
        querySkuDetailsAsync(skuProductId, productType, (billingResultQ, querySkuDetailsResult) -> {
            List<ProductDetails> skuDetailsList = querySkuDetailsResult != null ? 
                querySkuDetailsResult.getProductDetailsList() : new ArrayList<>();
                
            // A non-OK lookup or an empty details list ends the purchase here, passing the
            // lookup's own result to the listener.
            if (!isBillResultSuccess(billingResultQ) || skuDetailsList == null || skuDetailsList.isEmpty()) {
                BillingLogger.e("查询商品失败: " + billingResultQ.getResponseCode() + 
                              " - " + billingResultQ.getDebugMessage(), null);
                if (mPurchasesUpdatedListener != null) {
                    mPurchasesUpdatedListener.onPurchasesUpdated(billingResultQ, new ArrayList<>());
                }
                return;
            }

            // 获取商品详情并开始购买流程
            ProductDetails skuDetails = skuDetailsList.get(0);
            // Only the first details entry is used, which is the requested product since just one
            // id was asked for.
            BillingLogger.i("成功查询到商品: " + skuDetails.getProductId());

            // 检查是否有订阅选项
            if (PRODUCT_TYPE_SUBS.equals(skuDetails.getProductType())) {
                // Subscription branch. Owned subscriptions are queried first, because a product id
                // the user already owns is launched as a replacement of that purchase rather than
                // as a second subscription.
                BillingLogger.d("检测到订阅商品，检查是否有活跃订阅");
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build();
                
                // The launch happens inside this asynchronous callback, so the Activity passed in
                // has to still be usable when the query answers.
                mBillingClient.queryPurchasesAsync(queryPurchasesParams, (subsQueryResult, purchases) -> {
                    BillingLogger.d("查询当前订阅结果:\n - 响应代码: " + subsQueryResult.getResponseCode() + 
                                  "\n - 响应消息: " + subsQueryResult.getDebugMessage() + 
                                  "\n - 订阅数量: " + (purchases != null ? purchases.size() : 0));
                    
                    // 查找匹配的活跃订阅
                    Purchase existingSub = null;
                    // If the owned-subscription query fails, existingSub stays null and the plain
                    // subscription flow runs.
                    if (subsQueryResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (Purchase purchase : purchases) {
                            String sku = getSku(purchase);
                            BillingLogger.d("检查订阅:\n" +
                                          " - SKU: " + sku + "\n" +
                                          " - 状态: " + getPurchaseStateDesc(purchase.getPurchaseState()) + "\n" +
                                          " - 订单ID: " + purchase.getOrderId() + "\n" +
                                          " - 购买令牌: " + purchase.getPurchaseToken());
                                                             
                            // The first PURCHASED entry is taken whatever its product id. With two
                            // owned subscriptions, only that first one is compared with the target
                            // below.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                existingSub = purchase;
                                BillingLogger.i("找到活跃订阅 - SKU: " + sku);
                                break;
                            }
                        }
                    }

                    // A product with no offers cannot be launched as a subscription. That case is
                    // reported as ITEM_UNAVAILABLE, and no flow starts.
                    if (skuDetails.getSubscriptionOfferDetails() != null
                            && !skuDetails.getSubscriptionOfferDetails().isEmpty()) {
                        // 记录所有订阅选项及其价格阶段
                        BillingLogger.d("商品有 " + skuDetails.getSubscriptionOfferDetails().size() + " 个订阅选项");
                        for (int i = 0; i < skuDetails.getSubscriptionOfferDetails().size(); i++) {
                            ProductDetails.SubscriptionOfferDetails offer = skuDetails.getSubscriptionOfferDetails().get(i);
                            BillingLogger.d("订阅选项 #" + i + ":\n" +
                                          " - 基础计划ID: " + offer.getBasePlanId() + "\n" +
                                          " - Token: " + offer.getOfferToken());
                            if (offer.getPricingPhases() != null
                                    && !offer.getPricingPhases().getPricingPhaseList().isEmpty()) {
                                for (int j = 0; j < offer.getPricingPhases().getPricingPhaseList().size(); j++) {
                                    ProductDetails.PricingPhase phase = offer.getPricingPhases().getPricingPhaseList().get(j);
                                    BillingLogger.d("  价格阶段 #" + j + ":\n" +
                                                  "   - 价格: " + phase.getFormattedPrice() + "\n" +
                                                  "   - 周期: " + phase.getBillingPeriod());
                                }
                            }
                        }

                        // 确定目标订阅选项索引
                        int targetOfferIndex = findSubscriptionOfferIndexByTitle(skuDetails, selectedOptionTitle);
                        // The index falls back to 0 when selectedOptionTitle is empty or matches
                        // no base plan id, so the first offer is bought in those cases.
                        BillingLogger.i("根据标题 '" + selectedOptionTitle + "' 找到的匹配索引: " + targetOfferIndex);

                        // Example: owned product "A" with target "A" starts a replacement of the
                        // owned purchase with the chosen offer. Owned "A" with target "B" starts a
                        // separate new subscription, and the user keeps both.
                        if (existingSub != null) {
                            String currentSkuId = getSku(existingSub); // 这是purchase中的productId
                            String targetSkuId = skuDetails.getProductId(); // 这是商品详情中的productId
                            
                            BillingLogger.d("检查订阅组匹配:\n" +
                                          " - 当前活跃订阅productId: " + currentSkuId + "\n" +
                                          " - 目标商品productId: " + targetSkuId);
                            
                            // 核心逻辑：productId相同 = 同一订阅组 = 升级/降级，productId不同 = 不同订阅组 = 普通订阅
                            if (currentSkuId.equals(targetSkuId)) {
                                BillingLogger.i("检测到同一订阅组（productId相同），执行升级/降级流程 - " +
                                              "当前productId: " + currentSkuId + " -> " +
                                              "目标基础计划ID: " + 
                                              (targetOfferIndex >= 0 ? 
                                               skuDetails.getSubscriptionOfferDetails().get(targetOfferIndex).getBasePlanId() : "未知"));
                                launchUpgradeOrDowngradeFlow(context, skuDetails, targetOfferIndex, accountId, profileId, existingSub);
                            } else {
                                BillingLogger.i("检测到不同订阅组（productId不同），执行普通订阅流程（允许同时存在多个订阅）");
                                launchNormalSubscriptionFlow(context, skuDetails, targetOfferIndex, accountId, profileId);
                            }
                        } else {
                            // 执行普通订阅流程
                            BillingLogger.i("执行普通订阅流程");
                            launchNormalSubscriptionFlow(context, skuDetails, targetOfferIndex, accountId, profileId);
                        }
                    } else {
                        BillingLogger.e("商品没有可用的订阅选项", null);
                        if (mPurchasesUpdatedListener != null) {
                            mPurchasesUpdatedListener.onPurchasesUpdated(
                                    createBillResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "商品没有可用的订阅选项"),
                                    new ArrayList<>());
                        }
                    }
                });
            } else {
                // 非订阅商品,直接启动普通购买流程
                BillingLogger.i("执行普通商品购买流程");
                // One-time products launch straight away, without any check of owned purchases.
                launchNormalPurchaseFlow(context, skuDetails, accountId, profileId);
            }
        });
    }

    /**
     * 根据标题查找订阅选项的索引
     * 按基础计划ID（忽略大小写）精确匹配，未找到时返回0
     */
    private int findSubscriptionOfferIndexByTitle(ProductDetails skuDetails, String selectedOptionTitle) {
        // Missing details or an empty offer list return 0. The launch methods then compare the
        // index with the offer count and report ITEM_UNAVAILABLE when there are no offers.
        if (skuDetails == null || skuDetails.getSubscriptionOfferDetails() == null || 
            skuDetails.getSubscriptionOfferDetails().isEmpty()) {
            return 0; // 默认返回第一个选项
        }

        // 如果标题为空，使用默认的第一个选项
        if (TextUtils.isEmpty(selectedOptionTitle)) {
            return 0;
        }

        BillingLogger.d("开始根据标题查找订阅选项: " + selectedOptionTitle);

        // 优先：按基础计划ID完整匹配
        for (int i = 0; i < skuDetails.getSubscriptionOfferDetails().size(); i++) {
            ProductDetails.SubscriptionOfferDetails offer = skuDetails.getSubscriptionOfferDetails().get(i);
            // Case-insensitive exact match only. Example: title "Monthly" finds base plan
            // "monthly" but not "monthly-2". Several offers can share a base plan id, and the
            // lowest index among them is returned.
            if (offer.getBasePlanId() != null && offer.getBasePlanId().equalsIgnoreCase(selectedOptionTitle)) {
                BillingLogger.i("找到基础计划ID完全匹配: " + offer.getBasePlanId());
                return i;
            }
        }

        // 如果仍然没找到匹配项，默认使用第一个选项
        BillingLogger.w("未找到匹配的订阅选项，使用默认索引0");
        // A title that matches nothing picks the first offer rather than failing, so a mistyped
        // title still launches a purchase.
        return 0;
    }

    /**
     * 检查两个SKU ID是否匹配（忽略大小写和格式差异）
     */
    private boolean isProductIdMatch(String currentSkuId, String targetSkuId) {
        // A null on either side never matches, before any normalizing.
        if (currentSkuId == null || targetSkuId == null) {
            return false;
        }
        
        // 标准化处理：转换为小写，统一分隔符
        String current = normalizeSkuForComparison(currentSkuId);
        String target = normalizeSkuForComparison(targetSkuId);
        
        // 标准化后相等
        if (current.equals(target)) {
            // Example: "Plan-Weekly" and "plan_weekly" both normalize to "plan_weekly" and match
            // here.
            return true;
        }
        
        // 部分匹配：检查是否包含相同的核心部分
        if (current.contains(target) || target.contains(current)) {
            // Containment is broad. "plus" matches "plus_weekly" and any other id that contains
            // "plus".
            return true;
        }
        
        // 高级匹配：去掉周期关键词后对比核心部分
        // 例如：fated_plus_weekly 和 fated_pro_weekly 这种情况
        String currentCore = current.replaceAll("weekly|monthly|quarterly", "");
        // Example: "fated_plus_weekly" and "fated_plus_monthly" fail the first two tests. With the
        // period words removed, both become "fated_plus_", which contain each other, so the method
        // returns true.
        String targetCore = target.replaceAll("weekly|monthly|quarterly", "");
        
        // 如果两个ID去掉周期关键词后有共同核心部分，就认为是同一组
        if (!currentCore.isEmpty() && !targetCore.isEmpty() && 
            (currentCore.contains(targetCore) || targetCore.contains(currentCore))) {
            return true;
        }
        
        return false;
    }

    /**
     * 智能匹配订阅选项
     * 先尝试精确匹配，再尝试按周期匹配，最后使用默认选项
     */
    private ProductDetails.SubscriptionOfferDetails findMatchingSubscriptionOffer(ProductDetails skuDetails, String selectedOptionTitle) {
        // Returns null only when there are no offers. Otherwise the loop or the first-offer
        // fallback returns an offer.
        if (skuDetails.getSubscriptionOfferDetails() == null || skuDetails.getSubscriptionOfferDetails().isEmpty()) {
            return null;
        }

        // 标准化目标SKU（处理大小写和分隔符差异）
        String normalizedTarget = normalizeSkuForComparison(selectedOptionTitle);
        BillingLogger.d("查找匹配的订阅选项 - 目标SKU: " + normalizedTarget);

        // 检查目标SKU包含的周期关键词
        boolean containsWeekly = normalizedTarget.contains("weekly");
        boolean containsMonthly = normalizedTarget.contains("monthly");
        boolean containsQuarterly = normalizedTarget.contains("quarterly");

        // 第一轮：基础计划ID的智能匹配
        for (ProductDetails.SubscriptionOfferDetails offer : skuDetails.getSubscriptionOfferDetails()) {
            BillingLogger.d("检查订阅选项: " + offer.getBasePlanId());
            
            // 1. 尝试基础计划ID的标准化匹配
            if (offer.getBasePlanId() != null) {
                String normalizedBasePlanId = normalizeSkuForComparison(offer.getBasePlanId());
                
                // 直接标准化匹配
                if (normalizedBasePlanId.equals(normalizedTarget)) {
                    BillingLogger.i("找到完全匹配的基础计划ID: " + offer.getBasePlanId());
                    return offer;
                }
                
                // 检查周期关键词是否匹配
                boolean basePlanContainsWeekly = normalizedBasePlanId.contains("weekly");
                boolean basePlanContainsMonthly = normalizedBasePlanId.contains("monthly");
                boolean basePlanContainsQuarterly = normalizedBasePlanId.contains("quarterly");
                
                // Example: title "plus_monthly" against base plan "basic-monthly", normalized to
                // "basic_monthly", matches on the shared word "monthly".
                if ((containsWeekly && basePlanContainsWeekly) ||
                    (containsMonthly && basePlanContainsMonthly) ||
                    (containsQuarterly && basePlanContainsQuarterly)) {
                    BillingLogger.i("找到周期匹配的基础计划ID: " + offer.getBasePlanId());
                    return offer;
                }
            }
            
            // 2. 检查定价阶段
            if (offer.getPricingPhases() != null && !offer.getPricingPhases().getPricingPhaseList().isEmpty()) {
                for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
                    String billingPeriod = phase.getBillingPeriod();
                    // Billing periods are ISO 8601 durations. Only P1W, P1M and P3M are
                    // recognized, so a phase of "P1Y" or "P2W" never matches here.
                    if ((containsWeekly && "P1W".equals(billingPeriod)) ||
                        (containsMonthly && "P1M".equals(billingPeriod)) ||
                        (containsQuarterly && "P3M".equals(billingPeriod))) {
                        BillingLogger.i("找到账单周期匹配的选项: " + offer.getBasePlanId() + 
                                      ", 周期: " + billingPeriod);
                        return offer;
                    }
                }
            }
        }

        // 如果仍然没找到匹配项，默认使用第一个选项
        if (!skuDetails.getSubscriptionOfferDetails().isEmpty()) {
            ProductDetails.SubscriptionOfferDetails firstOffer = skuDetails.getSubscriptionOfferDetails().get(0);
            BillingLogger.i("未找到匹配的选项，使用第一个选项: " + firstOffer.getBasePlanId());
            return firstOffer;
        }
        
        return null;
    }

    /**
     * 执行订阅升级/降级流程
     */
    private void launchUpgradeOrDowngradeFlow(Activity activity, ProductDetails skuDetails, int targetOfferIndex, 
                                           String accountId, String profileId, Purchase existingSub) {
        // Launches a replacement of existingSub with the offer at targetOfferIndex of skuDetails.
        // The update params carry the old purchase token and the replacement mode.
        BillingLogger.d("========== 开始执行订阅升级/降级流程 ==========");
        BillingLogger.d("当前订阅信息:\n" +
                        " - SKU: " + getSku(existingSub) + "\n" +
                        " - 订单ID: " + existingSub.getOrderId() + "\n" +
                        " - 购买令牌: " + existingSub.getPurchaseToken());

        BillingLogger.d("目标订阅信息:\n" +
                        " - SKU: " + skuDetails.getProductId() + "\n" +
                        " - 选择索引: " + targetOfferIndex);

        // Only the upper bound is checked. The callers in this class pass indexes from
        // findSubscriptionOfferIndexByTitle, which are never negative.
        if (skuDetails.getSubscriptionOfferDetails() != null && 
            targetOfferIndex < skuDetails.getSubscriptionOfferDetails().size()) {
            // Any exception while building params or launching becomes an ERROR result carrying
            // the exception message.
            try {
                ProductDetails.SubscriptionOfferDetails offerDetails = skuDetails.getSubscriptionOfferDetails().get(targetOfferIndex);
                String offerToken = offerDetails.getOfferToken();
                BillingLogger.d("使用订阅选项:\n" +
                               " - 索引: " + targetOfferIndex + "\n" +
                               " - 基础计划ID: " + offerDetails.getBasePlanId() + "\n" +
                               " - Token: " + offerToken);

                // 1. 构建产品详情参数
                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParams = 
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(skuDetails)
                                        .setOfferToken(offerToken)
                                        .build()
                        );

                // 2. 构建订阅替换参数
                BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams =
                        BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldPurchaseToken(existingSub.getPurchaseToken())
                                .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_FULL_PRICE)
                                .build();

                // 3. 构建最终的支付流程参数
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParams)
                        .setSubscriptionUpdateParams(subscriptionUpdateParams)
                        .build();

                // 4. 启动支付流程
                BillingLogger.i("启动升级/降级支付流程");
                // launchBillingFlow only reports whether the purchase screen opened. The purchase
                // outcome arrives later in onPurchasesUpdated.
                BillingResult launchResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);
                if (launchResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    BillingLogger.i("成功启动升级/降级支付流程");
                } else {
                    BillingLogger.e("启动升级/降级支付流程失败: " + 
                                  launchResult.getResponseCode() + " - " + launchResult.getDebugMessage(), null);
                                  
                    // 开发者错误时重新构建参数再试一次
                    if (launchResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                        // On DEVELOPER_ERROR, the update params are rebuilt with the mode held in
                        // mode and the launch is tried once more. Any other error, or a failed
                        // retry, is passed to mPurchasesUpdatedListener.
                        BillingLogger.w("尝试使用不同的替换模式重新启动升级/降级流程");
                        
                        int mode = BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_FULL_PRICE;
                        subscriptionUpdateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldPurchaseToken(existingSub.getPurchaseToken())
                                .setSubscriptionReplacementMode(mode)
                                .build();
                                
                        billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParams)
                                .setSubscriptionUpdateParams(subscriptionUpdateParams)
                                .build();
                                
                        // getReplacementModeDesc only supplies the log text for the mode number.
                        BillingLogger.i("使用" + getReplacementModeDesc(mode) + "模式重新启动升级/降级支付流程");
                        launchResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);
                        
                        if (launchResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            BillingLogger.i("使用新模式成功启动升级/降级支付流程");
                            // Returning here skips the failure report below, since the screen
                            // opened on the retry.
                            return;
                        }
                        
                        BillingLogger.e("使用新模式启动升级/降级支付流程仍然失败: " + 
                                      launchResult.getResponseCode() + " - " + launchResult.getDebugMessage(), null);
                                      
                        if (mPurchasesUpdatedListener != null) {
                            mPurchasesUpdatedListener.onPurchasesUpdated(launchResult, new ArrayList<>());
                        }
                    } else {
                        if (mPurchasesUpdatedListener != null) {
                            mPurchasesUpdatedListener.onPurchasesUpdated(launchResult, new ArrayList<>());
                        }
                    }
                }
            } catch (Exception e) {
                BillingLogger.e("升级/降级流程异常", e);
                if (mPurchasesUpdatedListener != null) {
                    BillingResult result = createBillResult(
                        BillingClient.BillingResponseCode.ERROR,
                        "升级/降级流程异常: " + e.getMessage()
                    );
                    mPurchasesUpdatedListener.onPurchasesUpdated(result, new ArrayList<>());
                }
            }
        } else {
            // Reached when the product has no offer list or the index is at or past its size.
            BillingLogger.e("升级/降级失败: 无效的订阅选项", null);
            if (mPurchasesUpdatedListener != null) {
                mPurchasesUpdatedListener.onPurchasesUpdated(
                        createBillResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "无效的订阅选项"), 
                        new ArrayList<>()
                );
            }
        }
    }

    /**
     * 执行普通订阅流程
     */
    private void launchNormalSubscriptionFlow(Activity activity, ProductDetails skuDetails, int targetOfferIndex, 
                                          String accountId, String profileId) {
        // Launches a new subscription to the offer at targetOfferIndex, with no old purchase to
        // replace. accountId and profileId are attached so the resulting purchase carries the
        // caller's identifiers.
        BillingLogger.d("========== 开始执行普通订阅流程 ==========");
        BillingLogger.d("订阅参数:\n" +
                        " - 商品ID: " + skuDetails.getProductId() + "\n" +
                        " - 选择索引: " + targetOfferIndex + "\n" +
                        " - 订单ID: " + accountId);
                        
        // Same bound check as in the replacement flow. A null offer list or an out-of-range index
        // reports ITEM_UNAVAILABLE.
        if (skuDetails.getSubscriptionOfferDetails() != null && 
            targetOfferIndex < skuDetails.getSubscriptionOfferDetails().size()) {
            try {
                ProductDetails.SubscriptionOfferDetails offerDetails = skuDetails.getSubscriptionOfferDetails().get(targetOfferIndex);
                String offerToken = offerDetails.getOfferToken();
                BillingLogger.d("使用订阅选项:\n" +
                               " - 索引: " + targetOfferIndex + "\n" +
                               " - Token: " + offerToken + "\n" +
                               " - 标签: " + offerDetails.getOfferId());

                // 详细记录定价阶段信息
                if (offerDetails.getPricingPhases() != null) {
                    // Logging only. A null PricingPhases object just skips it and does not affect
                    // the launch.
                    List<ProductDetails.PricingPhase> phases = offerDetails.getPricingPhases().getPricingPhaseList();
                    for (int i = 0; i < phases.size(); i++) {
                        ProductDetails.PricingPhase phase = phases.get(i);
                        BillingLogger.d("价格阶段 #" + i + ":\n" +
                                      " - 价格: " + phase.getFormattedPrice() + "\n" +
                                      " - 货币: " + phase.getPriceCurrencyCode() + "\n" +
                                      " - 周期: " + phase.getBillingPeriod() + "\n" +
                                      " - 周期数: " + phase.getBillingCycleCount() + "\n" +
                                      " - 重复计费: " + phase.getRecurrenceMode());
                    }
                }

                // A subscription launch needs an offer token, which selects the base plan and
                // offer the user is charged for.
                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParams = 
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(skuDetails)
                                        .setOfferToken(offerToken)
                                        .build()
                        );

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParams)
                        .setObfuscatedAccountId(accountId)
                        .setObfuscatedProfileId(profileId)
                        .build();
                        
                BillingLogger.d("启动订阅购买流程...");
                BillingResult launchResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);
                BillingLogger.d("订阅购买流程启动结果:\n" +
                              " - 响应代码: " + launchResult.getResponseCode() + "\n" +
                              " - 响应消息: " + launchResult.getDebugMessage());
                              
                // Only a failed launch is reported here. After a successful launch, the result
                // comes through onPurchasesUpdated once the user finishes or cancels.
                if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    BillingLogger.e("订阅启动失败: " + launchResult.getDebugMessage(), null);
                    if (mPurchasesUpdatedListener != null) {
                        mPurchasesUpdatedListener.onPurchasesUpdated(launchResult, new ArrayList<>());
                    }
                }
            } catch (Exception e) {
                BillingLogger.e("订阅流程发生异常", e);
                if (mPurchasesUpdatedListener != null) {
                    mPurchasesUpdatedListener.onPurchasesUpdated(
                        createBillResult(BillingClient.BillingResponseCode.ERROR, "Subscription process failed: " + e.getMessage()), 
                        new ArrayList<>()
                    );
                }
            }
        } else {
            BillingLogger.e("订阅失败: 无效的订阅选项", null);
            if (mPurchasesUpdatedListener != null) {
                mPurchasesUpdatedListener.onPurchasesUpdated(
                    createBillResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Invalid subscription offer"), 
                    new ArrayList<>()
                );
            }
        }
    }

    /**
     * 执行普通商品购买流程
     */
    private void launchNormalPurchaseFlow(Activity activity, ProductDetails skuDetails, String accountId, String profileId) {
        // Launches a one-time purchase of skuDetails. No offer token is set, and accountId and
        // profileId are attached to the flow.
        BillingLogger.d("========== 开始执行普通商品购买流程 ==========");
        BillingLogger.d("购买参数:\n" +
                        " - 商品ID: " + skuDetails.getProductId() + "\n" +
                        " - 商品类型: " + skuDetails.getProductType() + "\n" +
                        " - 订单ID: " + accountId);
                        
        // Exceptions while building params or launching become an ERROR result with the exception
        // message, instead of escaping to the caller.
        try {
            // 只传递一个商品参数
            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParams = 
                    ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(skuDetails)
                                    .build()
                    );
                    
            // 构建购买参数
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParams)
                    .setObfuscatedAccountId(accountId)
                    .setObfuscatedProfileId(profileId)
                    .build();
                    
            // 启动购买流程
            BillingLogger.d("启动普通商品购买流程...");
            BillingResult launchResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);
            BillingLogger.d("普通商品购买流程启动结果:\n" +
                          " - 响应代码: " + launchResult.getResponseCode() + "\n" +
                          " - 响应消息: " + launchResult.getDebugMessage());
                          
            // As in the subscription flow, only a failed launch is reported here; purchase results
            // arrive through onPurchasesUpdated.
            if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                BillingLogger.e("普通商品购买启动失败: " + launchResult.getDebugMessage(), null);
                if (mPurchasesUpdatedListener != null) {
                    mPurchasesUpdatedListener.onPurchasesUpdated(launchResult, new ArrayList<>());
                }
            }
        } catch (Exception e) {
            BillingLogger.e("普通商品购买流程发生异常", e);
            if (mPurchasesUpdatedListener != null) {
                mPurchasesUpdatedListener.onPurchasesUpdated(
                    createBillResult(BillingClient.BillingResponseCode.ERROR, "Purchase process failed: " + e.getMessage()), 
                    new ArrayList<>()
                );
            }
        }
    }

    /**
     * 检测支付环境是否可用
     */
    public BillingResult checkBillReady(boolean enforceMode) {
        // Checks in order: store package installed, then client present and connected, and the
        // first failure is returned. Example: with the store missing and the client null, the
        // result is 10001, not 10000. enforceMode does not change the result.
        BillingLogger.d("========== 检查支付环境 ==========");
        if (!isInstallGoogleStore(mContext)) {
            BillingLogger.e("未安装Google Play商店", null);
            return createBillResult(SELF_DEFINE_ERROR_NOT_INSTALL, "google_not_install");
        }
        
        if (mBillingClient == null || !mBillingClient.isReady()) {
            BillingLogger.e("Google Billing未就绪", null);
            return createBillResult(SELF_DEFINE_ERROR_NOT_READY, "google_is_not_ready");
        }
        
        BillingLogger.i("支付环境检查通过");
        // OK with an empty message is the only passing result, which isBillResultSuccess tests
        // for.
        return createBillResult(BillingClient.BillingResponseCode.OK, "");
    }

    private BillingResult createBillResult(int code, String msg) {
        // Builds a BillingResult locally, so local failures travel through the same listener types
        // as results from the library.
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(msg).build();
    }

    public static boolean isBillResultSuccess(BillingResult result) {
        // Only OK counts as success. Codes such as ITEM_ALREADY_OWNED or USER_CANCELED, and the
        // local 10000 and 10001, all count as failure.
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Library callback for flows started with launchBillingFlow, including cancelled and
        // pending ones. It logs each purchase, then forwards the same result and list unchanged.
        BillingLogger.d("========== 购买状态更新 ==========");
        BillingLogger.d("更新结果:\n" +
                        " - 响应代码: " + billingResult.getResponseCode() + "\n" +
                        " - 响应消息: " + billingResult.getDebugMessage() + "\n" +
                        " - 购买数量: " + (list != null ? list.size() : 0));
                        
        // The list can be null, for example when the user cancels. It is forwarded as null, so
        // listeners have to allow for that.
        if (list != null) {
            for (Purchase purchase : list) {
                BillingLogger.d("购买详情:\n" +
                              " - SKU: " + getSku(purchase) + "\n" +
                              " - 订单ID: " + purchase.getOrderId() + "\n" +
                              " - 状态: " + getPurchaseStateDesc(purchase.getPurchaseState()) + "\n" +
                              " - 时间: " + new Date(purchase.getPurchaseTime()) + "\n" +
                              " - 令牌: " + purchase.getPurchaseToken() + "\n" +
                              " - 已确认: " + purchase.isAcknowledged() + "\n" +
                              " - 自动续费: " + purchase.isAutoRenewing() + "\n" +
                              " - 包名: " + purchase.getPackageName());
            }
        }
        
        // With no listener set, the update is only logged and then lost.
        if (mPurchasesUpdatedListener != null) {
            mPurchasesUpdatedListener.onPurchasesUpdated(billingResult, list);
        }
    }

    /**
     * 处理/确认一个订单：一次性商品执行消耗，其他类型执行确认
     */
    public void consumeAsync(PurchaseBean purchase) {
        // Settles one bean. INAPP items are consumed so they can be bought again, and every other
        // type is acknowledged. Both outcomes come back through this object's callbacks to
        // mConsumeResponseListener.
        BillingLogger.d("========== 开始处理订单 ==========");
        BillingLogger.d("订单信息:\n" +
                        " - 商品ID: " + purchase.getSku() + "\n" +
                        " - 类型: " + purchase.getProductType() + "\n" +
                        " - 令牌: " + purchase.getPurchaseToken());
                        
        // Checks isReady directly instead of calling checkBillReady, so the store package is not
        // checked here and mBillingClient has to be non-null.
        if (mBillingClient.isReady()) {
            // Any product type other than INAPP, null included, takes the acknowledge branch.
            if (PRODUCT_TYPE_INAPP.equals(purchase.getProductType())) {
                BillingLogger.d("执行一次性商品消耗");
                ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
                consumeParams.setPurchaseToken(purchase.getPurchaseToken());
                mBillingClient.consumeAsync(consumeParams.build(), this);
            } else {
                BillingLogger.d("执行订阅确认");
                AcknowledgePurchaseParams.Builder acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder();
                acknowledgePurchaseParams.setPurchaseToken(purchase.getPurchaseToken());
                // Saved before the request, because the acknowledge response carries no token for
                // onAcknowledgePurchaseResponse to report.
                ackPurchaseToken = purchase.getPurchaseToken();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams.build(), this);
            }
        } else {
            BillingLogger.e("Billing Client未就绪", null);
            if (null != mConsumeResponseListener) {
                // The failure is reported with an empty token, so the listener cannot tell which
                // purchase it was for.
                mConsumeResponseListener.onConsumeResponse(
                    createBillResult(SELF_DEFINE_ERROR_NOT_READY, "google is not isReady"), 
                    ""
                );
            }
        }
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        BillingLogger.d("========== 消耗结果回调 ==========");
        // Forwards consume results unchanged. It is reached from consumeAsync, not from
        // consumeReward, which uses the caller's listener.
        BillingLogger.d("消耗结果:\n" +
                        " - 响应代码: " + billingResult.getResponseCode() + "\n" +
                        " - 响应消息: " + billingResult.getDebugMessage() + "\n" +
                        " - 购买令牌: " + purchaseToken);
                        
        if (mConsumeResponseListener != null) {
            mConsumeResponseListener.onConsumeResponse(billingResult, purchaseToken);
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        BillingLogger.d("========== 确认结果回调 ==========");
        // Acknowledge results go to the consume listener too, paired with the saved token.
        // Listeners see consumes and acknowledgements alike as onConsumeResponse calls.
        BillingLogger.d("确认结果:\n" +
                        " - 响应代码: " + billingResult.getResponseCode() + "\n" +
                        " - 响应消息: " + billingResult.getDebugMessage() + "\n" +
                        " - 购买令牌: " + ackPurchaseToken);
                        
        if (mConsumeResponseListener != null) {
            mConsumeResponseListener.onConsumeResponse(billingResult, ackPurchaseToken);
        }
    }

    /**
     * 检查是否支持某类型商品购买
     *
     * @param featureType {@link BillingClient.FeatureType#SUBSCRIPTIONS}
     */
    public BillingResult isFeatureSupported(final @BillingClient.FeatureType String featureType) {
        // Goes straight to the client without a readiness check, so initialize has to have run
        // first.
        return mBillingClient.isFeatureSupported(featureType);
    }

    /**
     * Callback for initialize. onResult gets the setup outcome, OK or not, and
     * onBillingServiceDisconnected fires if the connection drops later.
     */
    public interface InitializeCallback {
        void onResult(BillingResult result);

        void onBillingServiceDisconnected();
    }

    /**
     * Gets one call per PURCHASED bean found by consumeAllAsync.
     */
    public interface ConsumeCallback {
        void onResult(PurchaseBean item);
    }

    /**
     * Gets the beans gathered by queryAllPurchases. On failure or when nothing is owned, the list
     * is empty.
     */
    public interface QueryPurchaseCallback {
        void onResult(List<PurchaseBean> list);
    }

    public void destroy() {
        // Ends the connection. Afterwards isReady is false, and checkBillReady reports not ready
        // until initialize is called again.
        mBillingClient.endConnection();
    }

    public static boolean isInstallGoogleStore(Context context) {
        // The store counts as installed when its package name can be looked up, see checkApkExist.
        return checkApkExist(context, GOOGLE_PACKET_NAME);
    }

    public static void openGoogleStoreSetting(Activity activity) {
        // Opens the system app-details screen for the store package, for example so the user can
        // enable or update it. A failure to start the screen is only printed.
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // The package: URI tells the settings screen which app to show.
            intent.setData(Uri.fromParts("package", GOOGLE_PACKET_NAME, null));
            safedk_Activity_startActivity(activity, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PurchaseBean billPurchaseToBean(Purchase purchase, ProductDetails pd) {
        // Copies the Purchase fields into a bean. Price, currency and title come from pd and stay
        // unset when pd is null.
        PurchaseBean bean = new PurchaseBean();
        bean.setOrderId(purchase.getOrderId());
        bean.setAcknowledged(purchase.isAcknowledged());
        bean.setAutoRenewing(purchase.isAutoRenewing());
        bean.setOriginalJson(purchase.getOriginalJson());
        bean.setPackageName(purchase.getPackageName());
        bean.setSignature(purchase.getSignature());
        bean.setPurchaseState(purchase.getPurchaseState());
        bean.setPurchaseTime(purchase.getPurchaseTime());
        bean.setPurchaseToken(purchase.getPurchaseToken());
        bean.setSku(getSku(purchase));
        bean.setHashCode(purchase.hashCode());
        
        if (pd != null) {
            // 处理一次性购买
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = pd.getOneTimePurchaseOfferDetails();
            // One-time products carry OneTimePurchaseOfferDetails. Subscriptions have none and
            // fall through to the offer branch.
            if (oneTimePurchaseOfferDetails != null) {
                bean.setCurrency(oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                bean.setOrder_amount(oneTimePurchaseOfferDetails.getFormattedPrice());
            } else {
                // 处理订阅购买 - 使用第一个订阅选项的价格信息
                List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = pd.getSubscriptionOfferDetails();
                if (subscriptionOfferDetails != null && subscriptionOfferDetails.size() > 0) {
                    // The subscription price comes from the first pricing phase of the first
                    // offer, which can be a free or intro phase rather than the recurring price.
                    ProductDetails.PricingPhases pricingPhases = subscriptionOfferDetails.get(0).getPricingPhases();
                    if (pricingPhases != null) {
                        List<ProductDetails.PricingPhase> pricingPhaseList = pricingPhases.getPricingPhaseList();
                        if (pricingPhaseList != null && pricingPhaseList.size() > 0) {
                            ProductDetails.PricingPhase pricingPhase = pricingPhaseList.get(0);
                            bean.setCurrency(pricingPhase.getPriceCurrencyCode());
                            bean.setOrder_amount(pricingPhase.getFormattedPrice());
                        }
                    }
                }
            }
            // The title is set whenever pd exists, even if no price was found.
            bean.setOrder_name(pd.getTitle());
        }
        bean.setAccountIdentifiers(purchase.getAccountIdentifiers());
        return bean;
    }

    public static boolean checkApkExist(Context context, String packageName) {
        // A null or empty package name counts as not installed.
        if (TextUtils.isEmpty(packageName))
            return false;
        try {
            // GET_UNINSTALLED_PACKAGES also finds a package that was removed but kept its data, so
            // such a store counts as installed.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // Only NameNotFoundException is turned into false; other exceptions reach the caller.
            return false;
        }
    }

    /**
     * Log text for the three PurchaseState constants. Any other value prints its number.
     */
    private String getPurchaseStateDesc(int state) {
        switch (state) {
            case Purchase.PurchaseState.PURCHASED:
                return "PURCHASED - 已购买";
            case Purchase.PurchaseState.PENDING:
                return "PENDING - 待处理";
            case Purchase.PurchaseState.UNSPECIFIED_STATE:
                return "UNSPECIFIED_STATE - 未指定状态";
            default:
                return "未知状态: " + state;
        }
    }

    /**
     * 查询服务端配置的所有订阅商品，用于验证
     */
    public void queryAllSubscriptionProducts(ProductDetailsResponseListener listener) {
        // Requests a fixed set of subscription product ids in one query and logs each subscription
        // found with its offers. The listener gets the client's result unchanged.
        BillingLogger.d("========== 开始查询所有订阅商品 ==========");
        
        // On a failed check, the listener gets a fresh checkBillReady result and empty lists, and
        // no request is sent.
        BillingResult billingResult = checkBillReady(true);
        if (!isBillResultSuccess(billingResult)) {
            BillingLogger.e("查询条件检查失败", null);
            listener.onProductDetailsResponse(
                checkBillReady(true), 
                QueryProductDetailsResult.create(new ArrayList<>(), new ArrayList<>())
            );
            return;
        }
        
        // Exceptions while building the request or starting the query come back as ERROR with
        // empty lists.
        try {
            // 待查询的SKU列表，包括basePlanId格式
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            
            // 尝试这些基础计划ID
            String[] knownBasePlans = {"fated-plus-weekly", "fated-plus-monthly2", "fated-plus-quarterly2"};
            
            BillingLogger.d("尝试查询以下基础计划ID:");
            // Each id is requested as written and again with hyphens changed to underscores.
            // Example: "fated-plus-weekly" also adds "fated_plus_weekly".
            for (String basePlan : knownBasePlans) {
                BillingLogger.d(" - " + basePlan);
                
                productList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(basePlan)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build());
                        
                // 添加下划线版本
                String underscoreVersion = basePlan.replace('-', '_');
                productList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(underscoreVersion)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build());
            }
            
            // 添加fated_plus_weekly标准形式
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("fated_plus_weekly")
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
                    
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(ImmutableList.copyOf(productList))
                    .build();
                    
            // Logs 7 entries: two forms for each of the three ids, plus the extra entry added
            // after the loop.
            BillingLogger.d("发起订阅商品查询，商品数量: " + productList.size());
            mBillingClient.queryProductDetailsAsync(params, (billingResultQ, querySkuDetailsResult) -> {
                List<ProductDetails> skuDetailsList = querySkuDetailsResult != null ? 
                    querySkuDetailsResult.getProductDetailsList() : new ArrayList<>();
                BillingLogger.d("订阅商品查询结果:\n" +
                              " - 响应代码: " + billingResultQ.getResponseCode() + "\n" +
                              " - 响应消息: " + billingResultQ.getDebugMessage() + "\n" +
                              " - 商品数量: " + (skuDetailsList != null ? skuDetailsList.size() : 0));
                
                if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    BillingLogger.d("找到以下订阅商品:");
                    for (ProductDetails details : skuDetailsList) {
                        // Only entries of type SUBS are logged, but the listener still receives
                        // the full result.
                        if (PRODUCT_TYPE_SUBS.equals(details.getProductType())) {
                            BillingLogger.d("订阅商品信息:\n" +
                                          " - ID: " + details.getProductId() + "\n" +
                                          " - 类型: " + details.getProductType() + "\n" +
                                          " - 标题: " + details.getTitle());
                                          
                            if (details.getSubscriptionOfferDetails() != null) {
                                BillingLogger.d("  订阅选项数量: " + details.getSubscriptionOfferDetails().size());
                                for (int i = 0; i < details.getSubscriptionOfferDetails().size(); i++) {
                                    ProductDetails.SubscriptionOfferDetails offer = details.getSubscriptionOfferDetails().get(i);
                                    BillingLogger.d("  选项 #" + i + ":\n" +
                                                  "   - 基础计划ID: " + offer.getBasePlanId() + "\n" +
                                                  "   - Token: " + offer.getOfferToken());
                                }
                            }
                        }
                    }
                } else {
                    BillingLogger.w("未找到任何订阅商品");
                }
                
                listener.onProductDetailsResponse(billingResultQ, querySkuDetailsResult);
            });
        } catch (Exception e) {
            BillingLogger.e("查询订阅商品时发生异常", e);
            listener.onProductDetailsResponse(
                createBillResult(BillingClient.BillingResponseCode.ERROR, 
                              "Exception while querying subscription products: " + e.getMessage()),
                QueryProductDetailsResult.create(new ArrayList<>(), new ArrayList<>())
            );
        }
    }

    /**
     * Returns the first product id of a purchase. It returns "unknown" when there are none and
     * "null" for a null purchase; a purchase of several products reports only its first id.
     */
    private String getSku(Purchase purchase) {
        if (purchase == null) {
            return "null";
        }
        List<String> products = purchase.getProducts();
        return (products != null && !products.isEmpty()) ? products.get(0) : "unknown";
    }

    /**
     * 尝试多种SKU格式查询商品
     */
    private void tryQueryWithMultipleFormats(final Activity activity, final String originalId, 
                                         final String productType, final String selectedOptionTitle,
                                         final String accountId, final String profileId) {
        // Tries up to three ids one after another and stops at the first lookup that returns
        // details. Example: "a-b_c" tries "a-b_c", then "a_b_c", then "a-b-c".
        final String underscoreId = originalId.replace('-', '_');
        final String hyphenId = originalId.replace('_', '-');
        
        BillingLogger.d("尝试多种商品ID格式:\n" +
                        " - 原始ID: " + originalId + "\n" +
                        " - 连字符转下划线: " + underscoreId + "\n" +
                        " - 下划线转连字符: " + hyphenId);

        // 1. 首先尝试原始ID
        querySkuDetailsAsync(originalId, productType, (billingResultQ, querySkuDetailsResult) -> {
            List<ProductDetails> skuDetailsList = querySkuDetailsResult != null ? 
                querySkuDetailsResult.getProductDetailsList() : new ArrayList<>();
            // Each try starts only inside the previous response, so at most three lookups run,
            // strictly in sequence.
            if (isBillResultSuccess(billingResultQ) && skuDetailsList.size() > 0) {
                BillingLogger.i("使用原始ID查询商品成功");
                launchPurchaseFlow(activity, skuDetailsList.get(0), selectedOptionTitle, accountId, profileId);
                return;
            }
            
            BillingLogger.d("原始ID查询失败，尝试连字符转下划线格式");
            // 2. 尝试连字符转下划线格式
            querySkuDetailsAsync(underscoreId, productType, (billingResultQ2, querySkuDetailsResult2) -> {
                List<ProductDetails> skuDetailsList2 = querySkuDetailsResult2 != null ? 
                    querySkuDetailsResult2.getProductDetailsList() : new ArrayList<>();
                if (isBillResultSuccess(billingResultQ2) && skuDetailsList2.size() > 0) {
                    BillingLogger.i("使用连字符转下划线格式查询商品成功");
                    launchPurchaseFlow(activity, skuDetailsList2.get(0), selectedOptionTitle, accountId, profileId);
                    return;
                }
                
                BillingLogger.d("连字符转下划线格式查询失败，尝试下划线转连字符格式");
                // 3. 尝试下划线转连字符格式
                querySkuDetailsAsync(hyphenId, productType, (billingResultQ3, querySkuDetailsResult3) -> {
                    List<ProductDetails> skuDetailsList3 = querySkuDetailsResult3 != null ? 
                        querySkuDetailsResult3.getProductDetailsList() : new ArrayList<>();
                    if (isBillResultSuccess(billingResultQ3) && skuDetailsList3.size() > 0) {
                        BillingLogger.i("使用下划线转连字符格式查询商品成功");
                        launchPurchaseFlow(activity, skuDetailsList3.get(0), selectedOptionTitle, accountId, profileId);
                        return;
                    }
                    
                    // 4. 所有格式都失败了
                    BillingLogger.e("所有商品ID格式尝试均失败，未找到商品信息", null);
                    // ITEM_UNAVAILABLE is reported only when all three tries fail, and the codes
                    // of the individual tries are not passed on.
                    if (mPurchasesUpdatedListener != null) {
                        BillingResult billingResult = createBillResult(
                            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, 
                            "item_unavailable"
                        );
                        mPurchasesUpdatedListener.onPurchasesUpdated(billingResult, new ArrayList<>());
                    }
                });
            });
        });
    }

    /**
     * 启动购买流程
     */
    private void launchPurchaseFlow(Activity activity, ProductDetails skuDetails, String selectedOptionTitle, String accountId, String profileId) {
        // Runs the same branching as the subscription callback in querySkuDetailsAndPurchaseAsync,
        // starting from details already fetched. It has no empty-offer check before choosing a
        // flow; the launch methods report a bad offer index themselves.
        BillingLogger.d("========== 开始启动购买流程 ==========");
        BillingLogger.d("购买参数:\n" +
                        " - 商品ID: " + skuDetails.getProductId() + "\n" +
                        " - 商品类型: " + skuDetails.getProductType() + "\n" +
                        " - 选择标题: " + selectedOptionTitle + "\n" +
                        " - 订单ID: " + accountId);
                        
        // Checked again because the connection can drop between the details lookup and this
        // launch.
        BillingResult billingResult = checkBillReady(true);
        if (!isBillResultSuccess(billingResult)) {
            BillingLogger.e("支付环境检查失败: " + billingResult.getDebugMessage(), null);
            if (mPurchasesUpdatedListener != null) {
                mPurchasesUpdatedListener.onPurchasesUpdated(billingResult, new ArrayList<>());
            }
            return;
        }

        // 检查是否有活跃订阅
        if (PRODUCT_TYPE_SUBS.equals(skuDetails.getProductType())) {
            BillingLogger.d("检测到订阅商品,开始检查是否需要升降档");
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();
                    
            mBillingClient.queryPurchasesAsync(queryPurchasesParams, (subsQueryResult, purchases) -> {
                BillingLogger.d("查询当前订阅结果:\n" +
                              " - 响应代码: " + subsQueryResult.getResponseCode() + "\n" +
                              " - 响应消息: " + subsQueryResult.getDebugMessage() + "\n" +
                              " - 订阅数量: " + (purchases != null ? purchases.size() : 0));
                              
                // 查找匹配的活跃订阅
                Purchase existingSub = null;
                if (subsQueryResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // A non-OK query leaves existingSub null, and the plain subscription flow
                    // runs.
                    for (Purchase purchase : purchases) {
                        String sku = getSku(purchase);
                        BillingLogger.d("检查订阅:\n" +
                                      " - SKU: " + sku + "\n" +
                                      " - 状态: " + getPurchaseStateDesc(purchase.getPurchaseState()) + "\n" +
                                      " - 订单ID: " + purchase.getOrderId());
                                      
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            existingSub = purchase;
                            BillingLogger.i("找到活跃订阅 - SKU: " + sku);
                            break;
                        }
                    }
                }

                // 确定目标订阅选项索引
                int targetOfferIndex = findSubscriptionOfferIndexByTitle(skuDetails, selectedOptionTitle);

                if (existingSub != null) {
                    // 当前productId和目标productId都是商品详情中的真实productId
                    String currentSkuId = getSku(existingSub); // purchase中的productId
                    String targetSkuId = skuDetails.getProductId(); // 商品详情中的productId
                    
                    BillingLogger.d("检查订阅组匹配:\n" +
                                  " - 当前活跃订阅productId: " + currentSkuId + "\n" +
                                  " - 目标商品productId: " + targetSkuId);
                    
                    // 核心逻辑：productId相同 = 同一订阅组 = 升级/降级，productId不同 = 不同订阅组 = 普通订阅
                    if (currentSkuId.equals(targetSkuId)) {
                        BillingLogger.i("检测到同一订阅组（productId相同），执行升降档流程 - 当前productId: " + currentSkuId + " -> 目标productId: " + targetSkuId);
                        launchUpgradeOrDowngradeFlow(activity, skuDetails, targetOfferIndex, accountId, profileId, existingSub);
                    } else {
                        BillingLogger.i("检测到不同订阅组（productId不同），执行普通订阅流程（允许同时存在多个订阅）");
                        launchNormalSubscriptionFlow(activity, skuDetails, targetOfferIndex, accountId, profileId);
                    }
                } else {
                    BillingLogger.i("执行普通订阅流程");
                    launchNormalSubscriptionFlow(activity, skuDetails, targetOfferIndex, accountId, profileId);
                }
            });
        } else {
            // 执行普通商品购买流程
            BillingLogger.i("执行普通商品购买流程");
            launchNormalPurchaseFlow(activity, skuDetails, accountId, profileId);
        }
    }

    /**
     * 获取替换模式的描述
     */
    private String getReplacementModeDesc(int mode) {
        // Log text only. It covers four replacement modes and prints the number for any other.
        switch (mode) {
            case BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_PRORATED_PRICE:
                return "按比例收费";
            case BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_FULL_PRICE:
                return "立即收取全价";
            case BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.DEFERRED:
                return "延迟到下一个结算周期";
            case BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITHOUT_PRORATION:
                return "不按比例收费";
            default:
                return "未定义的替换模式: " + mode;
        }
    }

    // 标准化SKU ID以进行比较（处理大小写和分隔符差异）
    private String normalizeSkuForComparison(String skuId) {
        // Null becomes "" so callers can compare without null checks. Example: " Plus-Weekly! " is
        // trimmed, lowercased and has its hyphen swapped and its "!" dropped, giving
        // "plus_weekly".
        if (skuId == null) {
            return "";
        }
        // 转为小写，连字符替换为下划线，并移除其他非字母数字字符
        return skuId.trim().toLowerCase()
                    .replace('-', '_')
                    .replaceAll("[^a-z0-9_]", "");
    }

    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent returns without starting anything. The activity is not checked for null.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
