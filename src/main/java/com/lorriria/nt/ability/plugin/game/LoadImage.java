/*
 * Each call to saveImage starts its own thread named "LoadImage" and returns at once, so the
 * listener runs on that thread and not on the caller's. The two SP keys are written together only
 * after the downloaded bytes decode as a picture. A failed request, an exception or a file that is
 * not a picture therefore leaves the earlier saved image in use.
 */
package com.lorriria.nt.ability.plugin.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.lorriria.util.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The loading screen's background picture from the config (appConfig.appLoadPageUrl): saveImage
 * downloads it into the app's files (skipped when that URL is already saved) and hands the decoded
 * picture to the listener; getBestLoadImage gives the saved file's path for the next start, or
 * null while there is none.
 */
public class LoadImage {
    private static final String TAG = "LoadImage";
    /**
     * KEY_URL and KEY_PATH are written as a pair. getBestLoadImage reads only the path and also
     * checks that the file is still on disk, so a deleted file reads as no image.
     */
    private static final String KEY_URL = "load_image_url";
    private static final String KEY_PATH = "load_image_path";

    public interface OnLoadListener {
        void onLoad(Bitmap bitmap);
    }

    public static String getBestLoadImage(Context context) {
        String path = SPUtil.getInstance(context).getString(KEY_PATH);
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            return path;
        }
        return null;
    }

    public static void saveImage(Context context, String url, OnLoadListener listener) {
        if (TextUtils.isEmpty(url)) return;
        final Context app = context.getApplicationContext();
        // Skips only when the URL matches the saved one and its file still exists; a new URL, or a
        // saved file that has gone, downloads again.
        if (url.equals(SPUtil.getInstance(app).getString(KEY_URL)) && getBestLoadImage(app) != null) {
            return;
        }
        new Thread(() -> {
            // The file is named by the URL's hash in hex: a hash of -1 gives load_image/ffffffff,
            // and a hash of 255 gives load_image/ff.
            File file = new File(app.getFilesDir(), "load_image/" + Integer.toHexString(url.hashCode()));
            try (Response response = FlowHttp.getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    Log.w(TAG, "download failed: " + response.code() + " " + url);
                    return;
                }
                // Creates load_image on first use, because FileOutputStream does not create
                // missing directories.
                file.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                }
                // The decode is the check that the bytes form a picture; it runs before the keys
                // are pointed at the file.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap == null) {
                    Log.w(TAG, "not a picture: " + url);
                    file.delete();
                    return;
                }
                SPUtil.getInstance(app).putString(KEY_URL, url);
                SPUtil.getInstance(app).putString(KEY_PATH, file.getAbsolutePath());
                // The listener gets the decoded Bitmap, so the caller can show it without reading
                // the file again.
                if (listener != null) listener.onLoad(bitmap);
            } catch (Exception e) {
                Log.w(TAG, "download failed: " + url, e);
            }
        }, "LoadImage").start();
    }
}
