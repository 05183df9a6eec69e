// Stand-in for the TikTok Business SDK (com.tiktok), not served by the registry. Plain: init keeps
// the config and every tracked event is recorded in `events` ({name, properties}).
package com.tiktok;

import org.json.JSONObject;

import java.util.ArrayList;

public class TikTokBusinessSdk {
    public static TTConfig config;
    public static final ArrayList<Object[]> events = new ArrayList<>();

    public static void initializeSdk(TTConfig ttConfig) {
        config = ttConfig;
    }

    public static boolean isInitialized() {
        return config != null;
    }

    public static void trackEvent(String event) {
        events.add(new Object[]{event, null});
    }

    public static void trackEvent(String event, JSONObject properties) {
        events.add(new Object[]{event, properties});
    }
}
