/*
 * Wraps the Aptoide billing client for one-off "inapp" purchases: it connects with a timeout and a
 * bounded number of forced reconnects, queries a product, launches its billing flow and reports
 * the outcome through PayCallback. A purchase requested before the client is ready is parked in
 * the mPending* fields and replayed once setup succeeds. An empty or failed purchase update is not
 * reported at once. Purchases are re-queried on a delay schedule, and the error goes out only if
 * none turn up in that window. Timers and retries share one main-thread Handler, the billing flow
 * itself is launched from a worker thread, and destroy() tears all of it down.
 */
package com.lorriria.nt.ability.plugin.pay.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.aptoide.sdk.billing.AptoideBillingClient;
import com.aptoide.sdk.billing.BillingFlowParams;
import com.aptoide.sdk.billing.BillingResult;
import com.aptoide.sdk.billing.ConsumeParams;
import com.aptoide.sdk.billing.ProductDetails;
import com.aptoide.sdk.billing.Purchase;
import com.aptoide.sdk.billing.QueryProductDetailsParams;
import com.aptoide.sdk.billing.QueryPurchasesParams;
import com.aptoide.sdk.billing.listeners.AptoideBillingClientStateListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Aptoide Billing 工具类
 *
 * 使用流程：
 * 1. 创建实例：new AptoidePayUtil(application, publicKey)
 * 2. 购买流程：
 *    a. queryProductDetailsAndPurchaseAsync(activity, productId, orderId, callback) - 调起 SDK 拉起商品弹窗
 *    b. 支付 Activity 回到前台时自动恢复待处理购买
 * 3. 查询所有购买（恢复购买）：
 *    queryPurchases(productType, queryCallback)
 * 4. 消耗购买：
 *    consumeAsync(purchaseToken, consumeCallback) → 消耗/确认订单，允许再次购买
 */
public class AptoidePayUtil {
    private static final String TAG = "AptoidePayUtil";
    /**
     * Limit for one connection attempt before mConnectTimeoutRunnable forces a reconnect. It is
     * also the age past which a still-running connection counts as stuck when a new purchase
     * arrives.
     */
    private static final long CONNECT_TIMEOUT_MS = 15_000L;
    /**
     * The retry count is reset per purchase, so a parked purchase gets the first attempt plus two
     * forced retries (three in all) before forceReconnect reports code 2.
     */
    private static final int MAX_CONNECT_RETRY = 2;
    /** 支付回调后多次刷新 pending，避免掉单 */
    private static final long[] PENDING_RECOVER_DELAYS_MS = {0L, 1500L, 4000L};

    private final Application mApplication;
    private final String mPublicKey;
    /**
     * The connect timeout, the recovery polls and the deferred error report are all posted here,
     * and destroy() removes every one of them at once.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * forceReconnect replaces this with a new client, so code reads the field each time rather
     * than keeping a copy.
     */
    private AptoideBillingClient mBillingClient;
    /**
     * Belongs to the purchase in flight. deliverPaySuccess and the deferred error report each read
     * and null it, so a recovery result that arrives later finds no one to report to.
     */
    private PayCallback mPayCallback;

    /**
     * Stops startConnection from opening a second attempt while one is running, unless force is
     * set.
     */
    private boolean mIsConnecting;
    /**
     * Set only after launchBillingFlow returns code 0. It enables the resume check and the
     * post-setup check, and is cleared by success, by the deferred error or by destroy().
     */
    private boolean mAwaitingPayResult;
    private long mConnectStartAt;
    private long mLaunchBillingAt;
    /**
     * Time of the last accepted recovery schedule, used to drop repeats that come within 800 ms.
     */
    private long mLastRecoverScheduleAt;
    /**
     * Held weakly so this long-lived object does not keep the launching activity from being
     * collected.
     */
    private WeakReference<Activity> mPayActivityRef;
    private int mConnectRetryCount;
    /**
     * mPendingProductId, mPendingOrderId, mPendingActivity and mPendingPayCallback describe the
     * parked purchase. launchPendingPurchaseIfNeeded replays it only when all four are set.
     */
    private String mPendingProductId;
    private String mPendingOrderId;
    private Activity mPendingActivity;
    private PayCallback mPendingPayCallback;
    /**
     * The scheduled error report, or null when none is waiting. It is kept so that a late success
     * can cancel it.
     */
    private Runnable mDeferredCancelNotifyRunnable;

