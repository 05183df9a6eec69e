// Stand-in for Facebook's SoLoader (com.facebook.soloader), not served by the registry: native
// libraries are not loaded here; init only records that it ran.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    private static boolean sInitialized;

    public static void init(Context context, boolean nativeExopackage) {
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static boolean loadLibrary(String shortName) {
        return false;
    }
}
