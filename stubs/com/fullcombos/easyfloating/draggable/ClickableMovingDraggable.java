// Stand-in for easyfloating's ClickableMovingDraggable (com.fullcombos.easyfloating.draggable),
// not served by the registry: a tap and a long press go to their listeners (moving is not
// simulated).
package com.fullcombos.easyfloating.draggable;

import android.view.View;

public class ClickableMovingDraggable extends Draggable {
    private final View.OnClickListener onClick;
    private final View.OnClickListener onLongClick;

    public ClickableMovingDraggable(View.OnClickListener onClick, View.OnClickListener onLongClick) {
        this.onClick = onClick;
        this.onLongClick = onLongClick;
    }

    @Override
    public void attach(View content) {
        content.setOnClickListener(onClick);
        content.setOnLongClickListener(v -> {
            if (onLongClick != null) onLongClick.onClick(v);
            return true;
        });
    }
}
