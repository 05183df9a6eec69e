/*
 * Serves the oauth plugin's simpleOAuth call through ZfbPay.login. It names a class path in
 * classPath2CheckEnabled and registers message code 1000 for failures. The three values that login
 * hands its callback go unchanged into a Result_simpleOAuth as code, message and data.
 */
package com.lorriria.nt.ability.plugin.oauth;

import android.app.Activity;
import android.content.Context;

import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.adpter.zhifubao.ZfbPay;
import com.lorriria.nt.ability.plugin.basic.Plugin_basic;

/**
 * 支付宝授权
 */
public class PluginAdapter_oauth_zfb extends PluginAdapter<Plugin_basic> {


    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        mDefaultMsg.put(1000, "oauth_error");
    }

    public PluginAdapter_oauth_zfb() {
        classPath2CheckEnabled = "com.alipay.sdk.app.OpenAuthTask";
        name = "zhifubao";
        version = "1.0.1";

        //adapter 声明支持的模块
        apiList.add("simpleOAuth");
    }

    public void simpleOAuth(Activity activity, Plugin_oauth.Opt_simpleOAuth opt_simpleOAuth, Callback<Plugin_oauth.Result_simpleOAuth> callback) {
        try {
            // Only an exception thrown during this call is caught below. The result callback
            // always reports success, whatever status value it receives.
            ZfbPay.login(activity, opt_simpleOAuth.url, (resultStatus, result, authCodeOrAuthToken) -> {
                if (callback != null) {
                    callback.success(new Plugin_oauth.Result_simpleOAuth(resultStatus, result, authCodeOrAuthToken));
                }
            });
        } catch (Exception | Error e) {
            // Code 1000 is mapped through getSubMsgCodeByOriginCode, and the failure carries the
            // exception message.
            callback.fail(new Msg_oauth(getSubMsgCodeByOriginCode(1000), e.getMessage()));
        }
    }
}
