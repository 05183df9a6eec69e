package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.InputStream;

/** Stand-in for okgo's request callback (see com.lzy.okgo.OkGo). */
public interface Callback<T> {
    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    void downloadProgress(Progress progress);

    /** Turns the response stream into the body (called off the main thread). */
    T convertResponse(InputStream in, long contentLength, Request.ProgressListener listener) throws Exception;
}
