package com.lorriria.sdk;

import android.app.Activity;

/** The keyboard-resize fix of the old SDK is com.lorriria.util.AndroidBug5497Workaround's, on the activity's content view. */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        com.lorriria.util.AndroidBug5497Workaround.assistActivity(activity);
    }
}
