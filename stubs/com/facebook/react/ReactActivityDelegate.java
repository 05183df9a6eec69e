// Stand-in for React Native's ReactActivityDelegate (com.facebook.react), not served by the
// registry: on create it makes the root view and starts the activity's main component on the
// host's ReactInstanceManager with the launch options, and forwards the host lifecycle to it.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class ReactActivityDelegate {

    private final Activity mActivity;
    private final String mMainComponentName;
    private ReactRootView mReactRootView;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    protected Bundle getLaunchOptions() {
        return null;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(mActivity);
    }

    public String getMainComponentName() {
        return mMainComponentName;
    }

    protected ReactNativeHost getReactNativeHost() {
        Application app = mActivity.getApplication();
        // An Application that is not a ReactApplication gives null here, and then each lifecycle
        // call skips the manager; React Native casts and fails instead.
        return app instanceof ReactApplication ? ((ReactApplication) app).getReactNativeHost() : null;
    }

    public ReactInstanceManager getReactInstanceManager() {
        ReactNativeHost host = getReactNativeHost();
        return host == null ? null : host.getReactInstanceManager();
    }

    public ReactRootView getReactRootView() {
        return mReactRootView;
    }

    protected void onCreate(Bundle savedInstanceState) {
        mReactRootView = createRootView();
        ReactInstanceManager manager = getReactInstanceManager();
        if (manager != null && mMainComponentName != null) {
            mReactRootView.startReactApplication(manager, mMainComponentName, getLaunchOptions());
        }
        mActivity.setContentView(mReactRootView);
    }

    protected void onResume() {
        ReactInstanceManager manager = getReactInstanceManager();
        if (manager != null) {
            manager.onHostResume(mActivity, mActivity instanceof DefaultHardwareBackBtnHandler
                    ? (DefaultHardwareBackBtnHandler) mActivity : null);
        }
    }

    protected void onPause() {
        ReactInstanceManager manager = getReactInstanceManager();
        if (manager != null) {
            manager.onHostPause(mActivity);
        }
    }

    protected void onDestroy() {
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
        ReactInstanceManager manager = getReactInstanceManager();
        if (manager != null) {
            manager.onHostDestroy(mActivity);
        }
    }

    public boolean onBackPressed() {
        // Asking for the manager builds one if the host has none, so this returns true; React
        // Native returns false unless hasInstance() is true.
        ReactInstanceManager manager = getReactInstanceManager();
        if (manager != null) {
            manager.onBackPressed();
            return true;
        }
        return false;
    }
}
