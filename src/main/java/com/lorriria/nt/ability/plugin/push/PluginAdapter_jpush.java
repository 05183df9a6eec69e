/*
 * Wires JPush into the plugin. init sets debug mode from the options, starts the SDK synchronously
 * and reports success with a fixed value. onInit relays "onConnected" strings from the static
 * jPushEmitter as RegisterBean events. It also watches Core new intents for a "customData" extra,
 * storing each payload for getPushData and emitting it as a notification click.
 */
package com.lorriria.nt.ability.plugin.push;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.nt.ability.PluginAdapter;

public class PluginAdapter_jpush extends PluginAdapter<Plugin_push> {

    /**
     * Any code emitting "onConnected" with a registration id here reaches plugin listeners, but
     * only after onInit has registered the relay.
     */
    public static Emitter jPushEmitter = new Emitter();

    private String customData = "";

    @Override
    protected void onInit(Context ctx) {
        super.onInit(ctx);
        jPushEmitter.on("onConnected", new Emitter.Listener<String>() {
            @Override
            public void onEvent(String eventType, String registerID, Emitter emitter) {
                emit("onConnected", new RegisterBean(registerID));
            }
        });

        Core.emitter.on(Core.ON_NEW_INTENT, new Emitter.Listener<Core.Data_new_intent>() {
            @Override
            public void onEvent(String eventType, Core.Data_new_intent data,
                                Emitter emitter) {
                if (data.intent != null) {
                    if (data.intent.getStringExtra("customData") != null) {
                        customData = data.intent.getStringExtra("customData");
                        Log.e("Core", "onNewIntent customData = "+customData);
                        // There is no repeat filtering, so the same payload delivered twice
                        // produces two click events.
                        emit(Core.NOTIFICATION_CLICK, customData);
                    }
                }
            }
        });
    }

    public PluginAdapter_jpush() {
        classPath2CheckEnabled = "cn.jpush.android.api.JPushInterface";
        name = "jpush";
        version = "1.0.1";
        apiList.add("init");
        apiList.add("getPushData");
    }

    @Override
    protected void setDefaultMsg(Context context) {
        // Adds no codes beyond the base defaults.
        super.setDefaultMsg(context);
    }

    public void init(Activity activity, Plugin_push.Opt_init opt, Callback<Plugin_push.Result_init> callback) {
        Log.i("JPushMessageService", "init: JPushInterface.init");
        // opt is dereferenced without a check, so init needs a non-null opt.
        JPushInterface.setDebugMode(opt.jpushDebug);
        JPushInterface.init(activity.getApplicationContext());

        // Success is reported as soon as the SDK init call returns, with 1 rather than a
        // registration id; a null callback is allowed.
        if(callback!=null)callback.success(new Plugin_push.Result_init(1));
    }

    public void getPushData(final Activity activity, Plugin_push.Opt_getPushData opt, final Callback<Plugin_push.Result_getPushData> callback) {
        Log.e("push", "成功调用 --- result： "+customData);
        // Unlike init, this path calls callback without a null check.
        callback.success(new Plugin_push.Result_getPushData(customData));
    }

}
