// Stand-in for SafeDK's brand-safety hook (com.safedk.android.analytics.brandsafety), the
// instrumentation AppLovin's build adds around startActivity; not served. It does nothing.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;

public class BrandSafetyUtils {
    public static void detectAdClick(Intent intent, String sdkPackage) {
    }
}
