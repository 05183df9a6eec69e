/*
 * Exposes login, logout and exitGame to the plugin system by forwarding each call to the UCPay
 * instance obtained in onInit. onInit also registers the UCPay receiver and routes activity-result
 * events into onActivityResult, and onDestroy unregisters the receiver. Each forwarding method
 * does nothing while mUCPay is null, yet logout still reports success.
 */
package com.lorriria.nt.ability.plugin.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.adpter.uc.UCPay;

public class PluginAdapter_login_uc extends PluginAdapter<Plugin_login> {

    private UCPay mUCPay;

    public PluginAdapter_login_uc() {
        classPath2CheckEnabled = "cn.uc.gamesdk.UCGameSdk";
        name = "uc";
        version = "1.0.0";
        apiList.add("login");
        apiList.add("logout");
        apiList.add("exitGame");
    }

    @Override
    protected void onInit(Context context) {
        mUCPay = UCPay.getInstance(context);
        mUCPay.registerUCReceiver();

        // Every activity-result event on the shared emitter is forwarded, whatever its request
        // code; the activity argument is not passed on to UCPay.
        Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {
            @Override
            public void onEvent(String eventName, ActivityEvent.Data_onActivityResult data, Emitter emitter) {
                PluginAdapter_login_uc.this.onActivityResult(data.activity, data.requestCode, data.resultCode, data.intent);
            }
        });
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        mDefaultMsg.put(100, "login_error");
    }

    public void login(Activity loginActivity, Plugin_login.Opt_login opt, Callback<Plugin_login.Result_uc_login> callback) {
        // With mUCPay null the callback is never invoked, so the caller receives neither success
        // nor failure.
        if(mUCPay != null){
            Log.d("PluginAdapter_login_uc", "login gameId = " + opt.gameId);
            mUCPay.login(loginActivity, opt.gameId, callback);
        }
    }

    public void logout(Activity logoutActivity, Plugin_login.Opt_logout opt,Callback<Plugin_login.Result_logout> callback) {
        if(mUCPay != null){
            mUCPay.logout(logoutActivity);
        }
        // Result_logout(1) is reported whether or not the SDK was asked to log out.
        callback.success(new Plugin_login.Result_logout(1));
    }

    public void exitGame(Activity exitGameActivity) {
        if(mUCPay != null){
            mUCPay.exitGame(exitGameActivity);
        }
    }

    /** exitGame as JS calls it: the UC SDK is asked to exit, then the call answers. */
    public void exitGame(Activity exitGameActivity, Object opt, Callback<Object> callback) {
        // The callback succeeds as soon as the exit request is handed over, with no result from
        // the SDK.
        exitGame(exitGameActivity);
        callback.success();
    }

    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        if(mUCPay != null){
            mUCPay.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void onDestroy(){
        if(mUCPay != null){
            mUCPay.unregisterUCReceiver();
        }
    }
}
