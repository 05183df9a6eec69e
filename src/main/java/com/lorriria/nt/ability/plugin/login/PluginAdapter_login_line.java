/*
 * Connects the LINE SDK to the plugin login flow. login first checks that the LINE app package is
 * installed, then builds a PROFILE-scoped login intent on the AsyncTask thread pool and starts it
 * with request code 20008. The result comes back through onActivityResult, which turns SUCCESS,
 * CANCEL and every other response code into a LineUser or a coded failure. That failure goes to
 * the callback that login saved in the static mLoginCallback, so login must run before the
 * activity result arrives. logout builds an API client and reports 1 or 0 through success.
 */
package com.lorriria.nt.ability.plugin.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.lorriria.core.Callback;
import com.lorriria.util.PhoneUtil;
import com.safedk.android.utils.Logger;

import java.util.Arrays;
import java.util.concurrent.Executor;

/**
 * LINE登录 -适配器
 */
public class PluginAdapter_login_line extends PluginAdapter_login_base {

    private static String TAG = "PluginAdapter_line";
    /**
     * Static so the callback outlives login and is still there in onActivityResult; each login
     * call overwrites it, so only the latest caller hears the result.
     */
    private static Callback<Plugin_login.Result_login> mLoginCallback;

    public PluginAdapter_login_line() {
        this.classPath2CheckEnabled = "com.linecorp.linesdk.auth.LineLoginApi";
        this.name = "line";
        this.version = "1.0.0";

        // apiList holds the operations this adapter offers, here login and logout.
        apiList.add("login");
        apiList.add("logout");
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);

        // Origin codes 10001 to 10003 are the ones raised in login and onActivityResult;
        // getSubMsgCodeByOriginCode turns them into the codes sent to the callback.
        mDefaultMsg.put(10001, "line_not_install");
        mDefaultMsg.put(10002, "line_login_error");
        mDefaultMsg.put(10003, "line_login_cancel");
    }

    public void login(Activity activity, Plugin_login.Opt_login opt_login, Callback<Plugin_login.Result_login> loginCallback) {
        mLoginCallback = loginCallback;
        Log.i(TAG, "line login--- " + opt_login.lineId);

        // Fails at once with 10001 when the jp.naver.line.android package is missing, before any
        // background work is queued.
        boolean exist = PhoneUtil.checkApkExist(activity, "jp.naver.line.android");
        if (!exist){
            mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10001)));
            return;
        }
        // The intent is built on AsyncTask.THREAD_POOL_EXECUTOR, so a 10002 failure from this
        // block reaches the callback on a worker thread.
        Executor cachedThreadPool = AsyncTask.THREAD_POOL_EXECUTOR;
        cachedThreadPool.execute(() -> {
            try {
                LineAuthenticationParams.Builder builder = new LineAuthenticationParams.Builder();
                // Set up scopes
                LineAuthenticationParams params = builder.scopes(Arrays.asList(Scope.PROFILE)).build();
                Intent intent = LineLoginApi.getLoginIntent(activity, opt_login.lineId, params);
                // Request code 20008 must match the check in onActivityResult, or the result is
                // never handled.
                safedk_Activity_startActivityForResult(activity, intent, 20008);
            } catch (Exception e) {
                if (mLoginCallback != null) {
                    mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10002), e.getMessage()));
                }
            }
        });
    }

    /**
     * An exception inside the task still calls success, with 0 instead of 1, so callers must read
     * the value to learn whether logout worked.
     */
    public void logout(Activity activity, Plugin_login.Opt_logout opt_logout, Callback<Plugin_login.Result_logout> loginCallback) {
        Executor cachedThreadPool = AsyncTask.THREAD_POOL_EXECUTOR;
        cachedThreadPool.execute(() -> {
            try {
                LineApiClient client = new LineApiClientBuilder(activity, opt_logout.lineId).build();
                client.logout();
                loginCallback.success(new Plugin_login.Result_logout(1));
            } catch (Exception e) {
                loginCallback.success(new Plugin_login.Result_logout(0));
            }
        });
    }

    @Override
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results for any other request code are left untouched.
        if (requestCode == 20008) {
            try {
                LineLoginResult loginResult = LineLoginApi.getLoginResultFromIntent(data);

                switch (loginResult.getResponseCode()) {
                    case SUCCESS:
                        String accessToken = loginResult.getLineCredential().getAccessToken().getTokenString();
                        String userId = loginResult.getLineProfile().getUserId();
                        String displayname = loginResult.getLineProfile().getDisplayName();
                        // The picture URL may be null; headUrl then stays null instead of calling
                        // toString on it.
                        String headUrl = loginResult.getLineProfile().getPictureUrl() != null ?
                                loginResult.getLineProfile().getPictureUrl().toString() : null;
                        if (mLoginCallback != null) {
                            mLoginCallback.success(new Plugin_login.Result_login(new LineUser(userId, displayname, accessToken, headUrl)));
                        }
                        break;
                    case CANCEL:
                        if (mLoginCallback != null) {
                            mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10003)));
                        }
                        break;
                    // Covers every response code other than SUCCESS and CANCEL and passes on the
                    // message from the result's error data.
                    default:
                        if (mLoginCallback != null) {
                            mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10002), loginResult.getErrorData().getMessage()));
                        }
                        break;
                }
            } catch (Exception e) {
                // An exception thrown while reading the result, such as a missing credential or
                // profile, is reported as 10002 with its message.
                if (mLoginCallback != null) {
                    mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10002), e.getMessage()));
                }
            }
        }
    }

    /**
     * Plain holder for the fields read on SUCCESS; it is wrapped in Result_login for the callback.
     */
    public static class LineUser {
        public LineUser(String userId, String userName, String accessToken, String headUrl) {
            this.userId = userId;
            this.userName = userName;
            this.accessToken = accessToken;
            this.headUrl = headUrl;
        }

        public String userId;
        public String userName;
        public String accessToken;
        public String headUrl;
    }

    /**
     * Logs the call through the SafeDK Logger, then starts the activity only for a non-null
     * intent; a null intent does nothing, so no result arrives.
     */
    public static void safedk_Activity_startActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
