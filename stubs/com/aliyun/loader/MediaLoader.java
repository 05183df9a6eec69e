/*
 * Stand-in for AliPlayer's preloader (com.aliyun.loader, Alibaba Cloud player SDK, not served).
 * Nothing is fetched: as with the SDK, a preload needs the local cache on; then it completes at
 * once, else it reports an error.
 */
package com.aliyun.loader;

import com.aliyun.player.AliPlayerGlobalSettings;

public class MediaLoader {

    public interface OnLoadStatusListener {
        void onError(String url, int code, String msg);

        void onCompleted(String url);

        void onCanceled(String url);
    }

    private static MediaLoader instance;
    private OnLoadStatusListener listener;

    public static synchronized MediaLoader getInstance() {
        if (instance == null) instance = new MediaLoader();
        return instance;
    }

    public void setOnLoadStatusListener(OnLoadStatusListener listener) {
        this.listener = listener;
    }

    public void load(String url, long duration) {
        if (listener == null) return;
        if (AliPlayerGlobalSettings.localCacheEnabled) {
            listener.onCompleted(url);
        } else {
            listener.onError(url, -1, "local cache is not enabled");
        }
    }

    public void cancel(String url) {
        if (listener != null) listener.onCanceled(url);
    }
}
