/*
 * Login adapter for the OPPO game center on top of PluginAdapter_login_base. Each call goes
 * straight to GameCenterSDK and answers its Callback from the SDK's ApiCallback. login first
 * checks the app secret and initialises the SDK, while report and jumpToComment call getInstance
 * without initialising. Failures carry three origin codes, 10001 to 10003, registered in
 * setDefaultMsg and turned into message codes through getSubMsgCodeByOriginCode.
 */
package com.lorriria.nt.ability.plugin.adpter.oppo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lorriria.core.Callback;
import com.lorriria.nt.ability.plugin.login.Msg_login;
import com.lorriria.nt.ability.plugin.login.PluginAdapter_login_base;
import com.lorriria.nt.ability.plugin.login.Plugin_login;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OPPO game-center sign-in, base of the oppo login adapter (which lists the APIs): login answers
 * the SDK's {token, ssoid}; report sends the role (the enterGame options) to the game center;
 * jumpToComment opens the game center's comment page (status 1, or 0 when it cannot).
 */
public class PluginAdapter_oppo extends PluginAdapter_login_base {

    public PluginAdapter_oppo() {
        classPath2CheckEnabled = "com.nearme.game.sdk.GameCenterSDK";
        name = "oppo";
        version = "1.0.0";
    }

    @Override
    protected void setDefaultMsg(Context context) {
        // The base messages are kept, then this adapter's three codes are added on top.
        super.setDefaultMsg(context);
        mDefaultMsg.put(10001, "oppo_app_secret_empty");
        mDefaultMsg.put(10002, "oppo_login_error");
        mDefaultMsg.put(10003, "oppo_report_error");
    }

    public void login(Activity activity, Plugin_login.Opt_login opt, Callback<Plugin_login.Result_login> callback) {
        // A null or empty secret fails with 10001 before the SDK is touched.
        if (TextUtils.isEmpty(opt.oppoAppSecret)) {
            callback.fail(new Msg_login(getSubMsgCodeByOriginCode(10001)));
            return;
        }
        // Runs on every login, with the application context rather than the activity.
        GameCenterSDK.init(opt.oppoAppSecret, activity.getApplicationContext());
        GameCenterSDK.getInstance().doLogin(activity, new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                try {
                    // resultMsg must parse as a JSON object; other text fails with 10002 and the
                    // parser's message.
                    callback.success(new Plugin_login.Result_login(new JSONObject(resultMsg)));
                } catch (JSONException e) {
                    callback.fail(new Msg_login(getSubMsgCodeByOriginCode(10002), e.getMessage()));
                }
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                // The detail reads "code: message"; for example code 5 with message "x" gives "5:
                // x".
                callback.fail(new Msg_login(getSubMsgCodeByOriginCode(10002), resultCode + ": " + resultMsg));
            }
        });
    }

    public void report(Activity activity, Plugin_login.Opt_enterGame opt, Callback<Plugin_login.Result_report> callback) {
        JSONObject role = new JSONObject();
        try {
            // serverNo is sent under the key serverId. A null option leaves its key out, as put
            // with null removes it, and a swallowed JSONException leaves the role with the keys
            // put before it.
            role.put("roleId", opt.roleId).put("roleName", opt.roleName).put("roleLevel", opt.roleLevel)
                    .put("serverId", opt.serverNo).put("serverName", opt.serverName);
        } catch (JSONException ignored) {
        }
        GameCenterSDK.getInstance().doReportUserGameInfoData(role.toString(), new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                // The SDK's result text is passed on unparsed.
                callback.success(new Plugin_login.Result_report(resultMsg));
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                callback.fail(new Msg_login(getSubMsgCodeByOriginCode(10003), resultCode + ": " + resultMsg));
            }
        });
    }

    public void jumpToComment(Activity activity, Plugin_login.Opt_jumpToComment opt, Callback<Plugin_login.Result_jumpToComment> callback) {
        GameCenterSDK.getInstance().jumpToGameCenterComment(activity, new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                callback.success(new Plugin_login.Result_jumpToComment(1));
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                // A failure still goes through success, with 0, so this call never fails toward
                // JS.
                callback.success(new Plugin_login.Result_jumpToComment(0));
            }
        });
    }
}
