/*
 * Connects the plugin layer's login, pay, consume, purchase-query and exit requests to the vivo
 * SDK through the VivoPay wrapper. Each public method posts its work to the activity's UI thread,
 * creates the shared VivoPay instance on first use, forwards the request and turns the wrapper's
 * listener result into a Callback success or fail. Failure codes pass through
 * getSubMsgCodeByOriginCode before reaching the caller. Several of the codes added in
 * setDefaultMsg come from VivoPay rather than the SDK: 2000 for a cancelled login, -200 for a
 * cancelled exit and 1000 for a failed purchase query.
 */
package com.lorriria.nt.ability.plugin.adpter.vivo;

import android.app.Activity;
import android.content.Context;

import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.login.Msg_login;
import com.lorriria.nt.ability.plugin.login.Plugin_login;
import com.lorriria.nt.ability.plugin.pay.Msg_pay;
import com.lorriria.nt.ability.plugin.pay.Plugin_pay;
import com.lorriria.util.LogUtil;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoPayCallback;

import java.util.List;

public class PluginAdapter_vivo extends PluginAdapter {
    private String TAG = "PluginAdapter_vivo";
    private VivoPay mVivoPay;

    public PluginAdapter_vivo() {
        this.classPath2CheckEnabled = "com.vivo.unionsdk.open.VivoUnionSDK";
        this.name = "vivo";
    }

    /**
     * VivoPay.getInstance returns one process-wide instance, so only the first activity passed
     * here reaches its init; later calls get the existing object and ignore the argument.
     */
    private void doInit(Activity activity) {
        mVivoPay = VivoPay.getInstance(activity);
    }

    @Override
    protected void setDefaultMsg(Context context) {
        // The base table is filled first and the vivo-specific codes are then added on top, so
        // each vivo code maps to its own message key.
        super.setDefaultMsg(context);
        //支付
        mDefaultMsg.put(-1, "payment_result_code_cancel");
        mDefaultMsg.put(-2, "payment_result_code_failed_other");
        mDefaultMsg.put(-3, "payment_result_code_invalid_params");
        mDefaultMsg.put(-100, "payment_result_code_unknown");
        mDefaultMsg.put(-200, "user_cancel_exit");
        mDefaultMsg.put(1000, "query_purchases_error");
        mDefaultMsg.put(2000, "on_vivo_account_login_cancel");
    }

    /**
     * Holds the three values from a vivo account login; the constructor takes them in the same
     * order as VivoPay.OnLoginCallback.success.
     */
    public static class UserInfo {
        public String userName;
        public String vivoOpenId;
        public String authToken;

        public UserInfo(String userName, String vivoOpenId, String authToken) {
            this.vivoOpenId = vivoOpenId;
            this.authToken = authToken;
            this.userName = userName;
        }
    }

    /**
     * Runs on the UI thread and leaves the vivo login UI to the SDK; a cancelled login comes back
     * from VivoPay as code 2000 and goes through the same code mapping as any other failure.
     */
    public void login(Activity activity, Plugin_login.Opt_login opt_login, Callback<Plugin_login.Result_login> callback) {
        activity.runOnUiThread(() -> {
            if (mVivoPay == null) doInit(activity);
            //登录
            if (mVivoPay != null) {
                mVivoPay.login(activity, new VivoPay.OnLoginCallback() {
                    @Override
                    public void success(String userName, String vivoOpenId, String authToken) {
                        callback.success(new Plugin_login.Result_login(new UserInfo(userName, vivoOpenId, authToken)));
                    }

                    @Override
                    public void failure(int code) {
                        callback.fail(new Msg_login(getSubMsgCodeByOriginCode(code)));
                    }
                });
            }
        });
    }

    public void pay(Activity activity, Plugin_pay.Opt_pay opt_pay, Callback<Plugin_pay.Result_pay> callback) {
        activity.runOnUiThread(() -> {
            if (mVivoPay == null) doInit(activity);
            if (mVivoPay != null) {
                // The amount is turned into a string by concatenation, so an amount of 600 is sent
                // as "600", in whatever unit opt_pay.amount already uses.
                mVivoPay.pay(activity, opt_pay.appId, opt_pay.orderNo, opt_pay.productName, opt_pay.productDesc,
                        opt_pay.amount + "", opt_pay.vivoSignature, opt_pay.extuid, opt_pay.callbackUrl, opt_pay.roleId, opt_pay.extInfo, new VivoPayCallback() {
                            @Override
                            public void onVivoPayResult(int status, OrderResultInfo orderResultInfo) {
                                LogUtil.log("vivo", "onVivoPayResult");
                                // Status 0 is the only success; on success the SDK's
                                // OrderResultInfo is handed to the caller unchanged, and every
                                // other status is mapped to a pay message.
                                if (status == 0) {
                                    callback.success(new Plugin_pay.Result_pay(orderResultInfo));
                                } else {
                                    callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(status)));
                                }
                            }
                        });
            }
        });
    }

    public void consume(Activity activity, Plugin_pay.Opt_consume opt_consume, Callback<Plugin_pay.Result_consume> callback) {
        activity.runOnUiThread(() -> {
            if (mVivoPay == null) doInit(activity);
            if (mVivoPay != null) {
                // Reports the token as completed and then signals success with 1 straight away,
                // without waiting for any SDK result.
                mVivoPay.consume(opt_consume.purchaseToken);
                callback.success(new Plugin_pay.Result_consume(1));
            }
        });
    }

    public void queryPurchases(Activity activity, Plugin_pay.Opt_queryPurchases opt_queryPurchases, Callback<Plugin_pay.Result_queryPurchases> callback) {
        activity.runOnUiThread(() -> {
            if (mVivoPay == null) doInit(activity);
            if (mVivoPay != null) {
                // The result does not come back from this call itself; VivoPay delivers it later
                // through the missing-order handler it registered at init. The list is passed on
                // untyped.
                mVivoPay.queryPurchases(activity, opt_queryPurchases.vivoOpenId, new VivoPay.OnQueryPurchasesListener() {
                    @Override
                    public void success(List list) {
                        callback.success(new Plugin_pay.Result_queryPurchases(list));
                    }

                    @Override
                    public void failure(int code, String message) {
                        callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(code), message));
                    }
                });
            }
        });
    }

    public void destroy(Activity activity, Plugin_pay.Opt_destroy opt_destroy, Callback<Plugin_pay.Result_destroy> callback) {
        activity.runOnUiThread(() -> {
            if (mVivoPay == null) doInit(activity);
            if (mVivoPay != null) {
                // Shows the vivo exit dialog; a cancel arrives as -200 through failure, while
                // confirming leads to the shutdown below.
                mVivoPay.destory(activity, new VivoPay.OnDestoryListener() {
                    @Override
                    public void success() {
                        //正常退出程序
                        activity.finishAffinity();
                        // After finishAffinity closes every activity of the task, the process is
                        // killed and the VM exited.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                        callback.success(new Plugin_pay.Result_destroy(1));
                    }

                    @Override
                    public void failure(int code) {
                        callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(code)));
                    }
                });
            }
        });
    }
}
