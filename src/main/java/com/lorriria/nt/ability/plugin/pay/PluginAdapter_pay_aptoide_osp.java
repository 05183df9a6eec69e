/*
 * Wraps AptoidePayUtil to offer pay, consume, queryPurchases and recoverPendingPurchases. Each
 * entry point first calls ensureInit, which builds the util once from the appcoins_wallet_key
 * string resource and reuses it afterwards. Without a usable key, every call fails with
 * ERROR_PUBLIC_KEY_EMPTY. Failures are reported as sub-message codes from
 * getSubMsgCodeByOriginCode, using either the billing codes -1 and 0 to 8 or the local codes from
 * 10000 up, whose names setDefaultMsg registers. Results arrive through the util's asynchronous
 * callbacks, except in recoverPendingPurchases, which reports success as soon as it has handed the
 * request over.
 */
package com.lorriria.nt.ability.plugin.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.pay.utils.AptoidePayUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Aptoide OSP billing plugin.
 */
public class PluginAdapter_pay_aptoide_osp extends PluginAdapter<Plugin_pay>
{

    private static final String TAG = "AptoidePayBilling";

    /**
     * Local error codes start at 10000, keeping them apart from the billing response codes -1 and
     * 0 to 8 registered in setDefaultMsg.
     */
    private static final int UNKNOWN_EXCEPTION_CODE = -1;
    private static final int ERROR_BILLING_NOT_READY = 10000;
    private static final int ERROR_PUBLIC_KEY_EMPTY = 10001;
    private static final int ERROR_PRODUCT_ID_EMPTY = 10002;
    private static final int ERROR_ORDER_NO_EMPTY = 10003;

    private AptoidePayUtil mPayUtil;

    public PluginAdapter_pay_aptoide_osp()
    {
        classPath2CheckEnabled = "com.aptoide.sdk.billing.AptoideBillingClient";
        stringXml2CheckEnabled = "appcoins_wallet_key";
        name = "aptoide_osp";
        version = "2.0.0";

        apiList.add("pay");
        apiList.add("consume");
        apiList.add("queryPurchases");
        apiList.add("recoverPendingPurchases");
    }

    @Override
    protected void setDefaultMsg(Context context)
    {
        super.setDefaultMsg(context);

        // Codes -1 through 8 get the billing response names, and the four local codes follow.
        mDefaultMsg.put(-1, "unknown_exception");
        mDefaultMsg.put(0, "ok");
        mDefaultMsg.put(1, "user_canceled");
        mDefaultMsg.put(2, "service_unavailable");
        mDefaultMsg.put(3, "billing_unavailable");
        mDefaultMsg.put(4, "item_unavailable");
        mDefaultMsg.put(5, "developer_error");
        mDefaultMsg.put(6, "error");
        mDefaultMsg.put(7, "item_already_owned");
        mDefaultMsg.put(8, "item_not_owned");
        mDefaultMsg.put(ERROR_BILLING_NOT_READY, "billing_not_ready");
        mDefaultMsg.put(ERROR_PUBLIC_KEY_EMPTY, "public_key_empty");
        mDefaultMsg.put(ERROR_PRODUCT_ID_EMPTY, "product_id_empty");
        mDefaultMsg.put(ERROR_ORDER_NO_EMPTY, "order_no_empty");
    }

    /**
     * Lazily creates mPayUtil and returns whether it exists. A failed resource read is logged and
     * leaves the key empty. An empty key or one starting with "@" is rejected and leaves mPayUtil
     * null, so the next call tries again.
     */
    private boolean ensureInit(Context context)
    {
        if (mPayUtil != null)
        {
            return true;
        }
        String aptoidePubKey = "";
        try
        {
            aptoidePubKey = context.getApplicationContext()
                    .getString(R.string.appcoins_wallet_key);
        } catch (Exception e)
        {
            Log.e(TAG, "read appcoins_wallet_key failed", e);
        }

        if (TextUtils.isEmpty(aptoidePubKey) || aptoidePubKey.startsWith("@"))
        {
            Log.e(TAG, "Aptoide public key is empty");
            return false;
        }
        mPayUtil = new AptoidePayUtil(context, aptoidePubKey);
        return true;
    }

    public void pay(Activity context, Plugin_pay.Opt_pay opt, Callback<Plugin_pay.Result_pay> callback)
    {
        try
        {
            if (!ensureInit(context))
            {
                callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(ERROR_PUBLIC_KEY_EMPTY)));
                return;
            }

            // A later fallback is used only when the earlier values are null or empty: productId
            // null with appCoinsSkuId "gem_100" gives "gem_100". The order number tries orderNo,
            // then appCoinsDeveloperPayload, then orderId.
            String productId = firstNonEmpty(opt.productId, opt.appCoinsSkuId);
            String orderNo = firstNonEmpty(opt.orderNo, opt.appCoinsDeveloperPayload, opt.orderId);

