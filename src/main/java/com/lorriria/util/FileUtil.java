/*
 * Downloads HTTP resources to files or memory on a shared background pool, walks a list of CDN
 * base URLs until one attempt succeeds or all are used, and copies streams with skipping, progress
 * and cancellation. A retrying download builds one URL per attempt and hands it to the file
 * download. That download's background task opens the connection, writes through toOutputStream
 * and reports through a callback that first deletes the destination on failure. Across runs a
 * ".modownloadsize" sidecar next to the destination keeps the last announced content length, which
 * decides whether an existing file is accepted and whether a partial file is resumed. The rest
 * covers unzipping with path checks, zlib inflation, Base64, path and content URI resolution,
 * asset lookup with fallbacks, and recursive delete and tree listing.
 */
package com.lorriria.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.core.Canceller;
import com.lorriria.core.Listener;
import com.lorriria.core.Msg;
import com.lorriria.core.MsgException;
import com.lorriria.msg.Msg_file;
import com.lorriria.msg.Msg_http;
import com.lorriria.nt.ability.plugin.bi_report.RNRequest;
import com.lorriria.nt.ability.plugin.bi_report.RNRequestBean;
import com.lorriria.other.ProgressInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * FileUtil 用来处理文件
 * * 提供读写等功能
 * * 提供字节流、base64转码等工具方法
 */
public class FileUtil {

    public static final String GAME_VIDEO_DOWNLOAD_FILE = "VideoDownload";
    public static String TAG = "FileUtil";

    /**
     * Unbounded cached pool shared by both asynchronous downloads. Every attempt runs as its own
     * task here, so download callbacks, retries and progress listeners run on pool threads rather
     * than on the caller's thread.
     */
    public static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    public static class NodeInfo {
        public String name;
        /**
         * Set to true for files; getTree leaves it null, not false, for directories.
         */
        public Boolean isFile;
        /**
         * Null for files and for directories that have no entries.
         */
        public NodeInfo[] children;
    }

    /**
     * Download kinds. toString yields the lowercase tag that the download code compares against
     * its downloadType string to choose timeouts and which log records to insert.
     */
    public enum DownloadType {
        TYPE_RN("rn"),
        TYPE_GAME("game"),
        TYPE_OTHER("other");


        private final String mName;

        DownloadType(final String s) {
            this.mName = s;
        }

        public String toString() {
            return mName;
        }
    }

    /**
     * realPath is the absolute destination path even when the body was first written under a
     * temporary name. responseCode stays 0 when no response was read, for example when an existing
     * file is accepted without a request.
     */
    public static class DownloadResult {
        public String realPath;
        public int responseCode;
    }

    /**
     * The same object is passed to every retry of one download. The retrying download writes
     * downloadType into it, and also a derived readTimeout when readTimeout is not positive, so
     * reusing it for another download keeps those values.
     */
    public static class DownloadOpt {
        public Listener<ProgressInfo> onProgress;
        /**
         * Milliseconds; a value of 0 or less falls back to 20000 in the download code.
         */
        public int connectTimeout = 120000;
        /**
         * Milliseconds. 0 means the retrying download derives it from the connect timeout, and a
         * direct URL download reuses the connect timeout.
         */
        public int readTimeout;
        /**
         * Polled before each read. Once its yes flag is set the copy stops and the download
         * reports a cancel failure.
         */
        public Canceller canceller;
        /**
         * When set and the destination exists, the download succeeds without network access if
         * there is no size sidecar or if the sidecar value equals the file length.
         */
        public boolean checkExists = false;
        /**
         * Appends to an existing partial file instead of truncating it. The whole body is still
         * requested, and the prefix already on disk is skipped while copying.
         */
        public boolean resumeMode = false;
        /**
         * Writes to dst + ".modownload" and renames it onto dst only after a complete, uncancelled
         * copy.
         */
        public boolean renameMode = false;
        public String downloadType;
    }

    /**
     * 使用CdnService提供的完整CDN列表进行资源下载
     * 从上到下轮询下载
     *
     * @param context
     * @param cdnList
     * @param urlPath
     * @param dstPath
     * @param callback
     */
    public static void downloadWithCdn(final Context context, String[] cdnList, String urlPath, final String dstPath, final Callback<DownloadResult> callback) {
        // A null or empty list fails at once on the caller's thread, before any pool task is
        // queued.
        if (cdnList == null || cdnList.length == 0) {
            callback.fail(new Msg_http(Msg_http.CODE_invalidUrl, urlPath, "cdnList is empty"));
            return;
        }

        // Each field is set to the value DownloadOpt already defaults to. readTimeout stays 0, so
        // the retrying download derives it as max(120000, 30000) = 120000.
        DownloadOpt opt = new DownloadOpt();
        opt.connectTimeout = 120000;
        opt.checkExists = false;
        opt.resumeMode = false;
        opt.renameMode = false;

        // With retryCount 1 each CDN is tried once in list order. For three CDNs the attempts use
        // indices 0, 1 and 2, and index 3 ends the walk with a failure.
        download(context, cdnList, urlPath, dstPath, 1, opt, DownloadType.TYPE_OTHER.toString(), callback);
    }

    /**
     * Starts a CDN walk at attempt index 0.
     */
    public static void download(Context context, String[] cdnList, String urlPath, final String dstPath, int retryCount, final DownloadOpt opt, final String downloadType, final Callback<DownloadResult> callback) {
        download(context, cdnList, urlPath, dstPath, retryCount, 0, opt, downloadType, callback);
    }


