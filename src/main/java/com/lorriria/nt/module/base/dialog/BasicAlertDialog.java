/*
 * Builder for a two-button alert. builder must be called first: it creates the Dialog and looks up
 * the four views that every setter, show and getDialog use, and before it those fields are null.
 * Every part starts hidden. Title and message become visible only with non-empty text, and a
 * button only once it is bound, so unset parts stay out of the layout.
 */
package com.lorriria.nt.module.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorriria.modolibrary.R;

/**
 * Alert with a title, a message and a negative and a positive button
 * (plugin_layout_basic_alert_dialog). A button closes the dialog and then runs its listener.
 */
public class BasicAlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private TextView btnNeg;
    private TextView btnPos;

    public BasicAlertDialog(Context context) {
        this.context = context;
    }

    /**
     * Calling this again makes a fresh dialog and views, dropping everything set on the earlier
     * one; it returns this for chaining.
     */
    public BasicAlertDialog builder() {
        dialog = new Dialog(context, R.style.CustomDialogStyle);
        dialog.setContentView(R.layout.plugin_layout_basic_alert_dialog);
        txtTitle = dialog.findViewById(R.id.txt_title);
        txtMsg = dialog.findViewById(R.id.txt_msg);
        btnNeg = dialog.findViewById(R.id.btn_neg);
        btnPos = dialog.findViewById(R.id.btn_pos);
        txtTitle.setVisibility(View.GONE);
        txtMsg.setVisibility(View.GONE);
        btnNeg.setVisibility(View.GONE);
        btnPos.setVisibility(View.GONE);
        return this;
    }

    public BasicAlertDialog setTitle(String title) {
        txtTitle.setText(title);
        // Empty or null text hides the view again, so setTitle("") undoes an earlier title.
        txtTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public BasicAlertDialog setMsg(String msg) {
        txtMsg.setText(msg);
        txtMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        return this;
    }

    public BasicAlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public BasicAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        bind(btnNeg, text, listener);
        return this;
    }

    public BasicAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        bind(btnPos, text, listener);
        return this;
    }

    /**
     * dismiss runs before the listener, so a click always closes the dialog, and a null listener
     * just closes it.
     */
    private void bind(TextView button, String text, View.OnClickListener listener) {
        button.setText(text);
        // Unlike title and message, a bound button is shown even when its text is empty.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    public void show() {
        dialog.show();
    }

    /**
     * Null until builder has run.
     */
    public Dialog getDialog() {
        return dialog;
    }
}
