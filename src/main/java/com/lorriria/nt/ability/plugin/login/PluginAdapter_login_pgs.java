/*
 * Signs the player in with Google Play Games and returns a PGSUserInfoBean. login first creates
 * the GamesSignInClient if needed, then calls signIn. Once that completes, it requests a
 * server-side access code for the google_server_id resource. auth then fetches the current player
 * and combines the player id, that code, a package name, a device value from PluginMgr and the
 * server id. Failures and cancellations at either step go to callback.fail with codes 1001 and
 * 1002; callback.success is reached only from auth.
 */
package com.lorriria.nt.ability.plugin.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.lorriria.core.Callback;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.nt.ability.plugin.login.bean.PGSUserInfoBean;

/**
 *
 <application>
 <meta-data android:name="com.google.android.gms.games.APP_ID"
 android:value="@string/game_services_project_id" />
 </application>

 <string name="game_services_project_id">YOUR_GAME_SERVICES_PROJECT_ID</string>

 *
 */
public class PluginAdapter_login_pgs extends PluginAdapter_login_base {

    final private static String TAG = "PlayGamesLogin";
    private GamesSignInClient gamesSignInClient;
    /**
     * String codes carried in Msg_login; failures use 1001 and cancellations 1002.
     */
    final private String LOGIN_SUCCESS = "1000";
    final private String LOGIN_FAILED  = "1001";
    final private String LOGIN_CANCEL  = "1002";
    public PluginAdapter_login_pgs() {
        classPath2CheckEnabled  = "com.google.android.gms.games.PlayGamesSdk";

        name = "pgs";
        version = "1.0.0";

        apiList.add("login");
    }

    /**
     * Sets isInited so later logins reuse the same client. login also re-initialises whenever the
     * client is null.
     */
    private void doInit(Activity activity){
        gamesSignInClient = PlayGames.getGamesSignInClient(activity);

        isInited = true;
    }
    private void auth(Activity activity, String code, Callback<Plugin_login.Result_login> callback){
        // Uses the channel package name from PluginMgr when that callback is registered, otherwise
        // the activity's own package name.
        String packageName = (PluginMgr.getInstance().onChannelPackNameCallback != null)?PluginMgr.getInstance().onChannelPackNameCallback.result():activity.getPackageName();
        PlayGames.getPlayersClient(activity).getCurrentPlayer().addOnCompleteListener((task) -> {
            // Only a successful task reaches callback.success here. Failure and cancellation are
            // answered by the listeners attached below.
            if (task.isSuccessful()) {
                PGSUserInfoBean pgsUserInfoBean = new PGSUserInfoBean(task.getResult().getPlayerId(), code, packageName, PluginMgr.getInstance().onDeviceCallback.result(), activity.getResources().getString(R.string.google_server_id));
                callback.success(new Plugin_login.Result_login(pgsUserInfoBean));
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, e.toString());
                callback.fail(new Msg_login(LOGIN_FAILED, e.getMessage()));
            }
        }).addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                callback.fail(new Msg_login(LOGIN_CANCEL));
            }
        });
    }

    public void login(Activity activity, Plugin_login.Opt_login opt, Callback<Plugin_login.Result_login> callback) {
        if(!isInited || gamesSignInClient == null){
            doInit(activity);
        }

        gamesSignInClient.signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task) {

                // This runs once signIn completes, whatever its outcome. Passing false leaves
                // forceRefreshToken off.
                gamesSignInClient.requestServerSideAccess(activity.getResources().getString(R.string.google_server_id),false)
                        .addOnCompleteListener((signCodeTask) -> {
                            // A successful task's result is the access code, which is converted to
                            // a String and handed to auth for the player lookup.
                            if (signCodeTask.isSuccessful()) {
                                // get accessCode of signCodeTask.getResult();
                                auth(activity, String.valueOf(signCodeTask.getResult()), callback);
                            }else if (!signCodeTask.isCanceled() && signCodeTask.getException() == null) {
                                // Reached only for a task that failed without an exception and was
                                // not cancelled. Tasks with an exception or a cancellation are
                                // answered by the listeners below, so fail is not sent twice for
                                // them.
                                callback.fail(new Msg_login(LOGIN_FAILED, "用户未登录！"));
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.e(TAG, "gameSinin fail: " + e.getMessage());
                                callback.fail(new Msg_login(LOGIN_FAILED, e.getMessage()));
                            }
                        }).addOnCanceledListener(new OnCanceledListener() {
                            @Override
                            public void onCanceled() {
                                callback.fail(new Msg_login(LOGIN_CANCEL));
                            }
                        });
            }
        });
    }

    @Override
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }
}
