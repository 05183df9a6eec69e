/*
 * Bridges the plugin pay API to the Google Play Billing Library through a GooglePayManager that
 * onInit creates and keeps in mGooglePay. pay, consume, queryPurchases and destroy delegate to
 * that manager and turn BillingResult response codes into Msg_pay sub-codes using the table built
 * in setDefaultMsg. queryPurchasesAsync instead opens its own BillingClient, finds the
 * purchase-history query by reflection and receives the answer through a dynamic proxy listener,
 * building a JSONObject with billingResult and purchases. When that path throws,
 * fallbackToOriginalMethod fills the same JSON shape from the manager's purchase query. Apis that
 * depend on the manager fail if onInit has not run.
 */
package com.lorriria.nt.ability.plugin.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.adpter.google.BillingLogger;
import com.lorriria.nt.ability.plugin.adpter.google.GoogleBilling;
import com.lorriria.nt.ability.plugin.adpter.google.GooglePayManager;
import com.lorriria.nt.ability.plugin.adpter.google.PurchaseBean;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 定制版插件adapter模板【集成版本】,插件适配器针对某个插件，根据api定制适配逻辑
 */
public class PluginAdapter_pay_google extends PluginAdapter<Plugin_pay> {

    private String TAG = "Plugin_paygoogle";

    /**
     * The BillingClient class name is what the enabled check looks for. Each apiList entry names a
     * public method below with the same (Activity, option, callback) shape.
     */
    public PluginAdapter_pay_google() {
        classPath2CheckEnabled = "com.android.billingclient.api.BillingClient";
        name = "google";
        version = "1.0.2";

        apiList.add("pay");
        apiList.add("consume");
        apiList.add("queryPurchases");
        apiList.add("queryPurchasesAsync");
        apiList.add("destroy");
    }

    @Override
    protected void onInit(Context context) {
        BillingLogger.d("google pay init");
        // Initialization results and service disconnects are not returned to a caller. They are
        // re-emitted as the events google_initialize (with the BillingResult) and
        // google_billing_service_disconnected.
        mGooglePay = new GooglePayManager(context, new GooglePayManager.InitializeCallback() {
            @Override
            public void onResult(BillingResult billingResult) {
                emit("google_initialize", billingResult);
            }

            @Override
            public void onBillingServiceDisconnected() {
                emit("google_billing_service_disconnected");
            }
        });
    }

