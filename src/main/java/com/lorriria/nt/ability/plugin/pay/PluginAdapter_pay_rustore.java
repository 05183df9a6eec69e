/*
 * Connects the plugin's pay interface to the RuStore Pay SDK. init asks the SDK whether purchases
 * are available and sets the initialized flag, which pay, delete, consume and queryPurchases check
 * before calling the SDK. Before a purchase starts, pay records a pending session (flag, process
 * id, timestamp) in SPUtil storage, and clears it when the purchase succeeds or fails. Deep links
 * arriving through Core's new-intent event go to the SDK only when their scheme matches the
 * manifest value and the pending session belongs to this process and is under 30 minutes old.
 * Results come back through Callback, and errors come back as Msg_pay using codes from
 * getSubMsgCodeByOriginCode.
 */
package com.lorriria.nt.ability.plugin.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.util.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.rustore.sdk.pay.RuStorePayClient;
import ru.rustore.sdk.pay.model.DeveloperPayload;
import ru.rustore.sdk.pay.model.OrderId;
import ru.rustore.sdk.pay.model.PreferredPurchaseType;
import ru.rustore.sdk.pay.model.ProductId;
import ru.rustore.sdk.pay.model.ProductPurchase;
import ru.rustore.sdk.pay.model.ProductPurchaseParams;
import ru.rustore.sdk.pay.model.Purchase;
import ru.rustore.sdk.pay.model.PurchaseAvailabilityResult;
import ru.rustore.sdk.pay.model.PurchaseId;
import ru.rustore.sdk.pay.model.RuStorePaymentException;
import ru.rustore.sdk.pay.model.SdkTheme;
import ru.rustore.sdk.pay.model.SubscriptionPurchase;

public class PluginAdapter_pay_rustore extends PluginAdapter<Plugin_pay> {

    private static final String TAG = "Plugin_rustore_pay";
    /**
     * 30 * 60 * 1000 = 1,800,000 ms. shouldProceedPayIntent treats a pending session older than
     * this as expired.
     */
    private static final long PAY_PENDING_TTL_MS = 30 * 60 * 1000L;
    /**
     * These three keys together describe one pending pay session. markPayPending writes them
     * together and clearPayPending resets them together.
     */
    private static final String SP_RUSTORE_PAY_PENDING = "rustore_pay_pending";
    private static final String SP_RUSTORE_PAY_PID = "rustore_pay_pid";
    private static final String SP_RUSTORE_PAY_TS = "rustore_pay_ts";
    /**
     * Only init's success listener sets this. It becomes true for an Available result and false
     * for any other result. The failure listener in init does not change it.
     */
    private boolean initialized;

    public PluginAdapter_pay_rustore() {
        classPath2CheckEnabled = "ru.rustore.sdk.pay.RuStorePayClient";
        name = "rustore";
        version = "1.0.1";

        // Each entry matches the name of a public method below that takes (Activity, options,
        // Callback).
        apiList.add("init");
        apiList.add("delete");
        apiList.add("pay");
        apiList.add("consume");
        apiList.add("queryPurchases");
    }

    @Override
    protected void onInit(Context mContext) {
        super.onInit(mContext);
        // The listener receives every new intent. handlePayIntent then ignores anything that is
        // not a RuStore pay deep link.
        Core.emitter.on(Core.ON_NEW_INTENT, new Emitter.Listener<Core.Data_new_intent>() {
            @Override
            public void onEvent(String type, Core.Data_new_intent obj, Emitter emitter) {
                handlePayIntent(obj);
            }
        });
    }

    /**
     * The checks run in a fixed order: null guard, then scheme match, then session check, and only
     * then proceedIntent. Intents that are not pay links return before the activity intent is
     * changed. Every pay link ends with clearPayIntent, whether it was skipped, proceeded or
     * failed.
     */
    private void handlePayIntent(Core.Data_new_intent obj) {
        if (obj == null || obj.intent == null || obj.activity == null) {
            return;
        }
        if (!isRuStorePayDeepLink(obj.activity, obj.intent)) {
            return;
        }
        Log.i(TAG, "RuStore pay DeepLink: " + obj.intent.getData());
        if (!shouldProceedPayIntent(obj.activity)) {
            Log.i(TAG, "skip proceedIntent: no active pay session in current process");
            clearPayIntent(obj.activity);
            return;
        }
        try {
            // The LIGHT theme matches the one pay passes to purchase. On success the pending
            // session stays set, because the listeners in pay clear it.
            payClient().getIntentInteractor().proceedIntent(obj.intent, SdkTheme.LIGHT);
            Log.i(TAG, "proceedIntent called");
            clearPayIntent(obj.activity);
        } catch (Throwable e) {
            Log.i(TAG, "proceedIntent fail: " + e.getMessage());
            clearPayPending(obj.activity);
            clearPayIntent(obj.activity);
        }
    }

