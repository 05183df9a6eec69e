// Stand-in for React Native's NativeViewHierarchyManager (com.facebook.react.uimanager), not
// served by the registry: the React tag -> native view registry of the UI manager.
package com.facebook.react.uimanager;

import android.util.SparseArray;
import android.view.View;

public class NativeViewHierarchyManager {

    private final SparseArray<View> tagsToViews = new SparseArray<>();

    void addView(int tag, View view) {
        tagsToViews.put(tag, view);
    }

    public synchronized View resolveView(int tag) {
        View view = tagsToViews.get(tag);
        if (view == null) {
            throw new IllegalViewOperationException("Trying to resolve view with tag " + tag + " which doesn't exist");
        }
        return view;
    }
}
