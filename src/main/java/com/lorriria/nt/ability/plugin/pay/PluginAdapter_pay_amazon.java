/*
 * Connects the generic pay plugin calls to Amazon's in-app purchasing service. Each API call runs
 * on the main thread and registers this adapter's PurchasingListener on first use. It then starts
 * an asynchronous PurchasingService request and keeps the caller's callback in a field until the
 * matching listener method arrives. The response handlers take and clear that callback, turn
 * Amazon receipts or products into plain maps, and report success or failure on the main thread.
 * Only one request of each kind may be in flight, and a pay request is also bounded by a
 * 120-second timer.
 */
package com.lorriria.nt.ability.plugin.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.pay.utils.AmazonPayMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Listener registration is kept in static fields for the whole process, while the pending-request
 * state below belongs to each adapter instance.
 */
public class PluginAdapter_pay_amazon extends PluginAdapter<Plugin_pay> {

    private static final String TAG = "Plugin_pay_amazon";
    /**
     * These local origin codes are turned into caller-facing codes through
     * getSubMsgCodeByOriginCode, and their default texts come from AmazonPayMapper in
     * setDefaultMsg.
     */
    private static final int ERROR_NOT_READY = 10000;
    private static final int ERROR_PRODUCT_ID_EMPTY = 10002;
    private static final int ERROR_PURCHASE_ID_EMPTY = 10003;
    private static final int ERROR_SKU_LIST_EMPTY = 10004;
    /**
     * Shared by the scheduled timeout and by recoverStalePendingPay; 120_000 ms is two minutes.
     */
    private static final long PAY_RESPONSE_TIMEOUT_MS = 120_000L;

    private static final boolean DEBUG_AUTO_FULFILL_BEFORE_PAY = false;

    /**
     * Compared by identity with this instance's listener, so a new adapter instance registers its
     * own listener again instead of reusing an older one.
     */
    private static volatile PurchasingListener sRegisteredListener;
    /**
     * Set to true even when the enable call threw, so a failed attempt is not retried in this
     * process.
     */
    private static volatile boolean sPendingPurchasesEnabled;

    /**
     * Used both to move work onto the main thread and to schedule the pay timeout.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single runnable instance, so removeCallbacks cancels exactly the timeout that
     * schedulePayTimeout posted.
     */
    private final Runnable pendingPayTimeoutRunnable = this::handlePayTimeout;

    /**
     * A non-null callback means a request of that kind is in flight. Each handler reads the field
     * and nulls it before replying, so a late or duplicate listener call finds null and is
     * dropped.
     */
    private Callback<Plugin_pay.Result_pay> pendingPayCallback;
    private Callback<Plugin_pay.Result_queryPurchases> pendingQueryPurchasesCallback;
    private Callback<Plugin_pay.Result_querySkuDetails> pendingQuerySkuDetailsCallback;
    /**
     * Product id and start time of the in-flight pay. They feed the logs, the timeout error
     * payload and the stale check, and clearPendingPay resets them to null and 0.
     */
    private String pendingPayProductId;
    private long pendingPayStartMs;
    /** 标记当前是否处于"正在清空挂单、等待清单响应后要继续发起 purchase"的阶段 */
    private boolean awaitingAutoFulfillBeforePay;

    /**
     * Forwards each listener method to a handler below. No API here requests user data, so
     * user-data responses are only logged.
     */
    private final PurchasingListener purchasingListener = new PurchasingListener() {
        @Override
        public void onUserDataResponse(UserDataResponse response) {
            Log.i(TAG, "收到用户信息回调, response=" + (response == null ? "null" : response.getRequestStatus()));
        }

        @Override
        public void onPurchaseResponse(PurchaseResponse response) {
            handlePurchaseResponse(response);
        }

        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
            handlePurchaseUpdatesResponse(response);
        }

