// Stand-in for the TapTap SDK (com.taptap.sdk), not served by the registry: init only keeps the
// options.
package com.taptap.sdk.core;

import android.content.Context;

public class TapTapSdk {
    private static TapTapSdkOptions options;

    public static void init(Context context, TapTapSdkOptions sdkOptions) {
        options = sdkOptions;
    }
}
