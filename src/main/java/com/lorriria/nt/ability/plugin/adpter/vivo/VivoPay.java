/*
 * Wraps the static vivo union SDK calls behind one lazily created instance whose construction
 * records privacy consent and registers a handler for orders that were paid but not yet reported
 * complete. login, pay, consume and destory forward to the SDK and turn its callbacks into the
 * small listener interfaces at the bottom. queryPurchases only stores its listener and starts a
 * query; the handler from init answers that listener once and then clears it, so only the most
 * recently stored listener can receive a result.
 */
package com.lorriria.nt.ability.plugin.adpter.vivo;

import android.app.Activity;
import android.content.Context;

import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.List;

public class VivoPay {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile VivoPay mVivoPay;
    /**
     * At most one pending purchase query at a time: set by queryPurchases, used and cleared by the
     * missing-order handler.
     */
    private OnQueryPurchasesListener mOnQueryPurchasesListener;

    public static VivoPay getInstance(Context context) {
        if (mVivoPay == null) {
            synchronized (VivoPay.class) {
                if (mVivoPay == null) {
                    // The context is used only here, for the first creation; every later
                    // getInstance call returns this same object.
                    mVivoPay = new VivoPay(context);
                }
            }
        }
        return mVivoPay;
    }

    public VivoPay(Context context) {
        // Calling this constructor directly instead of getInstance runs init again.
        init(context);
    }

    public void init(Context context) {
        //初始化
        VivoUnionSDK.onPrivacyAgreed(context);
        // The handler is called with the list of unconsumed orders. If no query is pending the
        // list is dropped, and any exception thrown by the listener is caught and printed so it
        // does not propagate into the SDK.
        VivoUnionSDK.registerMissOrderEventHandler(context, list -> {
            try {
                //返回结果为未消耗的订单
                if (mOnQueryPurchasesListener != null) {
                    mOnQueryPurchasesListener.success(list);
                    // Cleared after delivery so that a later event without a new query does not
                    // notify the same caller twice.
                    mOnQueryPurchasesListener = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    //登录
    public void login(Activity activity, OnLoginCallback onLoginCallback) {
        //vivo 账号登录回调事件
        VivoUnionSDK.registerAccountCallback(activity, new VivoAccountCallback() {
            //登录成功
            @Override
            public void onVivoAccountLogin(String userName, String vivoOpenId, String authToken) {
                onLoginCallback.success(userName, vivoOpenId, authToken);
            }

            //登出成功
            @Override
            public void onVivoAccountLogout(int i) {
            }

            //登录取消
            @Override
            public void onVivoAccountLoginCancel() {
                onLoginCallback.failure(2000);
            }
        });
        // Login starts only after the account callback is registered, so the result has a
        // receiver; logout events are ignored and a cancelled login becomes code 2000.
        VivoUnionSDK.login(activity);
    }

    //支付
    public void pay(Activity activity, String appId, String orderNo, String productName, String productDesc,
                    String orderAmount, String vivoSignature, String extUid,
                    String notifyUrl, String roleId, String extInfo, VivoPayCallback callback) {
        // Every field is copied from the arguments unchanged; orderAmount is already a string
        // here.
        VivoPayInfo vivoPayInfo = new VivoPayInfo.Builder()
                .setAppId(appId)   // 必填，vivo游戏中心的appid
                .setCpOrderNo(orderNo)  // 必填
                .setExtInfo(extInfo)  // 透传参数
                .setNotifyUrl(notifyUrl)  // 必填
                .setOrderAmount(orderAmount)  // 必填
                .setProductDesc(productDesc)  // 必填
                .setProductName(productName)  // 必填
                .setRoleId(roleId)  // 必填
                .setVivoSignature(vivoSignature)
                .setExtUid(extUid)
                .build();
        VivoUnionSDK.payV2(activity, vivoPayInfo, callback);
    }

    //消耗订单
    public void consume(String purchaseToken) {
        // reportOrderComplete takes a list, so the single token is wrapped in a one-element list.
        List<String> selfOrderSerialList = new ArrayList<>();
        selfOrderSerialList.add(purchaseToken);
        VivoUnionSDK.reportOrderComplete(selfOrderSerialList);
    }

    //查询购买
    public void queryPurchases(Activity activity, String vivoOpenId, OnQueryPurchasesListener mOnQueryPurchasesListener) {
        try {
            // The listener is stored before the query starts so that the handler from init can
            // find it; if the query throws, failure gets 1000 with the exception message and the
            // field stays set.
            this.mOnQueryPurchasesListener = mOnQueryPurchasesListener;
            VivoUnionSDK.queryMissOrderResult(vivoOpenId);
        } catch (Exception e) {
            mOnQueryPurchasesListener.failure(1000, e.getMessage());
        }
    }

    //销毁退出
    public void destory(Activity activity, OnDestoryListener onDestoryListener) {
        //弹出退出
        VivoUnionSDK.exit(activity, new VivoExitCallback() {
            @Override
            public void onExitCancel() {
                onDestoryListener.failure(-200);
            }

            @Override
            public void onExitConfirm() {
                onDestoryListener.success();
            }
        });
    }

    public interface OnLoginCallback {
        void success(String userName, String vivoOpenId, String authToken);

        void failure(int code);
    }

    /**
     * success receives the untyped list passed to the missing-order handler registered in init.
     */
    public interface OnQueryPurchasesListener {
        void success(List list);

        void failure(int code, String msg);
    }

    public interface OnDestoryListener {
        void success();

        void failure(int code);
    }

}
