// Stand-in for the Reyun tracking SDK (com.reyun.tracking.sdk), not served by the registry: the
// start options.
package com.reyun.tracking.sdk;

public class InitParameters {
    public String appKey;
    public String channelId;
}
