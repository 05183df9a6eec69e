/*
 * Builds the dialog once in the constructor, loads the page into its WebView, and wires both
 * buttons so that each one dismisses the dialog before it notifies the optional listener; callers
 * then only need show().
 */
package com.lorriria.nt.module.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.lorriria.modolibrary.R;

/**
 * The account-disposal agreement (dialog_cancellation_agreement): the page at the given URL, with
 * cancel and confirm, which close the dialog and tell the listener.
 */
public class CancelAgreementDialog {
    public interface AgreementListener {
        void onAgreementCancel(View view);

        void onAgreementConfirm(View confirmView);
    }

    private final Dialog dialog;

    public CancelAgreementDialog(Activity activity, String url, AgreementListener listener) {
        dialog = new Dialog(activity, R.style.CustomDialogStyle);
        dialog.setContentView(R.layout.dialog_cancellation_agreement);
        // The back key and outside touches don't close it, so the two buttons are the only way
        // out.
        dialog.setCancelable(false);
        WebView webView = dialog.findViewById(R.id.webView);
        // With a null or empty url nothing is loaded and the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        dialog.findViewById(R.id.agreement_cancel).setOnClickListener(v -> {
            // The dialog is already closed when the listener runs, and a null listener just closes
            // it.
            dialog.dismiss();
            if (listener != null) {
                listener.onAgreementCancel(v);
            }
        });
        dialog.findViewById(R.id.agreement_confirm).setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onAgreementConfirm(v);
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public Dialog getDialog() {
        return dialog;
    }
}