    private boolean isRuStorePayDeepLink(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return false;
        }
        Uri data = intent.getData();
        if (data == null) {
            return false;
        }
        String scheme = resolvePayScheme(context);
        return !TextUtils.isEmpty(scheme) && scheme.equals(data.getScheme());
    }

    /**
     * The sdk_pay_scheme_value metadata may hold a literal string or an integer resource id, which
     * is resolved through getString. Any other type, a missing key or a thrown error all return
     * null.
     */
    private String resolvePayScheme(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData == null || !metaData.containsKey("sdk_pay_scheme_value")) {
                return null;
            }
            Object value = metaData.get("sdk_pay_scheme_value");
            if (value instanceof String) {
                return (String) value;
            }
            if (value instanceof Integer) {
                return context.getString((Integer) value);
            }
        } catch (Throwable e) {
            Log.i(TAG, "resolvePayScheme fail: " + e.getMessage());
        }
        return null;
    }

    /**
     * The activity's intent is replaced with the launch intent for this package. If there is none,
     * the current intent is reused, or an empty Intent is created when that is null too. setFlags
     * replaces any flags already on the intent rather than adding to them.
     */
    private void clearPayIntent(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launchIntent == null) {
            launchIntent = activity.getIntent();
            if (launchIntent == null) {
                launchIntent = new Intent();
            }
        }
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.setIntent(launchIntent);
    }

    /**
     * Each value is written as its own put call. The pid and timestamp are what
     * shouldProceedPayIntent later compares against.
     */
    private void markPayPending(Context context) {
        if (context == null) {
            return;
        }
        SPUtil.getInstance(context).putBoolean(SP_RUSTORE_PAY_PENDING, true);
        SPUtil.getInstance(context).putInt(SP_RUSTORE_PAY_PID, Process.myPid());
        SPUtil.getInstance(context).putLong(SP_RUSTORE_PAY_TS, System.currentTimeMillis());
        Log.i(TAG, "markPayPending pid=" + Process.myPid());
    }

    private void clearPayPending(Context context) {
        if (context == null) {
            return;
        }
        SPUtil.getInstance(context).putBoolean(SP_RUSTORE_PAY_PENDING, false);
        SPUtil.getInstance(context).putInt(SP_RUSTORE_PAY_PID, 0);
        SPUtil.getInstance(context).putLong(SP_RUSTORE_PAY_TS, 0L);
        Log.i(TAG, "clearPayPending");
    }

    // Only a pay flow started in this process and still within the TTL may proceed the deep link.
    private boolean shouldProceedPayIntent(Context context) {
        if (context == null) {
            return false;
        }
        SPUtil sp = SPUtil.getInstance(context);
        if (!sp.getBoolean(SP_RUSTORE_PAY_PENDING, false)) {
            return false;
        }

        // The stored values outlive the process. A session saved by an earlier process has a
        // different pid, so it is cleared and the link is rejected.
        int pid = sp.getInt(SP_RUSTORE_PAY_PID, 0);
        if (pid != Process.myPid()) {
            Log.i(TAG, "skip proceedIntent: pay pid mismatch, saved=" + pid + ", current=" + Process.myPid());
            clearPayPending(context);
            return false;
        }

        long ts = sp.getLong(SP_RUSTORE_PAY_TS, 0L);
        // A timestamp of 0 means cleared. Example: marked at T and the link arrives at T + 31 min,
        // so 1,860,000 > 1,800,000 and the session is expired and cleared.
        if (ts <= 0L || System.currentTimeMillis() - ts > PAY_PENDING_TTL_MS) {
            Log.i(TAG, "skip proceedIntent: pay session expired");
            clearPayPending(context);
            return false;
        }

        return true;
    }

    @Override
    protected void setDefaultMsg(Context mContext) {
        super.setDefaultMsg(mContext);
        // The origin codes are 10000 for pay, init and not-initialized errors, 20000 for consume,
        // 30000 for delete and 1 for user cancel. Every failure in this class goes through one of
        // these.
        mDefaultMsg.put(10000, "pay_err");
        mDefaultMsg.put(20000, "consume_err");
        mDefaultMsg.put(30000, "delete_err");
        mDefaultMsg.put(1, "pay_cancel");
    }

    public void init(Activity cur, Plugin_pay.Opt_init options, Callback<Plugin_pay.Result_init> cb) {
        if (options != null) {
            // consoleApplicationId and deeplinkScheme are only logged. The scheme used for deep
            // links is always read from manifest metadata by resolvePayScheme.
            if (!TextUtils.isEmpty(options.consoleApplicationId) || !TextUtils.isEmpty(options.deeplinkScheme)) {
                Log.i(TAG, "Pay SDK 通过 AndroidManifest 配置 console_app_id_value 与 sdk_pay_scheme_value，init 入参仅作参考");
            }
            if (options.debugLogs) {
                Log.i(TAG, "Pay SDK 不支持 debugLogs 参数");
            }
        }
        // The callback runs asynchronously, and exactly one of success or fail is called per init.
        // initialized is updated before success or fail is called in the success listener.
        payClient().getPurchaseInteractor().getPurchaseAvailability()
                .addOnSuccessListener(purchaseAvailabilityResult -> {
                    if (purchaseAvailabilityResult instanceof PurchaseAvailabilityResult.Available) {
                        initialized = true;
                        cb.success(new Plugin_pay.Result_init(1));
                    } else if (purchaseAvailabilityResult instanceof PurchaseAvailabilityResult.Unavailable) {
                        initialized = false;
                        Throwable cause = ((PurchaseAvailabilityResult.Unavailable) purchaseAvailabilityResult).getCause();
                        cb.fail(new Msg_pay(getSubMsgCodeByOriginCode(10000), cause == null ? "purchase unavailable" : cause.getMessage()));
                    } else {
                        initialized = false;
                        cb.fail(new Msg_pay(getSubMsgCodeByOriginCode(10000), "purchase unavailable"));
                    }
                })
                .addOnFailureListener(throwable -> cb.fail(new Msg_pay(getSubMsgCodeByOriginCode(10000), throwable.getMessage())));
    }

    public void pay(Activity activity, Plugin_pay.Opt_pay options, Callback<Plugin_pay.Result_pay> cb) {
        if (!checkInitialized(cb)) {
            return;
        }
        if (options == null || TextUtils.isEmpty(options.productId)) {
            cb.fail(new Msg_pay(getSubMsgCodeByOriginCode(10000), "productId is required"));
            return;
        }

        // The session is marked before purchase is called so that a deep link arriving while the
        // SDK flow is open passes shouldProceedPayIntent. Both listeners below clear it.
        markPayPending(activity);

        ProductPurchaseParams params = buildPurchaseParams(options);
        // productType "subs", in any letter case, gets ONE_STEP, and everything else gets
        // TWO_STEP. For example, "SUBS" gives ONE_STEP and "inapp" or null gives TWO_STEP.
        // TWO_STEP purchases are the ones consume confirms through confirmTwoStepPurchase and
        // delete cancels through cancelTwoStepPurchase.
        PreferredPurchaseType preferredType = isSubscription(options)
                ? PreferredPurchaseType.ONE_STEP
                : PreferredPurchaseType.TWO_STEP;
        payClient().getPurchaseInteractor().purchase(params, preferredType, SdkTheme.LIGHT, null)
                .addOnSuccessListener(productPurchaseResult -> {
                    clearPayPending(activity);
                    cb.success(new Plugin_pay.Result_pay(productPurchaseResult));
                })
                .addOnFailureListener(throwable -> {
                    Log.i(TAG, "rustore pay fail--> " + throwable.getMessage());
                    clearPayPending(activity);
                    handlePayFailure(throwable, cb);
                });
    }

    /**
     * Uses the purchaseToken as the PurchaseId for cancelTwoStepPurchase. The result carries 1 on
     * success, and failures use origin code 30000.
     */
    public void delete(Activity activity, Plugin_pay.Opt_delete options, Callback<Plugin_pay.Result_delete> cb) {
        if (!checkInitialized(cb)) {
            return;
        }
        if (options == null || TextUtils.isEmpty(options.purchaseToken)) {
            cb.fail(new Msg_pay(getSubMsgCodeByOriginCode(30000), "purchaseToken is required"));
            return;
        }
        // The token string is wrapped as a PurchaseId unchanged, so it must be the purchaseId
        // value reported by pay or queryPurchases.
        payClient().getPurchaseInteractor()
                .cancelTwoStepPurchase(new PurchaseId(options.purchaseToken))
                .addOnSuccessListener(unit -> cb.success(new Plugin_pay.Result_delete(1)))
                .addOnFailureListener(throwable ->
                        cb.fail(new Msg_pay(getSubMsgCodeByOriginCode(30000), throwable.getMessage())));
    }

    public void consume(Activity activity, Plugin_pay.Opt_consume options, Callback<Plugin_pay.Result_consume> cb) {
        if (!checkInitialized(cb)) {
            return;
        }
        if (options == null || TextUtils.isEmpty(options.purchaseToken)) {
            cb.fail(new Msg_pay(getSubMsgCodeByOriginCode(20000), "purchaseToken is required"));
            return;
        }

        DeveloperPayload developerPayload = null;
        // A DeveloperPayload is sent only when data is a non-empty String. Other types, or an
        // empty string, are silently confirmed without one.
        if (options.data instanceof String && !TextUtils.isEmpty((String) options.data)) {
            developerPayload = new DeveloperPayload((String) options.data);
        }

        payClient().getPurchaseInteractor().confirmTwoStepPurchase(
                        new PurchaseId(options.purchaseToken),
                        developerPayload)
                .addOnSuccessListener(unit -> {
                    Log.i(TAG, "rustore pay consume suc");
                    cb.success(new Plugin_pay.Result_consume(1));
                })
                .addOnFailureListener(throwable -> {
                    Log.i(TAG, "rustore consume fail--> " + throwable.getMessage());
                    cb.fail(new Msg_pay(getSubMsgCodeByOriginCode(20000), throwable.getMessage()));
                });
    }

    public void queryPurchases(Activity activity, Plugin_pay.Opt_queryPurchases params, Callback<Plugin_pay.Result_queryPurchases> cb) {
        if (!checkInitialized(cb)) {
            return;
        }
        // All three filters are null. A failure is reported as success with an empty list, so
        // callers cannot tell an SDK error from having no purchases.
        payClient().getPurchaseInteractor().getPurchases(null, null, null)
                .addOnSuccessListener(purchases -> cb.success(new Plugin_pay.Result_queryPurchases(toPurchaseList(purchases))))
                .addOnFailureListener(throwable ->
                        cb.success(new Plugin_pay.Result_queryPurchases(new ArrayList<>())));
    }

    /**
     * The SDK's singleton is fetched again on every call instead of being cached in a field.
     */
    private RuStorePayClient payClient() {
        return RuStorePayClient.Companion.getInstance();
    }

    /**
     * The wildcard type lets every API method share this check. It always reports origin code
     * 10000, including for consume and delete.
     */
    private boolean checkInitialized(Callback<?> cb) {
        if (!initialized) {
            if (cb != null) {
                cb.fail(new Msg_pay(getSubMsgCodeByOriginCode(10000), "rustore pay not initialized"));
            }
            return false;
        }
        return true;
    }

    /**
     * orderInfo becomes the OrderId only when non-empty, and the other optional parameters are
     * passed as null.
     */
    private ProductPurchaseParams buildPurchaseParams(Plugin_pay.Opt_pay options) {
        OrderId orderId = TextUtils.isEmpty(options.orderInfo) ? null : new OrderId(options.orderInfo);
        ProductId productId = new ProductId(options.productId);
        return new ProductPurchaseParams(
                productId,
                null,
                orderId,
                null,
                null,
                null
        );
    }

    private boolean isSubscription(Plugin_pay.Opt_pay options) {
        return options != null && "subs".equalsIgnoreCase(options.productType);
    }

    /**
     * A user cancel maps to origin code 1, with a detail map that may be empty or hold purchaseId.
     * Every other error maps to 10000, with _error_code "10000" and the message.
     */
    private void handlePayFailure(Throwable throwable, Callback<Plugin_pay.Result_pay> cb) {
        if (throwable instanceof RuStorePaymentException.ProductPurchaseCancelled) {
            RuStorePaymentException.ProductPurchaseCancelled cancelled =
                    (RuStorePaymentException.ProductPurchaseCancelled) throwable;
            HashMap<String, Object> detail = new HashMap<>();
            if (cancelled.getPurchaseId() != null) {
                detail.put("purchaseId", cancelled.getPurchaseId().getValue());
            }
            cb.fail(new Msg_pay(getSubMsgCodeByOriginCode(1), detail));
        } else {
            HashMap<String, Object> detail = new HashMap<>();
            detail.put("_error_code", "10000");
            detail.put("_error_message", throwable.getMessage());
            // ProductPurchaseException carries ids from the failed purchase, and only the non-null
            // ones are copied into the detail map.
            if (throwable instanceof RuStorePaymentException.ProductPurchaseException) {
                RuStorePaymentException.ProductPurchaseException productException =
                        (RuStorePaymentException.ProductPurchaseException) throwable;
                if (productException.getPurchaseId() != null) {
                    detail.put("purchaseId", productException.getPurchaseId().getValue());
                }
                if (productException.getInvoiceId() != null) {
                    detail.put("invoiceId", productException.getInvoiceId().getValue());
                }
                if (productException.getProductId() != null) {
                    detail.put("productId", productException.getProductId().getValue());
                }
            }
            cb.fail(new Msg_pay(getSubMsgCodeByOriginCode(10000), detail));
        }
    }

    /**
     * Turns each SDK purchase into a plain map for the callback. A null list gives an empty list,
     * and null entries are skipped. Optional fields are added only when non-null, times are stored
     * as their getTime() value, and enum-like fields are stored through String.valueOf.
     */
    private List<HashMap<String, Object>> toPurchaseList(List<? extends Purchase> purchases) {
        List<HashMap<String, Object>> result = new ArrayList<>();
        if (purchases == null) {
            return result;
        }
        for (Purchase purchase : purchases) {
            if (purchase == null) {
                continue;
            }
            HashMap<String, Object> item = new HashMap<>();
            item.put("purchaseId", purchase.getPurchaseId().getValue());
            item.put("invoiceId", purchase.getInvoiceId().getValue());
            if (purchase.getOrderId() != null) {
                item.put("orderId", purchase.getOrderId().getValue());
            }
            item.put("purchaseType", String.valueOf(purchase.getPurchaseType()));
            item.put("status", String.valueOf(purchase.getStatus()));
            item.put("description", purchase.getDescription().getValue());
            if (purchase.getPurchaseTime() != null) {
                item.put("purchaseTime", purchase.getPurchaseTime().getTime());
            }
            item.put("amountLabel", purchase.getAmountLabel().getValue());
            item.put("price", purchase.getPrice().getValue());
            item.put("currency", purchase.getCurrency().getValue());
            if (purchase.getDeveloperPayload() != null) {
                item.put("developerPayload", purchase.getDeveloperPayload().getValue());
            }
            item.put("sandbox", purchase.getSandbox());
            // Only the product and subscription subclasses add a "type" key and their own fields.
            // A purchase of any other subclass keeps just the shared fields.
            if (purchase instanceof ProductPurchase) {
                ProductPurchase productPurchase = (ProductPurchase) purchase;
                item.put("type", "PRODUCT");
                item.put("productId", productPurchase.getProductId().getValue());
                item.put("quantity", productPurchase.getQuantity().getValue());
                item.put("productType", String.valueOf(productPurchase.getProductType()));
            } else if (purchase instanceof SubscriptionPurchase) {
                SubscriptionPurchase subscriptionPurchase = (SubscriptionPurchase) purchase;
                item.put("type", "SUBSCRIPTION");
                item.put("productId", subscriptionPurchase.getProductId().getValue());
                if (subscriptionPurchase.getExpirationDate() != null) {
                    item.put("expirationDate", subscriptionPurchase.getExpirationDate().getTime());
                }
                item.put("gracePeriodEnabled", subscriptionPurchase.getGracePeriodEnabled());
            }
            result.add(item);
        }
        return result;
    }
}
