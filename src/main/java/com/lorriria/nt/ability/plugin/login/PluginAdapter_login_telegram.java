/*
 * Provides Telegram Passport login. login starts an auth request whose result returns through the
 * activity result event. A listener registered in onInit matches that event by request code and
 * relays it to the callback stored by the latest login. A second listener watches new intents for
 * URIs whose authority is telegram and re-emits their query string as telegramLoginNotify. onInit
 * must therefore have run before a login result can be delivered.
 */
package com.lorriria.nt.ability.plugin.login;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.basic.Plugin_basic;
import com.lorriria.util.PhoneUtil;

import org.telegram.passport.PassportScope;
import org.telegram.passport.TelegramLoginButton;
import org.telegram.passport.TelegramPassport;

public class PluginAdapter_login_telegram extends PluginAdapter<Plugin_basic> {

    /**
     * Request code that ties the passport request started in login to the activity result
     * listener.
     */
    private static final int TG_PASSPORT_RESULT = 352;
    /**
     * Assigned only when the Telegram app is installed and a request is about to start; results
     * always go to whichever callback was stored last.
     */
    private Callback<Plugin_login.Result_login> callback;

    public PluginAdapter_login_telegram() {
        this.classPath2CheckEnabled = "org.telegram.passport.TelegramPassport";
        this.name = "telegram";
        this.version = "1.0.0";
        this.apiList.add("login");
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
        Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT,
                new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {
                    @Override
                    public void onEvent(String s, ActivityEvent.Data_onActivityResult data_onActivityResult,
                            Emitter emitter) {
                        // Results with other request codes are ignored. RESULT_OK succeeds with
                        // the whole event data. RESULT_FIRST_USER fails with origin code 10003,
                        // and any other result code, such as RESULT_CANCELED, fails with 10002;
                        // each failure carries the event data.
                        if (data_onActivityResult.requestCode == TG_PASSPORT_RESULT) {
                            if (callback != null) {
                                if (data_onActivityResult.resultCode == Activity.RESULT_OK) {
                                    callback.success(new Plugin_login.Result_login(data_onActivityResult));
                                } else if (data_onActivityResult.resultCode == Activity.RESULT_FIRST_USER) {
                                    callback.fail(
                                            new Msg_login(getSubMsgCodeByOriginCode(10003),
                                                    data_onActivityResult));
                                } else {
                                    callback.fail(
                                            new Msg_login(getSubMsgCodeByOriginCode(10002),
                                                    data_onActivityResult));
                                }
                            }
                        }
                    }
                });

        Core.emitter.on(Core.ON_NEW_INTENT, new Emitter.Listener<Core.Data_new_intent>() {
            @Override
            public void onEvent(String s, Core.Data_new_intent data_new_intent, Emitter emitter) {
                Uri data = data_new_intent.intent.getData();
                if (data != null && "telegram".equals(data.getAuthority())) {
                    String query = data.getQuery();
                    // The raw query is emitted unchanged and is null when the URI has none.
                    PluginAdapter_login_telegram.this.emit("telegramLoginNotify", query);
                }

            }
        });
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        mDefaultMsg.put(1000, "login_error");
        mDefaultMsg.put(10001, "telegram_not_install");
        mDefaultMsg.put(10002, "telegram_on_cancel");
        mDefaultMsg.put(10003, "telegram_error");
    }

    public void login(Activity context, Plugin_login.Opt_login params, Callback<Plugin_login.Result_login> callback) {
        try {
            if (PhoneUtil.checkApkExist(context, "org.telegram.messenger")) {
                this.callback = callback;
                // The button is created in code and clicked at once with performClick, so the
                // passport request starts immediately without the user pressing a visible button.
                TelegramLoginButton telegramLoginButton = new TelegramLoginButton(context);
                telegramLoginButton.setOnClickListener(v -> {
                    TelegramPassport.AuthRequest request = new TelegramPassport.AuthRequest();
                    request.botID = params.botID;
                    request.publicKey = params.publicKey;
                    request.nonce = params.nonce;
                    // botID, publicKey and nonce are copied from params, and only the email scope
                    // is requested.
                    request.scope = new PassportScope("email");
                    TelegramPassport.request(context, request, TG_PASSPORT_RESULT);
                });
                telegramLoginButton.performClick();
            } else {
                callback.fail(new Msg_login(getSubMsgCodeByOriginCode(10001)));
            }
        } catch (Exception | Error e) {
            // Errors as well as exceptions from any step, including building the button, are
            // reported with origin code 1000 and the throwable's message.
            callback.fail(new Msg_login(getSubMsgCodeByOriginCode(1000), e.getMessage()));
        }
    }
}
