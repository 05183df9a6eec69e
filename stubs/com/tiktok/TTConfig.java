// Stand-in for the TikTok Business SDK (com.tiktok), not served by the registry: the init options.
package com.tiktok;

import android.content.Context;

public class TTConfig {
    public final Context context;
    public String appId;
    public String ttAppId;

    public TTConfig(Context context) {
        this.context = context;
    }

    public TTConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public TTConfig setTTAppId(String ttAppId) {
        this.ttAppId = ttAppId;
        return this;
    }
}
