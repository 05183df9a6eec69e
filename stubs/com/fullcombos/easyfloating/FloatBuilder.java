// Stand-in for easyfloating's FloatBuilder (com.fullcombos.easyfloating), not served by the
// registry: the configuration of the one floating window (content, behaviour, position, size).
package com.fullcombos.easyfloating;

import android.view.View;

import com.fullcombos.easyfloating.draggable.Draggable;

public class FloatBuilder {
    View contentView;
    Draggable draggable;
    int x;
    int y;
    int width = -2;
    int height = -2;

    public FloatBuilder setContentView(View view) {
        this.contentView = view;
        return this;
    }

    public FloatBuilder setDraggable(Draggable draggable) {
        this.draggable = draggable;
        return this;
    }

    public FloatBuilder setAbsoluteXY(int x, int y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public FloatBuilder setFixedContentSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }
}
