/*
 * Fetches bitmaps over HTTP on a new background thread and hands them back through a Handler bound
 * to the main looper, and writes a bitmap as PNG to a content uri. getBitmap and
 * downloadImagesInBatch both do their work through download, which blocks and turns any failure
 * into null instead of an exception.
 */
package com.lorriria.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Image download and save helpers; callbacks run on the main thread. */
public class ImageUtil {

    public interface BitmapCallback {
        /** null when the image could not be had. */
        void onResult(Bitmap bitmap);
    }

    public interface BitmapListCallback {
        /** The images that could be had, in the order of the urls. */
        void onResult(List<Bitmap> bitmaps);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Blocking, so it must run off the main thread. A bad url, a timeout (15 s to connect, 15 s
     * per read), an HTTP error status (getInputStream throws) or undecodable data all give null.
     */
    static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including the early return of the bitmap.
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Starts one new thread per call; context is not used. The callback is posted even when the
     * bitmap is null.
     */
    public static void getBitmap(Context context, String url, BitmapCallback callback) {
        new Thread(() -> {
            Bitmap bitmap = download(url);
            mainHandler.post(() -> callback.onResult(bitmap));
        }, "ImageUtil").start();
    }

    /**
     * Urls are fetched one after another on a single thread, so the waits add up. Failures are
     * dropped: ["a","b","c"] with "b" failing answers [a, c], so positions stop matching the url
     * indexes.
     */
    public static void downloadImagesInBatch(Context context, List<String> urls, BitmapListCallback callback) {
        new Thread(() -> {
            ArrayList<Bitmap> list = new ArrayList<>();
            if (urls != null) {
                for (String url : urls) {
                    Bitmap bitmap = download(url);
                    if (bitmap != null) list.add(bitmap);
                }
            }
            mainHandler.post(() -> callback.onResult(list));
        }, "ImageUtil").start();
    }

    /** Writes the bitmap as PNG to the uri; false on failure. */
    public static boolean saveImage(Context context, Bitmap bitmap, Uri uri) {
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // A null stream counts as failure; the quality 100 has no effect on PNG output.
            return out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }
}