    /**
     * @param context
     * @param cdnList
     * @param urlPath
     * @param dstPath
     * @param retryCount
     * @param retryIndex
     * @param opt
     * @param downloadType 字段区分下载路径
     * @param callback
     */
    protected static void download(Context context, String[] cdnList, String urlPath, final String dstPath, int retryCount, int retryIndex, final DownloadOpt opt, final String downloadType, final Callback<DownloadResult> callback) {

        // A non-positive count is treated as one full pass over the list.
        if (retryCount <= 0) {
            retryCount = 1;
        }

        // Attempt index i uses cdnList[i % length], so the list is walked retryCount times.
        // Example with two CDNs and retryCount 2: indices 0, 1, 2 and 3 use CDN 0, 1, 0 and 1, and
        // at index 4 the test 2*2 <= 4 ends the walk.
        if (cdnList.length * retryCount <= retryIndex) {
            // The caller gets the failure before the failure record is written. The record
            // rebuilds a URL from the wrapped index, and any exception while recording is only
            // printed.
            callback.fail(new Msg_http(Msg_http.CODE_retryDownloadFailed,
                    urlPath, "tryCount_download_failed"));
            try {
                String cdnUrl = cdnList[retryIndex % cdnList.length];
                String baseUrl = cdnUrl.endsWith("/") ? cdnUrl : cdnUrl + "/";
                String fullUrl = baseUrl + (urlPath.startsWith("/") ? urlPath.substring(1, urlPath.length()) : urlPath);

                //下载Game错误日志
                if (downloadType.equals(DownloadType.TYPE_GAME.toString())) {
                    RNRequestBean requestBean = new RNRequestBean();
                    requestBean._step = "gameDownloadFail";
                    requestBean.game_zip_url = fullUrl;
                    RNRequest.getInstance(context).insert(requestBean);
                } else if (downloadType.equals(DownloadType.TYPE_RN.toString())) {
                    //下载RN错误日志
                    RNRequestBean requestBean = new RNRequestBean();
                    requestBean._step = "rnDownloadFail";
                    requestBean.bundle_url = fullUrl;
                    RNRequest.getInstance(context).insert(requestBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // Copied to final locals because the anonymous callback below re-enters this method with
        // them, and retryCount was reassigned above.
        final int maxTryCount = retryCount;
        // Stored on opt so the background file download can tell game downloads apart when logging
        // timeouts.
        opt.downloadType = downloadType;

        int defaultConnectTimeout = 20000;
        // Worked values: the default connectTimeout of 120000 gives a read timeout of 120000 for
        // any type. A connectTimeout of 0 gives 20000, and so a read timeout of 60000 for game
        // downloads and 30000 otherwise. Only opt.readTimeout is written; opt.connectTimeout keeps
        // its value.
        int connectTimeout = opt.connectTimeout > 0 ? opt.connectTimeout : defaultConnectTimeout;
        if (opt.readTimeout <= 0) {
            // 游戏 zip 下载: 至少60s；其它下载: 至少30s
            if (downloadType.equals(DownloadType.TYPE_GAME.toString())) {
                opt.readTimeout = Math.max(connectTimeout, 60000);
            } else {
                opt.readTimeout = Math.max(connectTimeout, 30000);
            }
        }
        final int tryIndex = retryIndex;
        String cdnUrl = cdnList[tryIndex % cdnList.length];
        cdnUrl = cdnUrl.endsWith("/") ? cdnUrl : cdnUrl + "/";

        final String finalUrlPath = urlPath.startsWith("/") ? urlPath.substring(1, urlPath.length()) : urlPath;
        final String url = cdnUrl + finalUrlPath;
        Log.i(TAG, "downloadWithCdn url=" + url);
        final Context finalContext = context;


        // Start records are inserted on the current thread before the attempt is queued; downloads
        // of other types insert no records.
        if (downloadType.equals(DownloadType.TYPE_GAME.toString())) {
            //下载Game日志
            RNRequestBean requestBean = new RNRequestBean();
            requestBean._step = "gameDownloadStart";
            requestBean.game_zip_url = url;
            RNRequest.getInstance(context).insert(requestBean);
        } else if (downloadType.equals(DownloadType.TYPE_RN.toString())) {
            //下载RN日志
            RNRequestBean requestBean = new RNRequestBean();
            requestBean._step = "rnDownloadStart";
            requestBean.bundle_url = url;
            RNRequest.getInstance(context).insert(requestBean);
        }

        // Each attempt is asynchronous. On failure this callback, running on a pool thread, starts
        // the next attempt with index + 1, so the walk is a chain of pool tasks. The caller's
        // callback is reached only at the end, with the first success or with the exhaustion
        // failure.
        download(url, dstPath, opt, new Callback<DownloadResult>() {
            @Override
            protected void onHandler(Msg msg, DownloadResult downloadResult) {
                // The failed attempt's message and result, including any responseCode, are dropped
                // here; only the final exhaustion failure reaches the caller.
                if (msg != null) {
                    Log.e(TAG, "downloadWithCdn failed url=" + url);
                    if (downloadType.equals(DownloadType.TYPE_GAME.toString())) {
                        // 游戏下载过程中切换 cdn 的主要日志（区别于 bundle）
                        LogControl.e(LogControl.TAG_PROCESS, "zip下载失败，切换下一个 CDN");
                    }
                    FileUtil.download(finalContext, cdnList, finalUrlPath, dstPath, maxTryCount, tryIndex + 1, opt, downloadType, callback);
                } else {
                    // The caller is notified before the success record is written.
                    callback.success(downloadResult);
                    if (downloadType.equals(DownloadType.TYPE_GAME.toString())) {
                        //下载Game日志
                        RNRequestBean requestBean = new RNRequestBean();
                        requestBean._step = "gameDownloadSuc";
                        requestBean.game_zip_url = url;
                        RNRequest.getInstance(context).insert(requestBean);
                    } else if (downloadType.equals(DownloadType.TYPE_RN.toString())) {
                        //下载RN日志
                        RNRequestBean requestBean = new RNRequestBean();
                        requestBean._step = "rnDownloadSuc";
                        requestBean.bundle_url = url;
                        RNRequest.getInstance(context).insert(requestBean);
                    }

                }
            }
        });
    }

    /**
     * 下载指定url的内容
     *
     * @param urlStr   http/https
     * @param dstPath
     * @param opt
     * @param callback
     */
    public static void download(String urlStr, final String dstPath, final DownloadOpt opt, Callback<DownloadResult> callback) {
        // A malformed URL fails synchronously on the caller's thread, so in a CDN walk the next
        // attempt starts on that same thread.
        URL url = null;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            callback.fail(new Msg_http(Msg_http.CODE_invalidUrl, urlStr, e.getMessage()));
            return;
        }
        download(url, dstPath, opt, callback);
    }

    public static void download(URL url, final String dstPath, final DownloadOpt opt, final Callback<DownloadResult> callback) {
        // The canceller is read once here, so replacing opt.canceller after this call does not
        // affect the queued task.
        final Canceller canceller = opt.canceller;
        cachedThreadPool.execute(new Runnable() {
            // Runs on a pool thread and reports through the wrapping callback built in run. Each
            // path below calls that callback once and then returns.
            protected void handle(
                    URL url,
                    File dst,
                    DownloadOpt opt,
                    Callback<DownloadResult> callback) {

                DownloadResult ret = new DownloadResult();
                ret.realPath = dst.getAbsolutePath();

                File realDst = dst;
                // Size recorded by an earlier run in the sidecar, or 0 when there is none or it
                // cannot be parsed.
                long downloadSize = FileUtil.getFileDownloadSize(dst);
                // 检查当前文件大小
                if (opt.checkExists && dst.exists()) {
                    // Example: the sidecar holds 5000 and dst is 5000 bytes, so the file is
                    // accepted; a 3000-byte dst falls through to a fresh request. A sidecar of -1,
                    // written when the length was unknown, can't equal a file length, so such a
                    // file is fetched again.
                    if (downloadSize == 0 || downloadSize == dst.length()) {
                        callback.success(ret);
                        return;
                    }
                }

                // 准备输出文件
                File dstFolder = dst.getParentFile();
                if (!dstFolder.exists()) {
                    if (!dstFolder.mkdirs()) {
                        callback.fail(new Msg_file(Msg_file.CODE_mkdirFailed, dstFolder, "parentDirMkdirsFailed"));
                        return;
                    }
                }

                // 打开http连接
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.fail(new Msg_http(Msg_http.CODE_openConnectionFailed, url, e.getMessage()));
                    return;
                }

                try {
                    // Same 20000 fallback as the retrying download. readTimeout falls back to the
                    // connect timeout when a caller skipped that layer and left it at 0.
                    int connectTimeout = opt.connectTimeout > 0 ? opt.connectTimeout : 20000;
                    conn.setConnectTimeout(connectTimeout);
                    conn.setReadTimeout(opt.readTimeout > 0 ? opt.readTimeout : connectTimeout);
                    conn.setRequestMethod("GET");
                    conn.connect();
                } catch (IOException e) {
                    // Only game downloads get the extra timeout log; every connect error becomes
                    // CODE_connectFailed.
                    if ((e instanceof SocketTimeoutException)
                            && DownloadType.TYPE_GAME.toString().equals(opt.downloadType)) {
                        // 游戏 zip 下载过程中连接阶段超时
                        LogControl.e(LogControl.TAG_PROCESS, "下载 zip 超时");
                    }
                    e.printStackTrace();
                    callback.fail(new Msg_http(Msg_http.CODE_connectFailed, url, e.getMessage()));
                    return;
                }

                // 打开输入流
                InputStream ins;
                try {
                    // HttpURLConnection throws from getInputStream for status codes of 400 and
                    // above, so such responses end here as CODE_getInputStreamFailed rather than
                    // in the status check below.
                    ins = conn.getInputStream();
                } catch (IOException e) {
                    if ((e instanceof SocketTimeoutException)
                            && DownloadType.TYPE_GAME.toString().equals(opt.downloadType)) {
                        // 游戏 zip 下载过程中获取输入流阶段超时
                        LogControl.e(LogControl.TAG_PROCESS, "下载 zip 超时");
                    }
                    e.printStackTrace();
                    callback.fail(new Msg_http(Msg_http.CODE_getInputStreamFailed, url, e.getMessage()));
                    return;
                }

                BufferedInputStream bis = null;
                FileOutputStream fos = null;
                try {
                    // 检查相应码，200才处理
                    ret.responseCode = conn.getResponseCode();
                    // Any other non-200 status, such as an unfollowed redirect or a 206, is
                    // reported through call with ret so that the caller can read responseCode. The
                    // run wrapper still deletes dst.
                    if (ret.responseCode != 200) {
                        // HTTP 返回码非 200
                        LogControl.e(LogControl.TAG_PROCESS, "zip下载非200，responseCode=" + ret.responseCode);
                        ins.close();
                        conn.disconnect();
                        // Nulling conn keeps the finally block from disconnecting a second time.
                        conn = null;
                        callback.call(new Msg_http(Msg_http.CODE_downloadFailed, url, "errorResponseCode:" + ret.responseCode), ret);
                        return;
                    }

                    // -1 when the server sends no length, and also when the length exceeds the int
                    // range.
                    int fileSize = conn.getContentLength();

                    // 使用FileOutputStream直接下载至目标
                    ProgressInfo progressInfo = new ProgressInfo();
                    progressInfo.max = fileSize;
                    progressInfo.type = "download";

                    if (opt.renameMode) {
                        // From here on the body goes only to the temporary name, and dst is left
                        // as it was until the rename below.
                        realDst = new File(dst.getCanonicalPath() + ".modownload");
                    }

                    // Length of whatever already sits at the write target, or 0 when it does not
                    // exist.
                    long realDownloadSize = realDst.length();
                    boolean resumeMode = opt.resumeMode;
                    // Resume is kept only if the server's length matches the recorded one (or none
                    // was recorded) and the partial is not longer than the body. Example: sidecar
                    // 10000, fileSize 10000 and a partial of 4000 give append mode with startSize
                    // 4000, while a sidecar of 9000 forces a rewrite from 0. An unknown length of
                    // -1 is exceeded by any partial, even an empty one, so resume is turned off.
                    if ((downloadSize > 0 && downloadSize != fileSize) || realDownloadSize > fileSize) {
                        resumeMode = false;
                    }
                    fos = new FileOutputStream(realDst, resumeMode);
                    long startSize = resumeMode ? realDownloadSize : 0;

                    // Recorded under dst, not the temporary name, before any body byte is copied.
                    // An interrupted run therefore leaves the expected length for the next run's
                    // checks.
                    FileUtil.saveFileDownloadSize(dst, fileSize);

                    bis = new BufferedInputStream(ins);
                    // The body is read from byte 0 because no Range header is sent, and
                    // toOutputStream drops the first startSize bytes. Progress cur counts every
                    // byte read, so it runs from 0 to fileSize even when resuming.
                    toOutputStream(bis, fos, startSize, canceller, new Listener<ProgressInfo>() {
                        @Override
                        protected void onHandler(ProgressInfo progress) {
                            progressInfo.cur = progress.cur;
                            progressInfo.complete = progress.complete;
                            if (opt.onProgress != null) {
                                opt.onProgress.run(progressInfo);
                            }
                        }
                    });

                    // Flushing and closing inside the try lets a write error surface as
                    // CODE_writeFailed instead of being swallowed by the quiet closes in finally.
                    fos.flush();
                    fos.close();
                } catch (SocketTimeoutException e) {
                    // Timeouts during the copy also fail with CODE_writeFailed; only the log line
                    // differs by download type.
                    if (DownloadType.TYPE_GAME.toString().equals(opt.downloadType)) {
                        // 游戏 zip 下载过程中传输阶段超时
                        LogControl.e(LogControl.TAG_PROCESS, "下载 zip 超时");
                    } else {
                        LogControl.e(LogControl.TAG_PROCESS, "下载资源超时");
                    }
                    e.printStackTrace();
                    callback.fail(new Msg_http(Msg_http.CODE_writeFailed, url, e.getMessage()));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.fail(new Msg_http(Msg_http.CODE_writeFailed, url, e.getMessage()));
                    return;
                } finally {
                    // Each close is attempted on its own with its exception ignored, so one
                    // failing close does not skip the others.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e) {
                        }
                    }
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (Exception e) {
                        }
                    }
                    if (ins != null) {
                        try {
                            ins.close();
                        } catch (Exception e) {
                        }
                    }
                    if (conn != null) {
                        try {
                            conn.disconnect();
                        } catch (Exception e) {
                        }
                    }
                }

                // renameTo is tried up to 10 times back to back. Success also requires dst to
                // exist as a regular file afterwards.
                if (opt.renameMode && (canceller == null || !canceller.yes)) {
                    boolean renameSuccess = false;
                    for (int i = 0; i < 10; i++) {
                        if (realDst.renameTo(dst) && dst.exists() && dst.isFile()) {
                            renameSuccess = true;
                            break;
                        }
                    }
                    if (!renameSuccess) {
                        LogControl.e(LogControl.TAG_PROCESS, "zip重命名失败，触发重试");
                        // Reported with ret like a bad status, so a CDN walk moves on to the next
                        // attempt. The wrapper deletes dst, and the temporary file stays where it
                        // is.
                        callback.call(new Msg_http(Msg_http.CODE_downloadFailed, url, "rename_failed"), ret);
                        return;
                    }
                }

                // 断开连接
                if (conn != null) {
                    try {
                        conn.disconnect();
                    } catch (Exception e) {
                    }
                }

                // 返回结果
                if (canceller != null && canceller.yes) {
                    // Cancellation is checked only after the copy and flush; a cancelled
                    // renameMode download skips the rename, so its partial stays for resume.
                    // Otherwise a cancelled body may already sit in dst. The wrapper below then
                    // deletes it.
                    callback.fail(new Msg_http(Msg_http.CODE_cancelDownload, url, "cancellerYes"));
                } else {
                    callback.success(ret);
                }
            }

            @Override
            public void run() {
                File dst = new File(dstPath);
                handle(url, dst, opt, new Callback<DownloadResult>() {
                    @Override
                    protected void onHandler(Msg msg, DownloadResult result) {
                        try {
                            // Deletion runs on every failure path, including mkdir and connect
                            // failures. A file accepted in an earlier run is therefore also
                            // removed when a later attempt fails before writing anything.
                            if (msg != null && dst.exists()) {
                                boolean deleteRst = dst.delete();
                                if (!deleteRst) {
                                    Log.w(TAG, "Delete file [" + dstPath + "] failed when download failed!");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Passes the message and result through unchanged, so callers see the same
                        // codes that handle produced.
                        callback.call(msg, result);
                    }
                });
            }
        });
    }

    // ============================ 网络On Line读取 ===============================
    public static void download(URL url, DownloadOpt opt, Callback<ByteArrayOutputStream> callback) {
        final Canceller canceller = opt.canceller;
        cachedThreadPool.execute(new Runnable() {

            protected void handle(
                    URL url,
                    DownloadOpt opt,
                    Callback<ByteArrayOutputStream> callback) {

                // 打开http连接
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.fail(new Msg_http(Msg_http.CODE_openConnectionFailed, url, e.getMessage()));
                    return;
                }

                try {
                    int timeout = opt.connectTimeout;
                    timeout = timeout > 0 ? timeout : 20000;
                    conn.setConnectTimeout(timeout);
                    conn.setRequestMethod("GET");
                    conn.connect();
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.fail(new Msg_http(Msg_http.CODE_connectFailed, url, e.getMessage()));
                    return;
                }

                ByteArrayOutputStream out = new ByteArrayOutputStream();

                // 打开输入流
                InputStream ins;
                try {
                    ins = conn.getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.fail(new Msg_http(Msg_http.CODE_getInputStreamFailed, url, e.getMessage()));
                    return;
                }
                // 检查相应码，200才处理
                try {
                    int respCode = conn.getResponseCode();
                    // Same status rules as the file download: codes of 400 and above normally fail
                    // at getInputStream, and other non-200 codes fail here.
                    if (respCode != 200) {
                        ins.close();
                        conn.disconnect();
                        callback.fail(new Msg_http(Msg_http.CODE_downloadFailed, url, "errorResponseCode:" + conn.getResponseCode()));
                        return;
                    }

                    int fileSize = conn.getContentLength();
                    ProgressInfo progressInfo = new ProgressInfo();
                    // type is not set here, unlike the file download, which marks its progress as
                    // "download".
                    progressInfo.max = fileSize;

                    BufferedInputStream bis = new BufferedInputStream(ins);
                    toOutputStream(bis, out, 0, canceller, new Listener<ProgressInfo>(){
                        @Override
                        protected void onHandler(ProgressInfo progress) {
                            progressInfo.cur = progress.cur;
                            progressInfo.complete = progress.complete;
                            if (opt.onProgress != null) {
                                opt.onProgress.run(progressInfo);
                            }
                        }
                    });
                    ins.close();
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    // An error from closing the stream is ignored so the failure report below is
                    // still sent.
                    try {
                        ins.close();
                    } catch (IOException ignored) {
                    }
                    conn.disconnect();
                    callback.fail(new Msg_http(Msg_http.CODE_writeFailed, url, e.getMessage()));
                    return;
                }

                // A cancelled copy returns normally from toOutputStream, so cancellation is
                // detected here and the partly filled buffer is dropped.
                if (canceller != null && canceller.yes) {
                    callback.fail(new Msg_http(Msg_http.CODE_cancelDownload, url, "cancellerYes"));
                    return;
                }

                callback.success(out);
            }

            @Override
            public void run() {
                handle(url, opt, callback);
            }
        });
    }

    /**
     * 将InputStream转换为数组
     *
     * @param in
     * @return
     * @throws IOException
     */
    public static byte[] readAsBytes(InputStream in) throws IOException {
        // Reads until read returns 0 or -1. The stream is not closed here, so closing stays with
        // the caller.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] tmp = new byte[2048];
        int cnt = 0;
        while ((cnt = in.read(tmp)) > 0) {
            out.write(tmp, 0, cnt);
        }
        return out.toByteArray();
    }

    /**
     * 将InputStream内容转储到OutputStream
     *
     * @param in
     * @param out
     * @param canceller
     * @param l
     * @throws IOException
     */
    public static void toOutputStream(InputStream in, OutputStream out, long startPos, Canceller canceller, Listener<ProgressInfo> l) throws IOException {
        // startPos counts from the start of the stream. Only the bytes past startPos are written,
        // so a chunk that straddles startPos is written from startPos on. Example with 2048-byte reads and startPos
        // 4096: the first two chunks are dropped and writing begins with the third.
        byte[] tmp = new byte[2048];
        int cnt;
        ProgressInfo progressInfo = new ProgressInfo();
        long cur = 0;
        // Cancellation is checked before each read, so a cancel stops the copy within one chunk.
        // The method still returns normally, with the output partly written.
        while (canceller == null || !canceller.yes) {
            cnt = in.read(tmp);
            // A read of 0 bytes also ends the copy, the same as end of stream.
            if (cnt <= 0)
                break;
            cur += cnt;
            // Straddle example with startPos 3000 and two full 2048-byte reads. After the first
            // read cur is 2048 and nothing is written. After the second cur is 4096, off is 3000 -
            // 2048 = 952, and 1096 bytes (stream bytes 3000 to 4095) are written.
            if (cur > startPos) {
                int off = (int) Math.max(0, startPos - (cur - cnt));
                out.write(tmp, off, cnt - off);
            }
            // One ProgressInfo is reused for every report. Listener exceptions are printed and
            // ignored, so a failing listener does not stop the copy.
            try {
                progressInfo.cur = cur;
                progressInfo.complete = false;
                if (l != null) {
                    l.run(progressInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {

            // The completion report is sent even after a cancel, so complete alone does not mean
            // the whole stream was copied.
            progressInfo.complete = true;
            if (l != null) {
                l.run(progressInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The convenience overloads below start at position 0 and leave out cancellation, the
     * listener, or both.
     */
    public static void toOutputStream(InputStream in, OutputStream out, Listener<ProgressInfo> l) throws IOException {
        toOutputStream(in, out, 0, null, l);
    }

    public static void toOutputStream(InputStream in, OutputStream out, Canceller canceller) throws IOException {
        toOutputStream(in, out, 0, canceller, null);
    }

    public static void toOutputStream(InputStream in, OutputStream out) throws IOException {
        toOutputStream(in, out, 0, null, null);
    }

    /**
     * A missing path, a non-file or an unopenable file throws the unchecked MsgException. Problems
     * inside the archive are instead returned as the error list from unzipSrc.
     */
    public static ArrayList<String> unzip(File zip, String outDir, boolean needSync, Listener<ProgressInfo> l) {

        if (!zip.exists()) {
            throw new MsgException(new Msg_file(Msg_file.CODE_notExists, zip, "notExists"));
        }
        if (!zip.isFile()) {
            throw new MsgException(new Msg_file(Msg_file.CODE_notAFile, zip, "notAFile"));
        }

        int maxCount;
        InputStream fis;
        try {
            fis = new FileInputStream(zip);
            // The entry count used as the progress maximum comes from a separate full pass over
            // the file before extraction.
            maxCount = getMaxZipInputStream(zip);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new MsgException(new Msg_file(Msg_file.CODE_readFileErr, zip, e.getMessage()));
        }

        try {
            // fis is closed here whether unzip returns or throws.
            return unzip(fis, maxCount, outDir, needSync, l);
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 解压InputStream为指定的目录
     *
     * @param is
     * @param maxCount
     * @param outDir
     * @param needSync
     * @param l
     * @return
     */
    public static ArrayList<String> unzip(InputStream is, int maxCount, String outDir, boolean needSync, Listener<ProgressInfo> l) {
        // With needSync the extraction holds the static fileLock monitor, so synchronized unzips
        // run one at a time. Unsynchronized calls do not take the lock.
        if (needSync) {
            synchronized (fileLock) {
                return unzipSrc(is, maxCount, outDir, l);
            }
        } else {
            return unzipSrc(is, maxCount, outDir, l);
        }
    }

    /**
     * 用来防止多线程中访问磁盘IO出现异常
     */
    public static Integer fileLock = 0;

    /**
     * 实际的解压函数
     *
     * @param is
     * @param maxCount
     * @param outDir
     * @param l
     * @return
     */
    protected static ArrayList<String> unzipSrc(InputStream is, int maxCount, String outDir, Listener<ProgressInfo> l) {
        //zip 转化流，再应用到Zip文件结构

        File outDirFile = new File(outDir);
        // Stays null when every entry is written. Otherwise it holds the absolute paths that
        // failed, or "*" for an error that aborted the whole loop.
        ArrayList<String> errors = null;
        try {
            // The mkdirs result is not checked. If it fails, each entry write fails and is listed
            // instead.
            if (!outDirFile.exists() || !outDirFile.isDirectory()) {
                outDirFile.mkdirs();
            }

            BufferedInputStream bi = new BufferedInputStream(is);
            ZipInputStream zis = new ZipInputStream(bi);
            ZipEntry nextEntry;

            ProgressInfo _zipUnzipProgress = new ProgressInfo();
            _zipUnzipProgress.type = "unzip";
            long unzipCount = 0;
            _zipUnzipProgress.cur = unzipCount;
            _zipUnzipProgress.max = maxCount;

            while ((nextEntry = zis.getNextEntry()) != null) {

                String entryName = nextEntry.getName();
                // curFile holds the raw entry name, set before the path check below.
                _zipUnzipProgress.curFile = entryName;
                File fileOrDir = new File(outDirFile, entryName);

                // An entry whose canonical path lies under neither outDir nor its canonical form,
                // such as "../x", is not written. It is recorded as an error and still counts
                // toward progress.
                if (!fileOrDir.getCanonicalPath().startsWith(outDir + File.separator) &&
                        !fileOrDir.getCanonicalPath().startsWith(outDirFile.getCanonicalPath() + File.separator)) {
                    //error
                    if (errors == null) {
                        errors = new ArrayList<String>();
                    }
                    errors.add(fileOrDir.getAbsolutePath());
                    _zipUnzipProgress.cur++;
                    runProgress(_zipUnzipProgress, l);
                    continue;
                }

                // Entries ending in "/" are treated as directories. A directory that already
                // exists is left alone and still counts toward progress.
                if (entryName.endsWith("/")) {
                    //directory
                    if (!fileOrDir.exists() || !fileOrDir.isDirectory()) {
                        if (!fileOrDir.mkdirs()) {
                            if (errors == null) {
                                errors = new ArrayList<String>();
                            }
                            errors.add(fileOrDir.getAbsolutePath());
                        }
                    }
                    _zipUnzipProgress.cur++;
                    runProgress(_zipUnzipProgress, l);
                    continue;
                }

                File folder = fileOrDir.getParentFile();

                // A failed parent creation is recorded, and the file write below is still
                // attempted.
                if (!folder.exists()) {
                    // 父文件夹不存在，创建之
                    if (!folder.mkdirs()) {
                        if (errors == null) {
                            errors = new ArrayList<String>();
                        }
                        errors.add(folder.getAbsolutePath());
                    }
                }

                FileOutputStream fout = null;
                try {
                    // Overwrites any existing file. A failed entry is recorded, and extraction
                    // continues with the next entry.
                    fout = new FileOutputStream(fileOrDir);
                    byte[] tmp = new byte[2048];
                    int cnt = 0;
                    while ((cnt = zis.read(tmp)) != -1) {
                        fout.write(tmp, 0, cnt);
                    }
                    fout.flush();
                    fout.close();
                    zis.closeEntry();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (errors == null) {
                        errors = new ArrayList<String>();
                    }
                    errors.add(fileOrDir.getAbsolutePath());
                }

                // Progress counts every entry, whether written, skipped or failed, so cur ends at
                // the number of entries read.
                _zipUnzipProgress.cur++;
                runProgress(_zipUnzipProgress, l);
            }
            // Reached only when the loop ends normally; after an aborting exception no completion
            // report is sent.
            _zipUnzipProgress.complete = true;
            runProgress(_zipUnzipProgress, l);
        } catch (Exception e) {
            e.printStackTrace();
            if (errors == null) {
                errors = new ArrayList<String>();
            }
            errors.add("*");
        }
        return errors;
    }

    /**
     * Listener exceptions are printed and ignored so that a faulty listener cannot stop
     * extraction.
     */
    private static void runProgress(ProgressInfo _zipUnzipProgress, Listener<ProgressInfo> l) {
        if (l != null) {
            try {
                l.run(_zipUnzipProgress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取zip包含多少项
     *
     * @param zipfile
     * @return
     */
    private static int getMaxZipInputStream(File zipfile) {
        // Returns the number of entries read before any error, or 0 if the file cannot be opened.
        // That count is only used as the progress maximum.
        int maxCount = 0;
        try {

            BufferedInputStream bi = new BufferedInputStream(new FileInputStream(zipfile));
            ZipInputStream zis = new ZipInputStream(bi);
            ZipEntry nextEntry;
            try {
                while ((nextEntry = zis.getNextEntry()) != null) {
                    maxCount++;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maxCount;
    }

    /**
     * Decodes zlib-wrapped deflate data (Inflater's default mode) in 2048-byte steps until inflate
     * produces nothing more. That happens at the end of the stream or when the input runs out, so
     * truncated input yields the bytes decoded so far. Malformed data throws DataFormatException.
     */
    public static byte[] inflate(byte[] data) throws DataFormatException {
        Inflater deCompresser = new Inflater();
        deCompresser.setInput(data);
        byte[] buffer = new byte[2048];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int cnt = 0;
        while (0 < (cnt = deCompresser.inflate(buffer))) {
            baos.write(buffer, 0, cnt);
        }
        // Releases the Inflater's native resources once all output has been collected.
        deCompresser.end();
        return baos.toByteArray();
    }

    // ------------ base64相关方法 -----------------
    public static String toBase64(InputStream in) throws IOException {
        // Base64.DEFAULT breaks the output into lines of 76 characters and ends it with a newline.
        byte[] ret = readAsBytes(in);
        return android.util.Base64.encodeToString(ret, android.util.Base64.DEFAULT);
    }

    public static String toBase64(byte[] ret) throws IOException {
        return android.util.Base64.encodeToString(ret, android.util.Base64.DEFAULT);
    }

    public static byte[] fromBase64(String base64) {
        // DEFAULT decoding accepts those line breaks; malformed input throws
        // IllegalArgumentException.
        return android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
    }

    // ------------ 文件系统相关 -----------------

    /**
     * 解析路径
     *
     * @param context
     * @param originPath
     * @return
     */
    public static String resolvePath(Context context, String originPath) {
        // Scheme checks use a lowercased copy, while substrings are cut from the original so the
        // path keeps its case. Absolute paths and http(s) URLs pass through unchanged.
        if (originPath == null) {
            return null;
        }
        String path = originPath.toLowerCase();
        if (path.startsWith("/")
                || path.startsWith("https://")
                || path.startsWith("http://")) {
            return originPath;
        }
        if (path.startsWith("file:///")) {
            return originPath.substring(7);
        }
        if (path.startsWith("file://")) {
            return originPath.substring(6);
        }
        if (path.startsWith("cache://")) {
            return context.getCacheDir().getAbsolutePath() + originPath.substring(7);
        }
        if (path.startsWith("doc://")) {
            return context.getFilesDir().getAbsolutePath() + originPath.substring(5);
        }
        if (path.startsWith("e-cache://")) {
            return context.getExternalCacheDir().getAbsolutePath() + originPath.substring(9);
        }
        if (path.startsWith("e-doc://")) {
            return context.getExternalFilesDir(null).getAbsolutePath() + originPath.substring(7);
        }
        if (!path.startsWith("asset:///")) {
            if (path.startsWith("asset://")) {
                return "asset:///" + originPath.substring(8);
            }
            if (path.startsWith("asset:/")) {
                return "asset:///" + originPath.substring(7);
            }
        }
        return originPath;
    }

    /**
     * 删除文件或目录
     *
     * @param path
     * @return
     */
    public static boolean remove(String path) {
        return remove(new File(path));
    }

    /**
     * A missing file counts as removed. Deletion is depth-first, and the first failed delete
     * returns false, leaving the remaining entries in place.
     */
    public static boolean remove(File file) {
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                if (f.isFile()) {
                    if (!f.delete()) {
                        return false;
                    }
                } else {
                    if (!remove(f)) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }

    /**
     * 获取目录树
     *
     * @param dir
     * @return
     */
    public static NodeInfo getTree(File dir) {

        // Returns null for a missing path. A child that vanishes between listing and its visit
        // shows up as a null slot in children.
        if (!dir.exists()) {
            return null;
        }

        NodeInfo info = new NodeInfo();
        boolean isFile = dir.isFile();
        if (isFile) {
            info.isFile = true;
        }
        info.name = dir.getName();

        if (!isFile) {
            File[] subs = dir.listFiles();
            if (subs != null && subs.length > 0) {
                info.children = new NodeInfo[subs.length];
                for (int i = 0; i < subs.length; i++) {
                    info.children[i] = getTree(subs[i]);
                }
            }
        }
        return info;
    }

    /**
     * 获取assets目录树
     *
     * @param am
     * @param prefix
     * @param path
     * @return
     * @throws IOException
     */
    protected static NodeInfo getAssetsTree(AssetManager am, String prefix, String path) throws IOException {

        // One trailing slash is dropped, so "a/" and "a" list the same directory.
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String totalPath = prefix + path;

        NodeInfo info = new NodeInfo();
        // The top node's name is the path as passed in; deeper nodes carry only their entry name.
        info.name = path;

        // AssetManager.list returns an empty array both for files and for empty directories, so an
        // empty directory shows up as a leaf.
        String[] children = am.list(totalPath);
        if (children == null || children.length == 0) {
            // 文件
            return info;
        } else {
            info.children = new NodeInfo[children.length];
            // The root "" is used without a slash so that child paths read "a/b" rather than
            // "/a/b".
            if (!totalPath.equals("")) {
                totalPath = totalPath + "/";
            }
            for (int i = 0; i < children.length; i++) {
                info.children[i] = getAssetsTree(am, totalPath, children[i]);
            }
        }
        return info;
    }

    /**
     * An IOException anywhere in the walk turns the whole result into null.
     */
    public static NodeInfo getAssetsTree(AssetManager am, String path) {
        try {
            return getAssetsTree(am, "", path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 将字节数组写入指定的文件
     *
     * @param file  文件
     * @param bytes 数组
     * @return
     * @throws IOException
     */
    public static boolean write(File file, byte[] bytes) throws IOException {

        // Returns false only when the parent directories cannot be created; write errors throw. An
        // existing file is truncated and replaced.
        File parent = file.getParentFile();
        if (!parent.exists()) {
            if (!parent.mkdirs()) {
                return false;
            }
        }

        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(bytes);
        } finally {
            fos.close();
        }
        return true;
    }

    /**
     * Stores the size as decimal text in "<canonical path>.modownloadsize". Failures are only
     * printed, so a download goes on without the sidecar.
     */
    private static void saveFileDownloadSize(File file, long size) {
        try {
            File tmpSizeFile = new File(file.getCanonicalPath() + ".modownloadsize");
            write(tmpSizeFile, String.valueOf(size).getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the sidecar is missing, unreadable or not a plain decimal number. For
     * example, "10485760" gives 10485760, while text with a trailing newline fails to parse and
     * gives 0.
     */
    public static long getFileDownloadSize(File file) {
        try {
            File tmpSizeFile = new File(file.getCanonicalPath() + ".modownloadsize");
            if (tmpSizeFile.exists() && tmpSizeFile.isFile()) {
                FileInputStream sizeIn = new FileInputStream(tmpSizeFile);
                byte[] strBytes;
                try {
                    strBytes = readAsBytes(sizeIn);
                } finally {
                    sizeIn.close();
                }
                String strSize = new String(strBytes);
                return Long.parseLong(strSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * A missing sidecar is left as is, and errors are only printed.
     */
    public static void deleteFileDownloadSize(File file) {
        try {
            File tmpSizeFile = new File(file.getCanonicalPath() + ".modownloadsize");
            if (tmpSizeFile.exists() && tmpSizeFile.isFile()) {
                tmpSizeFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the "file" and "content" schemes (case-insensitive) are handled; other schemes and a
     * null scheme give null. For content URIs the path comes from the "_data" column of the first
     * row, and a null cursor or an empty result gives null.
     */
    public static String getAbsolutePathFromUri(Context context, Uri contentUri) {
        if (contentUri.getScheme() == null) {
            return null;
        }
        String path = null;
        if (contentUri.getScheme().equalsIgnoreCase("file")) {
            path = contentUri.getPath();
        } else if (contentUri.getScheme().equalsIgnoreCase("content")) {
            Cursor cursor = context.getContentResolver().query(contentUri, new String[]{"_data"}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int column_index = cursor.getColumnIndexOrThrow("_data");
                        path = cursor.getString(column_index);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return path != null ? new File(path).getAbsolutePath() : path;
    }

    /**
     * Collects file names only, without their directories, so files with the same name in
     * different folders appear more than once. Unreadable directories are skipped.
     */
    public static void loopDir(List<String> files, File dir) {
        if (null != dir && dir.exists() && dir.isDirectory()) {
            if (null != dir.listFiles()) {
                for (File file : dir.listFiles()) {
                    if (file.isFile()) {
                        files.add(file.getName());
                    } else if (file.isDirectory()) {
                        loopDir(files, file);
                    }
                }
            }
        }
    }

    /**
     * 递归删除 文件夹
     *
     * @param file
     * @return
     */
    public static boolean deleteFolder(File file) {
        // Unlike remove, keeps going after failed child deletes and reports only whether the top
        // entry was deleted. Null or missing input returns false.
        if (null != file && file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (null != files) {
                    for (File subFile : files) {
                        deleteFolder(subFile);
                    }
                }
            }
            return file.delete();
        }
        return false;
    }

    public static String normalizeAssetPath(String assetPath) {
        if (TextUtils.isEmpty(assetPath)) {
            return assetPath;
        }

        String normalized = assetPath.trim();
        String lower = normalized.toLowerCase();

        if (lower.startsWith("file:///android_asset/")) {
            normalized = normalized.substring("file:///android_asset/".length());
        } else if (lower.startsWith("android_asset/")) {
            normalized = normalized.substring("android_asset/".length());
        } else if (lower.startsWith("asset:///")) {
            normalized = normalized.substring("asset:///".length());
        } else if (lower.startsWith("asset://")) {
            normalized = normalized.substring("asset://".length());
        } else if (lower.startsWith("asset:/")) {
            normalized = normalized.substring("asset:/".length());
        }

        while (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
        }

        if (normalized.toLowerCase().startsWith("assets/")) {
            normalized = normalized.substring("assets/".length());
        }

        return normalized;
    }

    /**
     * Resolve an existing asset path.
     * Supports same-name fallback when path is incomplete (e.g. assets/page.bundle or assets/chs/page.bundle).
     *
     * @param context   context
     * @param assetPath raw asset path
     * @return final asset path without leading slash, or null when not found
     */
    public static String resolveExistingAssetPath(Context context, String assetPath) {
        // Lookup order: the exact normalized path, then the file name directly in the requested
        // directory and in that directory with a locale suffix removed, then a depth-first search
        // by file name under those same directories. Example: "assets/chs_en/page.bundle" tries
        // "chs_en/page.bundle", then "chs/page.bundle", then any page.bundle below chs_en and then
        // below chs.
        if (context == null || TextUtils.isEmpty(assetPath)) {
            return null;
        }

        String normalized = normalizeAssetPath(assetPath);
        if (TextUtils.isEmpty(normalized)) {
            return null;
        }

        if (isAssetsFileExists(context, normalized)) {
            return normalized;
        }

        String fileName = getAssetFileName(normalized);
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        ArrayList<String> searchDirs = new ArrayList<String>();
        // A path without a directory part yields no candidate directories, so the asset root is
        // not searched and the method returns null.
        String requestDir = getAssetParentDir(normalized);
        addAssetCandidateDir(searchDirs, requestDir);
        addAssetCandidateDir(searchDirs, removeLocaleSuffixFromLastDir(requestDir));

        for (String dir : searchDirs) {
            if (TextUtils.isEmpty(dir)) {
                continue;
            }
            String target = dir + "/" + fileName;
            if (isAssetsFileExists(context, target)) {
                return target;
            }
        }

        for (String dir : searchDirs) {
            if (TextUtils.isEmpty(dir)) {
                continue;
            }
            String byName = findAssetByFileName(context.getAssets(), dir, fileName);
            if (!TextUtils.isEmpty(byName)) {
                return byName;
            }
        }

        return null;
    }

    /**
     * Keeps candidates unique, so a directory with no locale suffix is searched only once.
     */
    private static void addAssetCandidateDir(ArrayList<String> dirs, String dir) {
        if (!TextUtils.isEmpty(dir) && !dirs.contains(dir)) {
            dirs.add(dir);
        }
    }

    /**
     * Returns null for a name with no slash or whose only slash is the first character.
     */
    private static String getAssetParentDir(String assetPath) {
        if (TextUtils.isEmpty(assetPath)) {
            return null;
        }
        int index = assetPath.lastIndexOf('/');
        if (index <= 0) {
            return null;
        }
        return assetPath.substring(0, index);
    }

    /**
     * No slash, or a trailing slash, returns the whole input, so "dir/" stays "dir/".
     */
    private static String getAssetFileName(String assetPath) {
        if (TextUtils.isEmpty(assetPath)) {
            return null;
        }
        int index = assetPath.lastIndexOf('/');
        if (index < 0 || index >= assetPath.length() - 1) {
            return assetPath;
        }
        return assetPath.substring(index + 1);
    }

    /**
     * Removes one underscore plus 2 to 5 letters from the end of the last segment only.
     * "res/page_en" gives "res/page" and "a_en_us" gives "a_en", while "x_abcdef" (six letters)
     * and "x_e" stay unchanged.
     */
    private static String removeLocaleSuffixFromLastDir(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return dir;
        }

        int index = dir.lastIndexOf('/');
        String prefix = index >= 0 ? dir.substring(0, index + 1) : "";
        String last = index >= 0 ? dir.substring(index + 1) : dir;

        String replaced = last.replaceFirst("_[A-Za-z]{2,5}$", "");
        if (TextUtils.equals(last, replaced)) {
            return dir;
        }
        return prefix + replaced;
    }

    /**
     * Searches depth-first in listing order and returns the first match. An entry with no children
     * counts as a file, so an empty directory with the wanted name also matches. An IOException
     * ends the search at that level and returns null from it, while the caller's level goes on
     * with its next child.
     */
    private static String findAssetByFileName(AssetManager assetManager, String rootDir, String fileName) {
        if (assetManager == null || TextUtils.isEmpty(fileName)) {
            return null;
        }

        try {
            String[] children = assetManager.list(rootDir);
            if (children == null || children.length == 0) {
                return null;
            }

            for (String child : children) {
                String childPath = TextUtils.isEmpty(rootDir) ? child : rootDir + "/" + child;
                String[] grandChildren = assetManager.list(childPath);
                boolean isDir = grandChildren != null && grandChildren.length > 0;

                if (!isDir && TextUtils.equals(child, fileName)) {
                    return childPath;
                }
                if (isDir) {
                    String fromSub = findAssetByFileName(assetManager, childPath, fileName);
                    if (!TextUtils.isEmpty(fromSub)) {
                        return fromSub;
                    }
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "findAssetByFileName failed, rootDir=" + rootDir + ", fileName=" + fileName);
        }

        return null;
    }

    public static boolean isAssetsFileExists(Context context, String assetsPath) {
        if (context == null || TextUtils.isEmpty(assetsPath)) {
            return false;
        }
        // The input is normalized once more, so a second leading "assets/" left after an earlier
        // pass is also stripped. Opening fails for directories, so only files count as present.
        String normalized = normalizeAssetPath(assetsPath);
        InputStream is = null;
        try {
            is = context.getAssets().open(normalized);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks the path up as a class-loader resource under "assets/" rather than through
     * AssetManager, so no Context is needed. The stream is opened only to test presence and then
     * closed.
     */
    public static boolean isAssetsFileExists(String fileRelativePath) {
        String normalized = normalizeAssetPath(fileRelativePath);
        String filePath = "assets/" + normalized;
        ClassLoader classLoader = FileUtil.class.getClassLoader();
        InputStream inputStream = classLoader.getResourceAsStream(filePath);
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns "<filesDir>/name/" with a trailing separator; a failed mkdirs is not reported.
     */
    public static String getDir(Activity activity, String name) {
        String dirPath = activity.getFilesDir().getPath() + File.separator + name + File.separator;
        File dir = new File(dirPath);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dirPath;
    }
}
