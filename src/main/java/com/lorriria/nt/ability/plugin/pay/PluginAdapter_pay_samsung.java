/*
 * Adapts the Samsung IAP SDK to the pay plugin's pay, consume, queryPurchases, querySkuDetails and
 * destroy calls. Each of these calls except destroy runs its body through runApiOnMain. That
 * switches to the main thread and turns synchronous SDK exceptions into a samsung_exception
 * failure. Inside, checkReady creates the shared IapHelper on first use, applyOperationMode sets
 * test or production mode on it, and the SDK request is started. SDK listener results become plain
 * maps and are delivered through successOnMain or failOnMain, so callbacks arrive on the main
 * thread. destroy only drops the helper reference, so the next call creates it again.
 */
package com.lorriria.nt.ability.plugin.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.pay.utils.SamsungPayMapper;
import com.samsung.android.sdk.iap.lib.constants.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.vo.AcknowledgeVo;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Samsung IAP 支付子类型适配器。
 *
 * 功能：
 * - 发起商品购买（startPayment）
 * - 处理已购订单消耗或确认发货
 * - 查询已购列表（getOwnedList）
 * - 查询商品详情（getProductsDetails）
 *
 * 说明：
 * 1. 按商品类型与 samsungConsumable 分发到 consumePurchasedItems / acknowledgePurchases。
 * 2. IapHelper 保存在实例字段中，destroy 时置空。
 * 3. 所有 Callback 结果统一切回主线程。
 */
public class PluginAdapter_pay_samsung extends PluginAdapter<Plugin_pay> {
    private static final String TAG = "Plugin_pay_samsung";

    /**
     * Adapter-local error codes; each one also appears in the key table of setDefaultMsg, so a
     * mapped message is registered for it alongside the SDK-side codes.
     */
    private static final int ERROR_NOT_READY = 10000;
    private static final int ERROR_UNSUPPORTED_ANDROID = 10001;
    private static final int ERROR_PRODUCT_ID_EMPTY = 10002;
    private static final int ERROR_PURCHASE_ID_EMPTY = 10003;
    private static final int ERROR_INVALID_OBFUSCATED_ID = 10004;

    /**
     * Bound to the main looper. runOnMain posts to it when called off the main thread, which is
     * how SDK listener results reach the callbacks on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * IAP 辅助器，首次使用时创建，destroy 时置空。
     */
    private IapHelper iapHelper;

    public PluginAdapter_pay_samsung() {
        classPath2CheckEnabled = "com.samsung.android.sdk.iap.lib.helper.IapHelper";

        // name is this adapter's key; each entry in apiList matches a public method below with the
        // (Activity, opt, Callback) signature.
        name = "samsung";
        version = "1.0.0";

        apiList.add("pay");
        apiList.add("consume");
        apiList.add("queryPurchases");
        apiList.add("querySkuDetails");
        apiList.add("destroy");
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);

        // The table holds 0, 1, the run -1000 through -1014 and the five local codes. Each key
        // gets its message from SamsungPayMapper.mapErrorCode, so adding a new local code needs an
        // entry here too.
        int[] keys = new int[] {
                0,
                1,
                -1000,
                -1001,
                -1002,
                -1003,
                -1004,
                -1005,
                -1006,
                -1007,
                -1008,
                -1009,
                -1010,
                -1011,
                -1012,
                -1013,
                -1014,
                ERROR_NOT_READY,
                ERROR_UNSUPPORTED_ANDROID,
                ERROR_PRODUCT_ID_EMPTY,
                ERROR_PURCHASE_ID_EMPTY,
                ERROR_INVALID_OBFUSCATED_ID
        };

