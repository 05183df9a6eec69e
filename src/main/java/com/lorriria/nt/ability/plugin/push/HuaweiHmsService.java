package com.lorriria.nt.ability.plugin.push;

import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;

/**
 * HMS push messaging service: hands every new token ("onNewToken") and the data of every message
 * (Core.ON_NEW_INTENT, the customData string) to the static emitter, which
 * PluginAdapter_huaweiPush listens to.
 */
public class HuaweiHmsService extends HmsMessageService {
    private static final String TAG = "HuaweiHmsService";

    public static Emitter emitter = new Emitter();

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "onNewToken: " + token);
        emitter.emit("onNewToken", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        String data = message == null ? null : message.getData();
        Log.d(TAG, "onMessageReceived: " + data);
        emitter.emit(Core.ON_NEW_INTENT, data);
    }
}