    /**
     * Does nothing if setup already finished or the client became ready. Otherwise it treats the
     * attempt as hung and forces a reconnect, which counts against MAX_CONNECT_RETRY.
     */
    private final Runnable mConnectTimeoutRunnable = () -> {
        if (!mIsConnecting) {
            return;
        }
        if (mBillingClient != null && mBillingClient.isReady()) {
            return;
        }
        long elapsed = SystemClock.elapsedRealtime() - mConnectStartAt;
        Log.e(TAG, "Aptoide Billing connect timeout, elapsed=" + elapsed + "ms");
        mIsConnecting = false;
        forceReconnect("connect_timeout");
    };

    /**
     * 支付 Activity 重新回到前台时，静默补查 pending 防掉单。
     */
    private final Application.ActivityLifecycleCallbacks mLifecycleCallbacks =
        new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            // Triggers a silent purchase re-query when the user comes back to the activity that
            // launched the payment.
            @Override
            public void onActivityResumed(Activity activity) {
                // Acts only while a launched flow awaits its result and the resumed activity is
                // the very instance that launched it.
                if (!mAwaitingPayResult || activity == null) {
                    return;
                }
                Activity payActivity = mPayActivityRef != null ? mPayActivityRef.get() : null;
                if (payActivity == null || payActivity != activity) {
                    return;
                }
                // 刚拉起支付页时忽略
                if (SystemClock.elapsedRealtime() - mLaunchBillingAt < 1500L) {
                    Log.i(TAG, "skip recover on early pay-activity resume");
                    return;
                }
                // The 1500 ms check above skips the resume caused by the launch itself. For
                // example, with a launch at t=10000 a resume at t=10900 is ignored, while one at
                // t=12000 re-queries.
                recoverPendingPurchases("pay_activity_resumed");
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };

    /**
     * The application context is stored so no activity is held. Connecting starts at once, so a
     * later purchase may find the client ready. Callers need destroy() to unregister the lifecycle
     * listener.
     */
    public AptoidePayUtil(Context context, String publicKey) {
        mApplication = (Application) context.getApplicationContext();
        // A null key becomes "" so the builder always receives a string.
        mPublicKey = publicKey == null ? "" : publicKey;
        createBillingClient();
        startConnection(false);
        mApplication.registerActivityLifecycleCallbacks(mLifecycleCallbacks);
    }

    /**
     * Each new client routes purchase updates to handlePurchasesUpdated, so the listener survives
     * forceReconnect.
     */
    private void createBillingClient() {
        mBillingClient = AptoideBillingClient.newBuilder(mApplication)
            .setListener(this::handlePurchasesUpdated)
            .setPublicKey(mPublicKey)
            .build();
    }

    public boolean isReady() {
        return mBillingClient != null && mBillingClient.isReady();
    }

    /**
     * Does nothing if the client is already ready. force skips the in-progress guard;
     * forceReconnect uses it after throwing the old client away.
     */
    private void startConnection(boolean force) {
        if (mBillingClient == null || mBillingClient.isReady()) {
            return;
        }
        if (mIsConnecting && !force) {
            Log.i(TAG, "skip startConnection, connecting=true, elapsed="
                + (SystemClock.elapsedRealtime() - mConnectStartAt) + "ms");
            return;
        }

        mIsConnecting = true;
        mConnectStartAt = SystemClock.elapsedRealtime();
        // Removing before posting keeps at most one timeout pending for this object.
        mHandler.removeCallbacks(mConnectTimeoutRunnable);
        mHandler.postDelayed(mConnectTimeoutRunnable, CONNECT_TIMEOUT_MS);

        Log.i(TAG, "startConnection force=" + force + ", retry=" + mConnectRetryCount);
        mBillingClient.startConnection(new AptoideBillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                mHandler.removeCallbacks(mConnectTimeoutRunnable);
                mIsConnecting = false;
                Log.i(TAG, "onBillingSetupFinished " + resultToString(billingResult));
                // Response code 0 is treated as success everywhere in this class.
                if (billingResult.getResponseCode() == 0) {
                    mConnectRetryCount = 0;
                    // The parked purchase is replayed first. If a launched flow is still waiting,
                    // purchases are then re-queried so one completed during a disconnect is still
                    // delivered.
                    launchPendingPurchaseIfNeeded();
                    if (mAwaitingPayResult) {
                        checkPendingPurchasesForPayCallback();
                    }
                } else {
                    // With a parked purchase, a setup failure leads to a forced reconnect that
                    // counts against the retry limit. Without one, the error goes to mPayCallback,
                    // and if that is null nothing is reported.
                    if (!TextUtils.isEmpty(mPendingProductId)) {
                        forceReconnect("setup_failed");
                    } else {
                        notifyPayError(mPayCallback, billingResult.getResponseCode(),
                            billingResult.getDebugMessage());
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mHandler.removeCallbacks(mConnectTimeoutRunnable);
                mIsConnecting = false;
                Log.e(TAG, "Aptoide Billing disconnected");
            }
        });
    }

