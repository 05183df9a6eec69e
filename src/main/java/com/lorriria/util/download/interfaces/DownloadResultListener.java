/*
 * Two outcomes of a download: the finished file or an error message.
 */
package com.lorriria.util.download.interfaces;

import java.io.File;

public interface DownloadResultListener {
    void onDownloadSuccess(File file);

    void onDownloadFailed(String errorMsg);
}
