/*
 * Connects the Xiaomi global billing client once, then runs pay, consume, purchase-query and
 * destroy requests for a JS-facing pay plugin on top of that connection. pay, consume and
 * queryPurchases go through ensureInitialized. It answers at once when the client is ready.
 * Otherwise it queues the request in pendingInitCallbacks until onBillingSetupFinished drains the
 * queue. A pay request stores its callback in callbackPay, looks up SKU details, may pick a
 * subscription offer and an old purchase token, and launches the billing flow; the final outcome
 * arrives later in the purchases listener built in init. The initialization flags and stored setup
 * result are the state every entry point reads, and destroy resets them.
 */
package com.lorriria.nt.ability.plugin.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.iap.common.apiHelper.ISkuDetails;
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.api.BillingClientStateListener;
import com.xiaomi.billingclient.api.BillingFlowParams;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 小米国际版支付适配器实现
 * 
 * 提供的接口：
 *    - init(activity[, opt_init, callback]) - 初始化支付服务
 *    - pay(activity, opt_pay, callback) - 发起支付（内部会确保已初始化）
 *    - consume(activity, opt_consume, callback) - 消耗商品 / 确认订阅
 *    - queryPurchases(activity, opt_queryPurchases, callback) - 查询购买记录
 *    - destroy(activity, opt_destroy, callback) - 销毁支付服务
 */
public class PluginAdapter_pay_xiaomi_global extends PluginAdapter<Plugin_pay> {

    /**
     * Sets the adapter name and version and registers the five API names in apiList;
     * classPath2CheckEnabled is given the fully qualified name of the billing client class.
     */
    public PluginAdapter_pay_xiaomi_global() {
        classPath2CheckEnabled = "com.xiaomi.billingclient.api.BillingClient";

        name = "xiaomi_global";
        version = "1.0.0";

        //关注api列表
        apiList.add("init");
        apiList.add("pay");
        apiList.add("consume");
        apiList.add("queryPurchases");
        apiList.add("destroy");
    }

    /**
     * Created by init. The billing calls below use it directly, so they rely on ensureInitialized
     * having connected it first; destroy sets it back to null.
     */
    private BillingClient billingClient;
    /**
     * Holds only the most recent pay call's callback; the purchases listener reports to whatever
     * is stored here when a result arrives, and the field stays set after a result is delivered.
     */
    private Callback<Plugin_pay.Result_pay> callbackPay;
    
    /**
     * 初始化状态跟踪
     */
    private boolean isInitializing = false;
    /**
     * Becomes true only when onBillingSetupFinished reports response code 0; it is cleared on
     * setup failure, disconnect, an exception in init, or destroy.
     */
    private boolean isInitialized = false;
    /**
     * Last setup result, handed to callbacks that arrive after the client has connected; null
     * after destroy or before any setup finished.
     */
    private BillingResult m_initializationResult = null; // 存储初始化结果
    /**
     * Waiters for the connection result; notifyInitCallbacks polls each entry out before invoking
     * it, so every queued callback runs at most once.
     */
    private java.util.concurrent.ConcurrentLinkedQueue<InitCallback> pendingInitCallbacks = new java.util.concurrent.ConcurrentLinkedQueue<>();

    /**
     * 统一日志前缀，便于在 Logcat 中过滤
     */
    private static final String LOG_PREFIX = "XiaomiPay";

    /**
     * The two SKU type strings passed to the billing client; checkExistingSubscriptions passes the
     * literal "subs" directly instead of this constant.
     */
    private static final String SUB_TYPE = "subs";
    private static final String ONE_TYPE = "inapp";

    private static void logI(String msg) {
        Log.i(LOG_PREFIX, msg);
    }

    private static void logW(String msg) {
        Log.w(LOG_PREFIX, msg);
    }

    private static void logE(String msg) {
        Log.e(LOG_PREFIX, msg);
    }

    private static void logE(String msg, Throwable tr) {
        Log.e(LOG_PREFIX, msg, tr);
    }

    /**
     * Null-tolerant formatter used in logs and as the failure detail sent back to the JS init
     * call.
     */
    private String describeBillingResult(BillingResult billingResult) {
        if (billingResult == null) {
            return "billingResult=null";
        }
        return "responseCode=" + billingResult.getResponseCode()
                + ", debugMessage=" + billingResult.getDebugMessage();
    }

    /**
     * Log-only snapshot of the shared state; isReady is asked only when a client exists, so a null
     * client prints isReady=false.
     */
    private String describeClientState() {
        return "isInitializing=" + isInitializing
                + ", isInitialized=" + isInitialized
                + ", billingClientNull=" + (billingClient == null)
                + ", isReady=" + (billingClient != null && billingClient.isReady());
    }

    /**
     * Anything not recognised as a subscription, including null or empty input, resolves to the
     * one-time type.
     */
    private static String resolveSkuType(String productType) {
        return isSubscriptionProductType(productType) ? SUB_TYPE : ONE_TYPE;
    }

    private static boolean isSubscriptionProductType(String productType) {
        if (TextUtils.isEmpty(productType)) {
            return false;
        }
        // Matching is trimmed and case-insensitive: " Subscription " becomes "subscription" and
        // counts, "SUBS" counts, while "subscribe" does not and falls back to the one-time type.
        String t = productType.trim().toLowerCase();
        return "subs".equals(t) || "subscription".equals(t) || "sub".equals(t);
    }