        for (int key : keys) {
            mDefaultMsg.put(key, SamsungPayMapper.mapErrorCode(key));
        }
    }

    /**
     * 拉起商品支付。
     *
     * @param activity 当前发起支付的 Activity。
     * @param opt 支付入参，至少需要提供 productId。
     * @param callback 支付结果回调。
     */
    public void pay(Activity activity, Plugin_pay.Opt_pay opt, Callback<Plugin_pay.Result_pay> callback) {
        // Everything, including the early failures, runs inside runApiOnMain on the main thread,
        // so the plain fail() calls below already answer on the main thread.
        runApiOnMain(callback, () -> {
            Log.i(TAG, "开始拉起支付, productId=" + (opt == null ? null : opt.productId)
                    + ", samsungOperationMode=" + (opt == null ? null : opt.samsungOperationMode));
            // checkReady also creates the helper on first use. On false it has already called back
            // with ERROR_NOT_READY, so returning is all that is left.
            if (!checkReady(activity, callback)) {
                return;
            }

            // opt is only required from here on; the log line above guards against null just for
            // printing.
            if (opt == null || TextUtils.isEmpty(opt.productId)) {
                Log.e(TAG, "支付失败：商品 ID 为空");
                fail(callback, ERROR_PRODUCT_ID_EMPTY);
                return;
            }

            String itemId = opt.productId;
            String obfuscatedAccountId = emptyToNull(opt.orderNo);
            String obfuscatedProfileId = emptyToNull(opt.userInfo);
            if (!isValidObfuscatedIds(obfuscatedAccountId, obfuscatedProfileId)) {
                Log.e(TAG, "支付失败：混淆账号/角色 ID 非法");
                fail(callback, ERROR_INVALID_OBFUSCATED_ID);
                return;
            }

            // The mode is stored on the shared helper, so each request sets it again rather than
            // keeping whatever an earlier call left.
            applyOperationMode(opt.samsungOperationMode);
            // A success needs both errorCode 0 and a non-null purchase; any other outcome goes to
            // failOnMain with the SDK's code and texts. The listener's results pass through
            // successOnMain or failOnMain, so they reach the callback on the main thread whichever
            // thread the listener runs on.
            boolean started = iapHelper.startPayment(itemId, obfuscatedAccountId, obfuscatedProfileId, (errorVo, purchaseVo) -> {
                if (isSuccess(errorVo) && purchaseVo != null) {
                    Map<String, Object> map = purchaseToMap(purchaseVo);
                    successOnMain(callback, new Plugin_pay.Result_pay(map));
                } else {
                    Log.e(TAG, "支付失败, " + formatError(errorVo));
                    failOnMain(callback, errorVo);
                }
            });
            // A false return from startPayment is reported to the caller straight away as
            // ERROR_NOT_READY.
            if (!started) {
                Log.e(TAG, "支付失败：未能启动 Samsung 支付页");
                fail(callback, ERROR_NOT_READY);
            }
        });
    }

    /**
     * 处理已购订单。
     *
     * @param activity 当前操作的 Activity。
     * @param opt 消耗或确认发货入参，至少需要提供 purchaseToken。
     * @param callback 消耗/确认发货结果回调。
     */
    public void consume(Activity activity, Plugin_pay.Opt_consume opt, Callback<Plugin_pay.Result_consume> callback) {
        runApiOnMain(callback, () -> {
            // Whether to acknowledge or consume is decided before validation so the log can show
            // the chosen action; a null opt is logged as consume.
            boolean acknowledge = opt != null && SamsungPayMapper.shouldAcknowledge(opt.productType, opt.samsungConsumable);
            Log.i(TAG, "开始处理已购订单, purchaseToken=" + (opt == null ? null : opt.purchaseToken)
                    + ", productType=" + (opt == null ? null : opt.productType)
                    + ", samsungConsumable=" + (opt == null ? null : opt.samsungConsumable)
                    + ", 动作=" + (acknowledge ? "确认发货" : "消耗")
                    + ", samsungOperationMode=" + (opt == null ? null : opt.samsungOperationMode));
            if (!checkReady(activity, callback)) {
                return;
            }

            // This check comes after checkReady, so a missing helper is reported before a missing
            // token.
            if (opt == null || TextUtils.isEmpty(opt.purchaseToken)) {
                Log.e(TAG, "处理已购订单失败：购买凭证为空");
                fail(callback, ERROR_PURCHASE_ID_EMPTY);
                return;
            }

            applyOperationMode(opt.samsungOperationMode);
            // Both branches answer with Result_consume, so the caller gets one result type
            // whichever SDK request was made.
            boolean started = acknowledge
                    ? iapHelper.acknowledgePurchases(opt.purchaseToken, (errorVo, list) -> handleAcknowledgeResult(callback, errorVo, list))
                    : iapHelper.consumePurchasedItems(opt.purchaseToken, (errorVo, list) -> handleConsumeResult(callback, errorVo, list));

            if (!started) {
                Log.e(TAG, "处理已购订单失败：未能启动 Samsung 请求");
                fail(callback, ERROR_NOT_READY);
            }
        });
    }

    /**
     * 查询已购列表。
     *
     * @param activity 当前操作的 Activity。
     * @param opt 查询入参，可为空；productType 用于筛选商品类型。
     * @param callback 已购列表结果回调。
     */
    public void queryPurchases(Activity activity, Plugin_pay.Opt_queryPurchases opt,
                               Callback<Plugin_pay.Result_queryPurchases> callback) {
        runApiOnMain(callback, () -> {
            Log.i(TAG, "开始查询已购列表, productType=" + (opt == null ? null : opt.productType)
                    + ", samsungOperationMode=" + (opt == null ? null : opt.samsungOperationMode));
            if (!checkReady(activity, callback)) {
                return;
            }

            // opt may be null here. The mode then falls back to the config value, and the type
            // filter is whatever SamsungPayMapper.toProductType returns for null.
            applyOperationMode(opt == null ? null : opt.samsungOperationMode);
            String samsungType = SamsungPayMapper.toProductType(opt == null ? null : opt.productType);
            boolean started = iapHelper.getOwnedList(samsungType, (errorVo, list) -> {
                if (!isSuccess(errorVo)) {
                    Log.e(TAG, "查询已购列表失败, " + formatError(errorVo));
                    failOnMain(callback, errorVo);
                    return;
                }

                // Null entries in the SDK list are skipped, so the result can be shorter than the
                // list; a null list still gives an empty success.
                List<Map<String, Object>> purchases = new ArrayList<>();
                if (list != null) {
                    for (OwnedProductVo vo : list) {
                        if (vo != null) {
                            purchases.add(ownedProductToMap(vo));
                        }
                    }
                }
                Log.i(TAG, "查询已购列表成功, 数量=" + purchases.size());
                successOnMain(callback, new Plugin_pay.Result_queryPurchases(purchases));
            });
            if (!started) {
                Log.e(TAG, "查询已购列表失败：未能启动 Samsung 请求");
                fail(callback, ERROR_NOT_READY);
            }
        });
    }

    /**
     * 查询商品详情。
     *
     * @param activity 当前操作的 Activity。
     * @param opt 查询入参，可为空；productList 为要查询的商品 ID 列表。
     * @param callback 商品详情结果回调。
     */
    public void querySkuDetails(Activity activity, Plugin_pay.Opt_querySkuDetails opt,
                                Callback<Plugin_pay.Result_querySkuDetails> callback) {
        runApiOnMain(callback, () -> {
            Log.i(TAG, "开始查询商品详情, productList=" + (opt == null ? null : opt.productList)
                    + ", samsungOperationMode=" + (opt == null ? null : opt.samsungOperationMode));
            if (!checkReady(activity, callback)) {
                return;
            }

            applyOperationMode(opt == null ? null : opt.samsungOperationMode);
            // Example: ["a", "", "b"] becomes "a,b". A null or empty list gives an empty string,
            // which is still passed to the SDK.
            String itemIds = joinProductIds(opt == null ? null : opt.productList);
            iapHelper.getProductsDetails(itemIds, (errorVo, list) -> {
                if (!isSuccess(errorVo)) {
                    Log.e(TAG, "查询商品详情失败, " + formatError(errorVo));
                    failOnMain(callback, errorVo);
                    return;
                }

                // Same conversion rule as queryPurchases: null ProductVo entries are dropped and a
                // null list gives an empty product list.
                List<Map<String, Object>> products = new ArrayList<>();
                if (list != null) {
                    for (ProductVo vo : list) {
                        if (vo != null) {
                            products.add(productToMap(vo));
                        }
                    }
                }
                Log.i(TAG, "查询商品详情成功, 数量=" + products.size());
                successOnMain(callback, new Plugin_pay.Result_querySkuDetails(products));
            });
        });
    }

    /**
     * 释放 Samsung IAP 资源引用。
     *
     * @param activity 当前操作的 Activity。
     * @param opt destroy 入参，当前无需额外字段。
     * @param callback 释放结果回调。
     */
    public void destroy(Activity activity, Plugin_pay.Opt_destroy opt, Callback<Plugin_pay.Result_destroy> callback) {
        // Runs on the calling thread without runApiOnMain; only the callback is moved to the main
        // thread. The next API call rebuilds the helper through ensureIapHelper, which re-applies
        // nothing, so the mode is set again by applyOperationMode.
        Log.i(TAG, "释放 Samsung 支付适配器引用");
        iapHelper = null;
        successOnMain(callback, new Plugin_pay.Result_destroy(1));
    }

    /**
     * 确保 IapHelper 已初始化。
     *
     * @param context 支付使用的上下文。
     * @return true 表示 helper 已可用；false 表示上下文无效或初始化失败。
     */
    private boolean ensureIapHelper(Context context) {
        // The application context, not the passed Activity, is handed to IapHelper.getInstance.
        // With a null context an existing helper is kept, so the result is true whenever one was
        // created earlier.
        if (iapHelper == null && context != null) {
            Log.i(TAG, "首次创建 IapHelper");
            iapHelper = IapHelper.getInstance(context.getApplicationContext());
        }
        return iapHelper != null;
    }

    /**
     * 按当前配置应用 Samsung 运行模式。
     *
     * @param operationMode 调用方显式传入的 operationMode，为空时回退到配置值。
     */
    private void applyOperationMode(String operationMode) {
        // Callers reach this only after checkReady succeeded, so the helper is set then. The guard
        // returns silently rather than failing.
        if (iapHelper == null) {
            return;
        }

        Plugin_pay.Config config = plugin == null ? null : plugin.getConfig();
        String configMode = config == null ? null : config.samsungOperationMode;
        // A non-empty argument takes priority over the config. Example: argument null with config
        // "test" resolves through normalizeOperationMode("test"). Any resolved value other than
        // "test" or "test_failure", including null, selects production mode.
        String resolved = SamsungPayMapper.normalizeOperationMode(TextUtils.isEmpty(operationMode) ? configMode : operationMode);
        Log.i(TAG, "应用运行模式, 入参=" + operationMode + ", 配置=" + configMode + ", 实际=" + resolved);
        if ("test".equals(resolved)) {
            iapHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_TEST);
        } else if ("test_failure".equals(resolved)) {
            iapHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_TEST_FAILURE);
        } else {
            iapHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION);
        }
    }

    /**
     * 校验 Samsung IAP helper 是否已就绪。
     *
     * @param context 当前操作上下文。
     * @param callback 对应的接口回调，失败时直接回传。
     * @return true 表示 helper 可用；false 表示调用已完成失败回调。
     */
    private <T> boolean checkReady(Context context, Callback<T> callback) {
        if (!ensureIapHelper(context)) {
            Log.e(TAG, "IapHelper 未就绪");
            fail(callback, ERROR_NOT_READY);
            return false;
        }
        return true;
    }

    /**
     * 处理服务端消耗结果回调。
     *
     * @param callback 业务层回调。
     * @param errorVo Samsung 返回的总错误对象。
     * @param consumeList 消耗结果列表。
     */
    private void handleConsumeResult(Callback<Plugin_pay.Result_consume> callback, ErrorVo errorVo,
                                     ArrayList<ConsumeVo> consumeList) {
        // The overall error is checked first; only when errorCode is 0 are the per-item status
        // codes looked at.
        if (!isSuccess(errorVo)) {
            Log.e(TAG, "消耗失败, " + formatError(errorVo));
            failOnMain(callback, errorVo);
            return;
        }
        if (consumeList != null) {
            // The first item with a non-zero statusCode ends the loop and fails with
            // samsung_process_failed carrying that status. Null items are ignored, and a null or
            // empty list counts as success.
            for (ConsumeVo vo : consumeList) {
                if (vo != null && vo.getStatusCode() != 0) {
                    Log.e(TAG, "消耗失败, statusCode=" + vo.getStatusCode() + ", statusString=" + vo.getStatusString());
                    failProcessOnMain(callback, vo.getStatusCode(), vo.getStatusString());
                    return;
                }
            }
        }
        Log.i(TAG, "消耗成功");
        successOnMain(callback, new Plugin_pay.Result_consume(1));
    }

    /**
     * 处理服务端确认发货结果回调。
     *
     * @param callback 业务层回调。
     * @param errorVo Samsung 返回的总错误对象。
     * @param acknowledgeList 确认发货结果列表。
     */
    private void handleAcknowledgeResult(Callback<Plugin_pay.Result_consume> callback, ErrorVo errorVo,
                                         ArrayList<AcknowledgeVo> acknowledgeList) {
        if (!isSuccess(errorVo)) {
            Log.e(TAG, "确认发货失败, " + formatError(errorVo));
            failOnMain(callback, errorVo);
            return;
        }
        // Same per-item rule as handleConsumeResult: the first non-zero statusCode fails the call,
        // and null or empty lists succeed.
        if (acknowledgeList != null) {
            for (AcknowledgeVo vo : acknowledgeList) {
                if (vo != null && vo.getStatusCode() != 0) {
                    Log.e(TAG, "确认发货失败, statusCode=" + vo.getStatusCode() + ", statusString=" + vo.getStatusString());
                    failProcessOnMain(callback, vo.getStatusCode(), vo.getStatusString());
                    return;
                }
            }
        }
        Log.i(TAG, "确认发货成功");
        successOnMain(callback, new Plugin_pay.Result_consume(1));
    }

    /**
     * 判断 Samsung 返回的错误对象是否成功。
     *
     * @param errorVo Samsung 返回的错误对象。
     * @return true 表示 errorCode=0。
     */
    private boolean isSuccess(ErrorVo errorVo) {
        // A null ErrorVo counts as failure, so listeners that pass no error object take the error
        // path.
        return errorVo != null && errorVo.getErrorCode() == 0;
    }

    /**
     * 输出 Samsung 错误对象摘要。
     *
     * @param errorVo Samsung 返回的错误对象。
     * @return 包含错误码、消息和详情的日志摘要。
     */
    private String formatError(ErrorVo errorVo) {
        if (errorVo == null) {
            return "errorVo=null";
        }
        return "errorCode=" + errorVo.getErrorCode()
                + ", errorString=" + errorVo.getErrorString()
                + ", errorDetails=" + errorVo.getErrorDetailsString();
    }

    /**
     * 返回统一规范化错误码。
     *
     * @param code 统一错误码。
     * @param callback 业务回调对象。
     */
    private <T> void fail(Callback<T> callback, int code) {
        // Calls back on the current thread. Every caller, including checkReady, runs inside
        // runApiOnMain, so that is the main thread.
        callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(code)));
    }

    /**
     * 在主线程回调失败结果，并携带 Samsung 原始错误详情。
     *
     * @param callback 业务回调对象。
     * @param errorVo Samsung 返回的错误对象。
     */
    private <T> void failOnMain(Callback<T> callback, ErrorVo errorVo) {
        // A null ErrorVo is reported as ERROR_NOT_READY. Otherwise the SDK code is translated
        // through getSubMsgCodeByOriginCode and also kept raw in _error_code, with the SDK's
        // message and details next to it.
        int code = errorVo == null ? ERROR_NOT_READY : errorVo.getErrorCode();
        Map<String, Object> other = new HashMap<>();
        other.put("_error_code", code);
        if (errorVo != null) {
            other.put("_error_message", errorVo.getErrorString());
            other.put("_error_details", errorVo.getErrorDetailsString());
        }
        runOnMain(() -> callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(code), other)));
    }

    /**
     * 在主线程回调失败结果，并携带消耗/确认发货时的结果码。
     *
     * @param callback 业务回调对象。
     * @param statusCode Samsung 返回的处理状态码。
     * @param message Samsung 返回的处理结果描述。
     */
    private <T> void failProcessOnMain(Callback<T> callback, int statusCode, String message) {
        Map<String, Object> other = new HashMap<>();
        other.put("_error_code", statusCode);
        other.put("_error_message", message);
        // Uses the fixed sub-code samsung_process_failed instead of a mapped one, so the per-item
        // status is only visible in _error_code and _error_message.
        runOnMain(() -> callback.fail(new Msg_pay("samsung_process_failed", other)));
    }

    /**
     * 在主线程回调成功结果。
     *
     * @param callback 需要切回主线程的回调对象。
     * @param result 成功结果对象。
     */
    private <T> void successOnMain(Callback<T> callback, T result) {
        runOnMain(() -> callback.success(result));
    }

    /**
     * 在主线程执行支付接口，并兜底 Samsung SDK 同步抛出的异常。
     *
     * @param callback 支付接口回调。
     * @param runnable 真正调用 Samsung SDK 的逻辑。
     */
    private <T> void runApiOnMain(Callback<T> callback, Runnable runnable) {
        runOnMain(() -> {
            try {
                runnable.run();
            } catch (Exception | LinkageError e) {
                Log.e(TAG, "Samsung 支付适配器执行异常: " + e.getMessage(), e);
                Map<String, Object> other = new HashMap<>();
                other.put("_error_message", e.getMessage());
                callback.fail(new Msg_pay("samsung_exception", other));
            }
        });
    }

    /**
     * 在 Android 主线程执行任务；已在主线程时直接执行。
     *
     * @param runnable 需要执行的动作。
     */
    private void runOnMain(Runnable runnable) {
        // On the main thread the task runs inline and synchronously; from any other thread it is
        // queued on mainHandler and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * 校验支付时传入的混淆账号/角色 ID。
     *
     * 两个字段按 UTF-8 编码后均不能超过 64 字节；传了角色 ID 时账号 ID 也必须存在。
     *
     * @param obfuscatedAccountId 混淆账号 ID。
     * @param obfuscatedProfileId 混淆角色 ID。
     * @return true 表示参数合法；false 表示只有角色 ID 而无账号 ID，或任一字段超过 64 字节。
     */
    private boolean isValidObfuscatedIds(String obfuscatedAccountId, String obfuscatedProfileId) {
        if (obfuscatedProfileId != null && obfuscatedAccountId == null) {
            return false;
        }
        // Bytes are counted, not characters. Example: 30 Chinese characters take 90 UTF-8 bytes
        // and fail the 64 limit, while 64 ASCII characters pass. A null ID counts as 0 bytes, so
        // an absent ID always passes.
        return byteLength(obfuscatedAccountId) <= 64 && byteLength(obfuscatedProfileId) <= 64;
    }

    /**
     * 计算字符串在 UTF-8 编码下的字节长度。
     *
     * @param value 待计算长度的字符串。
     * @return null 返回 0，其它场景返回 UTF-8 编码字节数。
     */
    private int byteLength(String value) {
        if (value == null) {
            return 0;
        }
        return value.getBytes(StandardCharsets.UTF_8).length;
    }

    /**
     * 把空字符串转换成 null。
     *
     * @param value 原始字段值。
     * @return 若为空返回 null，否则原值。
     */
    private String emptyToNull(String value) {
        return TextUtils.isEmpty(value) ? null : value;
    }

    /**
     * 将商品 ID 列表转换为 Samsung 所需的逗号分隔字符串。
     *
     * @param productList 商品 ID 列表。
     * @return 逗号分隔的商品 ID 字符串；输入为空时返回空串。
     */
    private String joinProductIds(List<String> productList) {
        if (productList == null || productList.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String itemId : productList) {
            // Empty IDs are skipped, and a comma is written only before the second and later kept
            // IDs. This means no leading, trailing or doubled commas appear.
            if (TextUtils.isEmpty(itemId)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(itemId);
        }
        return builder.toString();
    }

    /**
     * 将 Samsung 支付结果对象转换成统一的 map 结构返回给业务层。
     *
     * @param purchaseVo Samsung 返回的支付订单信息。
     * @return 业务层使用的统一购单 map。
     */
    private Map<String, Object> purchaseToMap(PurchaseVo purchaseVo) {
        Map<String, Object> map = new HashMap<>();
        map.put("productId", purchaseVo.getItemId());
        // productId and sku hold the same item ID, as do purchaseToken and purchaseId with the
        // purchase ID. Callers using either naming find a value, and purchaseToken is the field
        // consume expects back.
        map.put("sku", purchaseVo.getItemId());
        map.put("purchaseToken", purchaseVo.getPurchaseId());
        map.put("purchaseId", purchaseVo.getPurchaseId());
        map.put("paymentId", purchaseVo.getPaymentId());
        map.put("orderId", purchaseVo.getOrderId());
        map.put("purchaseDate", purchaseVo.getPurchaseDate());
        map.put("type", purchaseVo.getType());
        map.put("currencyCode", purchaseVo.getCurrencyCode());
        map.put("price", purchaseVo.getItemPrice());
        map.put("priceString", purchaseVo.getItemPriceString());
        map.put("obfuscatedAccountId", purchaseVo.getObfuscatedAccountId());
        map.put("obfuscatedProfileId", purchaseVo.getObfuscatedProfileId());
        map.put("originalJson", purchaseVo.getJsonString());
        return map;
    }

    /**
     * 将 Samsung 已购商品结果转换成统一的 map 结构。
     *
     * @param ownedProductVo Samsung 返回的已购商品信息。
     * @return 业务层使用的已购商品 map。
     */
    private Map<String, Object> ownedProductToMap(OwnedProductVo ownedProductVo) {
        Map<String, Object> map = new HashMap<>();
        map.put("productId", ownedProductVo.getItemId());
        map.put("sku", ownedProductVo.getItemId());
        map.put("purchaseToken", ownedProductVo.getPurchaseId());
        map.put("purchaseId", ownedProductVo.getPurchaseId());
        // Uses the same keys as purchaseToMap except orderId, which is not set for owned products.
        map.put("paymentId", ownedProductVo.getPaymentId());
        map.put("purchaseDate", ownedProductVo.getPurchaseDate());
        map.put("type", ownedProductVo.getType());
        map.put("currencyCode", ownedProductVo.getCurrencyCode());
        map.put("price", ownedProductVo.getItemPrice());
        map.put("priceString", ownedProductVo.getItemPriceString());
        map.put("obfuscatedAccountId", ownedProductVo.getObfuscatedAccountId());
        map.put("obfuscatedProfileId", ownedProductVo.getObfuscatedProfileId());
        map.put("originalJson", ownedProductVo.getJsonString());
        return map;
    }

    /**
     * 将 Samsung 商品详情对象转换成统一的 map 结构。
     *
     * @param productVo Samsung 返回的商品详情。
     * @return 业务层使用的商品详情 map。
     */
    private Map<String, Object> productToMap(ProductVo productVo) {
        Map<String, Object> map = new HashMap<>();
        // Product maps use title and description and carry no sku key or purchase fields.
        map.put("productId", productVo.getItemId());
        map.put("title", productVo.getItemName());
        map.put("description", productVo.getItemDesc());
        map.put("type", productVo.getType());
        map.put("currencyCode", productVo.getCurrencyCode());
        map.put("price", productVo.getItemPrice());
        map.put("priceString", productVo.getItemPriceString());
        map.put("originalJson", productVo.getJsonString());
        return map;
    }
}
