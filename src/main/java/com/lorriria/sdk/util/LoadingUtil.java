/*
 * Keeps one non-cancelable ProgressBar dialog per activity in a weak map. showLoading creates and
 * shows it on the UI thread, and dismiss removes and closes it there; repeated showLoading calls
 * reuse the same dialog.
 */
package com.lorriria.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

import java.util.WeakHashMap;

/** One modal progress spinner per activity. */
public class LoadingUtil {

    private static final WeakHashMap<Activity, Dialog> DIALOGS = new WeakHashMap<>();

    public static void showLoading(Activity activity) {
        // A finishing activity gets no dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> {
            Dialog dialog = DIALOGS.get(activity);
            if (dialog == null) {
                dialog = new Dialog(activity);
                dialog.setCancelable(false);
                dialog.setContentView(new ProgressBar(activity));
                DIALOGS.put(activity, dialog);
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
        });
    }

    public static void dismiss(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            // The entry is removed, so the next showLoading builds a fresh dialog.
            Dialog dialog = DIALOGS.remove(activity);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }
}
