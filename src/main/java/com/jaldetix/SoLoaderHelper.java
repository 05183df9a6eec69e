package com.jaldetix;

import android.app.Application;

import com.facebook.soloader.SoLoader;

/**
 * Sets up SoLoader once for the process, before any React Native native code loads
 * (MainApplication calls it as SoLoaderHelper.INSTANCE.initSoLoader).
 */
public class SoLoaderHelper {

    public static final SoLoaderHelper INSTANCE = new SoLoaderHelper();

    private SoLoaderHelper() {
    }

    public void initSoLoader(Application application) {
        SoLoader.init(application, false);
    }
}
