// Stand-in for Adjust's OnGoogleAdIdReadListener (com.adjust.sdk, v5), not served by the registry.
// It extends the v4 name OnDeviceIdsRead, so a lambda handed to getGoogleAdId picks this overload.
package com.adjust.sdk;

public interface OnGoogleAdIdReadListener extends OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}
