// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), not served by the
// registry. There is no Google account here: a sign-in answers "not signed in"
// (ApiException 4, SIGN_IN_REQUIRED) unless a test has set the account it hands back.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final int SIGN_IN_REQUIRED = 4;

    private static GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    /** Test hook: the account a sign-in hands back (null: not signed in). */
    public static void setSignedInAccount(GoogleSignInAccount account) {
        signedInAccount = account;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    // Added for the old SDK's sign-in manager, which passes a Context.
    public static GoogleSignInClient getClient(android.content.Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (signedInAccount == null) {
            return Tasks.forException(new ApiException(SIGN_IN_REQUIRED, "not signed in"));
        }
        return Tasks.forResult(signedInAccount);
    }
}
