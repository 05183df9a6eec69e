/*
 * Lets activities and dialogs run one Runnable on back. On Android 13 and later, a
 * default-priority callback is registered on the dispatcher; before that, dialogs get a key
 * listener and activities are left to their onBackPressed. Registrations are never removed here.
 */
package com.lorriria.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.KeyEvent;
import android.window.OnBackInvokedDispatcher;

/** Runs an action on back, through the back dispatcher (Android 13+) or the back key. */
public class BackNavigationCompat {

    /** Before Android 13 the activity's own onBackPressed handles back; nothing is registered. */
    public static void register(Activity activity, Runnable onBack) {
        if (activity == null || onBack == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT, onBack::run);
        }
    }

    public static void register(Dialog dialog, Runnable onBack) {
        if (dialog == null || onBack == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            dialog.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT, onBack::run);
        } else {
            // The action runs only on key release, once per press. The key-down event is also
            // consumed by returning true, so the dialog's default cancel does not run.
            dialog.setOnKeyListener((d, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    onBack.run();
                    return true;
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            });
        }
    }
}
