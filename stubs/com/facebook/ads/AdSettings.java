// Stand-in for Facebook Audience Network (com.facebook.ads), not served by the registry: plain, no ads are served.
package com.facebook.ads;

import java.util.List;

public class AdSettings {
    public enum IntegrationErrorMode {
        INTEGRATION_ERROR_CRASH_DEBUG_MODE, INTEGRATION_ERROR_CALLBACK_MODE
    }

    public static void addTestDevices(List<String> devices) {
    }

    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
    }
}
