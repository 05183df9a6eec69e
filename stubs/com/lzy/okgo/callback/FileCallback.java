/*
 * Copies the response stream into destFileName inside destFileDir and reports the share read so
 * far. The name is used exactly as given, while okgo's FileCallback takes a name from the response
 * or url when none is set.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for okgo's FileCallback (see com.lzy.okgo.OkGo): saves the body as destFileName in
 * destFileDir (created if missing) and reports the fraction read.
 */
public abstract class FileCallback implements Callback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public void onStart(Request<File, ? extends Request> request) {
    }

    @Override
    public void onError(Response<File> response) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void downloadProgress(Progress progress) {
    }

    @Override
    public File convertResponse(InputStream in, long contentLength, Request.ProgressListener listener) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new java.io.IOException("cannot create " + destFileDir);
        }
        File file = new File(dir, destFileName);
        long read = 0;
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = input.read(buf)) != -1) {
                out.write(buf, 0, n);
                read += n;
                if (contentLength > 0) {
                    Progress progress = new Progress();
                    progress.currentSize = read;
                    progress.totalSize = contentLength;
                    progress.fraction = read * 1f / contentLength;
                    listener.onProgress(progress);
                }
            }
        }
        return file;
    }
}
