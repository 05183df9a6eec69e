/*
 * Connects the cn.m4399.operate SDK to the plugin login flow. The first login call goes to doInit,
 * which creates the SDK on the UI thread. In single mode it initialises AdGame and reports the
 * current account. Otherwise it configures OperateCenter, initialises it, and then runs
 * M4399Login, which opens the SDK's login UI. In M4399Login, a cancelled session or a refused
 * privacy policy shows a modal dialog that offers retry or exit, and any other failure code is
 * shown in a Toast and sent to the callback. Once isInited is set, later login calls skip
 * initialisation. Logout or account-switch events from the SDK restart the app, and the back
 * button asks the SDK whether to quit.
 */
package com.lorriria.nt.ability.plugin.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.m4399.operate.AdGame;
import cn.m4399.operate.OpeInitedListener;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.User;

import com.lorriria.core.Callback;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.module.base.dialog.BasicAlertDialog;
import com.safedk.android.utils.Logger;

/**
 * 4399登陆 -适配器
 */
public class PluginAdapter_login_m4399 extends PluginAdapter_login_base {
    private static final String TAG="PluginAdapter_login4399";
    public PluginAdapter_login_m4399() {
        this.classPath2CheckEnabled = "cn.m4399.operate.OperateCenter";
        this.name = "m4399";
        this.version = "1.0.0";

        apiList.add("login");
    }
    /**
     * Set only inside doInit from OperateCenter.getInstance(); login after initialisation and
     * M4399Login rely on it already being assigned.
     */
    private OperateCenter mOpeCenter;