        @Override
        public void onProductDataResponse(ProductDataResponse response) {
            handleProductDataResponse(response);
        }
    };

    /**
     * The five names in apiList match the five public API methods this class defines.
     */
    public PluginAdapter_pay_amazon() {
        classPath2CheckEnabled = "com.amazon.device.iap.PurchasingService";
        name = "amazon";
        version = "1.0.0";

        apiList.add("pay");
        apiList.add("consume");
        apiList.add("queryPurchases");
        apiList.add("querySkuDetails");
        apiList.add("destroy");
    }

    /**
     * super runs first, so these entries overwrite any defaults the base class put under the same
     * keys (0, 1 and the four local codes).
     */
    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        int[] errorCodes = {
                0,
                1,
                ERROR_NOT_READY,
                ERROR_PRODUCT_ID_EMPTY,
                ERROR_PURCHASE_ID_EMPTY,
                ERROR_SKU_LIST_EMPTY
        };
        for (int code : errorCodes) {
            mDefaultMsg.put(code, AmazonPayMapper.mapErrorCode(code));
        }
    }

    /**
     * Registration is checked before the product id, so a null activity reports ERROR_NOT_READY
     * even when the product id is also empty.
     */
    public void pay(Activity objAct, Plugin_pay.Opt_pay opt, Callback<Plugin_pay.Result_pay> objCallBack) {
        runApiOnMain(objCallBack, () -> {
            if (!ensureRegistered(objAct)) {
                Log.e(TAG, "支付失败：Amazon PurchasingListener 未就绪");
                fail(objCallBack, ERROR_NOT_READY);
                return;
            }
            if (opt == null || TextUtils.isEmpty(opt.productId)) {
                Log.e(TAG, "支付失败：商品 ID 为空");
                fail(objCallBack, ERROR_PRODUCT_ID_EMPTY);
                return;
            }

            // A pay older than the timeout is failed and cleared before the busy check, so a lost
            // timer cannot block later pays. Example: a pay starts at t=0 and a new one comes at
            // t=130000; elapsed 130000 ≥ 120000, so the old callback fails and the new pay goes
            // on.
            recoverStalePendingPay("发起新的支付请求");

            // A second pay while one is pending fails at once with ERROR_NOT_READY, and the first
            // keeps its callback.
            if (pendingPayCallback != null || awaitingAutoFulfillBeforePay) {
                Log.e(TAG, "支付失败：存在未完成的支付请求, pendingProductId=" + pendingPayProductId
                        + ", awaitingAutoFulfill=" + awaitingAutoFulfillBeforePay
                        + ", 已等待=" + (System.currentTimeMillis() - pendingPayStartMs) + "ms");
                fail(objCallBack, ERROR_NOT_READY);
                return;
            }
            // The state must be set before startPurchaseRequest, because its exception path reads
            // pendingPayCallback to report the failure.
            pendingPayCallback = objCallBack;
            pendingPayProductId = opt.productId;
            pendingPayStartMs = System.currentTimeMillis();
            schedulePayTimeout();
            startPurchaseRequest(opt.productId);
        });
    }

    /**
     * 真正触发 PurchasingService.purchase(sku)。
     * - 抽出独立方法便于在自动清挂单完成后再调用。
     * - purchase 抛异常时走统一失败路径，避免悬挂 pendingPayCallback。
     */
    private void startPurchaseRequest(String productId) {
        Log.i(TAG, "发起 Amazon purchase 请求, productId=" + productId);
        try {
            PurchasingService.purchase(productId);
        } catch (Exception | LinkageError e) {
            Log.e(TAG, "发起 Amazon purchase 异常: " + e.getMessage(), e);
            // 正式支付请求拉起失败，回调业务方
            Callback<Plugin_pay.Result_pay> cb = pendingPayCallback;
            clearPendingPay("purchase 调用异常");
            if (cb != null) {
                Map<String, Object> error = new HashMap<>();
                error.put("_error_message", e.getMessage());
                cb.fail(new Msg_pay("amazon_exception", error));
            }
        }
    }

    /**
     * The purchaseToken is passed to Amazon as a receipt id. receiptToMap stores the receipt id
     * under "purchaseToken", so callers can pass that value straight back.
     */
    public void consume(Activity objAct, Plugin_pay.Opt_consume opt, Callback<Plugin_pay.Result_consume> objCallBack) {
        runApiOnMain(objCallBack, () -> {
            Log.i(TAG, "开始通知 Amazon 发货, purchaseToken=" + (opt == null ? null : opt.purchaseToken));
            if (!ensureRegistered(objAct)) {
                Log.e(TAG, "发货失败：Amazon PurchasingListener 未就绪");
                fail(objCallBack, ERROR_NOT_READY);
                return;
            }
            if (opt == null || TextUtils.isEmpty(opt.purchaseToken)) {
                Log.e(TAG, "发货失败：purchaseToken 为空");
                fail(objCallBack, ERROR_PURCHASE_ID_EMPTY);
                return;
            }
            try {
                // No listener method here receives a result for notifyFulfillment. Success is
                // reported as soon as the call returns without throwing.
                PurchasingService.notifyFulfillment(opt.purchaseToken, FulfillmentResult.FULFILLED);
                Log.i(TAG, "通知 Amazon 发货成功, purchaseToken=" + opt.purchaseToken);
                // Called directly rather than through successOnMain, because this body already
                // runs on the main thread inside runApiOnMain.
                objCallBack.success(new Plugin_pay.Result_consume(1));
            } catch (Exception | LinkageError e) {
                Log.e(TAG, "通知 Amazon 发货异常: " + e.getMessage(), e);
                Map<String, Object> error = new HashMap<>();
                error.put("_error_message", e.getMessage());
                objCallBack.fail(new Msg_pay("amazon_exception", error));
            }
        });
    }

    /**
     * The continueToken "reset" (any case) calls getPurchaseUpdates(true), which asks for the full
     * receipt history. Any other value, including the "true" token this adapter returns, asks only
     * for updates since the last call.
     */
    public void queryPurchases(Activity objAct, Plugin_pay.Opt_queryPurchases opt, Callback<Plugin_pay.Result_queryPurchases> objCallBack) {
        runApiOnMain(objCallBack, () -> {
            Log.i(TAG, "开始查询 Amazon 未履约订单");
            if (!ensureRegistered(objAct)) {
                Log.e(TAG, "查询未履约订单失败：Amazon PurchasingListener 未就绪");
                fail(objCallBack, ERROR_NOT_READY);
                return;
            }
            // Only one purchase-updates query may be pending, because the single response handler
            // serves one parked callback.
            if (pendingQueryPurchasesCallback != null) {
                Log.e(TAG, "查询未履约订单失败：存在未完成的查询请求");
                fail(objCallBack, ERROR_NOT_READY);
                return;
            }
            pendingQueryPurchasesCallback = objCallBack;
            boolean reset = opt != null && "reset".equalsIgnoreCase(opt.continueToken);
            Log.i(TAG, "发起 Amazon getPurchaseUpdates 请求, reset=" + reset);
            PurchasingService.getPurchaseUpdates(reset);
        });
    }

    /**
     * The product list is reduced to distinct non-empty ids before anything else. Example: ["a",
     * "", "a", null] becomes {"a"}; an all-empty list fails with ERROR_SKU_LIST_EMPTY before the
     * busy check.
     */
    public void querySkuDetails(Activity objAct, Plugin_pay.Opt_querySkuDetails opt, Callback<Plugin_pay.Result_querySkuDetails> objCallBack) {
        runApiOnMain(objCallBack, () -> {
            Log.i(TAG, "开始查询 Amazon 商品详情, productList=" + (opt == null ? null : opt.productList));
            if (!ensureRegistered(objAct)) {
                Log.e(TAG, "查询商品详情失败：Amazon PurchasingListener 未就绪");
                fail(objCallBack, ERROR_NOT_READY);
                return;
            }
            Set<String> skuSet = toSkuSet(opt == null ? null : opt.productList);
            if (skuSet.isEmpty()) {
                Log.e(TAG, "查询商品详情失败：商品列表为空");
                fail(objCallBack, ERROR_SKU_LIST_EMPTY);
                return;
            }
            if (pendingQuerySkuDetailsCallback != null) {
                Log.e(TAG, "查询商品详情失败：存在未完成的商品详情请求");
                fail(objCallBack, ERROR_NOT_READY);
                return;
            }
            pendingQuerySkuDetailsCallback = objCallBack;
            Log.i(TAG, "发起 Amazon getProductData 请求, skuSet=" + skuSet);
            PurchasingService.getProductData(skuSet);
        });
    }

    /**
     * Runs on the calling thread, not through runApiOnMain. Any parked callbacks are dropped
     * without being called, and later listener responses then find null and are only logged. The
     * static registration is kept, so the next ensureRegistered returns true at once.
     */
    public void destroy(Activity objAct, Plugin_pay.Opt_destroy opt, Callback<Plugin_pay.Result_destroy> objCallBack) {
        // 只清理当前业务等待状态，不反注册 PurchasingListener
        Log.i(TAG, "释放 Amazon 支付适配器待处理状态（保留 PurchasingListener）");
        clearPendingPay("destroy");
        pendingQueryPurchasesCallback = null;
        pendingQuerySkuDetailsCallback = null;
        successOnMain(objCallBack, new Plugin_pay.Result_destroy(1));
    }

    /**
     * Returns false only for a null context. Registration uses the application context rather than
     * the activity, and enablePendingPurchasesOnce runs right after the first registration by this
     * instance.
     */
    private boolean ensureRegistered(Context context) {
        if (context == null) {
            Log.e(TAG, "Amazon Listener 注册失败：context 为空");
            return false;
        }
        Context appContext = context.getApplicationContext();
        if (sRegisteredListener == purchasingListener) {
            Log.i(TAG, "Amazon Listener 已在进程内注册, context=" + appContext.getPackageName());
            return true;
        }
        Log.i(TAG, "注册 Amazon PurchasingListener, context=" + appContext.getPackageName());
        PurchasingService.registerListener(appContext, purchasingListener);
        // Recorded after registerListener returns. If that call throws, the field is not updated
        // and the next call tries again.
        sRegisteredListener = purchasingListener;
        enablePendingPurchasesOnce();
        Log.i(TAG, "Amazon PurchasingListener 注册完成");
        return true;
    }

    private void enablePendingPurchasesOnce() {
        if (sPendingPurchasesEnabled) {
            return;
        }
        try {
            PurchasingService.enablePendingPurchases();
        } catch (Exception | LinkageError e) {
            // The failure is only logged as a warning, and ensureRegistered still reports success.
            Log.w(TAG, "enablePendingPurchases 失败，忽略后继续: " + e.getMessage(), e);
        }
        sPendingPurchasesEnabled = true;
    }

    /**
     * Returns silently when no pay is pending or the pay is younger than the timeout. Otherwise it
     * fails the old callback on the current thread with the ERROR_NOT_READY sub-code and a map
     * holding the code, a message and the product id.
     */
    private void recoverStalePendingPay(String reason) {
        if (pendingPayCallback == null) {
            return;
        }
        long elapsed = System.currentTimeMillis() - pendingPayStartMs;
        if (elapsed < PAY_RESPONSE_TIMEOUT_MS) {
            return;
        }
        Log.w(TAG, "回收超时未完成的支付请求, reason=" + reason + ", pendingProductId=" + pendingPayProductId + ", elapsed=" + elapsed + "ms");
        // Copied before clearPendingPay, which nulls the fields that the error payload needs.
        Callback<Plugin_pay.Result_pay> callback = pendingPayCallback;
        String productId = pendingPayProductId;
        clearPendingPay("支付响应超时");
        Map<String, Object> error = new HashMap<>();
        error.put("_error_code", ERROR_NOT_READY);
        error.put("_error_message", "Amazon 支付响应超时");
        error.put("_error_product_id", productId);
        callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(ERROR_NOT_READY), error));
    }

    /**
     * Runs on the main handler 120 s after schedulePayTimeout. If a purchase response already
     * cleared the state, the callback is null and nothing happens.
     */
    private void handlePayTimeout() {
        if (pendingPayCallback == null) {
            return;
        }
        Log.e(TAG, "Amazon 支付等待超时, pendingProductId=" + pendingPayProductId);
        Callback<Plugin_pay.Result_pay> callback = pendingPayCallback;
        String productId = pendingPayProductId;
        clearPendingPay("支付响应超时");
        Map<String, Object> error = new HashMap<>();
        error.put("_error_code", ERROR_NOT_READY);
        error.put("_error_message", "Amazon 支付响应超时");
        error.put("_error_product_id", productId);
        callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(ERROR_NOT_READY), error));
    }

    private void schedulePayTimeout() {
        // Removing the runnable first keeps at most one timeout queued for this adapter.
        mainHandler.removeCallbacks(pendingPayTimeoutRunnable);
        mainHandler.postDelayed(pendingPayTimeoutRunnable, PAY_RESPONSE_TIMEOUT_MS);
    }

    /**
     * The single reset point for pay state. It also cancels the timer, so a finished pay cannot
     * later fire a timeout against a newer one. It logs only when something was pending.
     */
    private void clearPendingPay(String reason) {
        if (pendingPayCallback != null || awaitingAutoFulfillBeforePay) {
            Log.i(TAG, "清理未完成支付状态, reason=" + reason + ", pendingProductId=" + pendingPayProductId
                    + ", awaitingAutoFulfill=" + awaitingAutoFulfillBeforePay);
        }
        // Removal runs even when nothing was pending, so a leftover timer from an earlier pay is
        // always cancelled.
        mainHandler.removeCallbacks(pendingPayTimeoutRunnable);
        pendingPayCallback = null;
        pendingPayProductId = null;
        pendingPayStartMs = 0L;
        awaitingAutoFulfillBeforePay = false;
    }

    // ==================== 回调响应处理 ====================
    private void handlePurchaseResponse(PurchaseResponse response) {
        Log.i(TAG, "收到 Amazon 购买回调, response=" + (response == null ? "null" : response.getRequestStatus()));
        Callback<Plugin_pay.Result_pay> callback = pendingPayCallback;
        clearPendingPay("收到购买回调");
        // Reached when the pay already timed out or destroy cleared it; the response is then only
        // logged.
        if (callback == null) {
            Log.w(TAG, "收到购买回调，但当前没有待处理的支付 callback");
            return;
        }
        if (response == null) {
            Log.e(TAG, "购买回调失败：response 为空");
            failOnMain(callback, ERROR_NOT_READY, null, null);
            return;
        }

        PurchaseResponse.RequestStatus status = response.getRequestStatus();
        if (status == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            Receipt receipt = response.getReceipt();
            if (receipt == null) {
                Log.e(TAG, "购买回调失败：SUCCESSFUL 但 receipt 为空");
                failOnMain(callback, ERROR_NOT_READY, status.name(), "receipt is null");
                return;
            }
            // All receipt fields are returned together with the buyer's user id and marketplace
            // when the response carries user data.
            Map<String, Object> data = receiptToMap(receipt, response.getUserData());
            Log.i(TAG, "Amazon 支付成功, receiptId=" + receipt.getReceiptId() + ", productId=" + receipt.getSku() + ", userId=" + data.get("userId"));
            Log.i(TAG, "Amazon 支付成功返回给调用者的数据: " + data);
            successOnMain(callback, new Plugin_pay.Result_pay(data));
            return;
        }

        // PENDING is delivered as a success. Callers must check data "status" == "pending" to tell
        // it apart from a completed purchase. Receipt fields are added when a receipt exists,
        // otherwise only the user fields.
        if (status == PurchaseResponse.RequestStatus.PENDING) {
            Map<String, Object> data = new HashMap<>();
            data.put("status", "pending");
            if (response.getReceipt() != null) {
                data.putAll(receiptToMap(response.getReceipt(), response.getUserData()));
            } else {
                putUserData(data, response.getUserData());
            }
            Log.i(TAG, "Amazon 支付待确认, 返回给调用者的数据: " + data);
            successOnMain(callback, new Plugin_pay.Result_pay(data));
            return;
        }

        Log.e(TAG, "Amazon 支付失败, status=" + status);
        // The status name goes into "_error_code", and AmazonPayMapper.mapRequestStatus picks the
        // message code; a null status is passed on as null.
        failOnMain(callback, status);
    }

    private void handlePurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        Log.i(TAG, "收到 Amazon 未履约订单回调, response=" + (response == null ? "null" : response.getRequestStatus())
                + ", awaitingAutoFulfill=" + awaitingAutoFulfillBeforePay);

        // "清挂单 → 再发 purchase"阶段：自动履约历史挂单
        if (awaitingAutoFulfillBeforePay) {
            handleAutoFulfillBeforePay(response);
            return;
        }

        // Same take-and-clear rule as the purchase handler, so one response answers exactly one
        // query.
        Callback<Plugin_pay.Result_queryPurchases> callback = pendingQueryPurchasesCallback;
        pendingQueryPurchasesCallback = null;
        if (callback == null) {
            Log.w(TAG, "收到未履约订单回调，但当前没有待处理的查询 callback");
            return;
        }
        // A null response or any status other than SUCCESSFUL fails the query, with the status
        // name in "_error_code" when present.
        if (response == null || response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            Log.e(TAG, "查询未履约订单失败, status=" + (response == null ? null : response.getRequestStatus()));
            failQueryPurchasesOnMain(callback, response == null ? null : response.getRequestStatus());
            return;
        }

        // Null and canceled receipts are skipped. All returned entries share the response's single
        // UserData.
        List<Map<String, Object>> purchases = new ArrayList<>();
        List<Receipt> receipts = response.getReceipts();
        UserData userData = response.getUserData();
        if (receipts != null) {
            for (Receipt receipt : receipts) {
                if (receipt == null || receipt.isCanceled()) {
                    continue;
                }
                purchases.add(receiptToMap(receipt, userData));
            }
        }
        // "true" marks that more pages exist. When the caller passes it back, queryPurchases does
        // not see "reset" and calls getPurchaseUpdates(false), which fetches the next page.
        String continueToken = response.hasMore() ? "true" : null;
        Log.i(TAG, "查询未履约订单成功, 数量=" + purchases.size() + ", hasMore=" + response.hasMore());
        Log.i(TAG, "查询未履约订单返回给调用者的数据: " + purchases);
        successOnMain(callback, new Plugin_pay.Result_queryPurchases(purchases, continueToken));
    }

    /**
     * getPurchaseUpdates 回来后自动逐笔 notifyFulfillment，
     * 然后根据 hasMore 决定是否继续拉取清空，最后发起真正的 purchase(sku)。
     */
    private void handleAutoFulfillBeforePay(PurchaseUpdatesResponse response) {
        if (response == null || response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            Log.e(TAG, "【调试】清挂单失败, status=" + (response == null ? null : response.getRequestStatus()));
            Callback<Plugin_pay.Result_pay> callback = pendingPayCallback;
            clearPendingPay("清挂单失败");
            if (callback != null) {
                failOnMain(callback, ERROR_NOT_READY,
                        response == null || response.getRequestStatus() == null ? null : response.getRequestStatus().name(),
                        "auto fulfill failed");
            }
            return;
        }
        int fulfilled = 0;
        List<Receipt> receipts = response.getReceipts();
        if (receipts != null) {
            for (Receipt receipt : receipts) {
                if (receipt == null || receipt.isCanceled()) {
                    continue;
                }
                String receiptId = receipt.getReceiptId();
                Log.i(TAG, "【调试】自动履约挂单, receiptId=" + receiptId + ", productId=" + receipt.getSku());
                try {
                    PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
                    fulfilled++;
                } catch (Exception | LinkageError e) {
                    Log.e(TAG, "【调试】自动履约异常, receiptId=" + receiptId + ", err=" + e.getMessage(), e);
                }
            }
        }
        Log.i(TAG, "【调试】本页清挂单完成, 履约数量=" + fulfilled + ", hasMore=" + response.hasMore());

        if (response.hasMore()) {
            // 还有下一页挂单，继续拉取，仍然走自动履约路径
            Log.i(TAG, "【调试】还有更多挂单，继续 getPurchaseUpdates(false)");
            PurchasingService.getPurchaseUpdates(false);
            return;
        }

        // 清挂单结束，继续发起真正的 purchase(sku)
        String productId = pendingPayProductId;
        awaitingAutoFulfillBeforePay = false;
        if (TextUtils.isEmpty(productId) || pendingPayCallback == null) {
            Log.e(TAG, "【调试】清挂单后无法继续支付：productId 或 callback 丢失");
            clearPendingPay("清挂单后状态丢失");
            return;
        }
        Log.i(TAG, "【调试】挂单已清理，继续发起支付, productId=" + productId);
        startPurchaseRequest(productId);
    }

    private void handleProductDataResponse(ProductDataResponse response) {
        Log.i(TAG, "收到 Amazon 商品详情回调, response=" + (response == null ? "null" : response.getRequestStatus()));
        // Same take-and-clear rule as the other handlers, so a second product response with
        // nothing pending is only logged.
        Callback<Plugin_pay.Result_querySkuDetails> callback = pendingQuerySkuDetailsCallback;
        pendingQuerySkuDetailsCallback = null;
        if (callback == null) {
            Log.w(TAG, "收到商品详情回调，但当前没有待处理的商品详情 callback");
            return;
        }
        if (response == null || response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL) {
            Log.e(TAG, "查询商品详情失败, status=" + (response == null ? null : response.getRequestStatus()));
            failQuerySkuDetailsOnMain(callback, response == null ? null : response.getRequestStatus());
            return;
        }

        // Products follow the iteration order of Amazon's map, not the request order. Requested
        // ids that Amazon does not return are absent and cause no error.
        List<Map<String, Object>> products = new ArrayList<>();
        Map<String, Product> productData = response.getProductData();
        if (productData != null) {
            for (Product product : productData.values()) {
                if (product == null) {
                    continue;
                }
                products.add(productToMap(product));
            }
        }
        Log.i(TAG, "查询商品详情成功, 数量=" + products.size());
        Log.i(TAG, "查询商品详情返回给调用者的数据: " + products);
        successOnMain(callback, new Plugin_pay.Result_querySkuDetails(products));
    }

    // ==================== 数据转换 ====================
    private Set<String> toSkuSet(List<String> productList) {
        // Never returns null. A null list yields an empty set, which querySkuDetails rejects.
        Set<String> skuSet = new HashSet<>();
        if (productList == null) {
            return skuSet;
        }
        for (String productId : productList) {
            if (!TextUtils.isEmpty(productId)) {
                skuSet.add(productId);
            }
        }
        return skuSet;
    }

    /**
     * The receipt id is stored under three keys and the sku under two, so callers using either
     * naming find them. purchaseDate is epoch milliseconds and is present only when Amazon
     * supplies a date.
     */
    private Map<String, Object> receiptToMap(Receipt receipt, UserData userData) {
        Map<String, Object> map = new HashMap<>();
        map.put("productId", receipt.getSku());
        map.put("sku", receipt.getSku());
        map.put("purchaseToken", receipt.getReceiptId());
        map.put("receiptId", receipt.getReceiptId());
        map.put("purchaseId", receipt.getReceiptId());
        map.put("type", receipt.getProductType() == null ? null : receipt.getProductType().name());
        if (receipt.getPurchaseDate() != null) {
            map.put("purchaseDate", receipt.getPurchaseDate().getTime());
        }
        map.put("canceled", receipt.isCanceled());
        // Keeps Amazon's full receipt as returned by toJSON alongside the extracted fields.
        map.put("originalJson", receipt.toJSON());
        putUserData(map, userData);
        return map;
    }

    /**
     * A null map or null user data leaves the map unchanged, so userId and marketplace are simply
     * absent.
     */
    private void putUserData(Map<String, Object> map, UserData userData) {
        if (map == null || userData == null) {
            return;
        }
        map.put("userId", userData.getUserId());
        map.put("marketplace", userData.getMarketplace());
    }

    /**
     * Holds the sku under both "productId" and "sku", to match the receipt maps.
     */
    private Map<String, Object> productToMap(Product product) {
        Map<String, Object> map = new HashMap<>();
        map.put("productId", product.getSku());
        map.put("sku", product.getSku());
        map.put("title", product.getTitle());
        map.put("description", product.getDescription());
        map.put("price", product.getPrice());
        map.put("smallIconUrl", product.getSmallIconUrl());
        return map;
    }

    // ==================== 回调封装 ====================
    private <T> void fail(Callback<T> callback, int code) {
        Log.e(TAG, "Amazon 请求失败, code=" + code + ", msg=" + AmazonPayMapper.mapErrorCode(code));
        callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(code)));
    }

    /**
     * Used for unsuccessful purchase statuses. The message code comes from the status name, not
     * from a local origin code.
     */
    private void failOnMain(Callback<Plugin_pay.Result_pay> callback, PurchaseResponse.RequestStatus status) {
        Map<String, Object> error = new HashMap<>();
        if (status != null) {
            error.put("_error_code", status.name());
        }
        runOnMain(() -> callback.fail(new Msg_pay(
                AmazonPayMapper.mapRequestStatus(status == null ? null : status.name()),
                error
        )));
    }

    /**
     * Used for local failures inside purchase responses. The int code goes under "_error_code",
     * and the optional Amazon status and reason are added only when non-null.
     */
    private void failOnMain(Callback<Plugin_pay.Result_pay> callback, int code, String status, String reason) {
        Map<String, Object> error = new HashMap<>();
        error.put("_error_code", code);
        if (status != null) {
            error.put("_error_status", status);
        }
        if (reason != null) {
            error.put("_error_message", reason);
        }
        runOnMain(() -> callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(code), error)));
    }

    /**
     * Same shape as the purchase-status failure, for the purchase-updates query callback.
     */
    private void failQueryPurchasesOnMain(Callback<Plugin_pay.Result_queryPurchases> callback, PurchaseUpdatesResponse.RequestStatus status) {
        Map<String, Object> error = new HashMap<>();
        if (status != null) {
            error.put("_error_code", status.name());
        }
        runOnMain(() -> callback.fail(new Msg_pay(
                AmazonPayMapper.mapRequestStatus(status == null ? null : status.name()),
                error
        )));
    }

    /**
     * Same shape as the purchase-status failure, for the product-data query callback.
     */
    private void failQuerySkuDetailsOnMain(Callback<Plugin_pay.Result_querySkuDetails> callback, ProductDataResponse.RequestStatus status) {
        Map<String, Object> error = new HashMap<>();
        if (status != null) {
            error.put("_error_code", status.name());
        }
        runOnMain(() -> callback.fail(new Msg_pay(
                AmazonPayMapper.mapRequestStatus(status == null ? null : status.name()),
                error
        )));
    }

    /**
     * The result is captured now and delivered on the main thread, inline if already there.
     */
    private <T> void successOnMain(Callback<T> callback, T result) {
        runOnMain(() -> callback.success(result));
    }

    /**
     * Exceptions and linkage errors, such as a missing SDK class at run time, become an
     * "amazon_exception" failure instead of propagating. Only the synchronous part of the body is
     * covered; listener callbacks run outside this guard.
     */
    private <T> void runApiOnMain(Callback<T> callback, Runnable runnable) {
        runOnMain(() -> {
            try {
                runnable.run();
            } catch (Exception | LinkageError e) {
                Log.e(TAG, "Amazon 支付适配器执行异常: " + e.getMessage(), e);
                Map<String, Object> error = new HashMap<>();
                error.put("_error_message", e.getMessage());
                callback.fail(new Msg_pay("amazon_exception", error));
            }
        });
    }

    /**
     * Runs inline when already on the main thread, so the work may finish before this method
     * returns. Otherwise it is posted and runs later, after the caller has returned.
     */
    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        mainHandler.post(runnable);
    }
}
