/*
 * Routes pay and checkPurchase for GDSDK through GDSDKManager.executeWithSDK, which receives the
 * callback, the work as a runnable and a Msg_pay constructor reference. doPay sends the item id
 * and extend data to a single-purchase call and turns its result into success or failure. onInit
 * is empty, so this adapter does no setup of its own.
 */
package com.lorriria.nt.ability.plugin.pay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.gd.sdk.GDSDK;
import com.gd.sdk.listener.GamedreamerPayResultAndFinishListener;
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.sdk.GDSDKManager;

import java.util.HashMap;

public class PluginAdapter_pay_chuxin extends PluginAdapter<Plugin_pay> {
    public static String TAG = "PluginAdapter_pay_chuxin";

    public PluginAdapter_pay_chuxin(){
        classPath2CheckEnabled = "com.gd.sdk.GDSDK";
        name ="chuxin";
        version = "1.0.0";
        apiList.add("pay");
        apiList.add("checkPurchase");
    }

    @Override
    protected void onInit(Context context) {

    }

    public void pay(Activity context, Plugin_pay.Opt_pay opt, Callback<Plugin_pay.Result_pay> callback) {
        GDSDKManager.getInstance(context).executeWithSDK(context, callback,
            () -> doPay(context, opt, callback),
            Msg_pay::new);
    }

    /**
     * The map keys proItemid and extend_data are the names handed to gamedreamerSinglePay, and
     * null option values are put as they are.
     */
    private static void doPay(Activity context, Plugin_pay.Opt_pay opt, Callback<Plugin_pay.Result_pay> callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("proItemid", opt.proItemId);
        map.put("extend_data", opt.extendData);
        GDSDK.gamedreamerSinglePay(context, map, new GamedreamerPayResultAndFinishListener() {
            @Override
            public void onPayResult(boolean paid, int point) {
                Log.d(TAG, "chuxin pay onPayResult(), status = " + paid + " , point = " + point);
                // The success text holds the point count returned by the SDK, while a failed
                // payment carries only a fixed message with no code.
                if(paid) {
                    if(callback != null) callback.success(new Plugin_pay.Result_pay("支付点数："+point));
                } else {
                    if(callback != null) callback.fail(new Msg_pay("支付失败"));
                }
            }

            @Override
            public void onFinish() {
                // onFinish only logs and reports nothing to the callback.
                Log.d(TAG, "chuxin pay onFinish()");
            }
        });
    }

    public void checkPurchase(Activity context, Plugin_pay.Opt_checkPurchase opt, Callback<Plugin_pay.Result_checkPurchase> callback) {
        GDSDKManager.getInstance(context).executeWithSDK(context, callback, () -> {
            GDSDK.gamedreamerCheckPurchase(context);
            // Success with 1 is reported as soon as gamedreamerCheckPurchase returns, whatever the
            // check finds.
            if(callback != null) callback.success(new Plugin_pay.Result_checkPurchase(1));
        }, Msg_pay::new);
    }
}
