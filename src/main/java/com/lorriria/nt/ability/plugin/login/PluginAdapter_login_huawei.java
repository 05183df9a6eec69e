/*
 * Drives Huawei HMS game login as a chain of asynchronous tasks. login initialises JosApps once,
 * then tries a silent sign-in, and opens the account sign-in screen if that fails. Once an account
 * is signed in, it fetches the current player and then the game player to build a HuaWeiResult.
 * The login callback is kept in a field and each step reports through it, with failures mapped
 * from codes 1001 to 1005. Init status 907135003 and current-player status 7018 can each trigger
 * re-initialisation, but hasRetriedInit allows only one retry per login. The floating buoy is
 * shown after init and on resume and hidden on pause. checkUpdate shows the update dialog when an
 * upgrade is found.
 */
package com.lorriria.nt.ability.plugin.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayersClientImpl;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AccountAuthResult;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.lorriria.core.Callback;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.module.base.dialog.BasicAlertDialog;
import com.safedk.android.utils.Logger;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import org.json.JSONException;

public class PluginAdapter_login_huawei extends PluginAdapter_login_base {

    private static final String TAG = "PluginAdapter_huawei";
    /**
     * True only after a successful init. login uses it to skip init, and onResume and onPause use
     * it to guard the buoy calls.
     */
    private boolean hasInit = false;
    /**
     * Shared by both retry paths, so a single login re-initialises at most once in total. login
     * resets it to false.
     */
    private boolean hasRetriedInit = false;
    /**
     * Replaced on every login and read by each asynchronous step, so overlapping logins report
     * only to the latest caller.
     */
    private Callback<Plugin_login.Result_login> mLoginCallback;

    /**
     * Request code for the account sign-in screen, matched again in onActivityResult.
     */
    private static final int SIGN_IN_INTENT = 3000;

    public PluginAdapter_login_huawei() {
        classPath2CheckEnabled = "com.huawei.hms.support.account.request.AccountAuthParams";
        name = "huawei";
        version = "1.0.0";
        apiList.add("login");
        apiList.add("checkUpdate");
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        mDefaultMsg.put(1001, "huawei_login_init_failed");
        mDefaultMsg.put(1002, "huawei_login_failed");
        mDefaultMsg.put(1003, "huawei_login_result_is_empty");
        mDefaultMsg.put(1004, "huawei_login_result_failed");
        mDefaultMsg.put(1005, "huawei_login_game_player_failed");
    }

