// Stand-in for the Facebook SDK (com.facebook), not served by the registry.
package com.facebook.applinks;

import android.content.Context;

/** No deferred app link exists: the handler gets null. */
public class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, String applicationId, CompletionHandler handler) {
        if (handler != null) {
            handler.onDeferredAppLinkDataFetched(null);
        }
    }
}
