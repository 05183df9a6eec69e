// Stand-in for the easyfloating library's drag behaviour base (com.fullcombos.easyfloating), not
// served by the registry: how the floating content reacts to taps.
package com.fullcombos.easyfloating.draggable;

import android.view.View;

public abstract class Draggable {
    public abstract void attach(View content);
}