    /**
     * Failure codes from the SDK's login listener that M4399Login answers with a dialog instead of
     * failing; PULL_ERROR is the code this class reports itself when no account is logged in.
     */
    private static final int LOGIN_CANCEL = 18;    // 登录会话数据失效。
    private static final int POLICY_CANCEL = 24;   // 用户取消同意隐私政策。
    private static final int PULL_ERROR = 99;      // 拉取失败。
    private void doInit(Activity activity, Plugin_login.Opt_login opt, Callback<Plugin_login.Result_login> callback) {
        // The game key is read from resources before the work is posted to the UI thread, and both
        // config builders use it.
        String gameKey = activity.getString(R.string.m4399_game_key);
        Log.e(TAG, "4399 -- 开始初始化~~~");
        // All SDK setup runs on the UI thread, so doInit returns before any result; the callback
        // is reached later from the SDK listeners.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOpeCenter = OperateCenter.getInstance();
                // Single mode initialises through AdGame and only reads the current account; it
                // never opens the login UI.
                if (opt.isSingle) {
                    OperateConfig config = new OperateConfig.Builder(activity)
                            .setGameKey(gameKey)// 游戏的 GameKey
                            .setOrientation(activity.getRequestedOrientation())
                            .compatNotch(true)
                            .build();
                    AdGame.init(activity, config, new OpeInitedListener() {
                        @Override
                        public void onInitFinished() {
                            // isInited becomes true even when the check below fails, so the next
                            // login call skips doInit and goes straight to the checks in login.
                            isInited = true;
                            if (null != mOpeCenter) {
                                // When the SDK reports no logged-in account, the failure message
                                // is the string "99".
                                if (!mOpeCenter.isLogin()) {
                                    callback.fail(new Msg_login(String.valueOf(PULL_ERROR)));
                                    return;
                                }
                                User user = mOpeCenter.getCurrentAccount();
                                if (user != null) {
                                    Log.e(TAG, "4399 -- 获取用户信息成功~~~" + user.toString());
                                    callback.success(new Plugin_login.Result_login(user));
                                } else {
                                    Log.e(TAG, "4399 -- 获取用户信息失败~~~");
                                    callback.fail(new Msg_login("user info is null"));
                                }
                                return;
                            }
                            callback.fail(new Msg_login("sdk object is null"));
                        }
                    });
                } else {
                    OperateConfig config = new OperateConfig.Builder(activity)
                            .setDebugEnabled(false)// 是否开启 SDK 的 Debug 模式
                            .setGameKey(gameKey) // 游戏的 GameKey
                            .setOrientation(activity.getRequestedOrientation()) // 设置游戏的方向(横屏/竖屏)
                            .setPopLogoStyle(OperateConfig.PopLogoStyle.POPLOGOSTYLE_ONE)// 设置 悬浮框的已登录圆形图标样式
                            .setPopWinPosition(OperateConfig.PopWinPosition.POS_LEFT) // 设置 初始悬浮框的显示位置
                            .setSupportExcess(false)  // 设置游戏是否全面屏
                            .compatNotch(true)
                            .build();

                    // Only the non-single path checks for a null instance before use; a null
                    // instance ends in a "sdk object is null" failure.
                    if (mOpeCenter != null) {
                        mOpeCenter.setConfig(config);
                        mOpeCenter.init(activity, new OperateCenter.OnInitGlobalListener() {
                            @Override
                            public void onInitFinished(boolean isLogined, User user) {
                                // M4399Login is called whatever isLogined says, so the login flow
                                // always runs after a successful init.
                                isInited = true;
                                Log.i(TAG, "4399 SDK初始化成功，登录状态: "+isLogined );
                                M4399Login(activity, callback);
                            }

                            @Override
                            public void onUserAccountLogout(boolean isFromToolbar) {
                                // Both logout and account switch restart the whole app instead of
                                // notifying the callback.
                                m4399LogoutWorkaround(activity);
                            }
                            @Override
                            public void onSwitchUserAccountFinished(boolean isSwitchSuccess, User user) {
                                m4399LogoutWorkaround(activity);
                            }
                        });
                    } else {
                        callback.fail(new Msg_login("sdk object is null"));
                    }
                }
            }
        });

    }

    /**
     * Each retry from a dialog calls this again with the same callback, registering a new listener
     * and a new login attempt, so the callback hears only the final outcome.
     */
    private void M4399Login(Activity activity, Callback<Plugin_login.Result_login> callback){
        OperateCenter.OnLoginFinishedListener listener = new OperateCenter.OnLoginFinishedListener(){
            @Override
            public void onLoginFinished(boolean isLogined, int requestCode, User loginResult) {
                if (isLogined) {
                    callback.success(new Plugin_login.Result_login(loginResult));
                } else {
                    // Code 18: the dialog cannot be dismissed; the negative button ends the
                    // process with System.exit(0), and the positive one retries the login.
                    if (requestCode == LOGIN_CANCEL) {
                        new BasicAlertDialog(activity).builder()
                                .setTitle("请先登录")
                                .setMsg("还未登录呢，登录以继续哦")
                                .setCancelable(false)
                                .setNegativeButton(activity.getString(R.string.exit_btn_text), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        System.exit(0);
                                    }
                                })
                                .setPositiveButton(activity.getString(R.string.login_btn_text), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        M4399Login(activity, callback);
                                    }
                                }).show();
                    } else if (requestCode == POLICY_CANCEL) {
                        new BasicAlertDialog(activity).builder()
                                .setTitle("请先同意用户协议与隐私政策")
                                .setMsg("同意以后才能进入游戏哦~")
                                .setCancelable(false)
                                .setNegativeButton(activity.getString(R.string.exit_btn_text), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        System.exit(0);
                                    }
                                })
                                .setPositiveButton(activity.getString(R.string.login_btn_text), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        M4399Login(activity, callback);
                                    }
                                }).show();
                    } else {
                        // 拉取失败或者账户被封禁处理。
                        Toast.makeText(activity, "登录失败啦，错误码：" + requestCode + "，请联系客服解决哦",
                                Toast.LENGTH_LONG).show();
                        // For any other code, for example 25, the Toast shows 25 and the failure
                        // message is the string "25".
                        callback.fail(new Msg_login(String.valueOf(requestCode)));
                    }
                }
            }
        };
        mOpeCenter.login(activity, listener);
    }


    /**
     * Sleeps one second on the calling thread. It then launches the app's own launch activity
     * through makeRestartActivityTask, which clears the existing task, and exits the process.
     */
    private void m4399LogoutWorkaround(Activity activity){
        // 等待一秒后重启应用
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        safedk_Activity_startActivity(activity, Intent.makeRestartActivityTask(activity
                .getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName())
                .getComponent()));
        Runtime.getRuntime().exit(0);
    }

    /**
     * Before initialisation the call is handed to doInit, which performs the login itself once
     * init finishes; the return prevents a second flow.
     */
    public void login(Activity activity, Plugin_login.Opt_login opt, Callback<Plugin_login.Result_login> callback) {
        if (!isInited) {
            doInit(activity, opt, callback);
            return;
        }
        // After initialisation, single mode answers from the SDK's current account without showing
        // any UI.
        if (opt.isSingle) {
            if (mOpeCenter.isLogin()) {
                User user = mOpeCenter.getCurrentAccount();
                if (user != null) {
                    Log.e(TAG, "4399 -- 获取用户信息成功~~~" + user.toString());
                    callback.success(new Plugin_login.Result_login(user));
                } else {
                    Log.e(TAG, "4399 -- 获取用户信息失败~~~");
                    callback.fail(new Msg_login("user info is null" ));
                }
            } else {
                Log.e(TAG, "4399 -- 获取用户信息失败,未登录~~~");
                callback.fail(new Msg_login(String.valueOf(PULL_ERROR)));
            }

        } else {
            M4399Login(activity, callback);
        }

    }


    /**
     * Left empty because this SDK reports results through its listeners, not through activity
     * results.
     */
    @Override
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);

        // Descriptions for further SDK codes, such as 17 and 25, added to those set by the base
        // class.
        mDefaultMsg.put(3, "失败，通用code");
        mDefaultMsg.put(4, "超时，通用code");
        mDefaultMsg.put(5, "中止，通用code");
        mDefaultMsg.put(17, "不能取得游戏盒认证（一般是号被封了）");
        mDefaultMsg.put(19, "游戏不存在，GameKey问题");
        mDefaultMsg.put(21, "没有初始化");
        mDefaultMsg.put(22, "一键登录失败");
        mDefaultMsg.put(25, "网络问题，或者服务端问题");
    }

    /**
     * After the base handling, the SDK decides whether to quit; the process exits only when its
     * listener reports true. Nothing happens when the SDK was never created.
     */
    @Override
    protected void onBackButton(Activity activity) {
        super.onBackButton(activity);
        if(null != mOpeCenter){
            mOpeCenter.shouldQuitGame(activity, new OperateCenter.OnQuitGameListener() {
                @Override
                public void onQuitGame(boolean isQuit) {
                    if (isQuit) {
                        System.exit(0);
                    }
                }
            });
        }
    }

    /**
     * Same wrapper as in the LINE adapter: it logs through the SafeDK Logger and skips a null
     * intent.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
