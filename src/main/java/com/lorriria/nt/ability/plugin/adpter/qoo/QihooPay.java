/*
 * A lazily created singleton that calls the static Matrix SDK methods and turns each JSON answer
 * into success or fail on the given Callback. login passes the current screen orientation, pay
 * passes a copy of the QihooPayInfo parameters, and logout ignores the SDK's answer.
 */
package com.lorriria.nt.ability.plugin.adpter.qoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorriria.core.Callback;
import com.lorriria.nt.ability.plugin.login.Msg_login;
import com.lorriria.nt.ability.plugin.login.Plugin_login;
import com.lorriria.nt.ability.plugin.pay.Msg_pay;
import com.lorriria.nt.ability.plugin.pay.Plugin_pay;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONObject;

/**
 * The app's wrapper of the Qihoo 360 game SDK, shared by the 360 login and pay adapters. Login
 * answers the JSON data of the SDK (access_token...); a failure carries the SDK's errno. A payment
 * answers the SDK's error_code: 0 paid, 1 cancelled, other failed (the codes the adapters map).
 */
public class QihooPay {
    /**
     * Created once by getInstance; the context passed to it is not kept.
     */
    private static QihooPay instance;

    private QihooPay(Context context) {
    }

    /**
     * synchronized, so two first calls still create one instance; later calls return it whatever
     * context they pass.
     */
    public static synchronized QihooPay getInstance(Context context) {
        if (instance == null) {
            instance = new QihooPay(context);
        }
        return instance;
    }

    private static boolean isLandscape(Activity activity) {
        // Only ORIENTATION_LANDSCAPE gives true; portrait and undefined give false.
        return activity.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }

    public void login(Activity activity, Callback<Plugin_login.Result_login> callback) {
        Matrix.login(activity, isLandscape(activity), data -> {
            try {
                JSONObject json = new JSONObject(data);
                int errno = json.optInt("errno", -1);
                // A missing errno reads as -1 and fails; errno 0 without a data object also fails,
                // with code "0".
                if (errno == 0 && json.optJSONObject("data") != null) {
                    callback.success(new Plugin_login.Result_login(json.optJSONObject("data")));
                } else {
                    callback.fail(new Msg_login(String.valueOf(errno), json.optString("errmsg")));
                }
            } catch (Exception e) {
                // Reached when the answer is not a JSON object.
                callback.fail(new Msg_login("login_error", e.getMessage()));
            }
        });
    }

    public void logout(Activity activity) {
        Matrix.logout(activity, data -> {
        });
    }

    public void pay(Activity activity, QihooPayInfo info, Callback<Plugin_pay.Result_pay> callback) {
        Matrix.pay(activity, info.toParams(), data -> {
            try {
                JSONObject json = new JSONObject(data);
                // Example: a missing error_code reads as -1 and maps to paystate_payunkown; a code
                // of 2 maps to paystate_payerror.
                int code = json.optInt("error_code", -1);
                if (code == 0) {
                    // Success passes the SDK's raw text, not the parsed object.
                    callback.success(new Plugin_pay.Result_pay(data));
                } else if (code == 1) {
                    callback.fail(new Msg_pay("paystate_paycancel", json.optString("error_msg")));
                } else {
                    callback.fail(new Msg_pay(code == -1 ? "paystate_payunkown" : "paystate_payerror", json.optString("error_msg")));
                }
            } catch (Exception e) {
                callback.fail(new Msg_pay("paystate_payerror", e.getMessage()));
            }
        });
    }

    /** The SDK answers through its callbacks, not through activity results. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
