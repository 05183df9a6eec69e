// Stand-in for Huawei HMS Core (com.huawei.hms), not served by the registry.
// There is no Huawei account here: a silent sign-in answers the account a test has set
// (setTestAccount), or ApiException 2001 "not signed in"; the sign-in page is answered by whoever
// answers its result (a test).
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;

public class AccountAuthManager {
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.SIGN_IN";

    private static AuthAccount testAccount;

    /** Test hook: the account a silent sign-in answers (null: not signed in). */
    public static void setTestAccount(AuthAccount account) {
        testAccount = account;
    }

    public static class AccountAuthService {
        public Task<AuthAccount> silentSignIn() {
            return testAccount == null ? Task.<AuthAccount>forException(new ApiException(2001, "not signed in")) : Task.forResult(testAccount);
        }

        public Intent getSignInIntent() {
            return new Intent(ACTION_SIGN_IN);
        }
    }

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService();
    }
}
