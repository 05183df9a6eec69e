/*
 * Plain holder for one media row. Every field is public, and each setter only assigns its own
 * field, so a row can be filled either way. Nothing here checks or converts values, so units and
 * path forms are whatever the filling code supplies.
 */
package com.lorriria.nt.ability.plugin.media;

/**
 * One row of the device's media (MediaStore), as getData hands it to JS.
 */
public class LocalMediaFile {
    /**
     * Numeric fields left unset stay 0, which cannot be told apart from a real 0 value.
     */
    public long id;
    public long bucketId;
    public String path;
    public String realPath;
    public String fileName;
    public String parentFolderName;
    public long duration;
    public String mimeType;
    public int width;
    public int height;
    public long size;
    public long dateAddedTime;
    public String thumbTempFilePath;

    public void setId(long id) {
        this.id = id;
    }

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setParentFolderName(String parentFolderName) {
        this.parentFolderName = parentFolderName;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDateAddedTime(long dateAddedTime) {
        this.dateAddedTime = dateAddedTime;
    }

    public void setThumbTempFilePath(String thumbTempFilePath) {
        this.thumbTempFilePath = thumbTempFilePath;
    }
}
