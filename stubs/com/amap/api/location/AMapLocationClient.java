// Stand-in for the AMap location SDK (com.amap.api.location), not served by the registry. There
// is no positioning here: startLocation hands the listener the fix a test has set
// (setTestLocation), or error 12 (no location available) otherwise; privacy consent must have been
// given first (error 555570 otherwise).
package com.amap.api.location;

import android.content.Context;

public class AMapLocationClient {
    private static boolean privacyShown;
    private static boolean privacyAgreed;
    private static AMapLocation testLocation;

    private AMapLocationClientOption option;
    private AMapLocationListener listener;
    private boolean started;

    /** Test hook: the fix the next location requests answer (null: none). */
    public static void setTestLocation(AMapLocation location) {
        testLocation = location;
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public AMapLocationClient(Context context) throws Exception {
        if (!privacyShown || !privacyAgreed) {
            throw new Exception("privacy consent not given");
        }
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        if (listener == null) return;
        listener.onLocationChanged(testLocation != null ? testLocation : new AMapLocation(12, "no location available"));
        if (option != null && option.onceLocation) {
            started = false;
        }
    }

    public void stopLocation() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
