package com.lorriria.sdk;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.lorriria.util.Android5497ViewUtil;

/** The keyboard-resize fix of the old SDK is com.lorriria.util.Android5497ViewUtil's, on the activity's content view. */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        View child = content == null ? null : content.getChildAt(0);
        if (child != null) {
            Android5497ViewUtil.assistView(activity, child);
        }
    }
}
