package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

/** Stand-in for okgo's GET request (see OkGo). */
public class GetRequest<T> extends Request<T, GetRequest<T>> {
    public GetRequest(String url) {
        super(url);
    }
}