    /**
     * Once retries reach the limit, the parked request is dropped and code 2 is reported.
     * Otherwise the old client is ended, a new one is built and a forced connection starts.
     */
    private void forceReconnect(String reason) {
        if (mConnectRetryCount >= MAX_CONNECT_RETRY) {
            Log.e(TAG, "connect retry exceeded, reason=" + reason);
            // The parked request's callback takes precedence, since that is the caller still
            // waiting on the connection.
            PayCallback callback = mPendingPayCallback != null ? mPendingPayCallback : mPayCallback;
            mPendingActivity = null;
            mPendingProductId = null;
            mPendingOrderId = null;
            mPendingPayCallback = null;
            notifyPayError(callback,
                2,
                "Aptoide billing connect timeout, reason=" + reason);
            return;
        }

        mConnectRetryCount++;
        Log.w(TAG, "forceReconnect reason=" + reason + ", retry=" + mConnectRetryCount);
        mHandler.removeCallbacks(mConnectTimeoutRunnable);
        mIsConnecting = false;
        try {
            if (mBillingClient != null) {
                // A failure while ending the connection is logged and ignored so a new client is
                // still built.
                mBillingClient.endConnection();
            }
        } catch (Exception e) {
            Log.w(TAG, "endConnection failed", e);
        }
        createBillingClient();
        startConnection(true);
    }

