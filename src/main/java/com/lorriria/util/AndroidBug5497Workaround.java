package com.lorriria.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Works around Android issue 5497 (full-screen windows do not resize for the soft keyboard):
 * while the keyboard covers more than a quarter of the window, the view (by default the
 * activity's content child) is cut to the visible height; afterwards it gets its height back.
 */
public class AndroidBug5497Workaround {

    /** Whether the workaround applies right now. */
    public interface ShouldApplyChecker {
        boolean shouldApply();
    }

    public static void assistActivity(Activity activity) {
        if (activity == null) return;
        FrameLayout content = activity.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) return;
        assistActivity(activity, content.getChildAt(0), null);
    }

    public static void assistActivity(Activity activity, View view, ShouldApplyChecker checker) {
        if (activity == null || view == null) return;
        final View content = activity.findViewById(android.R.id.content);
        if (content == null) return;
        final int[] usableHeightPrevious = {0};
        final int originalHeight = view.getLayoutParams() != null ? view.getLayoutParams().height : ViewGroup.LayoutParams.MATCH_PARENT;
        content.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (view.getLayoutParams() == null) return;
            Rect r = new Rect();
            content.getWindowVisibleDisplayFrame(r);
            int usableHeight = r.bottom;
            if (usableHeight == usableHeightPrevious[0]) return;
            usableHeightPrevious[0] = usableHeight;
            int fullHeight = content.getRootView().getHeight();
            boolean keyboardShown = fullHeight - usableHeight > fullHeight / 4;
            if (keyboardShown && (checker == null || checker.shouldApply())) {
                view.getLayoutParams().height = usableHeight;
            } else {
                view.getLayoutParams().height = originalHeight;
            }
            view.requestLayout();
        });
    }
}
