// Stand-in for the 233 Leyuan (Meta) game SDK (com.meta.android.mpg), not served by the registry.
// There is no 233 account here: init needs an app key and cp id (fails with 1 otherwise); a login
// answers the account a test has set (setTestAccount), or fails with 16 (no token); a payment is
// not made (answers -1 "not paid") unless a test has set one (setTestPayment); exit is confirmed at once.
package com.meta.android.mpg.common;

import android.app.Activity;
import android.text.TextUtils;

import com.meta.android.mpg.account.callback.AccountChangedListener;
import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.account.model.UserInfo;
import com.meta.android.mpg.initialize.InitCallback;
import com.meta.android.mpg.payment.callback.PayResultCallback;
import com.meta.android.mpg.payment.model.PayInfo;

import java.util.ArrayList;
import java.util.List;

public class MetaApi {
    public interface ExitCallback {
        void exitGame();
    }

    private static UserInfo testAccount;

    private static boolean testPaid;

    /** Test hook: the next payment is made (answers 0 "paid"). */
    public static void setTestPayment(boolean paid) {
        testPaid = paid;
    }
    public static final List<AccountChangedListener> accountListeners = new ArrayList<>();

    /** Test hook: the account a login answers (null: not signed in). */
    public static void setTestAccount(UserInfo account) {
        testAccount = account;
    }

    public static void initMetaSdk(Activity activity, String appKey, String cpId, InitCallback callback) {
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(cpId)) {
            callback.onInitializeFail(1, "app key or cp id is empty");
        } else {
            callback.onInitializeSuccess();
        }
    }

    public static void login(Activity activity, LoginResultCallback callback) {
        if (testAccount == null) {
            callback.loginFail(16, "not signed in");
        } else {
            callback.loginSuccess(testAccount);
        }
    }

    public static void registerAccountChangedListener(AccountChangedListener listener) {
        accountListeners.add(listener);
    }

    public static void unregisterAccountChangedListener(AccountChangedListener listener) {
        accountListeners.remove(listener);
    }

    public static void pay(Activity activity, PayInfo payInfo, PayResultCallback callback) {
        if (testPaid) {
            testPaid = false;
            callback.onPayResult(0, "paid");
            return;
        }
        callback.onPayResult(-1, "not paid");
    }

    public static void exitGame(Activity activity, ExitCallback callback) {
        callback.exitGame();
    }
}
