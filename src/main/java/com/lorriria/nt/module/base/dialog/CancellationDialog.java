/*
 * Builds the dialog in the constructor and lets callers chain setters that fill the title, message
 * and buttons before show(). Both buttons start hidden and appear only once their setter gives
 * them text and a listener; setConfirmBtnGone hides the confirm button again. The buttons never
 * dismiss the dialog themselves, so callers keep the instance and call dismiss() from their
 * listeners.
 */
package com.lorriria.nt.module.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.lorriria.modolibrary.R;

/**
 * Title, message and up to two buttons (dialog_cancellation). A button runs its listener; closing
 * the dialog is left to the listener.
 */
public class CancellationDialog {
    private final Dialog dialog;
    private final TextView txtTitle;
    private final TextView txtMsg;
    private final TextView btnPos;
    private final TextView btnNeg;

    public CancellationDialog(Activity activity) {
        dialog = new Dialog(activity, R.style.CustomDialogStyle);
        dialog.setContentView(R.layout.dialog_cancellation);
        dialog.setCancelable(false);
        txtTitle = dialog.findViewById(R.id.txt_title);
        txtMsg = dialog.findViewById(R.id.txt_msg);
        btnPos = dialog.findViewById(R.id.btn_pos);
        btnNeg = dialog.findViewById(R.id.btn_neg);
        // A dialog with no button setters called shows no buttons, and since it isn't cancelable
        // only dismiss() can close it.
        btnPos.setVisibility(View.GONE);
        btnNeg.setVisibility(View.GONE);
    }

    public CancellationDialog setTitle(String title) {
        txtTitle.setText(title);
        return this;
    }

    public CancellationDialog setMessage(String message) {
        txtMsg.setText(message);
        return this;
    }

    public CancellationDialog setConfirmButton(String text, View.OnClickListener listener) {
        btnPos.setText(text);
        btnPos.setVisibility(View.VISIBLE);
        // The listener replaces any earlier one; a null listener leaves the button visible with no
        // click action.
        btnPos.setOnClickListener(listener);
        return this;
    }

    public CancellationDialog setCancelButton(String text, View.OnClickListener listener) {
        btnNeg.setText(text);
        btnNeg.setVisibility(View.VISIBLE);
        btnNeg.setOnClickListener(listener);
        return this;
    }

    /**
     * Only visibility changes; the text and listener stay, so a later setConfirmButton call shows
     * the button again.
     */
    public CancellationDialog setConfirmBtnGone() {
        btnPos.setVisibility(View.GONE);
        return this;
    }

    public CancellationDialog show() {
        dialog.show();
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public Dialog getDialog() {
        return dialog;
    }
}
