/*
 * Connects the TapTap SDK to the plugin's login API, offering login and logout. login first
 * validates the clientId. It then initialises the SDK once through doInit, tracked by isInit, and
 * starts a scoped login whose SDK callback turns the account into a TapTapLoginBean or into a
 * failure message. Cancellation and a missing clientId are reported through origin codes -1 and
 * -2, which are registered in setDefaultMsg. SDK login errors and logout errors use literal
 * message keys with details attached. Activity results are only logged and not forwarded.
 */
package com.lorriria.nt.ability.plugin.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.lorriria.core.Callback;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.plugin.login.bean.TapTapLoginBean;
import com.lorriria.util.LogUtil;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.util.HashMap;
import java.util.Map;

public class PluginAdapter_login_taptap extends PluginAdapter_login_base {
    private static final String TAG = "TapTapLogin";
    /**
     * Set true only after TapTapSdk.init returns without throwing; when initialisation fails it
     * stays false, so the next login attempts doInit again.
     */
    private boolean isInit = false;

    public PluginAdapter_login_taptap() {
        classPath2CheckEnabled = "com.taptap.sdk.login.TapTapLogin";
        name = "taptap";
        version = "1.0.0";
        apiList.add("login");
        apiList.add("logout");
    }

    /**
     * Reads clientId and clientKey from opt_login, falling back to the taptap_app_key and
     * taptap_app_token string resources for whichever one is null.
     */
    private void doInit(Context context, Plugin_login.Opt_login opt_login) {
        LogUtil.log(TAG, "开始初始化TapTap SDK");
        // Only the first eight characters of the clientId are logged: abcdefghijk is logged as
        // abcdefgh..., and a five-character id is logged whole followed by the ellipsis; the key
        // itself is never printed, only whether it was supplied.
        LogUtil.log(TAG, "初始化参数 - clientId: " + (opt_login.clientId != null ? opt_login.clientId.substring(0, Math.min(opt_login.clientId.length(), 8)) + "..." : "null") + 
                    ", clientKey: " + (opt_login.clientKey != null ? "已提供" : "null"));
        
        try {
            // 确定使用的clientId和clientKey
            String clientId = opt_login.clientId == null ? context.getResources().getString(R.string.taptap_app_key)
                    : opt_login.clientId;
            // When called from login, the clientId fallback never applies because login already
            // rejects a null or empty clientId, but a null clientKey still falls back to the
            // resource string.
            String clientKey = opt_login.clientKey == null ? context.getResources().getString(R.string.taptap_app_token)
                    : opt_login.clientKey;

            // 创建SDK配置
            TapTapSdkOptions options = new TapTapSdkOptions(clientId, clientKey, 0);
            options.setEnableLog(true);
            LogUtil.log(TAG, "TapTap SDK配置创建完成，启用日志: true");

            // 初始化TapTap SDK
            TapTapSdk.init(context, options);
            isInit = true;
            LogUtil.log(TAG, "TapTap SDK初始化成功");
        } catch (Exception e) {
            LogUtil.log(TAG, "TapTap SDK初始化失败: " + e.getMessage());
            // The failure is logged and swallowed; login goes on to call
            // TapTapLogin.loginWithScopes even when initialisation failed.
            isInit = false;
        }
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        LogUtil.log(TAG, "设置默认消息映射");
        mDefaultMsg.put(-1, "taptap_on_cancel");
        mDefaultMsg.put(-2, "taptap_on_client_id_null");
        LogUtil.log(TAG, "默认消息映射设置完成 - 取消: " + mDefaultMsg.get(-1) + ", 客户端ID为空: " + mDefaultMsg.get(-2));
    }

