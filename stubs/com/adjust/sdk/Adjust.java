// Stand-in for the Adjust SDK's entry class (com.adjust.sdk), not served by the registry. With no
// Play services there is no advertising id: getGoogleAdId answers null, as the SDK does when it
// cannot read one.
package com.adjust.sdk;

import android.content.Context;

public class Adjust {
    public static void getGoogleAdId(Context context, OnGoogleAdIdReadListener listener) {
        if (listener != null) listener.onGoogleAdIdRead(null);
    }

    // Added for the report plugin: the SDK is plain and records what it is handed, so a run can
    // read it back. There is no adid unless a run hands one (setAdid), as before a first session.
    private static String adid;
    public static AdjustConfig config;
    public static int resumed;
    public static int paused;
    public static final java.util.ArrayList<AdjustEvent> trackedEvents = new java.util.ArrayList<>();
    public static final java.util.ArrayList<AdjustAdRevenue> trackedAdRevenues = new java.util.ArrayList<>();
    public static final java.util.LinkedHashMap<String, String> globalCallbackParameters = new java.util.LinkedHashMap<>();

    public static void setAdid(String value) {
        adid = value;
    }

    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
        resumed++;
    }

    public static void onPause() {
        paused++;
    }

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        trackedAdRevenues.add(adRevenue);
    }

    public static void getAdid(OnAdidReadListener listener) {
        if (listener != null) listener.onAdidRead(adid);
    }

    public static void addGlobalCallbackParameter(String key, String value) {
        globalCallbackParameters.put(key, value);
    }

    // Added for the old flow (Adjust v4 calls): the ad id through OnDeviceIdsRead (null, as above),
    // no attribution before a first session, and session callback parameters kept like the
    // global ones.
    public static void getGoogleAdId(Context context, OnDeviceIdsRead listener) {
        if (listener != null) listener.onGoogleAdIdRead(null);
    }

    public static AdjustAttribution getAttribution() {
        return null;
    }

    public static void addSessionCallbackParameter(String key, String value) {
        globalCallbackParameters.put(key, value);
    }
}
