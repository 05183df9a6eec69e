/*
 * Sends a named event to UJoySDK, attaching opt.params only when it is a Map. The outcome is
 * reported through the optional callback, and any throwable is caught and turned into a failure.
 */
package com.lorriria.nt.ability.plugin.report;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.ujoy.games.sdk.UJoySDK;

import java.util.Map;

public class PluginAdapter_report_ujoy extends PluginAdapter<Plugin_report> {
    private static final String TAG = "Adapter_report_ujoy";
    private static final String LOG_PREFIX = "[UjoySDK] ";

    public PluginAdapter_report_ujoy() {
        classPath2CheckEnabled = "com.ujoy.games.sdk.UJoySDK";
        name = "ujoy";
        version = "1.0.0";
        apiList.add("send");
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
        Log.i(TAG, LOG_PREFIX + "report ujoy adapter init");
    }

    public void send(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        try {
            // A null opt or an empty eventName fails without calling the SDK.
            if (opt == null || TextUtils.isEmpty(opt.eventName)) {
                if (callback != null) {
                    callback.fail(new Msg_report("ujoy_send_invalid", "ujoyKey is empty"));
                }
                return;
            }

            // params 为 Map 时透传，否则不带参数
            Map<String, Object> ujoyParams = null;
            // Any params that is not a Map is dropped, and the event is sent with null parameters.
            // The cast is unchecked, so key and value types are not verified.
            if (opt.params instanceof Map) {
                ujoyParams = (Map<String, Object>) opt.params;
            }

            UJoySDK.trackEvent(opt.eventName, ujoyParams);
            if (callback != null) {
                callback.success(new Plugin_report.Result_send(1));
            }
        } catch (Throwable t) {
            // Catching Throwable also covers errors raised by the SDK call; the failure carries
            // the throwable's message.
            Log.e(TAG, LOG_PREFIX + "send error", t);
            if (callback != null) {
                callback.fail(new Msg_report("ujoy_send_exception", t.getMessage()));
            }
        }
    }
}
