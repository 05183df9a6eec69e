package com.lorriria.driverlibrary.util;

import android.content.Context;
import android.widget.Toast;

/** The driver library's toasts: a short plain toast on top of com.lorriria.util.ToastUtil. */
public class ToastUtil extends com.lorriria.util.ToastUtil {

    public static void showMsg(Context context, String msg) {
        if (context == null || msg == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String msg) {
        showMsg(context, msg);
    }
}
