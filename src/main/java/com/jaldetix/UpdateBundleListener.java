/*
 * Registered for bundle-update events; on any event it clears the application's cached React
 * Native host so the next request rebuilds it.
 */
package com.jaldetix;

import com.lorriria.core.Emitter;

class UpdateBundleListener extends Emitter.Listener {

    final MainApplication mainApplication;

    UpdateBundleListener(MainApplication mainApplication) {
        this.mainApplication = mainApplication;
    }

    @Override
    public void onEvent(String event, Object data, Emitter emitter) {
        mainApplication.mReactNativeHost = null;
    }
}
