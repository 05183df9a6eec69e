// Stand-in for React Native's ReactInstanceManager (com.facebook.react), not served by the
// registry. There is no JS runtime: creating the React context builds the packages' native
// modules and view managers on a ReactApplicationContext (no bundle is executed) and, as React
// Native's core package does, registers the UIManagerModule over those view managers; the host
// lifecycle calls move the lifecycle state and reach the context's lifecycle and activity
// listeners, as the real manager does. A back press with no JS handler goes straight to the
// activity's DefaultHardwareBackBtnHandler.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

    private final Context mApplicationContext;
    private final List<ReactPackage> mPackages;
    private final String mJSBundleFile;
    private final String mJSMainModuleName;
    private final boolean mUseDeveloperSupport;
    private final List<ReactRootView> mAttachedRootViews = new ArrayList<>();
    private final List<ViewManager> mViewManagers = new ArrayList<>();
    private volatile ReactContext mCurrentReactContext;
    private boolean mHasStartedCreatingInitialContext;
    private LifecycleState mLifecycleState = LifecycleState.BEFORE_CREATE;
    private Activity mCurrentActivity;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;

    public ReactInstanceManager(Context applicationContext, List<ReactPackage> packages,
                                String jsBundleFile, String jsMainModuleName, boolean useDeveloperSupport) {
        mApplicationContext = applicationContext;
        mPackages = packages == null ? new ArrayList<>() : new ArrayList<>(packages);
        mJSBundleFile = jsBundleFile;
        mJSMainModuleName = jsMainModuleName;
        mUseDeveloperSupport = useDeveloperSupport;
    }

    public synchronized void createReactContextInBackground() {
        // A second call returns quietly here, where React Native asserts that the initial context
        // is created only once. The context is also built on the calling thread, and no bundle is
        // loaded.
        if (mHasStartedCreatingInitialContext) return;
        mHasStartedCreatingInitialContext = true;
        ReactApplicationContext context = new ReactApplicationContext(mApplicationContext);
        for (ReactPackage reactPackage : mPackages) {
            List<NativeModule> modules = reactPackage.createNativeModules(context);
            if (modules != null) {
                for (NativeModule module : modules) context.registerNativeModule(module);
            }
            List<ViewManager> managers = reactPackage.createViewManagers(context);
            if (managers != null) mViewManagers.addAll(managers);
        }
        context.registerNativeModule(new UIManagerModule(context, mViewManagers, -1));
        for (NativeModule module : context.getNativeModules()) module.initialize();
        if (mCurrentActivity != null) context.setCurrentActivity(mCurrentActivity);
        mCurrentReactContext = context;
        if (mLifecycleState == LifecycleState.RESUMED) context.onHostResume(mCurrentActivity);
    }

    public boolean hasStartedCreatingInitialContext() {
        return mHasStartedCreatingInitialContext;
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public List<ViewManager> getOrCreateViewManagers(ReactApplicationContext context) {
        // The context argument is ignored. The list is filled only by
        // createReactContextInBackground, so it is empty before that call; React Native builds the
        // view managers from the packages on demand.
        return mViewManagers;
    }

    public String getJSBundleFile() {
        return mJSBundleFile;
    }

    public String getJSMainModuleName() {
        return mJSMainModuleName;
    }

    public boolean getDevSupportEnabled() {
        return mUseDeveloperSupport;
    }

    public LifecycleState getLifecycleState() {
        return mLifecycleState;
    }

    public List<ReactPackage> getPackages() {
        return mPackages;
    }

    public void attachRootView(ReactRootView rootView) {
        if (!mAttachedRootViews.contains(rootView)) mAttachedRootViews.add(rootView);
    }

    public void detachRootView(ReactRootView rootView) {
        mAttachedRootViews.remove(rootView);
    }

    public List<ReactRootView> getAttachedRootViews() {
        return mAttachedRootViews;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        onHostResume(activity);
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        mLifecycleState = LifecycleState.RESUMED;
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.setCurrentActivity(activity);
            context.onHostResume(activity);
        }
    }

    public void onHostPause() {
        mLifecycleState = LifecycleState.BEFORE_RESUME;
        mDefaultBackButtonImpl = null;
        if (mCurrentReactContext != null) mCurrentReactContext.onHostPause();
    }

    public void onHostPause(Activity activity) {
        // The activity is ignored here; React Native checks that it is the current activity.
        onHostPause();
    }

    public void onHostDestroy() {
        mLifecycleState = LifecycleState.BEFORE_CREATE;
        mCurrentActivity = null;
        // From RESUMED this goes straight to the listeners' onHostDestroy and skips their
        // onHostPause, which React Native's manager calls first.
        if (mCurrentReactContext != null) mCurrentReactContext.onHostDestroy();
    }

    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity || mCurrentActivity == null) onHostDestroy();
    }

    /** With a React context the press goes to JS as "hardwareBackPress"; else to the default handler. */
    public void onBackPressed() {
        ReactContext context = mCurrentReactContext;
        if (context == null) {
            if (mDefaultBackButtonImpl != null) mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        } else {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("hardwareBackPress", null);
        }
    }

    public void onNewIntent(Intent intent) {
        ReactContext context = mCurrentReactContext;
        if (context != null) context.onNewIntent(mCurrentActivity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ReactContext context = mCurrentReactContext;
        if (context != null) context.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onWindowFocusChange(boolean hasFocus) {
        ReactContext context = mCurrentReactContext;
        if (context != null) context.onWindowFocusChange(hasFocus);
    }

    public void destroy() {
        onHostDestroy();
        mAttachedRootViews.clear();
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            for (NativeModule module : context.getNativeModules()) module.invalidate();
            context.destroy();
        }
        mCurrentReactContext = null;
        mHasStartedCreatingInitialContext = false;
    }
}
