// Stand-in for SafeDK's DexBridge (com.safedk.android.internal), not served by the registry: the
// instrumentation hook run before the Application's onCreate; nothing to do here.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
