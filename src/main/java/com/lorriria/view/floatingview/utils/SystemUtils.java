package com.lorriria.view.floatingview.utils;

import android.content.Context;

/** Screen facts the floating view places itself by. */
public class SystemUtils {

    /** The status bar height in pixels (the system's status_bar_height), 0 when unknown. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
