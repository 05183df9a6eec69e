// Stand-in for React Native's ReactNativeHost (com.facebook.react), not served by the registry:
// holds the app's packages, main module and bundle path, and builds one ReactInstanceManager
// from them on first use; clear() drops it.
package com.facebook.react;

import android.app.Application;

import java.util.List;

/**
 * Unlike React Native, which assembles the ReactInstanceManager through its builder,
 * createReactInstanceManager here passes the packages, bundle path, main module and developer flag
 * straight to a constructor.
 */
public abstract class ReactNativeHost {

    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    public ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            mReactInstanceManager = createReactInstanceManager();
        }
        return mReactInstanceManager;
    }

    public boolean hasInstance() {
        return mReactInstanceManager != null;
    }

    public void clear() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.destroy();
            mReactInstanceManager = null;
        }
    }

    protected ReactInstanceManager createReactInstanceManager() {
        String bundle = getJSBundleFile();
        if (bundle == null) {
            bundle = "assets://" + getBundleAssetName();
        }
        return new ReactInstanceManager(mApplication, getPackages(), bundle, getJSMainModuleName(),
                getUseDeveloperSupport());
    }

    protected final Application getApplication() {
        return mApplication;
    }

    protected String getJSMainModuleName() {
        return "index.android";
    }

    protected String getJSBundleFile() {
        return null;
    }

    protected String getBundleAssetName() {
        return "index.android.bundle";
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();
}