    public void login(Activity activity, Plugin_login.Opt_login opt_login,
            Callback<Plugin_login.Result_login> callback) {
        LogUtil.log(TAG, "开始TapTap登录流程");
        // An empty clientId is rejected the same way as null, with origin code -2; here and in
        // every other path the callback may be null and is then skipped.
        LogUtil.log(TAG, "登录参数检查 - clientId: " + (opt_login.clientId != null ? "已提供" : "null"));
        
        // 校验参数
        if (opt_login.clientId == null || opt_login.clientId.isEmpty()) {
            LogUtil.log(TAG, "登录失败：clientId为空或null");
            if (callback != null) {
                callback.fail(new Msg_login(getSubMsgCodeByOriginCode(-2)));
            }
            return;
        }

        // 确保SDK已初始化
        if (!isInit) {
            LogUtil.log(TAG, "SDK未初始化，开始初始化流程");
            doInit(activity, opt_login);
        } else {
            LogUtil.log(TAG, "SDK已初始化，跳过初始化步骤");
        }

        // 设置授权范围
        String[] scopes = { "public_profile" };
        LogUtil.log(TAG, "设置授权范围: public_profile");

        // 调用TapTap登录
        LogUtil.log(TAG, "调用TapTap登录API");
        // Requests only the public_profile scope; the outcome arrives asynchronously in one of the
        // three overrides below, each of which reports through the callback when it is not null.
        TapTapLogin.loginWithScopes(activity, scopes, new TapTapCallback<TapTapAccount>() {
            @Override
            public void onSuccess(TapTapAccount account) {
                LogUtil.log(TAG, "TapTap登录成功");
                // unionId and openId are truncated to eight characters in the log, and the access
                // token is logged only as present or null.
                LogUtil.log(TAG, "用户信息 - name: " + (account.getName() != null ? account.getName() : "null") +
                            ", avatar: " + (account.getAvatar() != null ? "已提供" : "null") +
                            ", unionId: " + (account.getUnionId() != null ? account.getUnionId().substring(0, Math.min(account.getUnionId().length(), 8)) + "..." : "null") +
                            ", openId: " + (account.getOpenId() != null ? account.getOpenId().substring(0, Math.min(account.getOpenId().length(), 8)) + "..." : "null") +
                            ", accessToken: " + (account.getAccessToken() != null ? "已获取" : "null"));
                
                // 将SDK返回的数据转换为项目格式
                TapTapLoginBean loginResult = new TapTapLoginBean(
                        account.getName(),
                        account.getAvatar(),
                        account.getUnionId(),
                        account.getOpenId(),
                        account.getAccessToken());
                
                LogUtil.log(TAG, "TapTap登录Bean创建完成");
                if (callback != null) {
                    callback.success(new Plugin_login.Result_login(loginResult));
                    LogUtil.log(TAG, "登录成功回调已执行");
                }
            }

            @Override
            public void onFail(TapTapException exception) {
                LogUtil.log(TAG, "TapTap登录失败: " + exception.getMessage());
                LogUtil.log(TAG, "异常详情 - localizedMessage: " + exception.getLocalizedMessage());
                
                // Puts the localized message under error and the plain message under description,
                // then serialises the map with Gson into the JSON string attached to the failure.
                Map<String, String> map = new HashMap<>();
                map.put("error", exception.getLocalizedMessage());
                map.put("description", exception.getMessage());
                String errorJson = new Gson().toJson(map);
                LogUtil.log(TAG, "错误信息JSON: " + errorJson);
                
                if (callback != null) {
                    // Uses the literal key taptap_login_error rather than a mapped origin code.
                    callback.fail(new Msg_login("taptap_login_error", errorJson));
                    LogUtil.log(TAG, "登录失败回调已执行");
                }
            }

            @Override
            public void onCancel() {
                LogUtil.log(TAG, "TapTap登录被用户取消");
                if (callback != null) {
                    callback.fail(new Msg_login(getSubMsgCodeByOriginCode(-1)));
                    LogUtil.log(TAG, "登录取消回调已执行");
                }
            }
        });
    }

    /**
     * Reports success with value 1 once TapTapLogin.logout returns; any exception becomes a
     * failure under taptap_logout_error carrying the exception message.
     */
    public void logout(Activity activity, Plugin_login.Opt_logout opt_logout,
            Callback<Plugin_login.Result_logout> callback) {
        LogUtil.log(TAG, "开始TapTap登出流程");
        
        try {
            TapTapLogin.logout();
            LogUtil.log(TAG, "TapTap登出API调用成功");
            
            if (callback != null) {
                callback.success(new Plugin_login.Result_logout(1));
                LogUtil.log(TAG, "登出成功回调已执行");
            }
        } catch (Exception e) {
            LogUtil.log(TAG, "TapTap登出过程中发生异常: " + e.getMessage());
            if (callback != null) {
                callback.fail(new Msg_login("taptap_logout_error", e.getMessage()));
            }
        }
    }

    @Override
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // 只记录日志
        LogUtil.log(TAG, "onActivityResult被调用 - requestCode: " + requestCode + ", resultCode: " + resultCode);
    }
}
