/*
 * Bridges the plugin pay API to MGSdk.onlinePay: pay logs the order fields, hands them to the SDK
 * with an anonymous PayCallBack, and turns whichever outcome the SDK reports into a call on the
 * plugin Callback. Success gives a Result_pay holding the SDK order id, and failure gives a
 * Msg_pay with a string code. No state is kept between calls.
 */
package com.lorriria.nt.ability.plugin.pay;

import android.app.Activity;
import android.util.Log;

import com.mgsdk.api.MGSdk;
import com.mgsdk.api.PayCallBack;
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;

public class PluginAdapter_pay_muu extends PluginAdapter<Plugin_pay> {

    private static final String TAG = "PluginAdapter_pay_muu";
    private static final String LOG_PREFIX = "[沐游SDK] ";

    /**
     * Fills fields inherited from PluginAdapter: the MGSdk class path, the adapter name and
     * version, and pay as the one exposed API.
     */
    public PluginAdapter_pay_muu() {
        classPath2CheckEnabled = "com.mgsdk.api.MGSdk";
        name = "muu";
        version = "1.0.0";
        apiList.add("pay");
    }

    public void pay(Activity activity, Plugin_pay.Opt_pay opt, Callback<Plugin_pay.Result_pay> callback) {
        Log.i(TAG, LOG_PREFIX + "==> pay() 开始执行");
        Log.d(TAG, LOG_PREFIX + "订单信息 - gameOrderNo: " + opt.gameOrderNo);
        Log.d(TAG, LOG_PREFIX + "商品信息 - skuId: " + opt.skuId + ", productDesc: " + opt.productDesc);
        Log.d(TAG, LOG_PREFIX + "金额信息 - gameMoney: " + opt.gameMoney + ", gameMoneyName: " + opt.gameMoneyName);
        Log.d(TAG, LOG_PREFIX + "扩展信息 - gamePayExtra: " + opt.gamePayExtra);

        try {
            Log.i(TAG, LOG_PREFIX + "开始调用MGSdk.onlinePay()...");
            // The opt fields are passed by position, with productDesc last, so reordering them
            // changes which value the SDK gets for each parameter.
            MGSdk.onlinePay(activity, opt.gameOrderNo, opt.skuId, opt.gameMoney, opt.gameMoneyName, opt.gamePayExtra, opt.productDesc, new PayCallBack() {
                @Override
                public void success(String orderId) {
                    Log.i(TAG, LOG_PREFIX + "[SUCCESS] <== 支付成功回调");
                    Log.d(TAG, LOG_PREFIX + "支付订单号: " + orderId);
                    Log.d(TAG, LOG_PREFIX + "游戏订单号: " + opt.gameOrderNo);
                    Plugin_pay.Result_pay result = new Plugin_pay.Result_pay(orderId);
                    callback.success(result);
                    Log.i(TAG, LOG_PREFIX + "支付结果已回调给上层");
                }

                @Override
                public void failed(int code, String error) {
                    Log.e(TAG, LOG_PREFIX + "[FAILED] <== 支付失败回调");
                    Log.e(TAG, LOG_PREFIX + "错误码: " + code + ", 错误信息: " + error);
                    Log.e(TAG, LOG_PREFIX + "失败订单 - gameOrderNo: " + opt.gameOrderNo);
                    // The numeric SDK code is turned into a string, so 1001 becomes "1001", to fit
                    // the string code of Msg_pay.
                    callback.fail(new Msg_pay(String.valueOf(code), error));
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while onlinePay itself runs land here, reported with the
            // fixed code "-2". A PayCallBack that fires after onlinePay returns is outside this
            // try.
            Log.e(TAG, LOG_PREFIX + "[EXCEPTION] 支付异常: " + e.getMessage(), e);
            Log.e(TAG, LOG_PREFIX + "异常堆栈: ", e);
            Log.e(TAG, LOG_PREFIX + "异常订单 - gameOrderNo: " + opt.gameOrderNo + ", skuId: " + opt.skuId);
            callback.fail(new Msg_pay("-2", "Exception: " + e.getMessage()));
        }
    }
}
