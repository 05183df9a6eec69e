/*
 * Fetches a URL on a new background thread, decodes the body as a Bitmap, and posts success or
 * failure to the main looper. mBitmap holds the last decoded bitmap so recycleBitmap can free it,
 * after which a bitmap handed to success must not be used.
 */
package com.zaltebex.xtlq.gf.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a picture for sharing; the callback runs on the main thread. recycleBitmap frees the last one. */
public class BitMapUtil {

    public interface BitmapCallBack {
        void success(Bitmap bitmap);

        void fail(String msg);
    }

    private Bitmap mBitmap;

    public void returnBitMap(final String url, final BitmapCallBack callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(15000);
                Bitmap bitmap;
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                // decodeStream gives null for data that is not an image, so that case is reported
                // as a failure and not as success with null.
                if (bitmap == null) {
                    main.post(() -> callBack.fail("not a picture: " + url));
                    return;
                }
                mBitmap = bitmap;
                main.post(() -> callBack.success(bitmap));
            } catch (Exception e) {
                // String.valueOf turns a null exception message into the text "null", so fail
                // never receives null.
                main.post(() -> callBack.fail(String.valueOf(e.getMessage())));
            } finally {
                // Runs on every path, including the early return for a non-picture.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    public void recycleBitmap() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
    }
}
