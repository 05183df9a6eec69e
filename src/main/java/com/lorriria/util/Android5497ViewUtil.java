package com.lorriria.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Works around Android issue 5497 (full-screen windows do not resize for the soft keyboard) for
 * one view: while the keyboard covers part of the window, the view's height is cut to the visible
 * part; when it goes away, the view gets its height back.
 */
public class Android5497ViewUtil {

    public static void assistView(Activity activity, View view) {
        if (activity == null || view == null) return;
        final View content = activity.findViewById(android.R.id.content);
        if (content == null) return;
        final int[] usableHeightPrevious = {0};
        final int originalHeight = view.getLayoutParams() != null ? view.getLayoutParams().height : ViewGroup.LayoutParams.MATCH_PARENT;
        content.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            content.getWindowVisibleDisplayFrame(r);
            int usableHeight = r.bottom;
            if (usableHeight == usableHeightPrevious[0] || view.getLayoutParams() == null) return;
            int fullHeight = content.getRootView().getHeight();
            int covered = fullHeight - usableHeight;
            if (covered > fullHeight / 4) {
                view.getLayoutParams().height = usableHeight;
            } else {
                view.getLayoutParams().height = originalHeight;
            }
            view.requestLayout();
            usableHeightPrevious[0] = usableHeight;
        });
    }
}
