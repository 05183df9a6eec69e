package com.lorriria.nt.module.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.lorriria.modolibrary.R;

/**
 * Explanation of the permissions the game asks for (auth_explain_dialog), shown once the user has
 * agreed to the agreement at first start; its button closes it and calls onConfirm.
 */
public class AuthDialog {
    public interface OnConfirmListener {
        void onConfirm();
    }

    public static Dialog showAuthExplainDialog(Activity activity, Bundle config, OnConfirmListener listener) {
        Dialog dialog = new Dialog(activity, R.style.CustomDialogStyle);
        dialog.setContentView(R.layout.auth_explain_dialog);
        dialog.setCancelable(false);
        dialog.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });
        dialog.show();
        return dialog;
    }
}
