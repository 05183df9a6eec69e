package com.lzy.okgo.model;

/** Stand-in for okgo's download progress (see com.lzy.okgo.OkGo): fraction is 0..1. */
public class Progress {
    public float fraction;
    public long currentSize;
    public long totalSize;
}