    /**
     * 订阅能力检查日志
     */
    private void logSubscriptionCapability() {
        if (billingClient == null) {
            logW("订阅能力检查: billingClient=null");
            return;
        }
        // Only logged; a false answer never stops the purchase from being attempted.
        boolean supportSub = billingClient.supportSubscription();
        logI("订阅能力检查: supportSubscription=" + supportSub
                + ", isReady=" + billingClient.isReady()
                + "（false 可能因 GetApps 版本<121、地区未开通订阅或测试环境限制，仍会继续尝试拉起）");
    }

    /**
     * 解析订阅 offer，优先按 basePlanId 匹配；未传时仅支持单方案自动选择
     */
    private ISkuDetails.SubscriptionOfferDetails resolveSubscriptionOffer(
            com.xiaomi.billingclient.api.SkuDetails skuDetails, String basePlanId) {
        // Null here makes processPurchase report error 40001 or 40000, depending on whether a plan
        // id was supplied.
        if (skuDetails == null || skuDetails.getSubscriptionOfferDetails() == null
                || skuDetails.getSubscriptionOfferDetails().isEmpty()) {
            return null;
        }
        List<ISkuDetails.SubscriptionOfferDetails> offers = skuDetails.getSubscriptionOfferDetails();
        // With an explicit plan id the match is case-insensitive, so "monthly" finds an offer
        // whose basePlanId is "Monthly"; when nothing matches it returns null rather than falling
        // back to another offer.
        if (!TextUtils.isEmpty(basePlanId)) {
            for (ISkuDetails.SubscriptionOfferDetails offer : offers) {
                if (offer.getBasePlanId() != null && basePlanId.equalsIgnoreCase(offer.getBasePlanId())) {
                    return offer;
                }
            }
            return null;
        }
        // Without a plan id only a single offer is picked automatically; two or more offers give
        // null.
        if (offers.size() == 1) {
            logI("未提供 basePlanId/selectOfIndex，使用唯一订阅方案: " + offers.get(0).getBasePlanId());
            return offers.get(0);
        }
        logW("未提供 basePlanId 且存在多个订阅方案，需传 selectOfIndex 或 productId 带 #basePlanId");
        return null;
    }

    /**
     * Leaves the builder untouched when no offer or offer token resolves; processPurchase has
     * already rejected both cases before calling, so here they only act as guards.
     */
    private void appendSubscriptionFlowParams(BillingFlowParams.Builder builder,
            com.xiaomi.billingclient.api.SkuDetails skuDetails, String basePlanId,
            String oldPurchaseToken, int replacementMode) {
        ISkuDetails.SubscriptionOfferDetails offer = resolveSubscriptionOffer(skuDetails, basePlanId);
        if (offer == null) {
            return;
        }
        String offerToken = offer.getOfferToken();
        if (TextUtils.isEmpty(offerToken)) {
            return;
        }
        logI("设置订阅方案: basePlanId=" + offer.getBasePlanId() + ", offerId=" + offer.getOfferId());
        builder.setOfferToken(offerToken);

        // Update parameters are added only when an old token exists; replacementMode is passed
        // through as received, which is 2 when it comes from checkExistingSubscriptions.
        if (!TextUtils.isEmpty(oldPurchaseToken)) {
            logI("订阅升降级: replacementMode=" + replacementMode);
            // If building the update parameters throws, the exception is swallowed and the flow
            // keeps only the offer token, so the purchase proceeds as a new subscription.
            try {
                BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(oldPurchaseToken)
                        .setSubscriptionReplacementMode(replacementMode)
                        .build();
                builder.setSubscriptionUpdateParams(subscriptionUpdateParams);
            } catch (Exception e) {
                logW("设置订阅升降级参数失败，将按新订阅处理: " + e.getMessage());
            }
        }
    }

    private BillingFlowParams buildBillingFlowParams(Plugin_pay.Opt_pay opt_pay,
            com.xiaomi.billingclient.api.SkuDetails skuDetails, String skuType,
            String basePlanId, String oldPurchaseToken, int replacementMode) {
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(opt_pay.userInfo)
                .setObfuscatedProfileId(opt_pay.cpOrderId)
                // nonceStr 作为 webHookUrl 传入
                .setWebHookUrl(opt_pay.nonceStr)
                .setSkuDetails(skuDetails);
        if (SUB_TYPE.equals(skuType)) {
            appendSubscriptionFlowParams(builder, skuDetails, basePlanId, oldPurchaseToken, replacementMode);
        }
        return builder.build();
    }

    /**
     * isOk is true only for response code 0; billingResult is null when init itself threw.
     */
    public interface InitCallback {
        void onInitialized(boolean isOk, BillingResult billingResult);
    }

    /**
     * Starts the connection without a waiter, so the outcome is visible only through the events
     * emitted on setup or disconnect.
     */
    public void init(Activity activity) {
        init(activity, null);
    }

    /** init as JS calls it: answers once the billing service has connected, or why it has not. */
    public void init(Activity activity, Plugin_pay.Opt_init opt, Callback<Plugin_pay.Result_init> callback) {
        init(activity, (isOk, billingResult) -> {
            if (isOk) callback.success(new Plugin_pay.Result_init(1));
            else callback.fail(new Msg_pay("xiaomi_is_not_ready", describeBillingResult(billingResult)));
        });
    }

