/*
 * Bridges pay, consume and queryPurchases onto a HuaweiPay helper that is created in onInit, so
 * those calls only reach the helper after initialization. Results of activities the helper starts
 * come back as activity-result events that onInit subscribes to and forwards through
 * onActivityResult into the helper, which then fires the listeners given to it. Purchase data from
 * the helper is copied into PurchaseHuaweiBean objects for the caller, and errors become a message
 * code plus text through getMsgByBillCode and getMsgByBillMessage. The productType option decides
 * subscription versus consumable handling in every call, via isSubscriptionProductType.
 */
package com.lorriria.nt.ability.plugin.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.adpter.huawei.HuaweiPay;
import com.lorriria.nt.ability.plugin.adpter.huawei.MyInAppPurchaseData;
import com.lorriria.nt.ability.plugin.adpter.huawei.PurchaseHuaweiBean;

import java.util.ArrayList;
import java.util.List;

public class PluginAdapter_pay_huawei extends PluginAdapter<Plugin_pay> {
    private final static String TAG = "HuaweiPay";
    private HuaweiPay mHuaweiPay;

    /**
     * Registers under "huawei"; each apiList entry matches a public method of the same name.
     */
    public PluginAdapter_pay_huawei() {
        classPath2CheckEnabled = "com.huawei.hms.iap.entity.ProductInfoReq";
        name = "huawei";
        version = "1.0.0";
        apiList.add("pay");
        apiList.add("consume");
        apiList.add("queryPurchases");
    }
    /**
     * Creates the helper and subscribes to activity-result events so that results of activities it
     * starts reach mHuaweiPay.onActivityResult; until this runs, mHuaweiPay is null.
     */
    @Override
    protected void onInit(Context ctx) {
        mHuaweiPay = new HuaweiPay();
        Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {
            @Override
            public void onEvent(String event, ActivityEvent.Data_onActivityResult data, Emitter emitter) {
                onActivityResult(data.activity, data.requestCode, data.resultCode, data.intent);
            }
        });
    }

    /**
     * Maps numeric result codes to message keys on top of the base defaults; getMsgByBillCode
     * reads the entry under 20003 for exceptions that carry no IAP status code.
     */
    @Override
    protected void setDefaultMsg(Context ctx) {
        super.setDefaultMsg(ctx);

        mDefaultMsg.put(0, "order_state_success");
        mDefaultMsg.put(-1, "order_state_failed");
        mDefaultMsg.put(1, "order_state_default_code");
        mDefaultMsg.put(60000, "order_state_cancel");
        mDefaultMsg.put(60001, "order_state_param_error");
        mDefaultMsg.put(60002, "order_state_iap_not_activated");
        mDefaultMsg.put(60003, "order_state_product_invalid");
        mDefaultMsg.put(60004, "order_state_calls_frequent");
        mDefaultMsg.put(60005, "order_state_net_error");
        mDefaultMsg.put(60006, "order_state_pms_type_not_match");
        mDefaultMsg.put(60007, "order_state_product_country_not_supported");

        mDefaultMsg.put(60020, "order_vr_uninstall_error");


        mDefaultMsg.put(60050, "order_hwid_not_login");
        mDefaultMsg.put(60051, "order_product_owned");
        mDefaultMsg.put(60053, "order_product_consumed");
        mDefaultMsg.put(60052, "order_product_not_owned");

        mDefaultMsg.put(60054, "order_account_area_not_supported");
        mDefaultMsg.put(60055, "order_not_accept_agreement");
        mDefaultMsg.put(60056, "order_high_risk_operations");

        mDefaultMsg.put(20000, "start_pay_intent_exception");
        mDefaultMsg.put(20001, "start_pay_has_not_resolution");
        mDefaultMsg.put(20002, "start_pay_on_activity_result_data_is_null");

        mDefaultMsg.put(20003, "other_error");
    }

    public void pay(Activity activity, Plugin_pay.Opt_pay opt, final Callback<Plugin_pay.Result_pay> callback) {
        Log.i(TAG, "发起支付: productType=" + (opt == null ? null : opt.productType)
                + ", orderNoEmpty=" + (opt == null || TextUtils.isEmpty(opt.orderNo)));

        // A missing option object or empty order number fails at once with code "-1", before the
        // helper is touched.
        if (opt == null || TextUtils.isEmpty(opt.orderNo)) {
            Log.e(TAG, "支付失败: orderNo 为空");
            callback.fail(new Msg_pay("-1", "order is null"));
            return;
        }

        if (mHuaweiPay != null) {
            // priceType: 0=消耗型, 2=订阅
            int priceType = isSubscriptionProductType(opt.productType) ? 2 : 0;
            Log.i(TAG, "开始支付流程: priceType=" + priceType + " (0=消耗型, 2=订阅)");
            mHuaweiPay.pay(activity, opt.productId, priceType, opt.orderNo, new HuaweiPay.onPayListener() {
                @Override
                public void OnSuccess(MyInAppPurchaseData purchaseData) {
                    // A success with no purchase data is still reported as a failure, using the
                    // same "-1" code as a missing order.
                    if (purchaseData == null) {
                        Log.e(TAG, "支付成功回调但 purchaseData=null");
                        callback.fail(new Msg_pay("-1", "order is null"));
                        return;
                    }

                    // Both the parsed purchase and its raw string are kept, so the bean carries
                    // the original purchase string alongside the extracted fields.
                    PurchaseHuaweiBean bean = getPurchaseHuaweiBean(purchaseData.getInAppPurchaseData(), purchaseData.getInAppPurchaseDataStr());
                    Log.i(TAG, "支付成功: " + describePurchase(bean));
                    callback.success(new Plugin_pay.Result_pay(bean));
                }
            }, e -> {
                Log.e(TAG, "支付失败: code=" + getMsgByBillCode(e) + ", message=" + getMsgByBillMessage(e), e);
                callback.fail(new Msg_pay(getMsgByBillCode(e), getMsgByBillMessage(e)));
            });
        } else {
            Log.e(TAG, "支付失败: HuaweiPay 未初始化");
        }
    }


    public void consume(Activity activity, Plugin_pay.Opt_consume opt, final Callback<Plugin_pay.Result_consume> callback) {
        String productType = opt == null ? null : opt.productType;
        Log.i(TAG, "消耗/确认: productType=" + productType + ", purchaseTokenEmpty=" + (opt == null || TextUtils.isEmpty(opt.purchaseToken)));

        // consume needs onInit to have run; without the helper it returns here and the callback is
        // not called.
        if (mHuaweiPay == null) {
            Log.e(TAG, "消耗失败: HuaweiPay 未初始化");
            return;
        }

        // Subscriptions are not consumed: they report result 1 immediately and the purchase token
        // is never sent to the helper.
        if (isSubscriptionProductType(productType)) {
            Log.i(TAG, "订阅商品，跳过 consumeOwnedPurchase，直接 success");
            callback.success(new Plugin_pay.Result_consume(1));
            return;
        }

        Log.i(TAG, "消耗型商品，调用 consumeOwnedPurchase");
        // Consumable purchases are consumed by token; success always reports 1, matching the
        // subscription shortcut above.
        mHuaweiPay.consume(activity, opt.purchaseToken, result -> {
            // 执行成功
            Log.i(TAG, "消耗商品成功");
            callback.success(new Plugin_pay.Result_consume(1));
        }, e -> {
            // 执行失败
            Log.e(TAG, "消耗商品失败: code=" + getMsgByBillCode(e) + ", message=" + getMsgByBillMessage(e), e);
            callback.fail(new Msg_pay(getMsgByBillCode(e), getMsgByBillMessage(e)));
        });
    }

    public void queryPurchases(Activity activity, Plugin_pay.Opt_queryPurchases opt, final Callback<Plugin_pay.Result_queryPurchases> callback) {
        if (mHuaweiPay != null) {
            try {
                // Picks the query category from opt.productType: "subscription" gives "subs",
                // while a null opt, an empty type or any other value gives "inapp".
                String productType = isSubscriptionProductType(opt == null ? null : opt.productType) ? "subs" : "inapp";
                String continuationToken=opt!=null?opt.continueToken:null;
                Log.i(TAG, "查询购买记录: productType=" + productType + ", continueTokenEmpty=" + TextUtils.isEmpty(continuationToken));
                // nextToken from the helper is passed back unchanged; the caller supplies it as
                // opt.continueToken for the following page.
                mHuaweiPay.queryPurchases(activity, productType, continuationToken, (purchasesList, nextToken) -> {
                    List<PurchaseHuaweiBean> list = new ArrayList<>();
                    if (purchasesList != null) {
                        for (MyInAppPurchaseData purchaseData : purchasesList) {
                            // Null entries and entries without parsed purchase data are dropped,
                            // so the returned list can be shorter than purchasesList.
                            if (purchaseData == null) continue;
                            PurchaseHuaweiBean bean = getPurchaseHuaweiBean(purchaseData.getInAppPurchaseData(), purchaseData.getInAppPurchaseDataStr());
                            if (bean != null) {
                                list.add(bean);
                                Log.i(TAG, "查询到订单: " + describePurchase(bean));
                            }
                        }
                    }
                    Log.i(TAG, "查询购买记录成功: 返回 " + list.size() + " 条, nextTokenEmpty=" + TextUtils.isEmpty(nextToken));
                    callback.success(new Plugin_pay.Result_queryPurchases(list, nextToken));
                }, e -> {
                    Log.e(TAG, "查询购买记录失败: code=" + getMsgByBillCode(e) + ", message=" + getMsgByBillMessage(e), e);
                    callback.fail(new Msg_pay(getMsgByBillCode(e), getMsgByBillMessage(e)));
                });
            } catch (Exception e) {
                Log.e("mHuaweiPay", "queryPurchases ERROR = " + e);
            }
        }
    }

    /**
     * Called from the activity-result listener registered in onInit; before the helper exists it
     * does nothing.
     */
    public void onActivityResult(Activity activity, final int code, final int resultCode, final Intent data) {
        if (mHuaweiPay != null) {
            mHuaweiPay.onActivityResult(activity, code, resultCode, data);
        }
    }


    /**
     * Returns null when the parsed purchase is missing, which queryPurchases relies on to skip
     * that entry.
     */
    private PurchaseHuaweiBean getPurchaseHuaweiBean(InAppPurchaseData purchaseData, String InAppPurchaseDataStr) {
        if (purchaseData == null) return null;
        PurchaseHuaweiBean purchaseHuaweiBean = new PurchaseHuaweiBean();
        purchaseHuaweiBean.setProductId(purchaseData.getProductId());
        purchaseHuaweiBean.setOrderHwID(purchaseData.getOrderID());
        purchaseHuaweiBean.setPurchaseToken(purchaseData.getPurchaseToken());
        purchaseHuaweiBean.setPurchaseInfo(InAppPurchaseDataStr);
        purchaseHuaweiBean.setSubValid(purchaseData.isSubValid());
        purchaseHuaweiBean.setAutoRenewing(purchaseData.isAutoRenewing());
        purchaseHuaweiBean.setExpirationDate(purchaseData.getExpirationDate());
        purchaseHuaweiBean.setSubscriptionId(purchaseData.getSubscriptionId());
        purchaseHuaweiBean.setKind(purchaseData.getKind());
        purchaseHuaweiBean.setPurchaseState(purchaseData.getPurchaseState());
        return purchaseHuaweiBean;
    }

    /**
     * Builds a log line that records whether the purchase token is empty rather than the token
     * itself, plus kind, state and subscription flags.
     */
    private String describePurchase(PurchaseHuaweiBean bean) {
        if (bean == null) return "bean=null";
        return "purchaseTokenEmpty=" + TextUtils.isEmpty(bean.getPurchaseToken())
                + ", kind=" + bean.getKind()
                + ", purchaseState=" + bean.getPurchaseState()
                + ", subValid=" + bean.getSubValid()
                + ", autoRenewing=" + bean.getAutoRenewing();
    }

    /**
     * Accepts "subs", "sub" or "subscription" in any letter case and with surrounding spaces; null
     * or empty means not a subscription.
     */
    private boolean isSubscriptionProductType(String productType) {
        if (TextUtils.isEmpty(productType)) return false;
        String v = productType.trim().toLowerCase();
        return "subs".equals(v) || "sub".equals(v) || "subscription".equals(v);
    }

    /**
     * For an IapApiException the status code, e.g. 60000, goes through getSubMsgCodeByOriginCode;
     * any other exception yields the message stored under 20003 in setDefaultMsg.
     */
    private String getMsgByBillCode(Exception exception) {
        if (exception instanceof IapApiException) {
            IapApiException iapApiException = (IapApiException) exception;
            int code = iapApiException.getStatusCode();
            return getSubMsgCodeByOriginCode(code);
        } else {
            return mDefaultMsg.get(20003);
        }
    }

    /**
     * An IapApiException gets an empty message because its meaning travels in the code from
     * getMsgByBillCode; other exceptions pass their own message, which may be null.
     */
    private String getMsgByBillMessage(Exception exception) {
        if (exception instanceof IapApiException) {
            return "";
        } else {
            return exception.getMessage();
        }
    }
}
