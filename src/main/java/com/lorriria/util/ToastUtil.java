/*
 * Shows long toasts. One overload builds a bare TextView toast raised 90dp above the bottom; the
 * other posts a standard toast to an activity's UI thread.
 */
package com.lorriria.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {
    public static void showToast(Context context, String text) {
        Toast toast = new Toast(context);
        TextView tv = new TextView(context);
        tv.setText(text);
        toast.setView(tv);
        toast.setDuration(Toast.LENGTH_LONG);
        int bar = PhoneUtil.dip2px(context, 90.0F);
        toast.setGravity(Gravity.BOTTOM, 0, bar);
        toast.show();
    }


    public static void showToast(final Activity context, final String text) {
        if (context == null || context.isFinishing())
            return;
        context.runOnUiThread(() -> {
            // Checked again inside the runnable because the activity may begin finishing after the
            // post.
            if (context.isFinishing())
                return;
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
        });
    }
}
