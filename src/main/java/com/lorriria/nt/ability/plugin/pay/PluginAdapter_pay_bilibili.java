/*
 * Sends a payment to the bilibili game SDK through the GSCPubCommon singleton and relays the
 * outcome to the caller. pay fills defaults for optional fields of Opt_pay, parses the user id as
 * a long, and calls the SDK with a listener. Of the listener's three outcomes, one maps to
 * callback.success and two to callback.fail. A null opt, or any exception thrown while starting
 * the payment, is reported as code "-1". All logging goes through log, which the isDebug constant
 * gates.
 */
package com.lorriria.nt.ability.plugin.pay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bsgamesdk.android.callbacklistener.BSGameSdkError;
import com.bsgamesdk.android.callbacklistener.OrderCallbackListener;
import com.gsc.pub.GSCPubCommon;
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;

/**
 * bilibili 支付
 */
public class PluginAdapter_pay_bilibili extends PluginAdapter<Plugin_pay> {
    private static final String TAG = "Plugin_bilibili_pay";
    
    // 总开关
    private static final boolean isDebug = true;

    public PluginAdapter_pay_bilibili() {
        classPath2CheckEnabled = "com.gsc.pub.GSCPubCommon";
        name = "bilibili";
        version = "1.0.0";
        apiList.add("pay");
    }

    @Override
    protected void onInit(Context context) {
    }

    // 封装 log
    private void log(String msg, int type) {
        if (isDebug) {
            switch (type) {
                case Log.ERROR:
                    Log.e(TAG, msg);
                    break;
                case Log.INFO:
                    Log.i(TAG, msg);
                    break;
                default:
                    Log.d(TAG, msg);
                    break;
            }
        }
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);

        // These names cover the codes 0, -1 and -2; the "-1" that pay uses for its own failures
        // falls under pay_failed.
        mDefaultMsg.put(0, "pay_success");
        mDefaultMsg.put(-1, "pay_failed");
        mDefaultMsg.put(-2, "pay_cancel");
    }

    public void pay(Activity context, Plugin_pay.Opt_pay opt, Callback<Plugin_pay.Result_pay> callback) {
        log("pay called with opt: " + (opt == null ? "null" : opt.toString()), Log.DEBUG);
        // Every use of the callback is null-checked, so with a null callback pay still runs but
        // reports nothing.
        if (opt == null) {
            log("pay failed: opt is null", Log.ERROR);
            if (callback != null) {
                callback.fail(new Msg_pay("-1", "pay opt is null"));
            }
            return;
        }

        // 基础参数
        String userName = opt.userName;
        String userId = opt.userId;
        String nickname = opt.roleName;
        String serverId = opt.serverName;
        int money = opt.amount;
        // 游戏币数
        int gameMoney = opt.productPrice > 0 ? opt.productPrice : 1;
        // 游戏订单号
        String outTradeNo = (opt.orderNo != null) ? opt.orderNo : String.valueOf(System.currentTimeMillis());
        // 商品名、商品描述默认的信息
        String subject = (opt.productName != null) ? opt.productName : "subject";
        String body = (opt.productDesc != null) ? opt.productDesc : "body";
        // 其他附加信息
        String ext = opt.extInfo;
        // 支付回调地址
        String notifyUrl = (opt.callbackUrl != null) ? opt.callbackUrl : "";
        // 签名
        String sign = (opt.sign != null) ? opt.sign : "";

        // The sign is left out of this log line.
        log("pay params: uid=" + userId
                + ", userName=" + userName
                + ", nickname=" + nickname
                + ", server_id=" + serverId
                + ", money=" + money
                + ", gameMoney=" + gameMoney
                + ", out_trade_number=" + outTradeNo
                + ", subject=" + subject
                + ", body=" + body
                + ", ext=" + ext
                + ", notify_url=" + notifyUrl, Log.DEBUG);

        try {
            // 开放 API 需要 long 类型
            long uid = Long.parseLong(userId);
            GSCPubCommon gscPubCommon = GSCPubCommon.getInstance();

            // 这里的参数按照签名顺序传递
            gscPubCommon.pay(uid, userName, nickname, serverId, money, gameMoney,
                    outTradeNo, subject, body, ext, notifyUrl, sign,
                    new OrderCallbackListener() {
                        @Override
                        public void onSuccess(String outTradeNo, String bsTradeNo) {
                            log("pay success: out_trade_no=" + outTradeNo + ", bs_trade_no=" + bsTradeNo, Log.INFO);
                            if (callback != null) {
                                // The success data is one string holding both the game order
                                // number and the bilibili trade number.
                                callback.success(new Plugin_pay.Result_pay("out_trade_no=" + outTradeNo + ", bs_trade_no=" + bsTradeNo));
                            }
                        }

                        @Override
                        public void onFailed(String outTradeNo, BSGameSdkError bsGameSdkError) {
                            log("pay failed: out_trade_no=" + outTradeNo
                                    + ", errorCode=" + bsGameSdkError.getErrorCode()
                                    + ", errorMsg=" + bsGameSdkError.getErrorMessage(), Log.ERROR);
                            if (callback != null) {
                                // onFailed and onError are handled the same way: the SDK error
                                // code is passed as a string together with its message.
                                callback.fail(new Msg_pay(String.valueOf(bsGameSdkError.getErrorCode()), bsGameSdkError.getErrorMessage()));
                            }
                        }

                        @Override
                        public void onError(String outTradeNo, BSGameSdkError bsGameSdkError) {
                            log("pay error: out_trade_no=" + outTradeNo
                                    + ", errorCode=" + bsGameSdkError.getErrorCode()
                                    + ", errorMsg=" + bsGameSdkError.getErrorMessage(), Log.ERROR);
                            if (callback != null) {
                                callback.fail(new Msg_pay(String.valueOf(bsGameSdkError.getErrorCode()), bsGameSdkError.getErrorMessage()));
                            }
                        }
                    });
        } catch (Exception e) {
            log("Exception in pay: " + e.getMessage(), Log.ERROR);
            if (callback != null) {
                callback.fail(new Msg_pay("-1", "Exception: " + e.getMessage()));
            }
        }
    }
}