    private void doInit(Activity activity) {
        Log.i(TAG, "doinit");
        AccountAuthParams mAuthParam = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME;
        // The anti-addiction exit handler passed here ends the process with System.exit(0).
        JosApps.getJosAppsClient(activity).init(new AppParams(mAuthParam, new AntiAddictionCallback() {
            @Override
            public void onExit() {
                System.exit(0);
            }
        })).addOnSuccessListener((Void aVoid) -> {
            Log.i(TAG, "huawei init success");
            PluginAdapter_login_huawei.this.hasInit = true;
            huaweiLogin(activity);
            // 展示浮标
            Games.getBuoyClient(activity).showFloatWindow();
        }).addOnFailureListener((Exception e) -> {
            // 异常处理
            Log.i(TAG, "huawei init failed: " + e.toString());
            if (e instanceof ApiException) {
                ApiException apiException = (ApiException) e;
                int statusCode = apiException.getStatusCode();
                Log.i(TAG, "huawei init statusCode: " + statusCode);
                // Status codes 7401 and 7002 are only logged, then fall through to the 1001
                // failure below.
                if (statusCode == 7401) {
                    Log.i(TAG, "has reject the protocol");
                } else if (statusCode == 7002) {
                    Log.i(TAG, "Network error");
                } else if (statusCode == 907135003 && !hasRetriedInit) {
                    // 重新初始化
                    hasRetriedInit = true;
                    // The retry returns without failing, so the callback waits on the second init.
                    // A repeat of 907135003 in the same login falls through to 1001.
                    doInit(activity);
                    return;
                } else {
                    Log.i(TAG, "other err");
                }
            }
            // Every failure that is not retried clears hasInit, including non-ApiException ones,
            // so the next login runs init again.
            PluginAdapter_login_huawei.this.hasInit = false;
            if (mLoginCallback != null)
                mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(1001)));
        });
    }

    public void login(Activity activity, Plugin_login.Opt_login opt, Callback<Plugin_login.Result_login> callback) {
        mLoginCallback = callback;
        // Resetting here gives each login its own single retry.
        hasRetriedInit = false;
        if (!hasInit) {
            doInit(activity);
        } else
            huaweiLogin(activity);
    }

    private void huaweiLogin(Activity activity) {
        Log.i(TAG, "huaweiLogin");
        //检查登录状态
        AccountAuthManager.getService(activity, getHuaweiIdParams()).silentSignIn()
                .addOnSuccessListener((AuthAccount authAccount) -> {
            // 静默登录成功
            Log.i(TAG, "huawei account silentSignIn");
            // A silent sign-in success skips the sign-in screen and goes straight to the player
            // lookup.
            getCurrentPlayer(activity);
        }).addOnFailureListener((Exception e) -> {
            // 静默登录失败
            Log.i(TAG, "华为帐号静默授失败");
            // Only ApiException failures open the sign-in screen. Other exception types are just
            // logged.
            if (e instanceof ApiException) {
                ApiException apiException = (ApiException) e;
                Log.i(TAG, "author fail: " + apiException.getStatusCode());
                // 帐号未登录时，启动帐号登录授权界面即可
                signInNewWay(activity);
            }
        });
    }

    public void signInNewWay(Activity activity) {
        Log.i(TAG, "signInNewWay");
        AccountAuthParams mAuthParam = getHuaweiIdParams();
        Intent intent = AccountAuthManager.getService(activity, mAuthParam).getSignInIntent();
        // The outcome comes back through onActivityResult with SIGN_IN_INTENT and is handled by
        // handleSignInResult.
        safedk_Activity_startActivityForResult(activity, intent, SIGN_IN_INTENT);
    }

    public void getCurrentPlayer(Activity activity) {
        Log.i(TAG, "getCurrentPlayer");
        ((PlayersClientImpl) Games.getPlayersClient(activity)).getCurrentPlayer()
                .addOnSuccessListener((Player player) -> {
            Log.i(TAG, "getCurrentPlayer onSuccess");
            // This player supplies the display name, sign, id, level and sign timestamp of the
            // final result.
            getGamePlayer(activity, player);
        }).addOnFailureListener((Exception e) -> {
            if (e instanceof ApiException) {
                ApiException apiException = (ApiException) e;
                int statusCode = apiException.getStatusCode();
                Log.i(TAG, "getCurrentPlayer onFailure ： " + statusCode);
                // 7018 reruns doInit, which on success restarts the chain from silent sign-in. The
                // retry is skipped if this login already used one.
                if (statusCode == 7018 && !hasRetriedInit) {
                    // 7018 时重新初始化
                    hasRetriedInit = true;
                    doInit(activity);
                    return;
                }
            }
            // Any failure that is not retried becomes code 1002, with the exception text in the
            // message.
            if (mLoginCallback != null)
                mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(1002), "currentPlayer fail=" + e.toString()));
        });
    }

    /**
     * Game-scoped auth parameters that also request an authorization code. Silent sign-in and the
     * sign-in screen both use them.
     */
    public AccountAuthParams getHuaweiIdParams() {
        return new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME)
                .setAuthorizationCode()
                .createParams();
    }


    @Override
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (SIGN_IN_INTENT == requestCode) {
            handleSignInResult(data, activity);
        }
    }


    @Override
    protected void onResume(Activity activity) {
        super.onResume(activity);
        // Buoy calls are skipped until init has succeeded.
        if (hasInit)
            // 重新展示浮标
            Games.getBuoyClient(activity).showFloatWindow();
    }

    @Override
    protected void onPause(Activity activity) {
        super.onPause(activity);
        if (hasInit)
            // 隐藏浮标
            Games.getBuoyClient(activity).hideFloatWindow();
    }

    private void handleSignInResult(Intent data, Activity activity) {
        // A null intent returns without calling the callback.
        if (null == data) {
            return;
        }
        String jsonSignInResult = data.getStringExtra("HUAWEIID_SIGNIN_RESULT");
        Log.i(TAG, "jsonSignInResult received");
        // A missing or empty HUAWEIID_SIGNIN_RESULT extra is reported as failure 1003.
        if (TextUtils.isEmpty(jsonSignInResult)) {
            if (mLoginCallback != null)
                mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(1003)));
            return;
        }
        try {
            AccountAuthResult result = new AccountAuthResult().fromJson(jsonSignInResult);
            Log.i(TAG, "signInResult: " + result);
            int statusCode = result.getStatus().getStatusCode();
            // Status 0 continues to the player lookup. 2012 shows a dialog instead of failing. Any
            // other status becomes failure 1004, with the code in the message, for example
            // statusCode=5.
            if (0 == statusCode) {
                getCurrentPlayer(activity);
            } else if (2012 == statusCode) {
                // The dialog cannot be cancelled. Its negative button ends the process, and its
                // positive button restarts from silent sign-in while the login callback stays
                // pending.
                activity.runOnUiThread(() -> new BasicAlertDialog(activity).builder()
                        .setTitle(activity.getString(R.string.login_game_title))
                        .setMsg(activity.getString(R.string.login_game_summary))
                        .setCancelable(false)
                        .setNegativeButton(activity.getString(R.string.exit_btn_text), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                System.exit(0);
                            }
                        }).setPositiveButton(activity.getString(R.string.login_btn_text), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PluginAdapter_login_huawei.this.huaweiLogin(activity);

                            }
                        }).show());
            } else {
                if (mLoginCallback != null)
                    mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(1004), "statusCode=" + result.getStatus().getStatusCode()));
            }
        } catch (JSONException loginParseException) {
        }
    }

    public void getGamePlayer(Activity activity, Player player) {
        Log.i(TAG, "getGamePlayer ");
        // Only the access token comes from the game player. Every other field comes from the
        // current player passed in.
        Games.getPlayersClient(activity).getGamePlayer().addOnSuccessListener((Player gamePlayer) -> {
            String accessToken, displayName, gameAuthSign, playerId, ts;
            // isAuth and newType are always reported as 1.
            int isAuth = 1, newType = 1, playerLevel;

            accessToken = gamePlayer.getAccessToken();
            displayName = player.getDisplayName();
            gameAuthSign = player.getPlayerSign();
            playerId = player.getPlayerId();
            playerLevel = player.getLevel();
            ts = player.getSignTs();


            Log.i(TAG, "displayName=" + displayName + " gameAuthSign=" + gameAuthSign + " playerId=" + playerId + " playerLevel=" + playerLevel + " ts=" + ts);
            if (mLoginCallback != null)
                mLoginCallback.success(new Plugin_login.Result_login(new HuaWeiResult(accessToken, displayName, gameAuthSign, isAuth, newType, playerId, playerLevel, ts)));
        }).addOnFailureListener((Exception e) -> {
            // Only ApiException failures reach the callback, as code 1005 with the exception text.
            if (e instanceof ApiException) {
                ApiException apiException = (ApiException) e;
                String result = "rtnCode:" + apiException.getStatusCode();
                Log.i(TAG, "getGamePlayer result: " + result);
                if (mLoginCallback != null)
                    mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(1005), "game player fail:" + e.toString()));

            }
        });
    }


    /**
     * The result arrives in HuaweiUpdateCallback.onUpdateInfo. The store-error callbacks only log
     * and never answer this callback.
     */
    public void checkUpdate(Activity activity, Plugin_login.Opt_checkUpdate opt, Callback<Plugin_login.Result_checkUpdate> callback) {
        // mustBtnOne 参数：true：表示单按钮;false：表示双按钮
        JosApps.getAppUpdateClient(activity).checkAppUpdate(activity, new HuaweiUpdateCallback(activity, opt.mustBtnOne, callback));
    }

    public static void safedk_Activity_startActivityForResult(Activity activity, Intent intent, int i) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, i);
    }


    /**
     * Public fields hand the player data to the login callback. The constructor leaves display
     * unset.
     */
    public static class HuaWeiResult {
        public String accessToken;
        public String displayName;
        public String gameAuthSign;
        public int isAuth;
        public int newType;
        public String playerId;
        public int playerLevel;
        public String ts;
        public String display;

        public HuaWeiResult(String accessToken, String displayName, String gameAuthSign, int isAuth, int newType, String playerId, int playerLevel, String ts) {
            this.accessToken = accessToken;
            this.displayName = displayName;
            this.gameAuthSign = gameAuthSign;
            this.isAuth = isAuth;
            this.newType = newType;
            this.playerId = playerId;
            this.playerLevel = playerLevel;
            this.ts = ts;
        }
    }

    private static class HuaweiUpdateCallback implements CheckUpdateCallBack {

        /**
         * Held weakly so a pending update check does not keep the activity alive. If the context
         * is gone, the dialog is skipped but success is still reported.
         */
        private final WeakReference<Context> mContextWeakReference;
        private final boolean mustBtnOne;

        private final Callback<Plugin_login.Result_checkUpdate> callback;

        public HuaweiUpdateCallback(Context context, boolean mustBtnOne, Callback<Plugin_login.Result_checkUpdate> callback) {
            mContextWeakReference = new WeakReference<>(context);
            this.mustBtnOne = mustBtnOne;
            this.callback = callback;
        }

        @Override
        public void onUpdateInfo(Intent intent) {
            if (null != intent) {
                // -99 is the fallback when status or failcause is absent. Both values are only
                // logged.
                int status = intent.getIntExtra("status", -99);
                Log.i(TAG, "check update status is:" + status);
                int rtnCode = intent.getIntExtra("failcause", -99);
                String rtnMessage = intent.getStringExtra("failreason");
                Log.i(TAG, "rtnCode = " + rtnCode + "rtnMessage = " + rtnMessage);
                Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                // The dialog is shown only when the extra is an ApkUpgradeInfo. Any other value,
                // or none, just reports success.
                if (info instanceof ApkUpgradeInfo) {
                    ApkUpgradeInfo apkUpgradeInfo = (ApkUpgradeInfo) info;
                    // update sdk提供的默认弹窗，参数1：activity类型的context，参数2：升级包信息，参数3：bool类型，true表示单按钮，false表示双按钮
                    Context context = mContextWeakReference.get();
                    if (null != context)
                        JosApps.getAppUpdateClient(context).showUpdateDialog(context, apkUpgradeInfo, mustBtnOne);
                    Log.i(TAG, "check update success and there is a new update");
                }
            }
            // Success with value 1 is reported whether or not an update was found, and even when
            // the intent is null.
            callback.success(new Plugin_login.Result_checkUpdate(1));
        }

        @Override
        public void onMarketInstallInfo(Intent intent) {
        }

        @Override
        public void onMarketStoreError(int i) {
            // Only logged. The checkUpdate callback receives nothing on this path.
            Log.e(TAG, "onMarketStoreError, code: " + i);
        }

        @Override
        public void onUpdateStoreError(int i) {
            Log.e(TAG, "onUpdateStoreError, code: " + i);
        }
    }


}
