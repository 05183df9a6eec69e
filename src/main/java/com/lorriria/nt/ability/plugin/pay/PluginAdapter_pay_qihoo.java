/*
 * Routes plugin pay requests to a QihooPay helper that onInit obtains for the context. onInit also
 * subscribes to activity-result events on Core.emitter and forwards them to the same helper, so
 * the helper sees the payment screen's result. Both pay and onActivityResult do nothing until
 * onInit has set mQihooPay.
 */
package com.lorriria.nt.ability.plugin.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.adpter.qoo.QihooPay;
import com.lorriria.nt.ability.plugin.adpter.qoo.QihooPayInfo;

public class PluginAdapter_pay_qihoo extends PluginAdapter<Plugin_pay>{
    private static final String TAG = "PluginAdapter_qihoo";
    private QihooPay mQihooPay;

    /**
     * Records the Qihoo Matrix class path, the adapter name and version, and pay as the only
     * exposed API.
     */
    public PluginAdapter_pay_qihoo(){
     this.classPath2CheckEnabled = "com.qihoo.gamecenter.sdk.matrix.Matrix";
     this.name="qihoo";
     this.version="1.0.0";
     this.apiList.add("pay");
    }

    @Override
    protected void onInit(Context context) {
        // The listener registered here is what feeds onActivityResult.
        mQihooPay = QihooPay.getInstance(context);
        Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {
            @Override
            public void onEvent(String event, ActivityEvent.Data_onActivityResult data, Emitter emitter) {
                onActivityResult(data.activity, data.requestCode, data.resultCode, data.intent);
            }
        });
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
    }

    /**
     * Copies opt_pay into a QihooPayInfo, and QihooPay receives the callback. If mQihooPay is
     * still null, the method returns without calling the callback.
     */
    public void pay(Activity activity, Plugin_pay.Opt_pay opt_pay, Callback<Plugin_pay.Result_pay> callback) {
        if (mQihooPay != null){
            QihooPayInfo info=new QihooPayInfo();
            info.setQihooUserId(opt_pay.appid);
            // Converts the amount by string concatenation, so 600 becomes "600". The exchange rate
            // below is fixed at "1".
            info.setMoneyAmount(opt_pay.amount+"");
            info.setExchangeRate("1");
            info.setProductName(opt_pay.productName);
            info.setProductId(opt_pay.productId);
            info.setNotifyUri(opt_pay.notifyUrl);
            info.setAppName(opt_pay.appName);
            info.setAppUserName(opt_pay.userName);
            info.setAppUserId(opt_pay.userId);
            info.setAppOrderId(opt_pay.orderId);
            info.setAppExt1(opt_pay.appExt1);

            mQihooPay.pay(activity,info,callback);
        }
    }
    /**
     * Receives the results forwarded by the emitter listener set up in onInit.
     */
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mQihooPay != null){
            mQihooPay.onActivityResult(activity, requestCode, resultCode,data);
        }
    }
}
