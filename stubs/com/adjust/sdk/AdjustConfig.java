// Stand-in for the Adjust SDK (com.adjust.sdk), not served by the registry: the init options, kept
// as handed.
package com.adjust.sdk;

import android.content.Context;

import java.util.List;

/**
 * Holds the context, app token and environment given at construction and the options set later;
 * each setter only stores its argument, and nothing is checked.
 */
public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    public final Context context;
    public final String appToken;
    public final String environment;
    public List<String> urlStrategyDomains;
    public boolean useSubdomains;
    public boolean isDataResidency;
    public LogLevel logLevel;
    public OnSessionTrackingSucceededListener sessionSucceededListener;
    public OnSessionTrackingFailedListener sessionFailedListener;
    public OnDeferredDeeplinkResponseListener deferredDeeplinkListener;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setUrlStrategy(List<String> domains, boolean useSubdomains, boolean isDataResidency) {
        this.urlStrategyDomains = domains;
        this.useSubdomains = useSubdomains;
        this.isDataResidency = isDataResidency;
    }

    public void setLogLevel(LogLevel level) {
        this.logLevel = level;
    }

    public void setOnSessionTrackingSucceededListener(OnSessionTrackingSucceededListener listener) {
        this.sessionSucceededListener = listener;
    }

    public void setOnSessionTrackingFailedListener(OnSessionTrackingFailedListener listener) {
        this.sessionFailedListener = listener;
    }

    public void setOnDeferredDeeplinkResponseListener(OnDeferredDeeplinkResponseListener listener) {
        this.deferredDeeplinkListener = listener;
    }
}