            if (TextUtils.isEmpty(productId))
            {
                callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(ERROR_PRODUCT_ID_EMPTY)));
                return;
            }

            if (TextUtils.isEmpty(orderNo))
            {
                callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(ERROR_ORDER_NO_EMPTY)));
                return;
            }

            // No isReady check is made here, unlike in queryPurchases and consume.
            mPayUtil.queryProductDetailsAndPurchaseAsync(context, productId, orderNo, new AptoidePayUtil.PayCallback()
            {
                @Override
                public void onSuccess(List<Map<String, Object>> purchaseList)
                {
                    // A single purchase is passed as its map, while zero or several purchases are
                    // passed as the list itself.
                    Object data = purchaseList.size() == 1 ? purchaseList.get(0) : purchaseList;
                    callback.success(new Plugin_pay.Result_pay(data));
                }

                @Override
                public void onError(int code, String message)
                {
                    failPay(callback, code, message);
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
            // Any exception thrown while validating or starting the purchase is reported with
            // UNKNOWN_EXCEPTION_CODE and the exception text; errors delivered later go through
            // onError instead.
            callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(UNKNOWN_EXCEPTION_CODE), e.toString()));
        }
    }

    public void queryPurchases(Activity context, Plugin_pay.Opt_queryPurchases opt, Callback<Plugin_pay.Result_queryPurchases> callback)
    {
        // The || short-circuits, so isReady is called only on a built util. When ensureInit fails,
        // mPayUtil is still null, which selects ERROR_PUBLIC_KEY_EMPTY; otherwise the failure is
        // ERROR_BILLING_NOT_READY.
        if (!ensureInit(context) || !mPayUtil.isReady())
        {
            callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(mPayUtil == null ? ERROR_PUBLIC_KEY_EMPTY : ERROR_BILLING_NOT_READY)));
            return;
        }
        // opt.productType is passed through unchanged.
        mPayUtil.queryPurchases(opt.productType, new AptoidePayUtil.QueryCallback()
        {
            @Override
            public void onSuccess(List<Map<String, Object>> purchaseList)
            {
                callback.success(new Plugin_pay.Result_queryPurchases(purchaseList));
            }

            @Override
            public void onError(int code, String message)
            {
                callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(code), message));
            }
        });
    }

    public void consume(Activity context, Plugin_pay.Opt_consume opt, Callback<Plugin_pay.Result_consume> callback)
    {
        if (!ensureInit(context) || !mPayUtil.isReady())
        {
            callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(mPayUtil == null ? ERROR_PUBLIC_KEY_EMPTY : ERROR_BILLING_NOT_READY)));
            return;
        }
        mPayUtil.consumeAsync(opt.purchaseToken, new AptoidePayUtil.ConsumeCallback()
        {
            @Override
            public void onSuccess(String purchaseToken)
            {
                // Success carries the constant 1, not the returned token.
                callback.success(new Plugin_pay.Result_consume(1));
            }

            @Override
            public void onError(int code, String message)
            {
                callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(code), message));
            }
        });
    }

    public void recoverPendingPurchases(Activity context, Plugin_pay.Opt_recoverPendingPurchases opt, Callback<Plugin_pay.Result_recoverPendingPurchases> callback)
    {
        if (!ensureInit(context))
        {
            callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(ERROR_PUBLIC_KEY_EMPTY)));
            return;
        }
        // A null opt or an empty reason falls back to "api_recover".
        String reason = opt == null || TextUtils.isEmpty(opt.reason) ? "api_recover" : opt.reason;
        mPayUtil.recoverPendingPurchases(reason);
        // Success is reported right after recoverPendingPurchases returns, and no isReady check is
        // made first.
        callback.success(new Plugin_pay.Result_recoverPendingPurchases(1));
    }

    /**
     * Keeps the raw code and message in an extra map under _error_code and _error_message, next to
     * the mapped sub-message code. A null message is stored as "".
     */
    private void failPay(Callback<Plugin_pay.Result_pay> callback, int code, String message)
    {
        Map<String, Object> extra = new HashMap<>();
        extra.put("_error_code", code);
        extra.put("_error_message", message == null ? "" : message);
        callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(code), extra));
    }

    /**
     * Returns the first value that is neither null nor empty, or "" when there is none or the
     * array itself is null, so the result is never null.
     */
    private String firstNonEmpty(String... values)
    {
        if (values == null)
        {
            return "";
        }
        for (String value : values)
        {
            if (!TextUtils.isEmpty(value))
            {
                return value;
            }
        }
        return "";
    }
}
