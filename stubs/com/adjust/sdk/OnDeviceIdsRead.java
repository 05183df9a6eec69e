// Stand-in for the Adjust SDK v4 listener (com.adjust.sdk), not served by the registry.
package com.adjust.sdk;

public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}
