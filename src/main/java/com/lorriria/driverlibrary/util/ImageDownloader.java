/*
 * Fetches a URL with HttpURLConnection on a new thread per call and streams the response body into
 * the file at path, creating its parent directories first. The outcome is reported through the
 * listener, posted to the main looper. Calls share no state.
 */
package com.lorriria.driverlibrary.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads one image to a file on a background thread; the listener is called on the main thread. */
public class ImageDownloader {

    /**
     * Each download ends in exactly one of these two calls, and it always runs on the main thread.
     */
    public interface DownloadListener {
        void onSuccess();

        void onFailed(String error);
    }

    public static void downloadImage(final String url, final String path, final DownloadListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                // Any status other than 200 is reported as "http <code>" and no file is written.
                // This includes other 2xx codes such as 204; a 404, for example, gives "http 404".
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    main.post(() -> listener.onFailed("http " + code));
                    return;
                }
                File file = new File(path);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                // try-with-resources closes both streams before success is posted. A failure
                // part-way through the copy goes to the catch below and can leave a partial file
                // at path.
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                }
                main.post(listener::onSuccess);
            } catch (Exception e) {
                // String.valueOf turns a null exception message into the text "null", so onFailed
                // never receives null.
                main.post(() -> listener.onFailed(String.valueOf(e.getMessage())));
            } finally {
                // Runs on every path, including the early return after a bad status.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }
}
