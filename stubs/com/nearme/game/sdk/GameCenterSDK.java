// Stand-in for the OPPO game SDK (com.nearme.game.sdk), not served by the registry. There is no
// OPPO account here: a login answers the token and ssoid a test has set (setTestAccount) as
// {"token","ssoid"}, or fails with 1004 "not signed in"; calls before init fail with 1001; role
// reports are kept in reports; the game center's comment page cannot open here (1012).
package com.nearme.game.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.nearme.game.sdk.callback.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GameCenterSDK {
    private static final GameCenterSDK INSTANCE = new GameCenterSDK();
    private static String[] testAccount;
    private static String appSecret;

    public final List<String> reports = new ArrayList<>();

    /** Test hook: the account a login answers, {token, ssoid} (null: not signed in). */
    public static void setTestAccount(String[] account) {
        testAccount = account;
    }

    public static void init(String secret, Context context) {
        appSecret = secret;
    }

    public static GameCenterSDK getInstance() {
        return INSTANCE;
    }

    public void doLogin(Context context, ApiCallback callback) {
        if (TextUtils.isEmpty(appSecret)) {
            callback.onFailure("sdk not initialized", 1001);
        } else if (testAccount == null) {
            callback.onFailure("not signed in", 1004);
        } else {
            try {
                callback.onSuccess(new JSONObject().put("token", testAccount[0]).put("ssoid", testAccount[1]).toString());
            } catch (JSONException e) {
                callback.onFailure(e.getMessage(), 1004);
            }
        }
    }

    public void doReportUserGameInfoData(String roleJson, ApiCallback callback) {
        if (TextUtils.isEmpty(appSecret)) {
            callback.onFailure("sdk not initialized", 1001);
            return;
        }
        reports.add(roleJson);
        callback.onSuccess("success");
    }

    public void jumpToGameCenterComment(Context context, ApiCallback callback) {
        callback.onFailure("game center not installed", 1012);
    }
}