    /**
     * 初始化小米支付SDK
     * 
     * @param activity Activity上下文
     * @param callback 初始化完成后的回调，可为null
     */
    public void init(Activity activity, InitCallback callback) {
        // Queued before the state checks, so the already-initialized branch delivers it through
        // the same drain as every other waiter.
        if (callback != null) {
            pendingInitCallbacks.add(callback);
        }
        
        // 已初始化直接返回
        if (isInitialized) {
            // Answers true from the flag alone, without asking the client whether it is still
            // ready.
            logI("小米支付SDK已初始化，直接回调 | " + describeClientState());
            notifyInitCallbacks(true, m_initializationResult);
            return;
        }

        // 正在初始化中，等待初始化完成回调
        if (isInitializing) {
            // A second call while connecting does not start another connection; its callback waits
            // in the queue for the first setup result.
            logI("小米支付SDK正在初始化中，回调将在初始化完成后触发 | pending="
                    + pendingInitCallbacks.size());
            return;
        }

        try {
            // Set before the client is built so that any init call made while connecting takes the
            // waiting branch above.
            isInitializing = true;
            logI("初始化小米支付SDK开始 | packageName="
                    + (activity == null ? "null" : activity.getPackageName())
                    + " | " + describeClientState());
            
            // 创建支付结果监听
            billingClient = BillingClient.newBuilder(activity)
                    .setListener((billingResult, purchases) -> {
                        // 检查Activity是否有效
                        if (activity == null || activity.isFinishing()) {
                            // The listener keeps the activity passed to the init call that built
                            // the client; once it is null or finishing, results are dropped and
                            // callbackPay receives nothing.
                            logW("支付结果回调时 Activity 无效 | finishing="
                                    + (activity != null && activity.isFinishing()));
                            return;
                        }

                        // 处理支付结果
                        if (callbackPay != null) {
                            // 增加错误码与错误描述，便于调试
                            int responseCode = billingResult != null ? billingResult.getResponseCode() : -1;
                            // The -1 code and fallback text are used only for logging when the
                            // result is null.
                            String debugMessage = billingResult != null ? billingResult.getDebugMessage() : "未知错误";
                            logI("支付结果回调: " + describeBillingResult(billingResult)
                                    + ", purchaseCount=" + (purchases == null ? 0 : purchases.size()));
                            
                            // A null billingResult is not counted as success, so it goes to the
                            // failure branches below.
                            if (isBillResultSuccess(billingResult)) {
                                logI("支付成功");
                                if (purchases != null && purchases.size() > 0) {
                                    // Only the first purchase is reported; any further entries in
                                    // the list are ignored.
                                    Purchase purchase = purchases.get(0); // 获取第一个购买记录

                                    callbackPay.success(new Plugin_pay.Result_pay(purchase));
                                } else {
                                    // A success with an empty purchase list sends no callback at
                                    // all, so the caller is left waiting.
                                    logW("支付成功但 purchases 为空");
                                }
                            } else {
                                // 处理支付失败的情况
                                if (billingResult != null && billingResult.getResponseCode() == 1) {
                                    // Response code 1 is reported as "user_canceled" with the code
                                    // and a fixed message.
                                    logW("用户取消支付");
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("_error_code", billingResult.getResponseCode());
                                    map.put("_error_message", "用户取消支付");
                                    callbackPay.fail(new Msg_pay("user_canceled", map));
                                } else if (billingResult != null && billingResult.getResponseCode() == 10) {
                                    // PAYMENT_SHOW_DIALOG(10) - 收银台弹出，不是错误，不调用失败回调
                                    logI("收银台弹出 (PAYMENT_SHOW_DIALOG)");
                                } else {
                                    // Any other code becomes "pay_error"; the debug message is
                                    // used when present, otherwise the fixed fallback text.
                                    logE("支付失败: responseCode=" + responseCode
                                            + ", debugMessage=" + debugMessage);
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("_error_code", billingResult.getResponseCode());
                                    String error = billingResult.getDebugMessage();
                                    if (TextUtils.isEmpty(error)) {
                                        error = "购买失败";
                                    }
                                    map.put("_error_message", error);
                                    callbackPay.fail(new Msg_pay("pay_error", map));
                                }
                            }
                        } else {
                            // Only logged, since no pay call has stored a callback yet.
                            logW("支付结果回调到达但 callbackPay 为 null | " + describeBillingResult(billingResult));
                        }
                    })
                    .build();

            // 连接小米计费服务
            billingClient.startConnection(new BillingClientStateListener() {
                // Flags are updated before waiters are notified, so a callback that calls
                // ensureInitialized again sees the connected state instead of starting another
                // connection.
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // 服务连接完成
                    logI("小米支付服务初始化完成: " + describeBillingResult(billingResult));
                    
                    isInitializing = false;
                    m_initializationResult = billingResult;
                    
                    boolean isOk = responseCodeOk(billingResult);
                    if (isOk) {
                        isInitialized = true;
                        logI("小米支付服务连接成功 | " + describeClientState());
                        logSubscriptionCapability();
                    } else {
                        isInitialized = false;
                        logE("小米支付服务初始化失败: " + describeBillingResult(billingResult));
                    }
                    
                    // 通知所有等待的回调
                    notifyInitCallbacks(isOk, billingResult);
                    // The event is emitted after all waiters have run and carries the raw setup
                    // result, whether it succeeded or failed.
                    emit("xiaomi_initialize", billingResult);
                }

                // No reconnection starts here. The next pay, consume or query call finds the
                // client not ready and goes through init again. Queued init callbacks are not
                // drained here and stay queued until a later setup result or init call.
                @Override
                public void onBillingServiceDisconnected() {
                    // 服务断开连接
                    logW("小米支付服务断开连接");
                    isInitialized = false;
                    isInitializing = false;
                    emit("xiaomi_billing_service_disconnected");
                }
            });
        } catch (Exception e) {
            // Failures while building or connecting reach this path. Every queued waiter gets
            // false with a null result, so the JS init call fails with "billingResult=null".
            logE("初始化小米支付SDK异常", e);
            isInitializing = false;
            isInitialized = false;
            notifyInitCallbacks(false, null);
        }
    }
    
    /**
     * 检查响应码是否成功
     */
    private boolean responseCodeOk(BillingResult billingResult) {
        // Same test as isBillResultSuccess: a result counts as success only when it is non-null
        // and its code is 0.
        return billingResult != null && billingResult.getResponseCode() == 0;
    }
    
    /**
     * 通知所有初始化回调
     */
    private void notifyInitCallbacks(boolean isOk, BillingResult billingResult) {
        // Logs the queue size read before draining.
        logI("通知初始化回调: count=" + pendingInitCallbacks.size()
                + ", success=" + isOk + ", " + describeBillingResult(billingResult));
        InitCallback callback;
        // Draining with poll means a callback that queues another one during this loop has that
        // one run before the loop ends.
        while ((callback = pendingInitCallbacks.poll()) != null) {
            callback.onInitialized(isOk, billingResult);
        }
    }
    
    /**
     * 确保初始化完成后再执行回调
     * 如果已初始化，直接执行回调；如果未初始化，则初始化后执行
     * 
     * @param activity Activity上下文
     * @param callback 初始化完成后的回调
     */
    private void ensureInitialized(Activity activity, InitCallback callback) {
        // 已初始化且billingClient就绪，直接回调
        if (isInitialized && billingClient != null && billingClient.isReady()) {
            // The fast path also requires isReady. If isInitialized is true but the client is not
            // ready, the init call below takes its isInitialized branch and answers true with the
            // stored result.
            logI("ensureInitialized: 已就绪，直接回调 | " + describeClientState());
            if (callback != null) {
                // Calls the callback directly, bypassing the queue and the rest of init.
                callback.onInitialized(true, m_initializationResult);
            }
            return;
        }
        
        // 未初始化或未就绪，开始初始化并等待回调
        logI("ensureInitialized: 未就绪，开始初始化 | " + describeClientState());
        init(activity, callback);
    }
    
    /**
     * 购买商品阶段：发起支付
     * 
     * 特点：
     * - 发起支付前自动确保初始化完成，无需手动调用 init
     * - 初始化完成后自动拉起支付弹框
     * - 订阅商品会先检查现有订阅，有已购买的订阅时带上其 purchaseToken 进行升降级
     * 
     * @param activity Activity上下文
     * @param opt_pay 支付参数，包含商品ID、用户信息等。productId 可以包含基础方案ID，格式：组ID#基础方案ID
     * @param callback 支付结果回调
     */
    public void pay(Activity activity, Plugin_pay.Opt_pay opt_pay, Callback<Plugin_pay.Result_pay> callback) {
        // The callback is stored before initialization, so a later result from the listener
        // reaches it once a flow is launched.
        logI("发起支付: productId=" + (opt_pay == null ? null : opt_pay.productId)
                + ", productType=" + (opt_pay == null ? null : opt_pay.productType)
                + " | " + describeClientState());
        // 保存回调
        this.callbackPay = callback;
        
        // 确保初始化完成后再拉起支付弹框
        ensureInitialized(activity, (isOk, billingResult) -> {
            if (!isOk) {
                // The failure code is sent as the string "10000", unlike the numeric response
                // codes used in other failure maps.
                logE("小米支付SDK初始化失败，无法进行支付 | " + describeBillingResult(billingResult));
                HashMap<String, Object> result = new HashMap<>();
                result.put("_error_code", "10000");
                result.put("_error_message", "xiaomi_is_not_ready");
                callback.fail(new Msg_pay("xiaomi_is_not_ready", result));
                return;
            }
            
            logI("小米支付SDK初始化成功，开始支付流程 | " + describeBillingResult(billingResult));
            
            // 检查是否为订阅商品（productType 为 subs / subscription / sub）
            if (isSubscriptionProductType(opt_pay.productType)) {
                // Subscriptions first query existing subscription purchases to find a token for an
                // upgrade; one-time items go straight to the purchase with no old token and mode
                // 0.
                logSubscriptionCapability();
                logI("订阅商品，先检查是否有现有订阅");
                // 检查现有订阅
                checkExistingSubscriptions(activity, opt_pay, callback);
            } else {
                // 非订阅商品，直接处理支付
                processPurchase(activity, opt_pay, callback, null, 0);
            }
        });
    }
    
    /**
     * 检查现有订阅
     * @param activity Activity上下文
     * @param opt_pay 支付参数
     * @param callback 支付结果回调
     */
    private void checkExistingSubscriptions(Activity activity, Plugin_pay.Opt_pay opt_pay, Callback<Plugin_pay.Result_pay> callback) {
        // Runs only after ensureInitialized reported success, so billingClient has been connected
        // at this point.
        logI("检查用户是否已有订阅");
        
        // 查询现有订阅
        billingClient.queryPurchasesAsync("subs", (billingResult, purchases) -> {
            if (isBillResultSuccess(billingResult)) {
                // On success the flow always continues to processPurchase with replacementMode 2,
                // whether or not an old token was found.
                logI("查询现有订阅成功: 找到 " + (purchases != null ? purchases.size() : 0) + " 条记录");
                
                // 解析新订阅商品的组ID和基础方案ID
                String newGroupId = opt_pay.productId;
                String newBasePlanId = null;
                // Example: "vip#monthly" gives group "vip" and plan "monthly"; "a#b#c" gives "a"
                // and "b"; "vip#" splits to one part, so the plan is null.
                if (newGroupId.contains("#")) {
                    String[] parts = newGroupId.split("#");
                    newGroupId = parts[0]; // 组ID
                    newBasePlanId = parts.length > 1 ? parts[1] : null; // 基础方案ID
                }
                
                // 优先使用selectOfIndex作为基础方案ID
                if (!TextUtils.isEmpty(opt_pay.selectOfIndex)) {
                    // selectOfIndex takes priority over any plan id parsed from the product id.
                    newBasePlanId = opt_pay.selectOfIndex;
                    logI("使用selectOfIndex作为基础方案ID: " + newBasePlanId);
                }
                
                logI("订阅商品参数解析: 组ID=" + newGroupId + ", 基础方案ID=" + newBasePlanId);
                
                String existingSubToken = null;
                boolean foundSameGroupDifferentPlan = false;
                
                // Whichever branch runs below, the first purchase with state 1 supplies
                // existingSubToken and ends the outer loop. The exact-match break only leaves the
                // sku loop, so an identical product still yields its token.
                if (purchases != null && !purchases.isEmpty()) {
                    // 检查现有订阅，取第一条已购买的订阅
                    for (Purchase purchase : purchases) {
                        logI("现有订阅: purchaseState=" + purchase.getPurchaseState() + 
                             ", isAcknowledged=" + purchase.isAcknowledged() + 
                             ", skus=" + purchase.getSkus());
                        
                        // Purchases in any other state are skipped and do not count as existing
                        // subscriptions.
                        if (purchase.getPurchaseState() == 1) {
                            List<String> skus = purchase.getSkus();
                            if (skus != null) {
                                for (String sku : skus) {
                                    // 解析现有订阅的组ID和基础方案ID
                                    String existingGroupId = sku;
                                    String existingBasePlanId = null;
                                    if (sku.contains("#")) {
                                        String[] existingParts = sku.split("#");
                                        existingGroupId = existingParts[0];
                                        existingBasePlanId = existingParts.length > 1 ? existingParts[1] : null;
                                    }
                                    
                                    if (existingBasePlanId == null) {
                                        // An empty plan id keeps isSameBasePlan false for skus
                                        // without "#", so such a sku matches only through an exact
                                        // product id match.
                                        existingBasePlanId = "";
                                    }
                                    
                                    // 检查是否是完全相同的商品（组ID和基础方案ID都相同）
                                    boolean isExactlySameProduct = sku.equals(opt_pay.productId);
                                    
                                    // 检查基础方案ID是否相同（优先使用selectOfIndex进行比较）
                                    boolean isSameBasePlan = !TextUtils.isEmpty(newBasePlanId) && 
                                                          !TextUtils.isEmpty(existingBasePlanId) && 
                                                          newBasePlanId.equals(existingBasePlanId);
                                    
                                    // 组ID和基础方案ID都相同，或者商品ID完全相同，结束比对
                                    if ((existingGroupId.equals(newGroupId) && isSameBasePlan) || isExactlySameProduct) {
                                        // Example: existing "vip#monthly" with new productId "vip"
                                        // and selectOfIndex "monthly" matches on group and plan; a
                                        // new productId of "vip#monthly" matches exactly.
                                        logI("完全相同的商品: 组ID=" + existingGroupId + ", 基础方案ID=" + existingBasePlanId + 
                                             (isSameBasePlan ? " (基础方案ID匹配)" : " (商品ID完全匹配)"));
                                        break;
                                    }
                                    
                                    // 如果组ID相同但基础方案不同，需要进行升降级
                                    if (existingGroupId.equals(newGroupId) && !sku.equals(opt_pay.productId)) {
                                        // Example: existing "vip#monthly" and new "vip#yearly"
                                        // share group "vip" with different plans, so the flag is
                                        // set.
                                        logI("相同组ID的不同基础方案: 现有=" + sku + ", 新购=" + opt_pay.productId);
                                        foundSameGroupDifferentPlan = true;
                                    }
                                }
                            }
                            
                            if (foundSameGroupDifferentPlan) {
                                existingSubToken = purchase.getPurchaseToken();
                                logI("找到相同组ID的不同基础方案，将进行升降级操作");
                                break;
                            } else {
                                // 不同组ID但有订阅，也尝试升降级
                                existingSubToken = purchase.getPurchaseToken();
                                logI("找到不同组ID的订阅，将尝试进行升降级操作");
                                break;
                            }
                        }
                    }
                }
                
                // 查询成功时统一使用升降级模式 2，无旧订阅时 token 为 null
                int replacementMode = 2;
                
                // 继续支付流程
                processPurchase(activity, opt_pay, callback, existingSubToken, replacementMode);
            } else {
                // On a failed query the purchase continues with no old token and mode 0, so no
                // update parameters are added.
                logI("查询现有订阅失败: responseCode=" + billingResult.getResponseCode() 
                    + ", debugMessage=" + billingResult.getDebugMessage() 
                    + "，将进行普通订阅");
                // 查询失败，按普通订阅处理
                processPurchase(activity, opt_pay, callback, null, 0);
            }
        });
    }
    
    /**
     * 处理支付流程
     * @param activity Activity上下文
     * @param opt_pay 支付参数
     * @param callback 支付结果回调
     * @param oldPurchaseToken 旧订阅的purchaseToken（用于升降级，可为null）
     * @param replacementMode 订阅升降级模式，仅在 oldPurchaseToken 不为空时生效
     */
    private void processPurchase(Activity activity, Plugin_pay.Opt_pay opt_pay, Callback<Plugin_pay.Result_pay> callback, 
                                String oldPurchaseToken, int replacementMode) {
        // 解析productId中的组ID和基础方案ID
        String groupId = opt_pay.productId;
        String basePlanId = null;
        
        // 检查是否有#分隔符，分离组ID和基础方案ID
        if (groupId.contains("#")) {
            // Same parsing as in checkExistingSubscriptions: the part before "#" names the SKU to
            // query, and the part after it is the plan id.
            String[] parts = groupId.split("#");
            groupId = parts[0]; // 组ID
            basePlanId = parts.length > 1 ? parts[1] : null; // 基础方案ID
        }
        
        // 添加selectOfIndex作为基础方案ID的支持
        if (!TextUtils.isEmpty(opt_pay.selectOfIndex)) {
            // selectOfIndex again overrides any plan id parsed from productId.
            basePlanId = opt_pay.selectOfIndex;
            logI("使用selectOfIndex作为基础方案ID: " + basePlanId);
        }
        
        logI("处理购买流程: 组ID=" + groupId + ", 基础方案ID=" + basePlanId);
        
        // 构建商品ID列表
        List<String> skuList = new ArrayList<>();
        // The query always asks for exactly one SKU id.
        if (!TextUtils.isEmpty(groupId)) {
            // 使用实际的组ID进行查询
            skuList.add(groupId);
            logI("使用实际组ID: " + groupId + " (原始ID: " + opt_pay.productId + ")");
        } else {
            // 如果没有提供商品ID，使用默认的测试商品ID
            skuList.add("fated_plus_weekly");
            // Reached when the group id is empty, for example productId "#monthly"; the fixed id
            // in the literal above is then queried instead.
            logI("使用默认测试商品ID: fated_plus_weekly");
        }
        
        // 创建SKU查询参数
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        // The query type follows productType, so a subscription SKU requested with a one-time
        // productType is looked up as one-time.
        String skuType = resolveSkuType(opt_pay.productType);
        logI("查询商品详情: type=" + skuType);
        skuDetailsParamsBuilder.setSkusList(skuList).setType(skuType);
        
        // Copied into a variable that is never reassigned so the lambda can capture it, since
        // basePlanId is reassigned above.
        String selectedBasePlanId = basePlanId;
        // 查询商品详情后发起购买
        billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), (billingResult, skuDetailsList) -> {
            if (isBillResultSuccess(billingResult)) {
                logI("查询商品详情成功: 找到 " + (skuDetailsList != null ? skuDetailsList.size() : 0) + " 个商品");

                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    // 为简化，这里只取第一个商品
                    com.xiaomi.billingclient.api.SkuDetails skuDetails = skuDetailsList.get(0);
                    logI("商品详情: sku=" + skuDetails.getSku() + ", price=" + skuDetails.getPrice() 
                            + ", description=" + skuDetails.getDescription());

                    // Offer problems are checked here so they can be reported before launching:
                    // 40001 when no plan id was given and there are several offers, 40000 when the
                    // given plan is not found, 40002 when the offer has no token.
                    if (SUB_TYPE.equals(skuType)) {
                        if (skuDetails.getSubscriptionOfferDetails() != null
                                && !skuDetails.getSubscriptionOfferDetails().isEmpty()) {
                            logI("可用的订阅选项列表:");
                            for (int i = 0; i < skuDetails.getSubscriptionOfferDetails().size(); i++) {
                                ISkuDetails.SubscriptionOfferDetails offerDetails = skuDetails.getSubscriptionOfferDetails().get(i);
                                logI("  [" + i + "] basePlanId: " + offerDetails.getBasePlanId()
                                        + ", offerId: " + offerDetails.getOfferId());
                            }
                        }
                        ISkuDetails.SubscriptionOfferDetails resolvedOffer =
                                resolveSubscriptionOffer(skuDetails, selectedBasePlanId);
                        if (resolvedOffer == null) {
                            HashMap<String, Object> result = new HashMap<>();
                            // The codes are strings here while the response codes reported
                            // elsewhere are numbers.
                            result.put("_error_code", TextUtils.isEmpty(selectedBasePlanId) ? "40001" : "40000");
                            result.put("_error_message",
                                    TextUtils.isEmpty(selectedBasePlanId)
                                            ? "未提供 basePlanId/selectOfIndex，且存在多个订阅方案"
                                            : "无法找到匹配的订阅方案: " + selectedBasePlanId);
                            result.put("_error_reason",
                                    TextUtils.isEmpty(selectedBasePlanId)
                                            ? "subscription_plan_not_specified"
                                            : "subscription_plan_not_found");
                            callback.fail(new Msg_pay("pay_error", result));
                            return;
                        }
                        if (TextUtils.isEmpty(resolvedOffer.getOfferToken())) {
                            HashMap<String, Object> result = new HashMap<>();
                            result.put("_error_code", "40002");
                            result.put("_error_message", "订阅方案缺少 offerToken");
                            result.put("_error_reason", "subscription_offer_token_missing");
                            callback.fail(new Msg_pay("pay_error", result));
                            return;
                        }
                    }

                    BillingFlowParams billingFlowParams = buildBillingFlowParams(
                            opt_pay, skuDetails, skuType, selectedBasePlanId,
                            oldPurchaseToken, replacementMode);

                    // 启动支付流程
                    logI("启动支付流程: sku=" + skuDetails.getSku() + ", type=" + skuType);
                    // Code 0 only means the purchase screen was launched; the actual outcome comes
                    // later through the listener set up in init.
                    BillingResult launchResult = billingClient.launchBillingFlow(activity, billingFlowParams);
                    logI("launchBillingFlow 返回: " + describeBillingResult(launchResult));
                    if (launchResult.getResponseCode() != 0) {
                        logE("启动支付流程失败: " + describeBillingResult(launchResult));

                        // The retry happens only for an upgrade attempt and only for codes 7 or
                        // -2; it rebuilds the parameters with a null old token, so no update
                        // parameters are set.
                        if (!TextUtils.isEmpty(oldPurchaseToken)
                                && (launchResult.getResponseCode() == 7 || launchResult.getResponseCode() == -2)) {
                            logI("升降级失败，尝试直接进行新订阅");

                            BillingFlowParams retryParams = buildBillingFlowParams(
                                    opt_pay, skuDetails, skuType, selectedBasePlanId,
                                    null, replacementMode);

                            BillingResult retryResult = billingClient.launchBillingFlow(activity, retryParams);
                            // A successful retry reports nothing here either; its outcome also
                            // comes through the listener.
                            if (retryResult.getResponseCode() != 0) {
                                logE("新订阅也失败: " + describeBillingResult(retryResult));
                                HashMap<String, Object> result = new HashMap<>();
                                result.put("_error_code", retryResult.getResponseCode());
                                result.put("_error_message", retryResult.getDebugMessage());
                                result.put("_error_reason", "pay_launch_error");
                                // Code 1 is reported as "user_canceled"; every other launch
                                // failure is reported as "pay_error".
                                callback.fail(new Msg_pay((retryResult.getResponseCode() == 1) ?
                                        "user_canceled" : "pay_error", result));
                            }
                        } else {
                            HashMap<String, Object> result = new HashMap<>();
                            result.put("_error_code", launchResult.getResponseCode());
                            result.put("_error_message", launchResult.getDebugMessage());
                            result.put("_error_reason", "pay_launch_error");
                            callback.fail(new Msg_pay((launchResult.getResponseCode() == 1) ?
                                    "user_canceled" : "pay_error", result));
                        }
                    }
                } else {
                    // 未找到商品详情
                    logI("未找到商品详情");
                    HashMap<String, Object> result = new HashMap<>();
                    // An empty or null SKU list is reported with code 4 and the message
                    // "item_unavailable".
                    result.put("_error_code", 4);
                    result.put("_error_message", "item_unavailable");
                    callback.fail(new Msg_pay("pay_error", result));
                }
            } else {
                // 查询商品详情失败
                logI("查询商品详情失败: responseCode=" + billingResult.getResponseCode() 
                        + ", debugMessage=" + billingResult.getDebugMessage());
                HashMap<String, Object> result = new HashMap<>();
                result.put("_error_code", billingResult.getResponseCode());
                result.put("_error_message", billingResult.getDebugMessage());
                callback.fail(new Msg_pay("pay_error", result));
            }
        });
    }
    
    /**
     * 消耗商品阶段
     * 
     * 调用时机：支付完毕，需要消耗商品时调用
     * 
     * 特点：
     * - 根据订单号（purchaseToken）进行消耗
     * - 订阅商品执行确认（acknowledge），一次性商品执行消耗（consume）
     * 
     * @param activity Activity上下文
     * @param opt_consume 消耗参数，包含订单号等
     * @param callback 消耗结果回调
     */
    public void consume(Activity activity, Plugin_pay.Opt_consume opt_consume,
                        Callback<Plugin_pay.Result_consume> callback) {
        // Consume runs after ensureInitialized and uses the purchase token from opt_consume as
        // given.
        logI("消耗商品: productType=" + (opt_consume == null ? null : opt_consume.productType)
                + " | " + describeClientState());
        // 确保初始化完成后再执行消耗操作
        ensureInitialized(activity, (isOk, billingResult) -> {
            if (!isOk) {
                logE("小米支付SDK初始化失败，无法消耗商品 | " + describeBillingResult(billingResult));
                HashMap<String, Object> result = new HashMap<>();
                result.put("_error_code", "10000");
                result.put("_error_message", "xiaomi_is_not_ready");
                callback.fail(new Msg_pay("consume_error", result));
                return;
            }
            
            logI("小米支付SDK初始化成功，开始消耗商品");

            // The path follows productType: subscription purchases are acknowledged, everything
            // else is consumed.
            if (isSubscriptionProductType(opt_consume.productType)) {
                // 对于订阅类商品，需要确认交易
                billingClient.acknowledgePurchase(opt_consume.purchaseToken, acknowledgeResult -> {
                    if (isBillResultSuccess(acknowledgeResult)) {
                        logI("确认订阅商品成功");
                        callback.success(new Plugin_pay.Result_consume(1));
                    } else {
                        logE("确认订阅商品失败: " + describeBillingResult(acknowledgeResult));
                        HashMap<String, Object> result = new HashMap<>();
                        result.put("_error_code", acknowledgeResult.getResponseCode());
                        result.put("_error_message", acknowledgeResult.getDebugMessage());
                        callback.fail(new Msg_pay("consume_error", result));
                    }
                });
            } else {
                // 对于一次性产品，判断消耗
                billingClient.consumeAsync(opt_consume.purchaseToken, (consumeResult, outToken) -> {
                    // Only the consume branch checks for a null callback; the acknowledge branch
                    // calls it directly.
                    if (callback != null) {
                        if (isBillResultSuccess(consumeResult)) {
                            logI("消耗商品成功");
                            callback.success(new Plugin_pay.Result_consume(1));
                        } else {
                            logE("消耗商品失败: " + describeBillingResult(consumeResult));
                            HashMap<String, Object> result = new HashMap<>();
                            result.put("_error_code", consumeResult.getResponseCode());
                            result.put("_error_message", consumeResult.getDebugMessage());
                            callback.fail(new Msg_pay("consume_error", result));
                        }
                    }
                });
            }
        });
    }

    /**
     * 查询历史购买商品
     * 
     * 特点：
     * - 异步操作
     * - 只返回已购买（purchaseState=1）且未确认的交易记录
     * 
     * @param activity Activity上下文
     * @param opt_queryPurchases 查询参数
     * @param callback 查询结果回调
     */
    public void queryPurchases(Activity activity,
                              Plugin_pay.Opt_queryPurchases opt_queryPurchases,
                              Callback<Plugin_pay.Result_queryPurchases> callback) {
        // The type is resolved before the null-aware log below, so opt_queryPurchases is read here
        // first.
        String skuType = resolveSkuType(opt_queryPurchases.productType);
        logI("查询购买记录: productType=" + (opt_queryPurchases == null ? null : opt_queryPurchases.productType)
                + ", type=" + skuType + " | " + describeClientState());
        // 确保初始化完成后再执行查询操作
        ensureInitialized(activity, (isOk, billingResult) -> {
            if (!isOk) {
                logE("小米支付SDK初始化失败，无法查询购买记录 | " + describeBillingResult(billingResult));
                HashMap<String, Object> result = new HashMap<>();
                result.put("_error_code", "10000");
                result.put("_error_message", "xiaomi_is_not_ready");
                callback.fail(new Msg_pay("queryPurchases_error", result));
                return;
            }
            
            logI("小米支付SDK初始化成功，开始查询购买记录");
            
            billingClient.queryPurchasesAsync(skuType, (queryResult, purchases) -> {
                if (callback != null) {
                    if (isBillResultSuccess(queryResult)) {
                        logI("查询购买记录成功: 找到 " + (purchases != null ? purchases.size() : 0) + " 条记录");

                        List<Purchase> purchaseList = new ArrayList<>();
                        if (purchases != null) {
                            for (Purchase purchase : purchases) {
                                logI("购买记录: purchaseState=" + purchase.getPurchaseState()
                                        + ", isAcknowledged=" + purchase.isAcknowledged()
                                        + ", skus=" + purchase.getSkus());
                                // Only purchased entries that are not yet acknowledged are
                                // returned. Example: three purchases in state 1, one of them
                                // acknowledged, return two.
                                if (purchase.getPurchaseState() == 1
                                        && !purchase.isAcknowledged()) {
                                    purchaseList.add(purchase);
                                }
                            }
                        }
                        // A successful query with no matching purchases returns an empty list
                        // rather than failing.
                        callback.success(new Plugin_pay.Result_queryPurchases(purchaseList));
                    } else {
                        logE("查询购买记录失败: " + describeBillingResult(queryResult));
                        HashMap<String, Object> result = new HashMap<>();
                        result.put("_error_code", queryResult.getResponseCode());
                        result.put("_error_message", queryResult.getDebugMessage());
                        callback.fail(new Msg_pay("queryPurchases_error", result));
                    }
                }
            });
        });
    }

    /**
     * 销毁小米支付服务
     * 
     * 调用时机：不需要继续购买时调用
     * 
     * @param activity Activity上下文
     * @param opt_destroy 销毁参数
     * @param callback 销毁结果回调
     */
    public void destroy(Activity activity, Plugin_pay.Opt_destroy opt_destroy, Callback<Plugin_pay.Result_destroy> callback) {
        // Pending init callbacks and callbackPay are left as they are; only the client and the
        // initialization state are reset.
        logI("销毁小米支付服务 | " + describeClientState());
        
        // 销毁时停止连接
        if (billingClient != null && billingClient.isReady()) {
            // The connection is ended and the reference cleared only when the client reports
            // ready; otherwise the existing client object is kept.
            billingClient.endConnection();
            billingClient = null;
        }
        
        // 重置初始化状态
        isInitialized = false;
        // The flags are cleared unconditionally, so the next ensureInitialized goes through init
        // and builds a new client.
        isInitializing = false;
        m_initializationResult = null;
        
        // destroy reports success in every case, including when there was no client.
        callback.success(new Plugin_pay.Result_destroy(1));
    }


    /**
     * Public version of the same check as responseCodeOk: a result counts as success only when it
     * is non-null and its code is 0.
     */
    public boolean isBillResultSuccess(BillingResult billingResult) {
        return billingResult != null && billingResult.getResponseCode() == 0;
    }

}
