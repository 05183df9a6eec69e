/*
 * Checks whether the app may post notifications, and opens the system screen where the user can
 * change that. On Android 8.0 (O) and later it tries the app's notification settings page, before
 * that the app details page. If starting the first screen throws, it retries once with the app
 * details page.
 */
package com.lorriria.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

public class NoticeUtil {

    /** Whether the app's notifications are on. */
    public static boolean isPermissionOpen(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Opens the app's notification settings; false when no screen could be started. */
    public static boolean openPermissionSetting(Activity activity) {
        try {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            } else {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            }
            // Throws when no activity handles the intent, which sends control to the fallback
            // below.
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            // Fallback to the app details page; on O and later this is a different screen, before
            // O it repeats the same intent.
            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
                return true;
            } catch (Exception e2) {
                return false;
            }
        }
    }
}
