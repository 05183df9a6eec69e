// Stand-in for the AppLovin SDK (com.applovin), not served by the registry: plain, no ads are served.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {

    public enum ConsentDialogState {
        UNKNOWN, APPLIES, DOES_NOT_APPLY
    }

    public ConsentDialogState getConsentDialogState() {
        return ConsentDialogState.UNKNOWN;
    }

    public String getCountryCode() {
        return "";
    }
}
