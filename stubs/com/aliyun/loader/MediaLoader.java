/*
 * Stand-in for AliPlayer's preloader (com.aliyun.loader, Alibaba Cloud player SDK, not served).
 * A small working replacement: as with the SDK, a preload needs the local cache on; load fetches
 * the url on a worker thread into the local cache folder (AliPlayerGlobalSettings), the file named
 * by the app's url hash callback when set, and reports completion once the file is written, an
 * error when it can't be fetched. Callbacks come on that worker thread, as the SDK's do.
 */
package com.aliyun.loader;

import com.aliyun.player.AliPlayerGlobalSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class MediaLoader {

    public interface OnLoadStatusListener {
        void onError(String url, int code, String msg);

        void onCompleted(String url);

        void onCanceled(String url);
    }

    private static MediaLoader instance;
    private volatile OnLoadStatusListener listener;

    public static synchronized MediaLoader getInstance() {
        if (instance == null) instance = new MediaLoader();
        return instance;
    }

    public void setOnLoadStatusListener(OnLoadStatusListener listener) {
        this.listener = listener;
    }

    public void load(final String url, long duration) {
        if (listener == null) return;
        if (!AliPlayerGlobalSettings.localCacheEnabled || AliPlayerGlobalSettings.localCacheDir == null) {
            listener.onError(url, -1, "local cache is not enabled");
            return;
        }
        new Thread(() -> {
            AliPlayerGlobalSettings.OnGetUrlHashCallback hash = AliPlayerGlobalSettings.urlHashCallback;
            File file = new File(AliPlayerGlobalSettings.localCacheDir, hash != null ? hash.getUrlHashCallback(url) : Integer.toHexString(url.hashCode()));
            try {
                file.getParentFile().mkdirs();
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
            } catch (Exception e) {
                file.delete();
                if (listener != null) listener.onError(url, -2, String.valueOf(e));
                return;
            }
            if (listener != null) listener.onCompleted(url);
        }, "MediaLoader").start();
    }
}
