/*
 * Adapts the MGSdk login library to the plugin login interface. Each public method hands its MGSdk
 * call to the activity's UI thread and turns the library's listener callbacks into the plugin
 * Callback. Only login reports failure through callback.fail. enterGame, updateLevel and logout
 * report their outcome as a status code, 1 or 0, passed to callback.success. The login listener
 * also handles exit and account-logout signals from the library by ending the process or
 * restarting the game. onActivityResult forwards activity results to MGSdk.
 */
package com.lorriria.nt.ability.plugin.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.mgsdk.api.EnterGameCallBack;
import com.mgsdk.api.GameCallBack;
import com.mgsdk.api.LoginCallBack;
import com.mgsdk.api.MGSdk;
import com.lorriria.core.Callback;
import com.lorriria.util.AppUtil;

import java.util.HashMap;

/**
 * 沐游SDK登录适配器
 * <p>
 * 封装 MGSdk 的登录、登出、角色等级更新和进入游戏等功能
 * </p>
 *
 */
public class PluginAdapter_login_muu extends PluginAdapter_login_base {
    private static final String TAG = "PluginAdapter_login_muu";
    private static final String LOG_PREFIX = "[沐游SDK] ";

    public PluginAdapter_login_muu() {
        classPath2CheckEnabled = "com.mgsdk.api.MGSdk";

        name = "muu";
        version = "1.0.0";

        // Each registered API name matches a public method of this class: login, enterGame,
        // updateLevel and logout.
        apiList.add("login");
        apiList.add("enterGame");
        apiList.add("updateLevel");
        apiList.add("logout");
    }

    /**
     * 用户登录
     *
     * @param activity 当前Activity
     * @param opt      登录参数
     * @param callback 登录结果回调
     */
    public void login(Activity activity, Plugin_login.Opt_login opt, Callback<Plugin_login.Result_login> callback) {
        // runOnUiThread runs the call inline when already on the UI thread and posts it otherwise,
        // so the login result reaches the caller only through callback, never as a return value.
        Log.i(TAG, LOG_PREFIX + "==> login() 开始执行");

        // 在UI线程执行登录
        activity.runOnUiThread(() -> doLogin(activity, opt, callback));
    }

    /**
     * 执行登录操作
     */
    private void doLogin(Activity activity, Plugin_login.Opt_login opt, Callback<Plugin_login.Result_login> callback) {
        Log.i(TAG, LOG_PREFIX + "开始调用MGSdk.login() - allowAutoLogin: " + opt.allowAutoLogin);

        // opt.allowAutoLogin is passed as the last argument. Of the four listener methods, only
        // failed and success touch callback; exit and accountLogout act on the app directly.
        MGSdk.login(activity, new LoginCallBack() {
            /**
             * 登录失败回调
             *
             * @param reason 失败原因信息
             */
            @Override
            public void failed(String reason) {
                Log.e(TAG, LOG_PREFIX + "[FAILED] <== 登录失败回调");
                Log.e(TAG, LOG_PREFIX + "失败原因: " + reason);
                // Every login failure uses the fixed code muu_login_error with the library's
                // reason text as the message.
                callback.fail(new Msg_login("muu_login_error", reason));
            }

            /**
             * 登录成功回调
             *
             * @param userName      用户名
             * @param userId        用户ID
             * @param token         用户Token
             * @param isShowBindIcon 是否显示绑定图标
             */
            @Override
            public void success(String userName, String userId, String token, boolean isShowBindIcon) {
                Log.i(TAG, LOG_PREFIX + "[SUCCESS] <== 登录成功回调");
                // The log masks the token down to its last four characters, for example "abcdef12"
                // prints as "***ef12". Math.max keeps the index non-negative for short tokens, so
                // "abc" gives substring(0) and prints "***abc". A null or empty token prints
                // "null".
                Log.d(TAG, LOG_PREFIX + "用户信息 - userId: " + userId + ", userName: " + userName +
                      ", token: " + (TextUtils.isEmpty(token) ? "null" : "***" + token.substring(Math.max(0, token.length() - 4))) +
                      ", isShowBindIcon: " + isShowBindIcon);

                // 封装登录结果
                HashMap<String, Object> data = new HashMap<>();
                // The result map carries the full, unmasked token, unlike the log line above.
                data.put("userId", userId);           // 用户ID
                data.put("userName", userName);       // 用户名
                data.put("token", token);             // Token（敏感信息）
                data.put("isShowBindIcon", isShowBindIcon); // 是否显示绑定图标

                Plugin_login.Result_login result = new Plugin_login.Result_login(data);
                callback.success(result);
                Log.i(TAG, LOG_PREFIX + "登录结果已回调给上层");
            }

            /**
             * SDK触发退出游戏回调
             * <p>关闭所有Activity并终止进程</p>
             */
            @Override
            public void exit() {
                // No callback is invoked on this path. finishAffinity closes the activities in
                // this activity's task, and then the process is killed.
                Log.w(TAG, LOG_PREFIX + "SDK触发退出游戏回调");
                Log.i(TAG, LOG_PREFIX + "准备关闭所有Activity并退出进程 - SDK Version: " + Build.VERSION.SDK_INT);

                // 关闭所有Activity，退出应用
                activity.finishAffinity();
                Log.d(TAG, LOG_PREFIX + "已调用 finishAffinity()");

                Log.w(TAG, LOG_PREFIX + "即将终止进程...");

                // 终止应用进程
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }

            /**
             * 账号登出回调（SDK内部触发）
             */
            @Override
            public void accountLogout() {
                // callback is not invoked here. The restart uses the activity captured when login
                // was called, which may no longer be the foreground activity.
                Log.w(TAG, LOG_PREFIX + "SDK触发账号登出回调 - 用户切换账号或登出");
                // 账号登出，重启游戏让玩家切换账号
                AppUtil.restartGame(activity);
            }
        }, opt.allowAutoLogin);
    }

