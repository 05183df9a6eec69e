/*
 * Restarts the app by launching its launch activity in a cleared new task, optionally with string
 * extras, and then finishing the calling activity.
 */
package com.lorriria.util;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

public class AppUtil {

    public static void restartGame(Activity activity) {
        restartGame(activity, null);
    }

    /** Starts the app's launch activity afresh (params as string extras) and finishes this one. */
    public static void restartGame(Activity activity, Map<String, String> params) {
        if (activity == null) return;
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // Without a launcher entry, the calling activity's own class is started again.
        if (intent == null) {
            intent = new Intent(activity, activity.getClass());
        }
        // CLEAR_TASK together with NEW_TASK removes the task's existing activities, so the
        // restarted activity is the only one left.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
