// Stand-in for the Adjust SDK (com.adjust.sdk), not served by the registry.
package com.adjust.sdk;

import android.net.Uri;

public interface OnDeferredDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
