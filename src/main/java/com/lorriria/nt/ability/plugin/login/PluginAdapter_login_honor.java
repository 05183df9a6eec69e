/*
 * Adapts the Honor game center SDK (GCJointSdk) to the login plugin. login checks the app id,
 * registers the application once, then calls GCJointSdk.init, whose APICallback delivers the login
 * outcome. On success, the token, openid, unionId and displayName from the JSON message become a
 * HonorUserInfoBean. On failure, every code except the player closing the login screen is reported
 * with a JSON body. The anti-addiction callback fails the login and then ends the process. A back
 * press routes to the SDK exit flow, which finishes the activity for exit types 1 and 3.
 */
package com.lorriria.nt.ability.plugin.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.hihonor.gamecenter.gcjointsdk.APICallback;
import com.hihonor.gamecenter.gcjointsdk.ExitCallback;
import com.hihonor.gamecenter.gcjointsdk.sdk.AppParams;
import com.hihonor.gamecenter.gcjointsdk.sdk.GCJointSdk;
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.plugin.login.bean.HonorUserInfoBean;
import com.lorriria.nt.ability.plugin.pay.Msg_pay;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginAdapter_login_honor extends PluginAdapter_login_base {

    private String TAG = "PluginAdapter_login_honor";

    /**
     * Set on the UI thread once setApplication has run. It keeps later logins from registering the
     * application again.
     */
    private boolean hasInit = false;

    /**
     * Failures with this code are dropped, so a login closed by the player never reaches the
     * callback.
     */
    private static final int HONOR_CANCEL_LOGIN = 207013;//登录界面上，玩家主动关闭界面


    public PluginAdapter_login_honor() {
        classPath2CheckEnabled = "com.hihonor.gamecenter.gcjointsdk.sdk.GCJointSdk";
        name = "honor";
        version = "1.0.1";
        apiList.add("login");
    }

    private void doInit(Activity activity) {
        // setApplication is posted to the UI thread, so it may run after the GCJointSdk.init call
        // that login makes next.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GCJointSdk.setApplication(activity.getApplication());
                hasInit = true;
            }
        });
    }


    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        mDefaultMsg.put(21001, "honor_login_appid_empty");
        mDefaultMsg.put(21002, "honor_login_exit");
    }


    public void login(Activity activity, Plugin_login.Opt_login opt, Callback<Plugin_login.Result_login> callback) {
        Log.i(TAG, "荣耀登录:" + opt.honorAppId);
        // An empty app id fails immediately with code 21001 before any SDK call. A null honorAppId
        // throws NullPointerException here instead.
        if (opt.honorAppId.isEmpty()) {
            callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(21001)));
            return;
        }
        if (!hasInit) doInit(activity);
        //初始化 SDK
        GCJointSdk.init(
                new AppParams.Builder()
                        .setAppId(opt.honorAppId)
                        .setCpId(opt.honorCpId)
                        .setSanBoxToken("YOUR_SANDBOX_TOKEN")
                        .setEnableLog(opt.honorIsdebug)
                        .setAntiAddictionCallback(() -> {
                            // The failure is reported first because System.exit(0) on the next
                            // line terminates the process.
                            if (callback != null)
                                callback.fail(new Msg_login(getSubMsgCodeByOriginCode(21002)));
                            System.exit(0);
                        }).build(), new APICallback() {
                    @Override
                    public void onSuccess(String message) {
                        //初始化成功，获得游戏token、openId、unionId等信息
                        Log.i(TAG, "onSuccess");
                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            // getString throws JSONException if any of the four keys is missing.
                            // That exception is rethrown unchecked and no success callback is
                            // made.
                            HonorUserInfoBean honorUserInfoBean = new HonorUserInfoBean(jsonObject.getString("token"), jsonObject.getString("openid"), jsonObject.getString("unionId"), jsonObject.getString("displayName"));
                            if (callback != null) callback.success(new Plugin_login.Result_login(honorUserInfoBean));
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }

                    }

                    /**
                     * 登录失败
                     * @param errorCode
                     */
                    @Override
                    public void onFailure(final int errorCode, final String message) {
                        // The raw code is both mapped through getSubMsgCodeByOriginCode and kept
                        // in the JSON body. For example, errorCode 5 with message m gives an
                        // object whose code is the string "5" and whose errorMessage is m.
                        if (errorCode != HONOR_CANCEL_LOGIN) {
                            Map<String, String> alldata = new HashMap<>();
                            alldata.put("code", "" + errorCode);
                            alldata.put("errorMessage", message);
                            Gson gs = new Gson();
                            String json = gs.toJson(alldata);
                            if (callback != null)
                                callback.fail(new Msg_login(getSubMsgCodeByOriginCode(errorCode), json));
                        }
                    }
                }
        );
    }


    private void exit(Activity activity) {
        GCJointSdk.exit(activity, new ExitCallback() {
            @Override
            public void onExit(int type) {
                // Any other exit type leaves the activity running.
                if (type == 1 || type == 3) {
                    activity.finish();
                }
            }
        });
    }

    @Override
    protected void onBackButton(Activity activity) {
        super.onBackButton(activity);
        // The exit flow is posted to the UI thread after the base back-button handling has run.
        activity.runOnUiThread(() -> PluginAdapter_login_honor.this.exit(activity));
    }

    /**
     * Results are ignored, because every Honor login outcome arrives through the APICallback given
     * to init.
     */
    @Override
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }


}
