/*
 * Hooks OPPO push through HeytapPushManager. init initialises the SDK once per adapter instance,
 * then asks OppoRegisterManager to register and translates its callback into the caller's
 * callback. A successful state of 0 also fires "onConnected" on the static oppoPushEmitter, which
 * onInit relays to plugin listeners as a RegisterBean. Notification clicks are not handled here.
 */
package com.lorriria.nt.ability.plugin.push;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.heytap.msp.push.HeytapPushManager;
import com.lorriria.core.Callback;
import com.lorriria.core.Emitter;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.push.localpush.OppoRegisterManager;

public class PluginAdapter_oppoPush extends PluginAdapter<Plugin_push> {
    private static final String TAG = "Plugin_oppoPush";

    public static Emitter oppoPushEmitter = new Emitter();

    /**
     * Per instance and unsynchronized; it only stops HeytapPushManager.init from repeating, while
     * registration still runs on every init call.
     */
    private boolean isInit = false;

    @Override
    protected void onInit(Context ctx) {
        super.onInit(ctx);

        oppoPushEmitter.on("onConnected", new Emitter.Listener<String>() {
            @Override
            public void onEvent(String eventType, String registerID, Emitter emitter) {
                Log.i(TAG, "onConnected---> " + registerID);
                emit("onConnected", new RegisterBean(registerID));
            }
        });

    }

    public PluginAdapter_oppoPush() {
        classPath2CheckEnabled = "com.heytap.msp.push.HeytapPushManager";
        name = "oppopush";
        version = "1.0.0";
        apiList.add("init");
        apiList.add("getPushData");
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
    }

    public void init(final Activity activity, Plugin_push.Opt_init opt, final Callback<Plugin_push.Result_init> callback) {
        Log.i("Plugin_oppoPush", "oppoPush init");
        if (!isInit) {
            HeytapPushManager.init(activity, true);
            isInit = true;
        }
        // The application context is passed so the manager does not hold the activity.
        OppoRegisterManager.getInstance(activity.getApplicationContext()).handleRegister(new OppoRegisterManager.OppoRegisterCallback() {
            @Override
            public void onRegister(int pushState, String registerID) {
                // 0 表示注册成功
                if (pushState == 0) {
                    // Emitted before callback.success, so listeners see "onConnected" before the
                    // caller's result.
                    oppoPushEmitter.emit("onConnected", registerID);
                    if (callback != null) {
                        callback.success(new Plugin_push.Result_init(registerID));
                    }
                } else {
                    if (callback != null) {
                        // A nonzero state becomes the error code, and registerID is passed through
                        // as the message.
                        callback.fail(new Msg_push("" + pushState, registerID));
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) {
                    // Errors from the manager pass through with their code stringified.
                    callback.fail(new Msg_push("" + errorCode, errorMsg));
                }
            }

        });
    }

    public void getPushData(final Activity activity, Plugin_push.Opt_getPushData opt, final Callback<Plugin_push.Result_getPushData> callback) {

    }
}
