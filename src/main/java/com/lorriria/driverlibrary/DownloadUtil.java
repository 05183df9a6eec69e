/*
 * Downloads a file over HTTP with OkGo into a given directory and file name, relaying start,
 * progress, success and failure to a ZipDownloadListener. Each download call clears the isError
 * flag, and the anonymous FileCallback sets it when OkGo reports an error, so a caller can read
 * isError after the listener has been called.
 */
package com.lorriria.driverlibrary;

import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;

public class DownloadUtil {

    private static final String TAG = DownloadUtil.class.getSimpleName();

    /**
     * Set only from onError, and only when a listener was supplied; reset at the start of every
     * download.
     */
    private boolean isError = false;

    public boolean isError() {
        return isError;
    }

    public void download(String url, String path, String fileName, final ZipDownloadListener zipDownloadListener) {
        isError = false;
        // The request is tagged with this instance, so every request started by one DownloadUtil
        // carries the same tag.
        OkGo.<File>get(url).tag(this).execute(new FileCallback(path, fileName) {

            @Override
            public void onStart(Request<File, ? extends Request> request) {
                super.onStart(request);
                Log.d(TAG, "onStart: 开始下载");
            }

            @Override
            public void onSuccess(Response<File> response) {
                Log.d(TAG, "onSuccess: 下载成功");
                if (zipDownloadListener != null) {
                    zipDownloadListener.onSuccess(response.body());
                }
            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                Log.d(TAG, "onError: 下载出错" + response.message());
                if (zipDownloadListener != null) {
                    isError = true;
                    zipDownloadListener.onFailed(new Throwable("dowload error"));
                }
            }

            @Override
            public void downloadProgress(Progress progress) {
                super.downloadProgress(progress);
                Log.d(TAG, "downloadProgress: 下载进度条" + progress.fraction);
                float fraction = progress.fraction;
                if (zipDownloadListener != null) {
                    // The 0..1 fraction becomes a truncated percent: 0.456 gives 45.
                    zipDownloadListener.onProgress((int) (fraction * 100));
                }
            }
        });
    }

    interface ZipDownloadListener {
        public void onProgress(int progress);

        public void onSuccess(File file);

        public void onFailed(Throwable e);
    }
}
