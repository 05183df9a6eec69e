// Stand-in for the bilibili game SDK (com.gsc.pub, com.bsgamesdk.android), not served by the registry.
// A payment is not made (onFailed, code -2 "cancelled") unless a test's call to setTestPayment
// gave the bilibili trade number it succeeds with.
package com.gsc.pub;

import com.bsgamesdk.android.callbacklistener.BSGameSdkError;
import com.bsgamesdk.android.callbacklistener.OrderCallbackListener;

public class GSCPubCommon {
    private static final GSCPubCommon instance = new GSCPubCommon();
    private static String testTradeNo;

    /** Test hook: the next payment is made with this bilibili trade number (null: cancelled). */
    public static void setTestPayment(String bsTradeNo) {
        testTradeNo = bsTradeNo;
    }

    public static GSCPubCommon getInstance() {
        return instance;
    }

    public void pay(long uid, String userName, String roleName, String serverId, int money, int gameMoney,
                    String outTradeNo, String subject, String body, String extensionInfo, String notifyUrl,
                    String sign, OrderCallbackListener listener) {
        String tradeNo = testTradeNo;
        testTradeNo = null;
        if (tradeNo == null) {
            listener.onFailed(outTradeNo, new BSGameSdkError(-2, "cancelled"));
        } else {
            listener.onSuccess(outTradeNo, tradeNo);
        }
    }
}
