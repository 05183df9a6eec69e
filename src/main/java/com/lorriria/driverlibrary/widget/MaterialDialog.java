/*
 * Wraps an AlertDialog.Builder in a chained API. builder() must be called first to create the
 * builder, the setters then configure it, and show() builds and displays the dialog. Button clicks
 * are adapted from the dialog callback to View.OnClickListener.
 */
package com.lorriria.driverlibrary.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/** A title/message dialog with up to two buttons, built in chained calls (over AlertDialog). */
public class MaterialDialog {

    private final Context context;
    private AlertDialog.Builder builder;

    public MaterialDialog(Context context) {
        this.context = context;
    }

    /**
     * Each call starts a fresh builder and drops earlier settings. Every setter and show() work on
     * the builder this creates.
     */
    public MaterialDialog builder() {
        builder = new AlertDialog.Builder(context);
        return this;
    }

    public MaterialDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public MaterialDialog setMsg(String msg) {
        builder.setMessage(msg);
        return this;
    }

    public MaterialDialog setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public MaterialDialog setNegativeButton(String text, final View.OnClickListener listener) {
        builder.setNegativeButton(text, (dialog, which) -> {
            if (listener != null) {
                // The adapted listener always receives a null View, so click handlers cannot use
                // their argument.
                listener.onClick(null);
            }
        });
        return this;
    }

    public MaterialDialog setPositiveButton(String text, final View.OnClickListener listener) {
        builder.setPositiveButton(text, (dialog, which) -> {
            if (listener != null) {
                listener.onClick(null);
            }
        });
        return this;
    }

    public AlertDialog show() {
        return builder.show();
    }
}
