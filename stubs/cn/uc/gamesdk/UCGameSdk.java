// Stand-in for the UC game SDK (cn.uc.gamesdk), not served by the registry. There is no UC account
// here: a login answers the session id a test has set (setTestSid) or "not signed in"; a payment is
// never made, the user leaves the pay page (onPayUserExit); exit is confirmed at once.
package cn.uc.gamesdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UCGameSdk {
    private static final UCGameSdk INSTANCE = new UCGameSdk();
    private static String testSid;

    private final List<SDKEventReceiver> receivers = new ArrayList<>();
    private int gameId;

    /** Test hook: the session id a login answers (null: not signed in). */
    public static void setTestSid(String sid) {
        testSid = sid;
    }

    public static UCGameSdk defaultSdk() {
        return INSTANCE;
    }

    public synchronized void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (!receivers.contains(receiver)) receivers.add(receiver);
    }

    public synchronized void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    private synchronized List<SDKEventReceiver> all() {
        return new ArrayList<>(receivers);
    }

    public void initSdk(Activity activity, int gameId) {
        this.gameId = gameId;
        for (SDKEventReceiver r : all()) {
            if (gameId > 0) r.onInitSucc();
            else r.onInitFailed("gameId is invalid");
        }
    }

    public void login(Activity activity) {
        for (SDKEventReceiver r : all()) {
            if (gameId <= 0) r.onLoginFailed("sdk not initialized");
            else if (testSid == null) r.onLoginFailed("not signed in");
            else r.onLoginSucc(testSid);
        }
    }

    public void logout(Activity activity) {
        for (SDKEventReceiver r : all()) r.onLogoutSucc();
    }

    public void pay(Activity activity, Map<String, String> params) {
        Map<String, String> orderInfo = new HashMap<>(params);
        for (SDKEventReceiver r : all()) r.onPayUserExit(orderInfo);
    }

    public void exit(Activity activity) {
        for (SDKEventReceiver r : all()) r.onExitSucc();
    }
}
