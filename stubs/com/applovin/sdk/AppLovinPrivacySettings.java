// Stand-in for the AppLovin SDK (com.applovin), not served by the registry: plain, no ads are served.
package com.applovin.sdk;

import android.content.Context;

/** Keeps the consent flags the app sets, so a run can read them back. */
public class AppLovinPrivacySettings {
    private static boolean hasUserConsent;
    private static boolean doNotSell;

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
    }

    public static boolean hasUserConsent(Context context) {
        return hasUserConsent;
    }

    public static void setDoNotSell(boolean value, Context context) {
        doNotSell = value;
    }

    public static boolean isDoNotSell(Context context) {
        return doNotSell;
    }
}
