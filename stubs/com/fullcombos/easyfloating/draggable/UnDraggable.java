// Stand-in for easyfloating's UnDraggable (com.fullcombos.easyfloating.draggable), not served by
// the registry: the content stays put; a tap goes to the listener.
package com.fullcombos.easyfloating.draggable;

import android.view.View;

public class UnDraggable extends Draggable {
    private final View.OnClickListener onClick;

    public UnDraggable(View.OnClickListener onClick) {
        this.onClick = onClick;
    }

    @Override
    public void attach(View content) {
        content.setOnClickListener(onClick);
    }
}
