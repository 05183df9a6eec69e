package com.zaltebex.xtlq.gf.android.flow;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.lorriria.sdk.activity.ModoReactBaseActivity;

/**
 * Shows an old-SDK React page over the game in a full-screen dialog (one at a time), or as its own
 * activity.
 */
public class DialogReact {

    public interface OnShowCallback {
        void onShow();
    }

    private static Dialog sDialog;

    /**
     * showRn: the page's React root is mounted (component and launch bundle of targetActivity);
     * closeReactImmediate: the dialog closes again right after it was shown.
     */
    public static void show(Activity activity, ReactInstanceManager reactInstanceManager, boolean showRn,
                            boolean closeReactImmediate, ModoReactBaseActivity targetActivity, OnShowCallback onShowCallback) {
        dismiss();
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        if (showRn && reactInstanceManager != null && targetActivity != null) {
            final ReactRootView rootView = new ReactRootView(activity);
            rootView.startReactApplication(reactInstanceManager, targetActivity.getMainComponentName(),
                    targetActivity.getLanchBundle());
            dialog.setContentView(rootView);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    rootView.unmountReactApplication();
                }
            });
        }
        sDialog = dialog;
        dialog.show();
        if (onShowCallback != null) {
            onShowCallback.onShow();
        }
        if (closeReactImmediate) {
            dismiss();
        }
    }

    /** Opens the page as its own activity. */
    public static void showReactImmediately(Activity activity, ModoReactBaseActivity targetActivity) {
        activity.startActivity(new Intent(activity, targetActivity.getClass()));
    }

    public static boolean isShowing() {
        return sDialog != null && sDialog.isShowing();
    }

    public static void dismiss() {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        sDialog = null;
    }
}
