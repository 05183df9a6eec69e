package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.request.GetRequest;

/**
 * Stand-in for the okgo HTTP library (com.lzy.okgo): a small working downloader with the calls
 * the app makes — init, then get(url).tag(..).execute(FileCallback) — over HttpURLConnection.
 */
public class OkGo {

    private static final OkGo INSTANCE = new OkGo();
    private Application context;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkGo init(Application application) {
        context = application;
        return this;
    }

    public Application getContext() {
        return context;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }
}
