/*
 * Routes the pay plugin's pay and exitGame calls to the UCPay wrapper around the UC game SDK.
 * onInit creates the wrapper, registers its receiver and subscribes to activity-result events so
 * they reach the wrapper. onDestroy unregisters the receiver. Every call does nothing while mUCPay
 * is null, which is the case until onInit has run.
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
import com.lorriria.nt.ability.plugin.adpter.uc.UCPay;
import com.lorriria.nt.ability.plugin.adpter.uc.UCPayInfo;

public class PluginAdapter_pay_uc extends PluginAdapter<Plugin_pay> {

	/**
	 * Set only in onInit; every other method checks it for null before use.
	 */
	private UCPay mUCPay;
	
    public PluginAdapter_pay_uc() {
        classPath2CheckEnabled = "cn.uc.gamesdk.UCGameSdk";

        name = "uc";
        version = "1.0.0";

        apiList.add("pay");
        apiList.add("exitGame");
    }

    @Override
    protected void onInit(Context context) {
    	mUCPay = UCPay.getInstance(context);
        mUCPay.registerUCReceiver();
        //监听系统回调事件
        Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {
            @Override
            public void onEvent(String event, final ActivityEvent.Data_onActivityResult data, Emitter emitter) {
                onActivityResult(data.activity, data.requestCode, data.resultCode, data.intent);
            }
        });
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        
        mDefaultMsg.put(-1, "paystate_payunkown");
        mDefaultMsg.put(0, "paystate_paysucc");
        mDefaultMsg.put(1, "paystate_paycancel");
        mDefaultMsg.put(2, "paystate_payerror");
    }

    public void pay(Activity activity, Plugin_pay.Opt_pay opt, Callback<Plugin_pay.Result_pay> callback) {
        if(mUCPay != null){
        	// opt must be non-null. amount becomes a string by concatenation, and gameId goes to
        	// the wrapper separately from the pay info. Only the wrapper answers the callback.
        	UCPayInfo payInfo = new UCPayInfo(opt.amount+"", opt.accountId, opt.callbackInfo, opt.cpOrderId,  opt.notifyUrl, opt.sign, opt.signType);
        	mUCPay.pay(activity, opt.gameId, payInfo, callback);
        }
    }
    
    public void exitGame(Activity activity) {
        if(mUCPay != null){
        	mUCPay.exitGame(activity);
        }
    }

    /** exitGame as JS calls it: the UC SDK is asked to exit, then the call answers. */
    public void exitGame(Activity activity, Object opt, Callback<Object> callback) {
        exitGame(activity);
        callback.success();
    }
    
	protected void onActivityResult(Activity activity, final int requestCode, final int resultCode, Intent data) {
        if(mUCPay != null){
        	mUCPay.onActivityResult(requestCode, resultCode, data);
        }
	}

    protected void onDestroy() {
    	if(mUCPay != null){
    		mUCPay.unregisterUCReceiver();
    	}
    }
}
