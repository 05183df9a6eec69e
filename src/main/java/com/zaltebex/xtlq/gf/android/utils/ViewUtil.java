package com.zaltebex.xtlq.gf.android.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Adds and removes a view on top of an activity's content (the guide card). */
public class ViewUtil {

    /** True when a view with this id is already in the activity's content. */
    public static boolean isHasAttach(Activity activity, int id) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        return content != null && content.findViewById(id) != null;
    }

    public static void attach(Activity activity, View view) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        if (content != null && view.getParent() == null) {
            content.addView(view);
        }
    }

    public static void detach(Activity activity, View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
