/*
 * Wraps LINE SDK login and logout. login builds a profile-scope login intent on a background pool
 * thread and starts it for result with REQUEST_CODE. It uses app login when the LINE app is
 * installed and browser login otherwise. The host activity must forward its onActivityResult here,
 * where the result is read and reported through the OnLineLoginSuccess listener that login stored,
 * so login has to run first. logOut uses one lazily built LineApiClient shared by all instances.
 */
package com.lorriria.sdk.line;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.lorriria.sdk.R;
import com.lorriria.sdk.util.PhoneUtils;
import com.safedk.android.utils.Logger;

import java.util.Arrays;

/**
 * ================================================
 * 注 意：
 * <p>
 * 在AndroidManifest，application下添加meta-data,name为对应的ID
 * <meta-data
 * android:name="LINE_CHANNEL_ID"
 * android:value="YOUR_LINE_CHANNEL_ID" />
 * ================================================
 */
public class LineManager {
    // 换成CP自己申请的
    public static final String LINE_CHANNEL_ID = "YOUR_LINE_CHANNEL_ID";
    /**
     * The host must pass this code through unchanged; onActivityResult ignores any other code.
     */
    public static final int REQUEST_CODE = 20000;
    /**
     * volatile together with the double check in getLineApiClient makes every thread see the one
     * built client.
     */
    private static volatile LineApiClient lineApiClient;
    private OnLineLoginSuccess onLineLoginSuccess;

    private static LineApiClient getLineApiClient(Context context) {
        // 获取单例
        if (lineApiClient == null) {
            // The application context is the same object for every context of the app, so callers
            // holding different activities still share one lock.
            synchronized (context.getApplicationContext()) {
                if (lineApiClient == null) {
                    LineApiClientBuilder apiClientBuilder = new LineApiClientBuilder(context, LINE_CHANNEL_ID);
                    lineApiClient = apiClientBuilder.build();
                }
            }
        }
        return lineApiClient;
    }

    /**
     * 登录
     */
    public void login(final Activity context, final OnLineLoginSuccess onLineLoginSuccess) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            // The listener is written on the pool thread; onActivityResult reads it later when the
            // login screen returns.
            LineManager.this.onLineLoginSuccess = onLineLoginSuccess;
            Intent intent;
            try {
                LineAuthenticationParams authenticationParams = new LineAuthenticationParams.Builder()
                        .scopes(Arrays.asList(Scope.PROFILE))
                        .build();
                // Checks by package name whether the LINE app is installed, to pick app login over
                // browser login.
                if (PhoneUtils.checkApkExist(context, "jp.naver.line.android")) {
                    intent = LineLoginApi.getLoginIntent(context, LINE_CHANNEL_ID, authenticationParams);
                } else {
                    intent = LineLoginApi.getLoginIntentWithoutLineAppAuth(context, LINE_CHANNEL_ID, authenticationParams);
                }
                safedk_Activity_startActivityForResult(context, intent, REQUEST_CODE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 在Activity的onActivityResult中调用
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Context context) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
        switch (result.getResponseCode()) {
            case SUCCESS:
                try {
                    String accessToken = result.getLineCredential().getAccessToken().getTokenString();//access token
                    String userId = result.getLineProfile().getUserId();//User ID
                    String displayName = result.getLineProfile().getDisplayName();//User nickname
                    // The profile may have no picture, in which case null is passed to the
                    // listener.
                    String pictureUrl = null;// User image
                    if (result.getLineProfile().getPictureUrl() != null) {
                        pictureUrl = result.getLineProfile().getPictureUrl().toString();
                    }

                    if (onLineLoginSuccess != null) {
                        onLineLoginSuccess.loginSuccess(userId, displayName, accessToken, pictureUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case CANCEL:
                if (onLineLoginSuccess != null) {
                    // A cancelled login is reported as a failure with a localized string.
                    onLineLoginSuccess.loginFailure(context.getResources().getString(R.string.wx_cancel));
                }
                break;
            default:
                if (onLineLoginSuccess != null) {
                    // Every other response code passes the SDK's error message to the listener.
                    onLineLoginSuccess.loginFailure(result.getErrorData().getMessage());
                }
                break;
        }
    }

    /**
     * 登出
     */
    public void logOut(Context context) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                // logout is a network call, which is why it runs on the pool thread rather than
                // the caller's.
                getLineApiClient(context).logout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Logs the call, then starts the activity; a null intent is skipped silently.
     */
    public static void safedk_Activity_startActivityForResult(Activity activity,
            Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

}
