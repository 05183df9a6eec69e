// Stand-in for the TapTap SDK (com.taptap.sdk), not served by the registry.
// There is no TapTap account here: a login answers the account a test has set (setTestAccount), or
// fails with "not signed in".
package com.taptap.sdk.login;

import android.app.Activity;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

public class TapTapLogin {
    private static TapTapAccount testAccount;
    private static TapTapAccount current;

    /** Test hook: the account a login answers (null: not signed in). */
    public static void setTestAccount(TapTapAccount account) {
        testAccount = account;
    }

    public static void loginWithScopes(Activity activity, String[] scopes, TapTapCallback<TapTapAccount> callback) {
        if (testAccount == null) {
            callback.onFail(new TapTapException("not signed in"));
            return;
        }
        current = testAccount;
        callback.onSuccess(current);
    }

    public static TapTapAccount getCurrentTapAccount() {
        return current;
    }

    public static void logout() {
        current = null;
    }
}
