// Stand-in for the TapTap SDK (com.taptap.sdk), not served by the registry: the client id, key and
// region the SDK is started with.
package com.taptap.sdk.core;

public class TapTapSdkOptions {
    public final String clientId;
    public final String clientToken;
    public final int region;
    public boolean enableLog;

    public TapTapSdkOptions(String clientId, String clientToken, int region) {
        this.clientId = clientId;
        this.clientToken = clientToken;
        this.region = region;
    }

    public TapTapSdkOptions setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }
}
