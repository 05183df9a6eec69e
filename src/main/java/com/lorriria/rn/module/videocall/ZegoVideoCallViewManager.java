/*
 * Exposes a TextureView to React Native and links each instance to the shared call plugin. The
 * viewType prop stores "preview" or "play" in the view's tag and registers the view as the local
 * preview or the remote view. The viewMode prop then uses that tag to set the fit mode for the
 * matching role. After each batch of prop updates, the tag decides whether to start the preview
 * and publishing or to play the cached remote stream.
 */
package com.lorriria.rn.module.videocall;

import android.util.Log;
import android.view.TextureView;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import im.zego.zegoexpress.constants.ZegoViewMode;

public class ZegoVideoCallViewManager extends SimpleViewManager<TextureView> {

    private static final String TAG = "ZegoVideoCallView";
    private static final boolean ENABLE_LOG = true;
    /**
     * The component name that JavaScript uses to look up this native view.
     */
    public static final String REACT_CLASS = "RCTZegoVideoCallView";
    private static final String PROP_VIEW_TYPE = "viewType";
    private static final String PROP_VIEW_MODE = "viewMode";
    private static final String VIEW_TYPE_PLAY = "play";
    private static final String VIEW_TYPE_PREVIEW = "preview";

    private static void log(String message) {
        if (ENABLE_LOG) {
            Log.d(TAG, message);
        }
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected TextureView createViewInstance(ThemedReactContext reactContext) {
        return new TextureView(reactContext);
    }

    @ReactProp(name = PROP_VIEW_TYPE)
    public void setViewType(TextureView view, String viewType) {
        log("Setting view type: " + viewType);
        // The tag carries the view type to setViewMode and onAfterUpdateTransaction, which receive
        // only the view.
        view.setTag(viewType);
        if (VIEW_TYPE_PREVIEW.equals(viewType)) {
            log("Setting preview view");
            ZegoVideoCallPlugin.getInstance().setPreview(view);
        } else if (VIEW_TYPE_PLAY.equals(viewType)) {
            log("Setting play view");
            ZegoVideoCallPlugin.getInstance().setPlay(view);
        } else {
            log("Unknown view type: " + viewType);
        }
    }

    @ReactProp(name = PROP_VIEW_MODE)
    public void setViewMode(TextureView view, String viewMode) {
        // A null mode becomes "0", which no case matches, so it falls through to ASPECT_FIT.
        if (viewMode == null) {
            log("View mode is null, using default ASPECT_FIT mode");
            viewMode = "0"; // 默认值
        }
        log("Setting view mode: " + viewMode);
        ZegoViewMode mode;
        // Maps "1" to ASPECT_FILL and "2" to SCALE_TO_FILL; any other string, such as "3" or
        // "fit", gives ASPECT_FIT.
        switch (viewMode) {
            case "1":
                mode = ZegoViewMode.ASPECT_FILL;
                log("Using ASPECT_FILL mode");
                break;
            case "2":
                mode = ZegoViewMode.SCALE_TO_FILL;
                log("Using SCALE_TO_FILL mode");
                break;
            default:
                mode = ZegoViewMode.ASPECT_FIT;
                log("Using default ASPECT_FIT mode");
                break;
        }
        Object tagObj = view.getTag();
        // A viewMode that arrives before any viewType has been set is dropped and is not applied
        // later.
        if (tagObj == null) {
            log("View tag is null, cannot determine view type");
            return;
        }
        
        String tag = tagObj.toString();
        log("View type from tag: " + tag);
        
        if (VIEW_TYPE_PREVIEW.equals(tag)) {
            log("Setting preview view mode");
            ZegoVideoCallPlugin.getInstance().setPreviewViewMode(mode);
        } else if (VIEW_TYPE_PLAY.equals(tag)) {
            log("Setting play view mode");
            ZegoVideoCallPlugin.getInstance().setPlayViewMode(mode);
        } else {
            log("Unknown view type for mode setting: " + tag);
        }
    }

    @Override
    protected void onAfterUpdateTransaction(TextureView view) {
        log("=========onAfterUpdateTransaction=======");
        super.onAfterUpdateTransaction(view);
        Object tagObj = view.getTag();
        if (tagObj == null) {
            log("View tag is null, cannot determine view type");
            return;
        }
        
        String tag = tagObj.toString();
        log("View type from tag: " + tag);
        
        if (VIEW_TYPE_PREVIEW.equals(tag)) {
            ZegoVideoCallPlugin.getInstance().startPreview();
        } else if (VIEW_TYPE_PLAY.equals(tag)) {
            ZegoVideoCallPlugin.getInstance().startPlayerView();
        }
    }
}
