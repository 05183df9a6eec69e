package com.zaltebex.xtlq.gf.android.utils;

import android.app.Activity;
import android.app.AlertDialog;

/** The notice shown while the server is under maintenance: title and text, no buttons, not cancelable. */
public class SdkMaintenanceDialog {

    private final AlertDialog mDialog;

    public SdkMaintenanceDialog(Activity activity) {
        mDialog = new AlertDialog.Builder(activity).setCancelable(false).create();
    }

    public void show() {
        mDialog.show();
    }

    public void setConent(String title, String content) {
        mDialog.setTitle(title);
        mDialog.setMessage(content);
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
