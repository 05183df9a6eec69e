/*
 * Shows or clears one fixed notification whose number the launcher may display as a badge. Each
 * call replaces the previous one under the same id, so counts never stack.
 */
package com.lorriria.sdk.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/** The launcher badge: a silent notification carrying the count; a count of 0 removes it. */
public class FCMBadgeUtil {

    private static final String CHANNEL_ID = "modo_badge";
    private static final int NOTIFICATION_ID = 0x6d6f;

    public static void applyBadgeCount(Context context, int count) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Zero and negative counts both clear it.
        if (count <= 0) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        Notification.Builder builder;
        // From Android 8 a channel is required; creating an existing channel again leaves it
        // unchanged, so this can run on every call, and minimum importance keeps the notification
        // quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "badge", NotificationManager.IMPORTANCE_MIN);
            channel.setShowBadge(true);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat).setNumber(count).setContentTitle(String.valueOf(count));
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