    /**
     * 进入游戏（上报角色信息）
     *
     * @param activity 当前Activity
     * @param opt      进入游戏参数
     * @param callback 进入游戏结果回调
     */
    public void enterGame(Activity activity, Plugin_login.Opt_enterGame opt, Callback<Plugin_login.Result_enterGame> callback) {
        // Every outcome goes to callback.success, with 1 for entered and 0 otherwise;
        // callback.fail is never called. This includes a missing roleId, the library's exit signal
        // and exceptions.
        Log.i(TAG, LOG_PREFIX + "==> enterGame() 开始执行");

        try {
            // 参数日志
            Log.d(TAG, LOG_PREFIX + "服务器信息 - serverNo: " + opt.serverNo + ", serverName: " + opt.serverName);
            Log.d(TAG, LOG_PREFIX + "角色信息 - roleId: " + opt.roleId + ", roleName: " + opt.roleName +
                  ", roleLevel: " + opt.roleLevel);

            // 参数校验
            if (TextUtils.isEmpty(opt.roleId)) {
                // TextUtils.isEmpty treats both null and "" as empty. In either case the method
                // answers with status 0 before MGSdk is touched.
                Log.e(TAG, LOG_PREFIX + "[FAILED] 参数校验失败 - roleId为空，无法上报进入游戏信息");
                Plugin_login.Result_enterGame result = new Plugin_login.Result_enterGame(0);
                callback.success(result);
                return;
            }

            // When the caller is already on the UI thread, MGSdk.enterGame runs inline inside this
            // try. Otherwise it is posted, and the catch below only covers the posting itself.
            Log.i(TAG, LOG_PREFIX + "开始调用MGSdk.enterGame()...");

            // 在UI线程执行进入游戏
            activity.runOnUiThread(() -> MGSdk.enterGame(activity, opt.serverNo, opt.serverName,
                    opt.roleId, opt.roleName, opt.roleLevel, new EnterGameCallBack() {

                /**
                 * 进入游戏成功回调
                 */
                @Override
                public void success() {
                    Log.i(TAG, LOG_PREFIX + "[SUCCESS] <== 进入游戏成功回调");
                    Log.d(TAG, LOG_PREFIX + "角色 [" + opt.roleName + "] 已成功进入服务器 [" + opt.serverName + "]");

                    // 返回成功状态
                    Plugin_login.Result_enterGame result = new Plugin_login.Result_enterGame(1);
                    callback.success(result);
                }

                /**
                 * 进入游戏退出回调
                 */
                @Override
                public void exit() {
                    // The library's exit signal maps to status 0, the same value used for
                    // validation failure and exceptions.
                    Log.e(TAG, LOG_PREFIX + "[FAILED] <== 进入游戏失败 - 用户触发退出");

                    // 返回失败状态
                    Plugin_login.Result_enterGame result = new Plugin_login.Result_enterGame(0);
                    callback.success(result);
                }
            }));

        } catch (Exception e) {
            Log.e(TAG, LOG_PREFIX + "[EXCEPTION] 进入游戏异常: " + e.getMessage(), e);
            Log.e(TAG, LOG_PREFIX + "异常堆栈: ", e);

            // 异常情况返回失败
            Plugin_login.Result_enterGame result = new Plugin_login.Result_enterGame(0);
            callback.success(result);
        }
    }

