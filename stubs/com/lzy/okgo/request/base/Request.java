/*
 * Runs each GET on its own thread over HttpURLConnection, with a fixed 15 s connect and 30 s read
 * timeout, and only stores the tag. okgo runs requests on OkHttp with a 60 s default for both
 * timeouts, and can cancel requests by tag.
 */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for okgo's request base (see OkGo): execute runs the GET on a background thread and
 * reports start, progress, success or error and finish to the callback on the main thread.
 */
public abstract class Request<T, R extends Request> {

    protected final String url;
    protected Object tag;

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    public void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> callback.onStart(this));
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    throw new java.io.IOException("HTTP " + code + " " + connection.getResponseMessage());
                }
                final long total = connection.getContentLengthLong();
                InputStream in = connection.getInputStream();
                T body = callback.convertResponse(in, total, progress -> main.post(() -> callback.downloadProgress(progress)));
                final Response<T> response = Response.success(body);
                main.post(() -> {
                    callback.onSuccess(response);
                    callback.onFinish();
                });
            } catch (final Throwable e) {
                final Response<T> response = Response.error(e);
                main.post(() -> {
                    callback.onError(response);
                    callback.onFinish();
                });
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    /** Receives progress while a body is read. */
    public interface ProgressListener {
        void onProgress(Progress progress);
    }
}
