/*
 * A singleton that holds the pending login and payment callbacks and the game id last passed to
 * initSdk. login and pay store their callback, initialise the SDK when the game id changed, then
 * start the SDK call. The answer arrives later in the receiver, which takes the stored callback,
 * clears it and answers it. Answers reach the receiver only while it is registered.
 */
package com.lorriria.nt.ability.plugin.adpter.uc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorriria.core.Callback;
import com.lorriria.nt.ability.plugin.login.Msg_login;
import com.lorriria.nt.ability.plugin.login.Plugin_login;
import com.lorriria.nt.ability.plugin.pay.Msg_pay;
import com.lorriria.nt.ability.plugin.pay.Plugin_pay;

import java.util.Map;

import cn.uc.gamesdk.SDKEventReceiver;
import cn.uc.gamesdk.UCGameSdk;

/**
 * The app's wrapper of the UC game SDK, shared by the UC login and pay adapters: its receiver
 * (registered by registerUCReceiver) hands the SDK's answers to the pending login or payment. The
 * SDK is initialised with the game id before the first login or payment.
 */
public class UCPay {
    private static UCPay instance;

    /**
     * The context of the first getInstance call; onExitSucc finishes it only when it is an
     * Activity.
     */
    private final Context context;
    /**
     * One slot each: a newer login or pay replaces a callback not yet answered, which is then
     * never called.
     */
    private Callback<Plugin_login.Result_uc_login> loginCallback;
    private Callback<Plugin_pay.Result_pay> payCallback;
    /**
     * initSdk runs again only when a game id differs from the one recorded here.
     */
    private int initedGameId;

    private final SDKEventReceiver receiver = new SDKEventReceiver() {
        @Override
        public void onLoginSucc(String sid) {
            // Taken and cleared before use, so a second report from the SDK finds null and answers
            // nothing.
            Callback<Plugin_login.Result_uc_login> cb = loginCallback;
            loginCallback = null;
            if (cb != null) cb.success(new Plugin_login.Result_uc_login(sid));
        }

        @Override
        public void onLoginFailed(String desc) {
            Callback<Plugin_login.Result_uc_login> cb = loginCallback;
            loginCallback = null;
            if (cb != null) cb.fail(new Msg_login("login_error", desc));
        }

        @Override
        public void onCreateOrderSucc(Map<String, String> orderInfo) {
            Callback<Plugin_pay.Result_pay> cb = payCallback;
            payCallback = null;
            if (cb != null) cb.success(new Plugin_pay.Result_pay(orderInfo));
        }

        @Override
        public void onPayUserExit(Map<String, String> orderInfo) {
            Callback<Plugin_pay.Result_pay> cb = payCallback;
            payCallback = null;
            // The cast passes the order map as a plain Object when the Msg_pay constructor is
            // chosen.
            if (cb != null) cb.fail(new Msg_pay("paystate_paycancel", (Object) orderInfo));
        }

        @Override
        public void onExitSucc() {
            if (context instanceof Activity) ((Activity) context).finish();
        }
    };

    private UCPay(Context context) {
        this.context = context;
    }

    /**
     * Later calls return the first instance whatever context they pass.
     */
    public static synchronized UCPay getInstance(Context context) {
        if (instance == null) {
            instance = new UCPay(context);
        }
        return instance;
    }

    public void registerUCReceiver() {
        UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
    }

    public void unregisterUCReceiver() {
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
    }

    private void ensureInit(Activity activity, int gameId) {
        if (initedGameId != gameId) {
            initedGameId = gameId;
            UCGameSdk.defaultSdk().initSdk(activity, gameId);
        }
    }

    public void login(Activity activity, int gameId, Callback<Plugin_login.Result_uc_login> callback) {
        // Stored before init and login start, so an answer that arrives during them still finds
        // it.
        loginCallback = callback;
        ensureInit(activity, gameId);
        UCGameSdk.defaultSdk().login(activity);
    }

    public void logout(Activity activity) {
        UCGameSdk.defaultSdk().logout(activity);
    }

    public void pay(Activity activity, int gameId, UCPayInfo payInfo, Callback<Plugin_pay.Result_pay> callback) {
        payCallback = callback;
        ensureInit(activity, gameId);
        UCGameSdk.defaultSdk().pay(activity, payInfo.toParams());
    }

    public void exitGame(Activity activity) {
        UCGameSdk.defaultSdk().exit(activity);
    }

    /** The SDK takes no activity results here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
