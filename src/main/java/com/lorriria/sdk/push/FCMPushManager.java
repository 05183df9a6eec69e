package com.lorriria.sdk.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.Map;

/**
 * Push set-up of the old SDK: init makes the notification channel pushes arrive on; extraData is
 * the app info the game last received (re-sent when a push token arrives, EventBus message 35).
 */
public class FCMPushManager {

    private static final FCMPushManager INSTANCE = new FCMPushManager();
    private Map<String, Object> extraData;

    public static FCMPushManager getIntance() {
        return INSTANCE;
    }

    public Map<String, Object> getExtraData() {
        return extraData;
    }

    public void setExtraData(Map<String, Object> extraData) {
        this.extraData = extraData;
    }

    public void init(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }
}
