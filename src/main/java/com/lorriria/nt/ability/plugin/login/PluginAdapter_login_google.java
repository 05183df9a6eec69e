/*
 * Adapts Google Sign-In to the login plugin contract. login builds a sign-in client and launches
 * its intent under request code 10008. onActivityResult then turns the returned account into a
 * GoogleSignInBean or a failure message. The login callback is kept in a static field between
 * those two steps, so login must run before the result arrives, and a newer login replaces the
 * older callback. logout builds a fresh client with the same options and reports success once
 * sign-out completes.
 */
package com.lorriria.nt.ability.plugin.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.lorriria.core.Callback;
import com.lorriria.util.PhoneUtil;
import com.safedk.android.utils.Logger;

public class PluginAdapter_login_google extends PluginAdapter_login_base {


    /**
     * Static so the callback outlives the gap between launching the intent and receiving the
     * activity result. Only the most recent login's callback hears the outcome.
     */
    private static Callback<Plugin_login.Result_login> mLoginCallback;

    public PluginAdapter_login_google() {
        classPath2CheckEnabled = "com.google.android.gms.auth.api.signin.GoogleSignInClient";
        name = "google";
        version = "1.0.0";
        apiList.add("login");
        apiList.add("logout");
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        // These origin codes are passed through getSubMsgCodeByOriginCode when login reports the
        // missing package (10001) or a sign-in exception (10002).
        mDefaultMsg.put(10001, "google_not_install");
        mDefaultMsg.put(10002, "google_login_error");
    }


    public void login(Activity activity, Plugin_login.Opt_login opt, Callback<Plugin_login.Result_login> callback) {
        mLoginCallback = callback;
        // Sign-in is attempted only when the package com.android.vending is installed. Otherwise
        // the callback fails at once with code 10001 and no intent is started.
        if (PhoneUtil.checkApkExist(activity, "com.android.vending")) {
            Intent intent = getClient(activity, opt.googleServerId).getSignInIntent();
            // The request code must match the one onActivityResult checks, or the result is never
            // handled.
            safedk_Activity_startActivityForResult(activity, intent, 10008);
        } else
            mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10001)));
    }

    public void logout(Activity activity, Plugin_login.Opt_logout opt, Callback<Plugin_login.Result_logout> callback) {
        Task<Void> task = getClient(activity, opt.googleServerId).signOut();
        // The listener does not inspect the task, so success with value 1 is reported whatever the
        // sign-out outcome.
        task.addOnCompleteListener(activity, task1 -> callback.success(new Plugin_login.Result_logout(1)));
    }

    /**
     * Requests an ID token for the given server id plus the email scope. login and logout both
     * build their client here.
     */
    private GoogleSignInClient getClient(Activity activity, String serverId) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverId)
                .requestEmail()
                .build();
        return GoogleSignIn.getClient(activity, options);
    }

    @Override
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == 10008) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // getResult throws ApiException when sign-in did not succeed. The catch turns any
                // exception into a 10002 failure carrying its message.
                GoogleSignInAccount account = task.getResult(ApiException.class);


                if (mLoginCallback != null) {
                    // The ID token becomes accessToken, the account id becomes userId and the
                    // display name becomes nickName.
                    mLoginCallback.success(new Plugin_login.Result_login(new GoogleSignInBean(
                            account.getIdToken(), account.getId(), account.getDisplayName(), account)));
                }

            } catch (Exception e) {

                if (mLoginCallback != null)
                    mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10002), e.getMessage()));

            }


        }
    }

    public static void safedk_Activity_startActivityForResult(Activity activity, Intent intent, int i) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent is dropped without starting anything, so the pending login callback is not
        // called for that attempt.
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, i);
    }

    /**
     * Carries the sign-in result to the login callback. The fields are package-private, so only
     * code in this package reads them directly.
     */
    public static class GoogleSignInBean {
        String accessToken;
        String userId;
        String nickName;
        GoogleSignInAccount account;

        public GoogleSignInBean(String accessToken, String userId, String nickName, GoogleSignInAccount account) {
            this.accessToken = accessToken;
            this.userId = userId;
            this.nickName = nickName;
            this.account = account;
        }
    }
}
