// Stand-in for the Muu (MG) SDK (com.mgsdk.api), not served by the registry. Plain: burying points
// and game-log events are recorded in `calls` ({method, args...}); a game-log event is accepted.
package com.mgsdk.api;

import com.chsdk.listener.OnEventListener;

import java.util.ArrayList;

public class MGSdk {
    public static final ArrayList<Object[]> calls = new ArrayList<>();

    public static void customBuryingPoint(String adjustKey, String firebaseKey) {
        calls.add(new Object[]{"customBuryingPoint", adjustKey, firebaseKey});
    }

    public static void EventGameLog(String eventName, String json, OnEventListener listener) {
        calls.add(new Object[]{"EventGameLog", eventName, json});
        if (listener != null) listener.onSuccess();
    }

    // Account calls. There is no Muu account here: a login answers the account a test has set
    // (setTestAccount) or fails "not signed in"; entering the game and level updates need a
    // signed-in account (the game is exited / the update fails otherwise); logout signs out.
    private static String[] testAccount;
    private static boolean signedIn;

    /** Test hook: the account a login answers, {userName, userId, token} (null: not signed in). */
    public static void setTestAccount(String[] account) {
        testAccount = account;
        signedIn = false;
    }

    public static void login(android.app.Activity activity, LoginCallBack callBack, boolean autoLogin) {
        if (testAccount == null) {
            callBack.failed("not signed in");
            return;
        }
        signedIn = true;
        callBack.success(testAccount[0], testAccount[1], testAccount[2], false);
    }

    public static void enterGame(android.app.Activity activity, String serverNo, String serverName, String roleId,
                                 String roleName, int roleLevel, EnterGameCallBack callBack) {
        calls.add(new Object[]{"enterGame", serverNo, serverName, roleId, roleName, roleLevel});
        if (signedIn) callBack.success();
        else callBack.exit();
    }

    public static void updateLevel(String roleName, int roleLevel, GameCallBack callBack) {
        calls.add(new Object[]{"updateLevel", roleName, roleLevel});
        if (signedIn) callBack.success();
        else callBack.failed("not signed in");
    }

    public static void logoutAccount(android.app.Activity activity, LogoutCallBack callBack) {
        signedIn = false;
        callBack.success();
    }

    public static void handleActivityResult(android.app.Activity activity, android.content.Intent intent, int requestCode, int resultCode) {
    }

    private static String testPaidOrderId;

    /** Test hook: the next payment is made and answers this order id (null: it is cancelled, -1). */
    public static void setTestPayment(String orderId) {
        testPaidOrderId = orderId;
    }

    public static void onlinePay(android.app.Activity activity, String gameOrderNo, String skuId, String gameMoney,
                                 String gameMoneyName, String gamePayExtra, String productDesc, PayCallBack callBack) {
        String orderId = testPaidOrderId;
        testPaidOrderId = null;
        if (orderId == null) {
            callBack.failed(-1, "pay canceled");
        } else {
            callBack.success(orderId);
        }
    }
}
