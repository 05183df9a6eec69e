/*
 * Exposes two JS-callable methods, save and destroy, that act on a mounted ApsaraPlayerView chosen
 * by its React tag. Each one queues a UIBlock on the UIManagerModule. When that block runs, it
 * resolves the tag to the native view, casts it and forwards the call. save hands the JS promise
 * to the view and rejects it with the code ERROR when the tag cannot be resolved.
 */
package com.lorriria.rn.module.aliplayer;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;

public class ApsaraPlayerModule extends ReactContextBaseJavaModule {
    private ReactApplicationContext mReactContext;

    @NonNull
    @Override
    public String getName() {
        // JS reaches this module under this name, so it must match the name the JS side looks up.
        return "ApsaraPlayerModule";
    }

    public ApsaraPlayerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The context is kept so that each call can fetch UIManagerModule.
        this.mReactContext = reactContext;
    }

    @ReactMethod
    public void save(ReadableMap options, final int reactTag, final Promise promise) {
        try {
            UIManagerModule uiManager = this.mReactContext.getNativeModule(UIManagerModule.class);
            // The view lookup runs inside a UI block, executed later on the UI thread, not when
            // save is called, so a bad tag is caught there.
            uiManager.addUIBlock(new UIBlock() {
                @Override
                public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                    try {
                        ApsaraPlayerView apv = (ApsaraPlayerView) nativeViewHierarchyManager.resolveView(reactTag);
                        // The promise is passed on, so settling it on success is left to the
                        // view's save.
                        apv.save(options, promise);
                    } catch (IllegalViewOperationException e) {
                        promise.reject("ERROR", e);
                    }
                }
            });
        } catch (IllegalViewOperationException e) {
            // Covers a failure raised while queuing the block, before any view lookup happens.
            promise.reject("ERROR", e);
        }
    }

    /**
     * No promise here, so a bad tag is ignored and JS gets no result.
     */
    @ReactMethod
    public void destroy(final int reactTag) {
        try {
            UIManagerModule uiManager = this.mReactContext.getNativeModule(UIManagerModule.class);
            // This is queued like save, so the view is destroyed when the UI block runs, not when
            // this method returns.
            uiManager.addUIBlock(new UIBlock() {
                @Override
                public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                    try {
                        ApsaraPlayerView apv = (ApsaraPlayerView) nativeViewHierarchyManager.resolveView(reactTag);
                        apv.destroy();
                    } catch (IllegalViewOperationException e) {
                    }
                }
            });
        } catch (IllegalViewOperationException e) {
        }
    }
}