    /**
     * 查询商品并发起购买。
     * productId 与 orderId 必传，orderId 绑定到支付。
     *
     * @param activity   上下文 Activity
     * @param productId  商品 ID
     * @param orderId    订单 ID（必传，用于 obfuscatedAccountId / developerPayload）
     * @param callback   支付回调（success/fail）
     */
    public void queryProductDetailsAndPurchaseAsync(Activity activity, String productId, String orderId, PayCallback callback) {
        // Inputs are checked before any state changes: an empty product gives code 4 and an empty
        // order gives code 5.
        if (TextUtils.isEmpty(productId)) {
            notifyPayError(callback, 4, "product id is empty");
            return;
        }
        if (TextUtils.isEmpty(orderId)) {
            notifyPayError(callback, 5, "order id is empty");
            return;
        }
        // Set even when not ready, so a setup failure with nothing parked still reaches this
        // caller.
        mPayCallback = callback;
        if (!isReady()) {
            Log.i(TAG, "billing not ready, save pending and reconnect, connecting=" + mIsConnecting);
            // A second call before the connection completes overwrites the parked request and its
            // callback.
            mPendingActivity = activity;
            mPendingProductId = productId;
            mPendingOrderId = orderId;
            mPendingPayCallback = callback;
            // Each new purchase gets the full reconnect budget, whatever earlier attempts used.
            mConnectRetryCount = 0;
            // 连接已卡死时强制重连；未在连接时发起连接
            if (mIsConnecting && SystemClock.elapsedRealtime() - mConnectStartAt >= CONNECT_TIMEOUT_MS) {
                // For example, with a connection started at 5000 ms and now at 21000 ms, 16000 ≥
                // 15000, so it is treated as stuck. A connection still inside its window is left
                // to its timeout.
                forceReconnect("pay_while_stuck");
            } else if (!mIsConnecting) {
                startConnection(false);
            }
            return;
        }

        // Queries exactly one product as type "inapp". Only the first returned detail is used to
        // launch the flow.
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(Arrays.asList(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType("inapp")
                    .build()
            ))
            .build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,
            (billingResult, queryProductDetailsResult) -> {
            Log.i(TAG, "queryProductDetailsAsync " + resultToString(billingResult));
            if (billingResult.getResponseCode() != 0) {
                notifyPayError(callback, billingResult.getResponseCode(), billingResult.getDebugMessage());
                return;
            }
            List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
            if (productDetailsList == null || productDetailsList.isEmpty()) {
                notifyPayError(callback, 4, "product not found: " + productId);
                return;
            }
            ProductDetails productDetails = productDetailsList.get(0);
            launchPurchaseFlow(activity, productDetails, orderId, callback);
        });
    }

    private void launchPurchaseFlow(Activity activity, ProductDetails productDetails, String orderId, PayCallback callback) {
        BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .build();

        BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(Arrays.asList(productDetailsParams));

        if (!TextUtils.isEmpty(orderId)) {
            flowParamsBuilder.setObfuscatedAccountId(orderId);
            flowParamsBuilder.setDeveloperPayload(orderId);
        }

        // launchBillingFlow is called on a new thread. A failure code is reported on the
        // activity's UI thread.
        new Thread(() -> {
            BillingResult result = mBillingClient.launchBillingFlow(activity, flowParamsBuilder.build());
            Log.i(TAG, "launchBillingFlow " + resultToString(result));
            if (result.getResponseCode() != 0) {
                activity.runOnUiThread(() ->
                    notifyPayError(callback, result.getResponseCode(), result.getDebugMessage()));
                return;
            }
            // Recording these fields arms the resume check and the setup check for this payment.
            mPayCallback = callback;
            mPayActivityRef = new WeakReference<>(activity);
            mLaunchBillingAt = SystemClock.elapsedRealtime();
            mAwaitingPayResult = true;
        }).start();
    }

    /**
     * Runs after a successful setup and replays the parked purchase through the normal entry
     * point.
     */
    private void launchPendingPurchaseIfNeeded() {
        if (mPendingActivity == null || TextUtils.isEmpty(mPendingProductId)
            || TextUtils.isEmpty(mPendingOrderId) || mPendingPayCallback == null) {
            return;
        }
        Activity activity = mPendingActivity;
        String productId = mPendingProductId;
        String orderId = mPendingOrderId;
        PayCallback callback = mPendingPayCallback;
        // The fields are cleared before the replay, because the replay may park the request again
        // if the client drops and clearing afterwards would wipe that.
        mPendingActivity = null;
        mPendingProductId = null;
        mPendingOrderId = null;
        mPendingPayCallback = null;
        queryProductDetailsAndPurchaseAsync(activity, productId, orderId, callback);
    }

    /**
     * A successful update with a non-empty list is delivered at once. Anything else starts
     * recovery and defers the error, so a purchase that shows up through a query can still
     * succeed.
     */
    private void handlePurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int resultCount = purchases == null ? 0 : purchases.size();
        Log.i(TAG, "purchasesUpdated " + resultToString(billingResult) + ", size=" + resultCount);

        if (billingResult.getResponseCode() == 0
            && purchases != null && !purchases.isEmpty()) {
            deliverPaySuccess(purchases);
            return;
        }

        // 错误/空结果时一律补查 pending，并延迟报错
        int code = billingResult.getResponseCode();
        String message = billingResult.getDebugMessage();
        Log.w(TAG, "pay result empty/failed, keep callback and recover, code=" + code);
        schedulePendingRecovery("purchase_empty_or_error_" + code);
        // A success code with no purchases is reported as code 1. For example, code 0 with an
        // empty message becomes (1, "User canceled"), and code 3 with no message becomes (3,
        // "Billing error 3").
        if (code == 0) {
            if (TextUtils.isEmpty(message)) {
                message = "User canceled";
            }
            code = 1;
        } else if (TextUtils.isEmpty(message)) {
            message = "Billing error " + code;
        }
        deferErrorNotify(code, message);
    }

    /**
     * 补查 pending 购买，防掉单。
     */
    public void recoverPendingPurchases(String reason) {
        // Goes through the same 800 ms throttle as internal recovery, so a call right after a
        // failed update may be dropped.
        Log.i(TAG, "recoverPendingPurchases reason=" + reason);
        schedulePendingRecovery(reason);
    }

    /**
     * For example, a schedule accepted at t=1000 causes a call at t=1500 to be skipped (500 <
     * 800), while one at t=1900 is accepted. Each accepted schedule posts three checks, at 0, 1500
     * and 4000 ms.
     */
    private void schedulePendingRecovery(String reason) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastRecoverScheduleAt < 800L) {
            Log.i(TAG, "skip duplicate recover schedule, reason=" + reason);
            return;
        }
        mLastRecoverScheduleAt = now;
        Log.i(TAG, "schedule pending recovery, reason=" + reason);
        for (long delay : PENDING_RECOVER_DELAYS_MS) {
            mHandler.postDelayed(() -> {
                // When not ready, a poll starts a connection instead of querying. If setup then
                // succeeds while a flow is waiting, onBillingSetupFinished runs the query itself.
                if (mBillingClient == null || !mBillingClient.isReady()) {
                    Log.w(TAG, "recover while billing not ready, reconnect, reason=" + reason);
                    startConnection(false);
                    return;
                }
                checkPendingPurchasesForPayCallback();
            }, delay);
        }
    }

    /**
     * 短暂延迟再报失败，期间补查到购买则取消。
     */
    private void deferErrorNotify(int code, String message) {
        // Any earlier deferred report is replaced, so only the newest error is sent.
        cancelDeferredErrorNotify();
        mDeferredCancelNotifyRunnable = () -> {
            mDeferredCancelNotifyRunnable = null;
            Log.i(TAG, "recover window ended, notify error, code=" + code);
            mAwaitingPayResult = false;
            PayCallback callback = mPayCallback;
            mPayCallback = null;
            notifyPayError(callback, code, message);
        };
        // 4000 + 2500 = 6500 ms, which gives the last recovery poll 2500 ms to answer before
        // failure is reported.
        long delay = PENDING_RECOVER_DELAYS_MS[PENDING_RECOVER_DELAYS_MS.length - 1] + 2500L;
        mHandler.postDelayed(mDeferredCancelNotifyRunnable, delay);
    }

    /**
     * Called by deliverPaySuccess so a purchase found inside the window stops the error report.
     */
    private void cancelDeferredErrorNotify() {
        if (mDeferredCancelNotifyRunnable != null) {
            mHandler.removeCallbacks(mDeferredCancelNotifyRunnable);
            mDeferredCancelNotifyRunnable = null;
        }
    }

    /**
     * 补查 pending，防购买成功但本地未触发 success 导致掉单。
     */
    private void checkPendingPurchasesForPayCallback() {
        // Queries "inapp" purchases. On code 0, the whole non-empty list is passed to
        // deliverPaySuccess as returned.
        if (mBillingClient == null || !mBillingClient.isReady()) {
            Log.w(TAG, "skip pending purchase query: billing not ready");
            return;
        }
        Log.i(TAG, "query pending purchases for pay callback");
        mBillingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType("inapp")
                .build(),
            (billingResult, purchases) -> {
                int size = purchases == null ? 0 : purchases.size();
                Log.i(TAG, "pending purchases " + resultToString(billingResult) + ", size=" + size);
                if (billingResult.getResponseCode() == 0
                    && purchases != null && !purchases.isEmpty()) {
                    deliverPaySuccess(purchases);
                }
            });
    }

    private void deliverPaySuccess(List<Purchase> purchases) {
        // The pending error is cancelled first, so a success found during the recovery window
        // replaces the failure.
        cancelDeferredErrorNotify();
        mAwaitingPayResult = false;

        PayCallback callback = mPayCallback;
        // The callback may already have been taken by an earlier success or by the deferred error.
        if (callback == null) {
            // 回调已不在：仅记录，由宿主 queryPurchases 补单
            Log.w(TAG, "deliverPaySuccess but callback is null, purchases="
                + purchases.size() + " (host should queryPurchases to recover)");
            return;
        }
        // The callback is cleared before it is invoked, so a repeat result from another recovery
        // poll finds it gone.
        mPayCallback = null;

        List<Map<String, Object>> list = new ArrayList<>();
        for (Purchase purchase : purchases) {
            list.add(purchaseToMap(purchase));
        }
        Log.i(TAG, "deliverPaySuccess purchases=" + list.size());
        callback.onSuccess(list);
    }

    /**
     * 查询所有购买凭证。
     *
     * @param productType 商品类型，为空时默认 inapp
     * @param callback    查询结果
     */
    public void queryPurchases(String productType, QueryCallback callback) {
        // Reports code 2 when the client is not ready, without trying to connect. An empty type
        // defaults to "inapp", and a null purchase list gives an empty success list. A null
        // callback is allowed on every path.
        if (!isReady()) {
            if (callback != null) {
                callback.onError(2, "billing not ready");
            }
            return;
        }
        String type = TextUtils.isEmpty(productType) ? "inapp" : productType;
        mBillingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(type)
                .build(),
            (billingResult, purchases) -> {
                if (billingResult.getResponseCode() != 0) {
                    if (callback != null) {
                        callback.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                    return;
                }
                List<Map<String, Object>> list = new ArrayList<>();
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        list.add(purchaseToMap(purchase));
                    }
                }
                if (callback != null) {
                    callback.onSuccess(list);
                }
            });
    }

    /**
     * 消耗购买凭证，便于再次购买。
     *
     * @param purchaseToken 来自 Purchase 或 queryPurchases 的 token
     * @param callback      消耗结果
     */
    public void consumeAsync(String purchaseToken, ConsumeCallback callback) {
        // Reports code 2 when the client is not ready and code 5 for an empty token. Otherwise the
        // SDK's code and message are passed through, and success returns the token the SDK gives
        // back.
        if (!isReady()) {
            if (callback != null) {
                callback.onError(2, "billing not ready");
            }
            return;
        }
        if (TextUtils.isEmpty(purchaseToken)) {
            if (callback != null) {
                callback.onError(5, "purchaseToken is null");
            }
            return;
        }
        mBillingClient.consumeAsync(
            ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(),
            (billingResult, outPurchaseToken) -> {
                if (billingResult.getResponseCode() == 0) {
                    if (callback != null) {
                        callback.onSuccess(outPurchaseToken);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                }
            });
    }

    /**
     * Unregisters the resume listener, removes everything posted to the handler and clears all
     * payment state before ending the connection. Callbacks in flight are dropped without being
     * told.
     */
    public void destroy() {
        Log.i(TAG, "destroy Aptoide Billing");
        try {
            mApplication.unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
        } catch (Exception e) {
            Log.w(TAG, "unregisterActivityLifecycleCallbacks failed", e);
        }
        mHandler.removeCallbacks(mConnectTimeoutRunnable);
        cancelDeferredErrorNotify();
        // A null token removes all pending posts, including the recovery polls that have no
        // reference of their own.
        mHandler.removeCallbacksAndMessages(null);
        mIsConnecting = false;
        mAwaitingPayResult = false;
        mPayActivityRef = null;
        mPendingActivity = null;
        mPendingProductId = null;
        mPendingOrderId = null;
        mPendingPayCallback = null;
        mPayCallback = null;
        if (mBillingClient != null) {
            try {
                mBillingClient.endConnection();
            } catch (Exception e) {
                Log.w(TAG, "destroy endConnection failed", e);
            }
        }
    }

    /**
     * 将 Purchase 转为 Map。
     * 包含：orderId, packageName, purchaseToken, purchaseState, purchaseTime, originalJson, signature, developerPayload 等。
     */
    public static Map<String, Object> purchaseToMap(Purchase purchase) {
        Map<String, Object> data = new HashMap<>();
        data.put("orderId", purchase.getOrderId());
        data.put("packageName", purchase.getPackageName());
        data.put("purchaseToken", purchase.getPurchaseToken());
        data.put("purchaseState", purchase.getPurchaseState());
        data.put("purchaseTime", purchase.getPurchaseTime());
        data.put("originalJson", purchase.getOriginalJson());
        data.put("signature", purchase.getSignature());
        data.put("developerPayload", purchase.getDeveloperPayload());
        String productId = purchase.getProducts() != null && !purchase.getProducts().isEmpty()
            ? purchase.getProducts().get(0) : "";
        data.put("productId", productId);
        data.put("sku", productId);
        if (purchase.getAccountIdentifiers() != null) {
            data.put("obfuscatedAccountId", purchase.getAccountIdentifiers().getObfuscatedAccountId());
        }
        return data;
    }

    /**
     * 支付结果回调（success/fail）
     */
    public interface PayCallback {
        void onSuccess(List<Map<String, Object>> purchaseList);
        /**
         * Codes are either the SDK's own or local ones: 1 for no purchases returned, 2 for
         * connection retries exhausted, 4 for an empty or unknown product and 5 for an empty order
         * ID.
         */
        void onError(int code, String message);
    }

    /**
     * 消耗凭证回调
     */
    public interface ConsumeCallback {
        void onSuccess(String purchaseToken);
        /**
         * Code 2 means not ready and 5 means an empty token. Other codes come from the SDK.
         */
        void onError(int code, String message);
    }

    /**
     * 查询所有购买凭证回调
     */
    public interface QueryCallback {
        void onSuccess(List<Map<String, Object>> purchaseList);
        /**
         * Code 2 means not ready. Other codes come from the SDK.
         */
        void onError(int code, String message);
    }

    /**
     * A null callback is ignored, and a null message is sent as "".
     */
    private void notifyPayError(PayCallback callback, int code, String message) {
        if (callback != null) {
            callback.onError(code, message == null ? "" : message);
        }
    }

    /**
     * Builds text for log lines only. A null result is described rather than dereferenced.
     */
    private String resultToString(BillingResult result) {
        if (result == null) {
            return "billingResult=null";
        }
        return "code=" + result.getResponseCode() + ", msg=" + result.getDebugMessage();
    }
}
