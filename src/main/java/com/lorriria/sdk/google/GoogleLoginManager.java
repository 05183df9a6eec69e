/*
 * Wraps Google Sign-In for a host activity, requesting an ID token for the server client ID from a
 * string resource plus the user's email. init must run first: it stores the static client, and
 * loginGoogle uses that client to start the sign-in screen. The host activity forwards its result
 * to onActivityResult, which passes the account's ID token, ID and display name to the listener.
 * Sign-out builds a separate client from a caller-supplied ID and notifies its listener when the
 * sign-out task completes.
 */
package com.lorriria.sdk.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.lorriria.sdk.R;
import com.lorriria.sdk.googlePay.OnGoogleSignOutListener;
import com.lorriria.sdk.googlePay.OnLoginSuccessListener;
import com.safedk.android.utils.Logger;

public class GoogleLoginManager {
    private static final String TAG="GoogleLoginManager";
    /**
     * Shared by every static call; only init assigns it, so it stays null until init has run.
     */
    private static GoogleSignInClient mGoogleSignInClient;

    /**
     * 初起化客户端api
     * @param activity
     */
    public static void init(Context activity) {
        // Configure sign-in to request the user's ID, email address, and basic profile. ID and
// basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.google_server_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    /**
     * 主动拉起谷歌登录界面
     * @param activity
     * @param requestCode
     * @param mListener  监听
     */
    public static void loginGoogle(Activity activity, int requestCode, OnLoginSuccessListener mListener){
        // Relies on the client built by init; the sign-in result comes back later through the host
        // activity's onActivityResult.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        safedk_Activity_startActivityForResult(activity, signInIntent, requestCode);
    }


    public static void onActivityResult(int requestCode ,Intent data ,int expectedRequestCode, OnLoginSuccessListener mListener){
        if (requestCode == expectedRequestCode) {
            // Only a result whose request code matches is handled; results for other request codes
            // pass through with nothing done.
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data),mListener);
        }
    }

    /**
     * 谷歌操作返回结果
     * @param completedTask
     */
    private static void handleSignInResult(Task<GoogleSignInAccount> completedTask, OnLoginSuccessListener mListener) {
        try {
            // getResult rethrows a failed sign-in as ApiException, so the listener is called only
            // on success; a failure is just logged and the listener gets no call.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            mListener.onSuccessResult(account.getIdToken(),account.getId(),account.getDisplayName());
            Log.d("TAG", "handleSignInResult: 登录成功" + account);
        } catch (ApiException e) {
            e.printStackTrace();
            Log.d("TAG", "handleSignInResult: 登录失败");
        }
    }

    public static void GoogleSingOut(Context activity, String clientWebLoginId, OnGoogleSignOutListener mListener){
        // Built the same way as in init, except that the ID-token client ID comes from the caller
        // instead of a resource.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientWebLoginId)
                .requestEmail()
                .build();
        GoogleSignInClient client = GoogleSignIn.getClient(activity, gso);
        // gso初始化的参数必须和登录的参数对应才能正常注销或者登录
        client.signOut().addOnCompleteListener((Activity) activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                mListener.onSignOutSuccess();
            }
        });
    }

    public static void safedk_Activity_startActivityForResult(Activity activity, Intent intent,
            int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent is dropped without starting anything or reporting back.
        if (intent == null) {
            return;
        }
        // The result for this request code returns to the activity's onActivityResult, which is
        // expected to call this class's onActivityResult.
        activity.startActivityForResult(intent, requestCode);
    }

}
