// Stand-in for Play Games Services v2's PlayGamesSdk (com.google.android.gms.games), not served by
// the registry: initialize only records that it ran (no Play services here).
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private static boolean sInitialized;

    public static void initialize(Context context) {
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
