package com.lorriria.util.download.interfaces;

public interface DownloadProgressListener {
    /** percent 0-100; done once the whole file is there. */
    void update(int percent, boolean done);
}
