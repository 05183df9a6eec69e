// Stand-in for SafeDK's DetectTouchUtils (com.safedk.android.analytics.brandsafety), not served by
// the registry: the instrumentation's touch probe; plain, it records nothing.
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;
import android.view.View;

public class DetectTouchUtils {
    public static void viewOnTouch(String sdkPackage, View view, MotionEvent event) {
    }

    // Added for the old flow's activities (the same probe on an activity's touch).
    public static void activityOnTouch(String sdkPackage, MotionEvent event) {
    }
}
