/*
 * Adapts the plugin layer's pay call to MetaApi. The option fields are copied into a PayInfo and
 * MetaApi.pay is started. Its result code and message are packed into a JSON string, which reaches
 * the caller as success when the code is 0 and as failure otherwise.
 */
package com.lorriria.nt.ability.plugin.pay;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.meta.android.mpg.common.MetaApi;
import com.meta.android.mpg.payment.callback.PayResultCallback;
import com.meta.android.mpg.payment.model.PayInfo;
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;

import java.util.HashMap;

public class PluginAdapter_pay_ersansan extends PluginAdapter<Plugin_pay> {

    private static final String TAG = "PluginAdapter_pay_233";

    /**
     * Registers the MetaApi class name for the enabled check and exposes pay as the only api.
     */
    public PluginAdapter_pay_ersansan() {
        classPath2CheckEnabled = "com.meta.android.mpg.common.MetaApi";
        name = "ersansan";
        version = "1.0.0";
        apiList.add("pay");
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
    }

    public void pay(Activity activity, Plugin_pay.Opt_pay opt, final Callback<Plugin_pay.Result_pay> callback) {

        PayInfo payInfo = new PayInfo.Builder()
                .setCpOrderId(opt.orderNo)
                .setProductCode(opt.productId)
                .setProductName(opt.productName)
                .setPrice(opt.productPrice)
                .setProductCount(opt.amount)
                .setCpExtra(opt.extraInfo)
                .build();

        // The outcome arrives later through onPayResult, and the caller's callback is answered
        // from there.
        MetaApi.pay(activity, payInfo, new PayResultCallback() {
            @Override
            public void onPayResult(int errorCode, String errorMsg) {
                // Both branches carry the same JSON. For example, code 3 with message m gives code
                // "3" and msg "m", and the failure sub-code is "3".
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("code", String.valueOf(errorCode));
                hashMap.put("msg", errorMsg);

                Gson gson = new Gson();
                String json = gson.toJson(hashMap);

                if (errorCode == 0) {
                    callback.success(new Plugin_pay.Result_pay(json));
                } else {
                    callback.fail(new Msg_pay(String.valueOf(errorCode), new Plugin_pay.Result_pay(json)));
                }
            }
        });
    }
}
