// Stand-in for the Adjust SDK (com.adjust.sdk), not served by the registry.
package com.adjust.sdk;

public interface OnSessionTrackingFailedListener {
    void onSessionTrackingFailed(AdjustSessionFailure sessionFailure);
}
