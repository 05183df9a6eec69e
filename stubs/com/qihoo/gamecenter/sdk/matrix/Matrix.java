// Stand-in for the Qihoo 360 game SDK (com.qihoo.gamecenter.sdk.matrix), not served by the
// registry. There is no 360 account here: a login answers {"errno":0,"data":{"access_token"}} with
// the token a test has set (setTestAccessToken), or {"errno":-1,"errmsg":"not signed in"}; a payment
// is never made: {"error_code":1,"error_msg":"cancel"}; logout answers {"errno":0}.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.app.Application;

import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.gamecenter.sdk.protocols.IDispatcherCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class Matrix {
    public static final int FUNCTION_INIT = 257;

    private static String testAccessToken;
    private static boolean initialized;

    /** Test hook: the access token a login answers (null: not signed in). */
    public static void setTestAccessToken(String token) {
        testAccessToken = token;
    }

    public static void initInApplication(Application application) {
        initialized = true;
    }

    public static void setActivity(Activity activity, CPCallBackMgr.MatrixCallBack callBack, boolean isLandscape) {
        if (callBack != null) callBack.execute(activity, FUNCTION_INIT, initialized ? "init success" : "not initialized");
    }

    public static void login(Activity activity, boolean isLandscape, IDispatcherCallback callback) {
        JSONObject json = new JSONObject();
        try {
            if (testAccessToken == null) {
                json.put("errno", -1).put("errmsg", "not signed in");
            } else {
                json.put("errno", 0).put("data", new JSONObject().put("access_token", testAccessToken));
            }
        } catch (JSONException ignored) {
        }
        callback.onFinished(json.toString());
    }

    public static void logout(Activity activity, IDispatcherCallback callback) {
        callback.onFinished("{\"errno\":0}");
    }

    public static void pay(Activity activity, Map<String, String> params, IDispatcherCallback callback) {
        callback.onFinished("{\"error_code\":1,\"error_msg\":\"cancel\"}");
    }
}
