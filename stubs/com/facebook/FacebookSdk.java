// Stand-in for the Facebook SDK (com.facebook), not served by the registry: initialising only
// records that it ran.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static boolean initialized;

    public static void sdkInitialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    // Added for the old flow's ad helper.
    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
    }
}
