// Stand-in for the Reyun tracking SDK (com.reyun.tracking.sdk), not served by the registry. Plain:
// every call is recorded in `calls` ({method, args...}) so a run can read it back; the device id
// is "unknown", as the SDK answers before it has one.
package com.reyun.tracking.sdk;

import android.app.Application;

import java.util.ArrayList;
import java.util.Map;

public class Tracking {
    public static final ArrayList<Object[]> calls = new ArrayList<>();
    public static InitParameters initParameters;
    public static boolean debugMode;

    public static void initWithKeyAndChannelId(Application application, InitParameters parameters) {
        initParameters = parameters;
        calls.add(new Object[]{"init", parameters.appKey, parameters.channelId});
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setEvent(String eventName, Map<String, Object> params) {
        calls.add(new Object[]{"setEvent", eventName, params});
    }

    public static void setRegisterWithAccountID(String accountId) {
        calls.add(new Object[]{"setRegisterWithAccountID", accountId});
    }

    public static void setLoginSuccessBusiness(String accountId) {
        calls.add(new Object[]{"setLoginSuccessBusiness", accountId});
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        calls.add(new Object[]{"setPayment", transactionId, paymentType, currencyType, currencyAmount});
    }

    public static String getDeviceId() {
        return "unknown";
    }

    public static String getImei2() {
        return "";
    }
}
