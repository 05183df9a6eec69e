/*
 * Maps React props straight onto the view's setters and ties the player's lifetime to the view:
 * React creates one view per component through createViewInstance, and when it drops that view,
 * onDropViewInstance stops and releases its player.
 */
package com.lorriria.rn.module.aliplayer;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * React Native manager of ApsaraPlayerView; registered with ApsaraPlayerModule under the same
 * AliPlayer class check.
 */
public class ApsaraPlayerManager extends SimpleViewManager<ApsaraPlayerView> {

    public static final String REACT_CLASS = "ApsaraPlayerView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected ApsaraPlayerView createViewInstance(ThemedReactContext reactContext) {
        return new ApsaraPlayerView(reactContext);
    }

    /**
     * The view ignores a null source or the same string again, so a re-render with an unchanged
     * prop doesn't restart playback.
     */
    @ReactProp(name = "source")
    public void setSource(ApsaraPlayerView view, String source) {
        view.setSource(source);
    }

    @ReactProp(name = "paused")
    public void setPaused(ApsaraPlayerView view, boolean paused) {
        view.setPaused(paused);
    }

    @ReactProp(name = "muted")
    public void setMuted(ApsaraPlayerView view, boolean muted) {
        view.setMuted(muted);
    }

    @Override
    public void onDropViewInstance(ApsaraPlayerView view) {
        view.destroy();
    }
}
