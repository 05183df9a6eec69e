// Stand-in for React Native's UIManagerModule (com.facebook.react.uimanager), not served by the
// registry. The React host registers one, built over its packages' view managers; views are
// added with addRootView (each gets the next React tag, also set as its id); UI blocks run later
// on the main thread, as React Native runs them after a batch.
package com.facebook.react.uimanager;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.List;

public class UIManagerModule extends ReactContextBaseJavaModule {

    private final NativeViewHierarchyManager nativeViewHierarchyManager = new NativeViewHierarchyManager();
    private int nextTag = 1;

    public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager> viewManagersList, int minTimeLeftInFrameForNonBatchedOperationMs) {
        // No JS creates views here, so the view managers' views come in through addRootView.
        super(reactContext);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    public synchronized <T extends View> int addRootView(T rootView) {
        int tag = nextTag;
        nextTag += 10;
        rootView.setId(tag);
        nativeViewHierarchyManager.addView(tag, rootView);
        return tag;
    }

    public void addUIBlock(final UIBlock block) {
        new Handler(Looper.getMainLooper()).post(() -> block.execute(nativeViewHierarchyManager));
    }
}
