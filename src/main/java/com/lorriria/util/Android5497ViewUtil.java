package com.lorriria.util;

import android.app.Activity;
import android.view.View;

/**
 * Works around Android issue 5497 (full-screen windows do not resize for the soft keyboard) for
 * one view: AndroidBug5497Workaround's fix, applied whenever the keyboard is shown.
 */
public class Android5497ViewUtil {

    public static void assistView(Activity activity, View view) {
        AndroidBug5497Workaround.assistActivity(activity, view, null);
    }
}