    /**
     * 更新角色等级
     *
     * @param activity 当前Activity
     * @param opt      更新等级参数
     * @param callback 更新结果回调
     */
    public void updateLevel(Activity activity, Plugin_login.Opt_updateLevel opt, Callback<Plugin_login.Result_updateLevel> callback) {
        // Uses the same status scheme as enterGame. Success gives 1; failure gives 0 plus the
        // library's message, both through callback.success. Unlike enterGame, there is no roleId
        // check.
        Log.i(TAG, LOG_PREFIX + "==> updateLevel() 开始执行");

        try {
            // 参数日志
            Log.d(TAG, LOG_PREFIX + "角色信息 - roleName: " + opt.roleName + ", roleLevel: " + opt.roleLevel);

            Log.i(TAG, LOG_PREFIX + "开始调用MGSdk.updateLevel()...");

            // 在UI线程执行更新等级
            activity.runOnUiThread(() -> MGSdk.updateLevel(opt.roleName, opt.roleLevel, new GameCallBack() {

                /**
                 * 更新成功回调
                 */
                @Override
                public void success() {
                    Log.i(TAG, LOG_PREFIX + "[SUCCESS] <== 角色等级更新成功回调");
                    Log.d(TAG, LOG_PREFIX + "角色 [" + opt.roleName + "] 等级已更新为 Lv." + opt.roleLevel);

                    // 返回成功状态
                    Plugin_login.Result_updateLevel result = new Plugin_login.Result_updateLevel(1);
                    callback.success(result);
                }

                /**
                 * 更新失败回调
                 *
                 * @param message 失败信息
                 */
                @Override
                public void failed(String message) {
                    Log.e(TAG, LOG_PREFIX + "[FAILED] <== 角色等级更新失败回调");
                    Log.e(TAG, LOG_PREFIX + "失败原因: " + message);

                    // 返回失败状态，包含错误信息
                    Plugin_login.Result_updateLevel result = new Plugin_login.Result_updateLevel(Integer.valueOf(0), message);
                    callback.success(result);
                }
            }));

        } catch (Exception e) {
            Log.e(TAG, LOG_PREFIX + "[EXCEPTION] 更新角色等级异常: " + e.getMessage(), e);
            Log.e(TAG, LOG_PREFIX + "异常堆栈: ", e);

            // 异常情况返回失败
            if (callback != null) {
                // The exception message can be null, in which case the result carries a null
                // message alongside status 0.
                Plugin_login.Result_updateLevel result = new Plugin_login.Result_updateLevel(Integer.valueOf(0), e.getMessage());
                callback.success(result);
            }
        }
    }

    /**
     * 登出账号
     *
     * @param activity 当前Activity
     * @param opt      登出参数
     * @param callback 登出结果回调
     */
    public void logout(Activity activity, Plugin_login.Opt_logout opt, Callback<Plugin_login.Result_logout> callback) {
        // Only a completion lambda is given to logoutAccount, so status 1 comes from there. Status
        // 0 comes only from an exception thrown on the calling thread.
        Log.i(TAG, LOG_PREFIX + "==> logout() 开始执行");

        try {
            Log.i(TAG, LOG_PREFIX + "开始调用MGSdk.logoutAccount()...");

            // 在UI线程执行登出
            activity.runOnUiThread(() -> MGSdk.logoutAccount(activity, () -> {
                Log.i(TAG, LOG_PREFIX + "[SUCCESS] <== 登出成功回调");
                Log.d(TAG, LOG_PREFIX + "用户已成功登出，清除本地会话");

                // 返回登出成功
                Plugin_login.Result_logout result = new Plugin_login.Result_logout(Integer.valueOf(1));
                callback.success(result);
            }));

        } catch (Exception e) {
            Log.e(TAG, LOG_PREFIX + "[EXCEPTION] 登出异常: " + e.getMessage(), e);
            Log.e(TAG, LOG_PREFIX + "异常堆栈: ", e);

            // 异常情况返回登出失败
            Plugin_login.Result_logout result = new Plugin_login.Result_logout(Integer.valueOf(0));
            callback.success(result);
        }
    }

    /**
     * 处理 Activity 结果
     *
     * @param activity    当前Activity
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param intent      返回数据
     */
    @Override
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, LOG_PREFIX + "==> onActivityResult() 收到Activity结果");
        Log.d(TAG, LOG_PREFIX + "参数 - requestCode: " + requestCode + ", resultCode: " + resultCode +
              ", hasIntent: " + (intent != null));

        try {
            // MGSdk takes the intent before requestCode and resultCode, so the order differs from
            // this method's parameters. If the call is posted, the log line below can print before
            // MGSdk has handled the result.
            activity.runOnUiThread(() -> MGSdk.handleActivityResult(activity, intent, requestCode, resultCode));
            Log.d(TAG, LOG_PREFIX + "已将Activity结果转发给MGSdk处理");
        } catch (Exception e) {
            Log.e(TAG, LOG_PREFIX + "[EXCEPTION] 处理ActivityResult异常: " + e.getMessage(), e);
        }
    }
}