    /**
     * 设置默认的返回码
     *
     * @param context
     */
    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);

        // Codes -3 through 8 match BillingClient.BillingResponseCode values, so a response code
        // from the library can be passed straight to getSubMsgCodeByOriginCode.
        mDefaultMsg.put(-3, "service_timeout");
        mDefaultMsg.put(-2, "feature_not_supported");
        mDefaultMsg.put(-1, "service_disconnected");
        mDefaultMsg.put(0, "ok");
        mDefaultMsg.put(1, "user_canceled");
        mDefaultMsg.put(2, "service_unavailable");
        mDefaultMsg.put(3, "billing_unavailable");
        mDefaultMsg.put(4, "item_unavailable");
        mDefaultMsg.put(5, "developer_error");
        mDefaultMsg.put(6, "error");
        mDefaultMsg.put(7, "item_already_owned");
        mDefaultMsg.put(8, "item_not_owned");
        // Codes from 10000 up come from this adapter's own checks rather than from the billing
        // library, for example 10000 when mGooglePay is null and 10002 when orderNo is empty.
        mDefaultMsg.put(10000, "google_is_not_ready");
        mDefaultMsg.put(10001, "google_is_not_install");
        mDefaultMsg.put(10002, "orderNo_is_null");

    }

    /**
     * Null until onInit runs; each api below checks it before use.
     */
    private GooglePayManager mGooglePay;

    public void pay(Activity activity, Plugin_pay.Opt_pay opt_pay, final Callback<Plugin_pay.Result_pay> callback) {

        // The do/while(false) works as a breakable block. Each failed precondition reports a
        // failure and breaks, so at most one callback fires before the purchase starts.
        do {
            if (mGooglePay == null) {
                callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(10000)));
                break;
            }
            // TextUtils.isEmpty treats both null and "" as missing, so either one fails with code
            // 10002 without contacting billing.
            if (TextUtils.isEmpty(opt_pay.orderNo)) {
                callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(10002)));
                break;
            }
            // productType, selectOfIndex, orderNo and timestamp are passed to the manager
            // unchanged, and the result comes back through PayCallback.
            mGooglePay.pay(activity, opt_pay.productId, opt_pay.productType, opt_pay.selectOfIndex, opt_pay.orderNo,
                    opt_pay.timestamp, new GooglePayManager.PayCallback() {
                        @Override
                        public void onResult(PurchaseBean purchaseBean) {
                            // The PurchaseBean from the manager is wrapped as-is as the success
                            // result.
                            Plugin_pay.Result_pay result_pay = new Plugin_pay.Result_pay(purchaseBean);
                            callback.success(result_pay);
                        }

                        @Override
                        public void onFailed(BillingResult billingResult) {
                            //返回原生错误码信息
                            Log.i(TAG, "billingResult.getResponseCode() -> " + billingResult.getResponseCode());
                            // The raw response code and message go into the extra map, and the
                            // mapped sub-code becomes the Msg_pay code. For example, response code
                            // 1 with an empty debug message gives sub-code for user_canceled,
                            // _error_code 1 and _error_message "购买失败".
                            String errorMsg;
                            HashMap<String, Object> extraInfoHashMap = new HashMap<>();
                            extraInfoHashMap.put("_error_code", billingResult.getResponseCode());

                            String debugMessage = billingResult.getDebugMessage();
                            errorMsg = TextUtils.isEmpty(debugMessage) ? "购买失败" : debugMessage;
                            extraInfoHashMap.put("_error_message", errorMsg);
                            callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(billingResult.getResponseCode()),
                                    extraInfoHashMap));
                        }
                    });
        } while (false);
    }

    public void consume(Activity activity, Plugin_pay.Opt_consume opt_consume,
                        final Callback<Plugin_pay.Result_consume> callback) {
        if (mGooglePay != null) {
            // Only the token and product type from the options are needed to build the
            // PurchaseBean, so the third field is left as an empty string.
            mGooglePay.consume(new PurchaseBean(opt_consume.purchaseToken, opt_consume.productType, ""),
                    new GooglePayManager.ConsumeCallback() {
                        @Override
                        public void onResult(BillingResult billingResult, String purchaseToken) {
                            // onResult can still carry a non-OK result, so it is checked again.
                            // Only a successful result yields Result_consume(1); any other result
                            // is mapped the same way as onFailed.
                            if (GoogleBilling.isBillResultSuccess(billingResult)) {
                                Plugin_pay.Result_consume result_consume = new Plugin_pay.Result_consume(1);
                                callback.success(result_consume);
                            } else {
                                callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(billingResult.getResponseCode())));
                            }
                        }

                        @Override
                        public void onFailed(BillingResult billingResult) {
                            callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(billingResult.getResponseCode())));
                        }
                    });
        } else {
            // Without a manager, consume fails with 10000 (google_is_not_ready).
            callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(10000)));
        }
    }

    public void queryPurchases(Activity activity, Plugin_pay.Opt_queryPurchases opt_queryPurchases,
                               final Callback<Plugin_pay.Result_queryPurchases> callback) {
        if (mGooglePay != null) {
            // A null list from the manager is reported as success with an empty list, so callers
            // never receive a null purchase list.
            mGooglePay.queryAllPurchases(purchaseBeanList -> {
                if (purchaseBeanList != null) {
                    Plugin_pay.Result_queryPurchases result_queryPurchases = new Plugin_pay.Result_queryPurchases(purchaseBeanList);
                    callback.success(result_queryPurchases);
                } else {
                    callback.success(new Plugin_pay.Result_queryPurchases(new ArrayList<>()));
                }
            }, opt_queryPurchases.productType);
        } else {
            // A missing manager here is reported as code 6 (error), not 10000.
            callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(6)));
        }
    }

    /**
     * 使用BillingClient.queryPurchaseHistoryAsync方法创建获得历史订单
     *
     * @param activity        调用的activity
     * @param opt_queryPurchasesAsync 查询订单参数
     * @param callback        返回回调结果
     */
    public void queryPurchasesAsync(Activity activity,
                                    final Plugin_pay.Opt_queryPurchasesAsync opt_queryPurchasesAsync,
                                    final Callback<Plugin_pay.Result_queryPurchasesAsync> callback) {
        // The manager is only checked for presence on this path. The history query itself runs on
        // a new BillingClient created here, and mGooglePay is used again only if the fallback
        // runs.
        if (mGooglePay != null) {
            BillingLogger.d("========== 开始查询所有订单 ==========");
            BillingLogger.d("查询参数:\n" +
                    " - 商品类型: " + opt_queryPurchasesAsync.productType);
            
            try {
                // 创建一个JSONObject来保存查询结果
                final JSONObject finalResult = new JSONObject();
                
                // 初始化BillingClient
                final BillingClient billingClient = BillingClient.newBuilder(activity)
                        .enablePendingPurchases(
                                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                        .setListener((billingResult, list) -> {
                            /*在购买更新时回调，监听购买过程中的事件*/
                        })
                        .build();
                
                // startConnection is asynchronous, so the query is issued only once
                // onBillingSetupFinished reports OK.
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingServiceDisconnected() {
                        BillingLogger.e("Google Billing服务连接断开", null);
                        // A disconnect reported after setup is answered as code -1
                        // (service_disconnected).
                        callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(-1))); // 服务断开异常
                    }
                    
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            BillingLogger.d("Google Billing服务连接成功，开始查询订单");
                            
                            // Class.forName, getMethod or invoke throws when the listener type or
                            // queryPurchaseHistoryAsync cannot be found or called. The catch below
                            // then ends the connection and switches to the fallback.
                            try {
                                // 使用反射调用queryPurchaseHistoryAsync方法，该方法可能不可用
                                QueryPurchaseHistoryParams queryParams = QueryPurchaseHistoryParams.newBuilder()
                                        .setProductType(opt_queryPurchasesAsync.productType)
                                        .build();
                                
                                // 创建一个代理对象用于处理回调
                                Object purchaseHistoryResponseListenerProxy = null;
                                
                                // 在运行时动态创建一个实现PurchaseHistoryResponseListener接口的代理对象
                                Class<?> purchaseHistoryResponseListenerClass = Class.forName("com.android.billingclient.api.PurchaseHistoryResponseListener", 
                                        true, BillingClient.class.getClassLoader());
                                
                                // The proxy handler treats each call as the history response,
                                // reading a BillingResult from args[0] and a record list from
                                // args[1].
                                purchaseHistoryResponseListenerProxy = Proxy.newProxyInstance(
                                        BillingClient.class.getClassLoader(),
                                        new Class<?>[] { purchaseHistoryResponseListenerClass },
                                        (proxy, method, args) -> {
                                            try {
                                                BillingResult result = (BillingResult) args[0];
                                                @SuppressWarnings("unchecked")
                                                List<PurchaseHistoryRecord> purchaseHistoryRecords = (List<PurchaseHistoryRecord>) args[1];
                                                
                                                JSONArray purchaseHistoryJsonArray = new JSONArray();
                                                
                                                // Records are converted only when the result is OK
                                                // and the list is present. In every other case,
                                                // purchases stays an empty array but billingResult
                                                // still reports the code.
                                                if (result != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK
                                                        && purchaseHistoryRecords != null) {
                                                    BillingLogger.d("历史订单查询成功，找到 " + purchaseHistoryRecords.size() + " 条记录");
                                                    
                                                    for (PurchaseHistoryRecord record : purchaseHistoryRecords) {
                                                        long purchaseTime = record.getPurchaseTime();
                                                        String originalJson = record.getOriginalJson();
                                                        List<String> products = record.getProducts();
                                                        String purchaseToken = record.getPurchaseToken();
                                                        String developerPayload = record.getDeveloperPayload();
                                                        String signature = record.getSignature();
                                                        List<String> skus = record.getSkus();
                                                        
                                                        // 创建JSON对象
                                                        JSONObject purchaseRecord = new JSONObject();
                                                        // purchaseTime is kept in epoch milliseconds.
                                                        // Date.toString formats it in the device's default
                                                        // time zone for readability only.
                                                        purchaseRecord.put("purchaseTime", purchaseTime);
                                                        purchaseRecord.put("purchaseTimeFormatted", new Date(purchaseTime).toString());
                                                        purchaseRecord.put("purchaseToken", purchaseToken);
                                                        // Null payload and signature are stored as "" so
                                                        // that each record keeps every key.
                                                        purchaseRecord.put("developerPayload", developerPayload != null ? developerPayload : "");
                                                        purchaseRecord.put("signature", signature != null ? signature : "");
                                                        purchaseRecord.put("originalJson", originalJson);
                                                        
                                                        // 处理产品列表
                                                        JSONArray productsJson = new JSONArray();
                                                        // A null product or SKU list becomes an empty JSON
                                                        // array rather than a missing key.
                                                        if (products != null) {
                                                            for (String product : products) {
                                                                productsJson.put(product);
                                                            }
                                                        }
                                                        purchaseRecord.put("products", productsJson);
                                                        
                                                        // 处理SKU列表
                                                        JSONArray skusJson = new JSONArray();
                                                        if (skus != null) {
                                                            for (String sku : skus) {
                                                                skusJson.put(sku);
                                                            }
                                                        }
                                                        purchaseRecord.put("skus", skusJson);
                                                        
                                                        purchaseHistoryJsonArray.put(purchaseRecord);
                                                    }
                                                } else {
                                                    BillingLogger.d("历史订单查询失败或无记录:\n - 响应代码: " + 
                                                            (result != null ? result.getResponseCode() : "null") + "\n - 响应消息: " + 
                                                            (result != null ? result.getDebugMessage() : "null"));
                                                }
                                                
                                                // 构建返回的JSON对象
                                                JSONObject resultJson = new JSONObject();
                                                // If no BillingResult was delivered, responseCode is
                                                // written as -1 and debugMessage as "".
                                                resultJson.put("responseCode", result != null ? result.getResponseCode() : -1);
                                                resultJson.put("debugMessage", result != null ? result.getDebugMessage() : "");
                                                
                                                // Both keys are written before the callback, so the
                                                // caller always sees billingResult and purchases
                                                // together.
                                                finalResult.put("billingResult", resultJson);
                                                finalResult.put("purchases", purchaseHistoryJsonArray);
                                                
                                                BillingLogger.d("历史订单查询完成，总共找到 " + purchaseHistoryJsonArray.length() + " 个订单");
                                                
                                                // 返回结果
                                                callback.success(new Plugin_pay.Result_queryPurchasesAsync(finalResult));
                                            } catch (Throwable e) {
                                                // Any Throwable while building the JSON becomes code
                                                // 6 (error), so the caller is still answered once.
                                                BillingLogger.e("处理历史订单结果时发生错误", e);
                                                callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(6)));
                                            } finally {
                                                // The client is ended in finally, after the callback
                                                // has run, on both the success and the error path.
                                                // Errors from endConnection are ignored.
                                                try {
                                                    billingClient.endConnection();
                                                } catch (Throwable ignored) {
                                                }
                                            }
                                            // The listener method returns void, so the proxy
                                            // returns null.
                                            return null;
                                        });
                                
                                // 获取方法并调用
                                String methodName = "queryPurchaseHistoryAsync";
                                // The method is looked up by its exact parameter types,
                                // (QueryPurchaseHistoryParams, listener class). A library without
                                // that overload throws NoSuchMethodException here.
                                Method method = BillingClient.class.getMethod(methodName, QueryPurchaseHistoryParams.class, purchaseHistoryResponseListenerClass);
                                method.invoke(billingClient, queryParams, purchaseHistoryResponseListenerProxy);
                                
                            } catch (Exception e) {
                                // The connection is ended first so the fallback does not leave
                                // this client open. The same finalResult object is then handed on.
                                BillingLogger.w("queryPurchaseHistoryAsync 不可用或调用失败，退回到备选方法: " + e.getMessage());
                                // 尝试使用原有方式查询
                                try {
                                    billingClient.endConnection();
                                } catch (Throwable ignored) {
                                }
                                fallbackToOriginalMethod(activity, opt_queryPurchasesAsync, callback, finalResult);
                            }
                        } else {
                            // When setup does not return OK, the mapped setup response code is
                            // reported, the client is ended, and the fallback query is also
                            // started.
                            BillingLogger.e("Google Billing服务连接失败: " + billingResult.getDebugMessage(), null);
                            callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(billingResult.getResponseCode())));
                            try {
                                billingClient.endConnection();
                            } catch (Throwable ignored) {
                            }
                            
                            // 尝试使用原有方式查询
                            fallbackToOriginalMethod(activity, opt_queryPurchasesAsync, callback, finalResult);
                        }
                    }
                });
            } catch (Exception e) {
                // An exception while building the client or starting the connection leads to the
                // fallback with null, and the fallback then creates its own JSONObject.
                BillingLogger.e("查询订单时发生错误", e);
                // 尝试使用原有方式查询
                fallbackToOriginalMethod(activity, opt_queryPurchasesAsync, callback, null);
            }
        } else {
            // Without a manager, the async query fails with code 6 (error).
            callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(6)));
        }
    }
    
    /**
     * 使用原有方式查询订单的备选方法
     */
    private void fallbackToOriginalMethod(Activity activity, 
                                         Plugin_pay.Opt_queryPurchasesAsync opt_queryPurchasesAsync, 
                                         final Callback<Plugin_pay.Result_queryPurchasesAsync> callback,
                                         JSONObject finalResult) {
        try {
            BillingLogger.d("尝试使用原有方式查询订单");
            
            // A null result object is accepted here so that the outer catch in queryPurchasesAsync
            // can call this method too.
            if (finalResult == null) {
                finalResult = new JSONObject();
            }
            
            final JSONObject finalResultObj = finalResult;
            // The first query uses the requested product type. Its callback fills finalResultObj
            // and decides whether a second query is needed.
            mGooglePay.queryAllPurchases(purchaseBeanList -> {
                try {
                    // 创建一个BillingResult对象
                    BillingResult billingResult = BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.OK)
                            .setDebugMessage("Success")
                            .build();
                    
                    // 构建返回的JSON对象
                    JSONObject resultJson = new JSONObject();
                    // The manager's callback only supplies a list, so a billingResult of OK /
                    // "Success" is written to match the shape of the reflection path.
                    resultJson.put("responseCode", billingResult.getResponseCode());
                    resultJson.put("debugMessage", billingResult.getDebugMessage());
                    
                    finalResultObj.put("billingResult", resultJson);
                    
                    // 处理订单列表
                    JSONArray purchaseArray = new JSONArray();
                    if (purchaseBeanList != null) {
                        for (PurchaseBean purchaseBean : purchaseBeanList) {
                            JSONObject purchaseJson = new JSONObject();
                            // Each PurchaseBean becomes an object with sku, purchaseToken,
                            // purchaseState, purchaseTime, orderId, packageName, acknowledged,
                            // autoRenewing, productType, signature and originalJson.
                            purchaseJson.put("sku", purchaseBean.getSku());
                            purchaseJson.put("purchaseToken", purchaseBean.getPurchaseToken());
                            purchaseJson.put("purchaseState", purchaseBean.getPurchaseState());
                            purchaseJson.put("purchaseTime", purchaseBean.getPurchaseTime());
                            purchaseJson.put("orderId", purchaseBean.getOrderId());
                            purchaseJson.put("packageName", purchaseBean.getPackageName());
                            purchaseJson.put("acknowledged", purchaseBean.isAcknowledged());
                            purchaseJson.put("autoRenewing", purchaseBean.isAutoRenewing());
                            purchaseJson.put("productType", purchaseBean.getProductType());
                            purchaseJson.put("signature", purchaseBean.getSignature());
                            purchaseJson.put("originalJson", purchaseBean.getOriginalJson());
                            
                            purchaseArray.put(purchaseJson);
                        }
                    }
                    
                    // JSONObject.put keeps a reference to purchaseArray, so entries appended by
                    // the subscription query below still appear under purchases.
                    finalResultObj.put("purchases", purchaseArray);
                    
                    // 如果需要查询subs类型，再进行一次查询
                    if (BillingClient.ProductType.INAPP.equals(opt_queryPurchasesAsync.productType)) {
                        mGooglePay.queryAllPurchases(subPurchaseBeanList -> {
                            try {
                                if (subPurchaseBeanList != null) {
                                    for (PurchaseBean purchaseBean : subPurchaseBeanList) {
                                        JSONObject purchaseJson = new JSONObject();
                                        purchaseJson.put("sku", purchaseBean.getSku());
                                        purchaseJson.put("purchaseToken", purchaseBean.getPurchaseToken());
                                        purchaseJson.put("purchaseState", purchaseBean.getPurchaseState());
                                        purchaseJson.put("purchaseTime", purchaseBean.getPurchaseTime());
                                        purchaseJson.put("orderId", purchaseBean.getOrderId());
                                        purchaseJson.put("packageName", purchaseBean.getPackageName());
                                        purchaseJson.put("acknowledged", purchaseBean.isAcknowledged());
                                        purchaseJson.put("autoRenewing", purchaseBean.isAutoRenewing());
                                        purchaseJson.put("productType", purchaseBean.getProductType());
                                        purchaseJson.put("signature", purchaseBean.getSignature());
                                        purchaseJson.put("originalJson", purchaseBean.getOriginalJson());
                                        
                                        purchaseArray.put(purchaseJson);
                                    }
                                }
                                
                                BillingLogger.d("所有订单类型查询完成，总共找到 " + purchaseArray.length() + " 个订单");
                                // The reply is sent only after both queries, so the result holds
                                // both product types.
                                callback.success(new Plugin_pay.Result_queryPurchasesAsync(finalResultObj));
                            } catch (Exception e) {
                                BillingLogger.e("处理订阅订单结果时发生错误", e);
                                // If building the subscription entries fails, the caller still
                                // gets success with the entries gathered so far.
                                callback.success(new Plugin_pay.Result_queryPurchasesAsync(finalResultObj));
                            }
                        }, BillingClient.ProductType.SUBS);
                    } else {
                        // For a non-INAPP request, only the single query's entries are returned.
                        BillingLogger.d("订单查询完成，总共找到 " + purchaseArray.length() + " 个订单");
                        callback.success(new Plugin_pay.Result_queryPurchasesAsync(finalResultObj));
                    }
                } catch (Exception e) {
                    // A JSON error while building the first query's result becomes code 6 (error).
                    BillingLogger.e("创建JSON结果时发生错误", e);
                    callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(6)));
                }
            }, opt_queryPurchasesAsync.productType);
        } catch (Exception e) {
            // This catches errors raised while starting the query, such as a null mGooglePay, and
            // reports them as code 6.
            BillingLogger.e("备选方法查询订单时发生错误", e);
            callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(6)));
        }
    }

    /**
     * Succeeds with Result_destroy(1) whether or not a manager exists, so calling destroy before
     * onInit or twice still reports success.
     */
    public void destroy(Activity activity, Plugin_pay.Opt_destroy opt_destroy,
                        final Callback<Plugin_pay.Result_destroy> callback) {
        if (mGooglePay != null) {
            mGooglePay.destroy();
        }
        callback.success(new Plugin_pay.Result_destroy(1));
    }

}
