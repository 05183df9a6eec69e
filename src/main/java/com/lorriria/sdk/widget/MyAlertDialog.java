package com.lorriria.sdk.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

/** The old SDK's notice dialog (over AlertDialog): title, message, an action button and an optional close button. */
public class MyAlertDialog {

    private final Activity activity;
    private AlertDialog.Builder builder;

    public MyAlertDialog(Activity activity) {
        this.activity = activity;
    }

    public MyAlertDialog builder() {
        builder = new AlertDialog.Builder(activity);
        return this;
    }

    public MyAlertDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public MyAlertDialog setMsg(String msg) {
        builder.setMessage(msg);
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        builder.setNegativeButton(text, (dialog, which) -> {
            if (listener != null) {
                listener.onClick(null);
            }
        });
        return this;
    }

    /** Adds a button that only closes the dialog. */
    public MyAlertDialog showFinishBtn() {
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
        return this;
    }

    public AlertDialog show() {
        return builder.show();
    }
}
