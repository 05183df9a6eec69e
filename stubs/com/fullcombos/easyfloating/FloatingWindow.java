// Stand-in for easyfloating's FloatingWindow (com.fullcombos.easyfloating), not served by the
// registry: init() starts a new configuration; show(activity) puts its content over the
// activity's content at the given position, hide() takes it away.
package com.fullcombos.easyfloating;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class FloatingWindow {

    public static final FloatingWindow INSTANCE = new FloatingWindow();

    private FloatBuilder builder;

    private FloatingWindow() {
    }

    public FloatBuilder init() {
        hide();
        builder = new FloatBuilder();
        return builder;
    }

    public FloatingWindow get() {
        return this;
    }

    public void show(Activity activity) {
        if (builder == null || builder.contentView == null || activity == null) return;
        hide();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(builder.width, builder.height);
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.leftMargin = builder.x;
        lp.topMargin = builder.y;
        if (builder.draggable != null) builder.draggable.attach(builder.contentView);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(builder.contentView, lp);
    }

    public void hide() {
        if (builder != null && builder.contentView != null && builder.contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) builder.contentView.getParent()).removeView(builder.contentView);
        }
    }
}
