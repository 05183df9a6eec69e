/*
 * Collects texts and a callback through chained setters and creates the Dialog only inside show(),
 * so the setters must run before show() and getDialog() returns null until then. Each show() call
 * builds a new Dialog and stores it in the field. The buttons dismiss that dialog first, then call
 * open() or cancel() if a callback is set.
 */
package com.lorriria.nt.module.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorriria.modolibrary.R;

/**
 * Two-button permission dialog (plugin_dialog_common_auth): a title, a summary, and confirm and
 * cancel, which close the dialog and call open() or cancel(). It cannot be dismissed otherwise.
 */
public class CommonAuthDialog {
    public interface NotificationAuthCallback {
        void open();

        void cancel();
    }

    private final Activity activity;
    private String title;
    private String summary;
    private String confirmText;
    private String cancelText;
    private NotificationAuthCallback callback;
    private Dialog dialog;

    /**
     * Private, so instances come only from build().
     */
    private CommonAuthDialog(Activity activity) {
        this.activity = activity;
    }

    public static CommonAuthDialog build(Activity activity) {
        return new CommonAuthDialog(activity);
    }

    public CommonAuthDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonAuthDialog setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public CommonAuthDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public CommonAuthDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public CommonAuthDialog setCallback(NotificationAuthCallback callback) {
        this.callback = callback;
        return this;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public CommonAuthDialog show() {
        dialog = new Dialog(activity, R.style.CustomDialogStyle);
        dialog.setContentView(R.layout.plugin_dialog_common_auth);
        dialog.setCancelable(false);
        // These must follow setContentView, because setText looks each view up in the dialog.
        setText(R.id.tv_dialog_title, title);
        setText(R.id.tv_dialog_summary, summary);
        setText(R.id.tv_confirm, confirmText);
        setText(R.id.tv_cancel, cancelText);
        // The click handler reads the dialog field when clicked, so after a second show() it
        // dismisses the most recently built dialog.
        dialog.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            dialog.dismiss();
            if (callback != null) {
                callback.open();
            }
        });
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            if (callback != null) {
                callback.cancel();
            }
        });
        dialog.show();
        return this;
    }

    /**
     * Only a non-empty text replaces the view's text. For an empty or null one the title view is
     * hidden, while summary, confirm and cancel keep whatever the layout gives them; for example,
     * a null cancelText leaves the layout's own cancel label.
     */
    private void setText(int id, String text) {
        TextView tv = dialog.findViewById(id);
        if (!TextUtils.isEmpty(text)) {
            tv.setText(text);
        } else if (id == R.id.tv_dialog_title) {
            tv.setVisibility(View.GONE);
        }
    }
}
