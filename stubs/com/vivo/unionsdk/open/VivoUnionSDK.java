// Stand-in for the vivo union SDK (com.vivo.unionsdk), not served by the registry. There is no vivo
// account (a login is cancelled); a payment is cancelled (-1) unless a test's call to
// setTestPayment gave the vivo trade number it succeeds with; a paid order stays "missed" (handed
// to the missed-order handler on queryMissOrderResult) until reported complete; the exit dialog is
// cancelled.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VivoUnionSDK {
    private static final List<OrderResultInfo> missedOrders = new ArrayList<>();
    private static MissOrderEventHandler missOrderEventHandler;
    private static VivoAccountCallback accountCallback;
    private static String testTransNo;

    /** Test hook: the next payment is made with this vivo trade number (null: cancelled). */
    public static synchronized void setTestPayment(String transNo) {
        testTransNo = transNo;
    }

    /** Test hook: forget every order. */
    public static synchronized void resetStandIn() {
        testTransNo = null;
        missedOrders.clear();
    }

    public static void onPrivacyAgreed(Context context) {
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        missOrderEventHandler = handler;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(Activity activity) {
        if (accountCallback != null) {
            accountCallback.onVivoAccountLoginCancel();
        }
    }

    public static void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        OrderResultInfo order = null;
        synchronized (VivoUnionSDK.class) {
            if (testTransNo != null) {
                order = new OrderResultInfo(payInfo.getCpOrderNo(), testTransNo, payInfo.getOrderAmount());
                missedOrders.add(order);
                testTransNo = null;
            }
        }
        callback.onVivoPayResult(order == null ? -1 : 0, order);
    }

    public static synchronized void reportOrderComplete(List<String> transNos) {
        Iterator<OrderResultInfo> it = missedOrders.iterator();
        while (it.hasNext()) {
            if (transNos.contains(it.next().getTransNo())) {
                it.remove();
            }
        }
    }

    public static void queryMissOrderResult(String openId) {
        List<OrderResultInfo> orders;
        synchronized (VivoUnionSDK.class) {
            orders = new ArrayList<>(missedOrders);
        }
        if (missOrderEventHandler != null) {
            missOrderEventHandler.process(orders);
        }
    }

    public static void exit(Activity activity, VivoExitCallback callback) {
        callback.onExitCancel();
    }
}
