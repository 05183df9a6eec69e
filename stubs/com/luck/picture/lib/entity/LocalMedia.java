// Stand-in for PictureSelector (com.luck.picture.lib), not served by the registry: one picked
// image or video. The run provides the media to pick from (PictureSelector.setProvidedMedia).
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private long id;
    private String path;
    private String realPath;
    private String mimeType;
    private int width;
    private int height;
    private long size;
    private long duration;
    private int toastType;

    public LocalMedia() {
    }

    public LocalMedia(long id, String path, String mimeType, int width, int height, long size, long duration) {
        this.id = id;
        this.path = path;
        this.realPath = path;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.size = size;
        this.duration = duration;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    /** The path to read the file from: the real path when known, else the path. */
    public String getAvailablePath() {
        return realPath != null ? realPath : path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    public int getToastType() {
        return toastType;
    }

    public void setToastType(int toastType) {
        this.toastType = toastType;
    }
}
