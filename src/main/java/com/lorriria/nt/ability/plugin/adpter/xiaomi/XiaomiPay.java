/*
 * Wraps the Xiaomi game center SDK (MiCommplatform) for login, payment and exit, and turns each
 * SDK result code into a success or failure listener call. The instance comes from getInstance;
 * login returns an account the SDK already holds, or shows the SDK login when there is none. Code
 * 0 counts as success for login and payment and 10001 for exit; 20000 is produced locally when
 * setting up a payment throws a NullPointerException, and every other code is passed through
 * unchanged.
 */
package com.lorriria.nt.ability.plugin.adpter.xiaomi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lorriria.modolibrary.R;
import com.lorriria.util.LogUtil;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class XiaomiPay {
    private static XiaomiPay mXiaomiPay;

    /**
     * The context and init listener are used only when no instance is stored yet; once one exists
     * they are ignored.
     */
    public static XiaomiPay getInstance(Context context, OnInitProcessListener onInitProcessListener) {
        if (mXiaomiPay == null) {
            synchronized (XiaomiPay.class) {
                mXiaomiPay = new XiaomiPay(context, onInitProcessListener);
            }
        }
        return mXiaomiPay;
    }

    public XiaomiPay(Context context, OnInitProcessListener onInitProcessListener) {
        init(context, onInitProcessListener);
    }

    public void init(Context context, OnInitProcessListener onInitProcessListener) {
        MiAppInfo appInfo = new MiAppInfo();
        // The app id and key are read from this module's string resources.
        appInfo.setAppId(context.getString(R.string.xiaomi_app_id));
        appInfo.setAppKey(context.getString(R.string.xiaomi_app_key));
    }

    //初始化完成后，应用首次启动时候应在登录前检查用户隐私协议。
    public void userAgreed(Activity activity) {
        MiCommplatform.getInstance().onUserAgreed(activity);
    }

    public void login(Activity activity, OnLoginCallback onLoginCallback) {
        // If the SDK already has account info, success is called at once on the calling thread and
        // no login UI is shown.
        if (MiCommplatform.getInstance().getMiAccountInfo() != null) {
            onLoginCallback.success(MiCommplatform.getInstance().getMiAccountInfo());
        } else {
            MiCommplatform.getInstance().miLogin(activity, (code, miAccountInfo) -> {
                // Only code 0 is a successful login; any other code is passed raw to failure.
                if (code == 0) {
                    onLoginCallback.success(miAccountInfo);
                } else {
                    onLoginCallback.failure(code);
                }
            });
        }
    }

    public void pay(Activity activity, String cpOrderId, String cpUserInfo, int amount, int payType, int vipLevel, int vipMonth, String ext1, String ext2, String ext3,
                    OnPayListener onPayListener) {
        try {
            //商品信息
            MiBuyInfo miBuyInfo = new MiBuyInfo();
            miBuyInfo.setCpOrderId(cpOrderId);
            miBuyInfo.setCpUserInfo(cpUserInfo);
            //单位分
            miBuyInfo.setAmount(amount);
            Bundle bundle = new Bundle();
            miBuyInfo.setExtraInfo(bundle);
            // On success the listener gets the same MiBuyInfo built above, not an object returned
            // by the SDK.
            MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, code -> {
                LogUtil.log("xiaomi", "code=" + code);
                if (code == 0) {
                    onPayListener.success(miBuyInfo);
                } else {
                    //支付失败或取消
                    onPayListener.failure(code);
                }
            });
        } catch (NullPointerException e) {
            // A NullPointerException thrown while building the order or starting the payment is
            // reported as code 20000 instead of propagating.
            onPayListener.failure(20000);
        }
    }

    public void destroy(Activity activity, OnDestoryListener onDestoryListener) {
        MiCommplatform.getInstance().miAppExit(activity, code -> {
            // Any code other than 10001 is passed unchanged to failure.
            if (code == 10001) {
                //正常退出程序
                onDestoryListener.success();
            } else {
                onDestoryListener.failure(code);
            }
        });

    }

    public interface OnLoginCallback {
        void success(MiAccountInfo miAccountInfo);

        void failure(int code);
    }

    public interface OnPayListener {
        void success(MiBuyInfo miBuyInfo);

        void failure(int code);
    }

    public interface OnDestoryListener {
        void success();

        void failure(int code);
    }
}
