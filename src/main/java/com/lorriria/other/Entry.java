package com.lorriria.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorriria.core.Callback;
import com.lorriria.core.Listener;
import com.lorriria.core.Msg;
import com.lorriria.msg.Msg_http;
import com.lorriria.nt.ability.JsWrapper;
import com.lorriria.util.FileUtil;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.InputStream;

public class Entry {

    /**
     * Progress hooks for fetch. beforeUpdate fires once before downloading starts, and onUpdating
     * fires for each progress report from the zip download and its extraction.
     */
    public interface ProgressCallback {
        void beforeUpdate();

        void onUpdating(ProgressInfo ratio);
    }

    /**
     * Names the folder "entry/<type>/" under the files directory where downloadAndUnZip stores the
     * zip.
     */
    public String type;

    public Entry(String type) {
        this.type = type;
    }

    /**
     * Download settings read by both fetch and downloadAndUnZip. cdnList holds the base URLs
     * handed to FileUtil.download, tryCount bounds the attempts, and resumeMode is passed through
     * to both downloads.
     */
    public static class Config {
        public String[] cdnList;
        public String path;
        public String zipPath;
        public int tryCount;
        public String dir;
        public boolean resumeMode;
    }

    public Config config = new Config();

    public void fetch(Context context, ProgressCallback progressCallback, Callback<String> callback) {

        final String path = config.path;

        // dir is normalised to end in "/" unless it is empty, so dir "web" with path "index.html"
        // gives "web/index.html".
        String dir = config.dir == null ? "" : config.dir;
        if (!dir.equals("") && !dir.endsWith("/")) {
            dir = dir + "/";
        }
        final String relativePath = dir + path;

        try {
            // Opening the asset only probes whether it exists. Any exception, including a missing
            // asset, falls through to the files-directory check.
            InputStream inputStream = context.getAssets().open(relativePath);
            inputStream.close();
            callback.success("asset:///" + relativePath);
        } catch (Exception e) {
            final String docFilePath = context.getFilesDir() + "/" + relativePath;

            File f = new File(docFilePath);
            if (f.exists()) {
                callback.success("doc://" + relativePath);
            } else {
                if (progressCallback != null) {
                    progressCallback.beforeUpdate();
                }
                // The zip is extracted into the files-directory copy of dir, the same place the
                // single-file download below writes to.
                downloadAndUnZip(context, context.getFilesDir() + "/" + dir, config.resumeMode, new Listener<ProgressInfo>() {
                    @Override
                    protected void onHandler(ProgressInfo progress) {
                        if (progressCallback != null) {
                            progressCallback.onUpdating(progress);
                        }
                    }
                }, new Callback<Boolean>() {
                    @Override
                    protected void onHandler(Msg msg, Boolean value) {
                        try {
                            FileUtil.DownloadOpt downloadOpt = new FileUtil.DownloadOpt();
                            downloadOpt.checkExists = true;
                            downloadOpt.resumeMode = Entry.this.config.resumeMode;
                            FileUtil.download(context, Entry.this.config.cdnList, path, docFilePath, Entry.this.config.tryCount, downloadOpt, FileUtil.DownloadType.TYPE_OTHER.toString(), new Callback<FileUtil.DownloadResult>() {
                                @Override
                                protected void onHandler(Msg msg, FileUtil.DownloadResult value) {
                                    if (msg == null) {
                                        callback.success("doc://" + relativePath);
                                    } else {
                                        callback.fail(msg);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // An exception thrown while starting the download becomes a
                            // download-failed message carrying the path.
                            callback.fail(new Msg_http(Msg_http.CODE_downloadFailed, path, e.getMessage()));
                        }
                    }
                });
            }
        }
    }

    /**
     * Downloads config.zipPath to files/entry/<type>/<zipPath>, unzips it into dir, then deletes
     * it. A null or empty zipPath reports success(false) at once, without any download.
     */
    protected void downloadAndUnZip(Context context, String dir, boolean resumeMode, Listener<ProgressInfo> progress, Callback<Boolean> callback) {
        final String zipPath = config.zipPath;
        if (zipPath == null || zipPath.equals("")) {
            callback.success(false);
            return;
        }

        final String folderPath = "entry/" + type + "/";
        final String relativePath = folderPath + zipPath;
        final String doc = context.getFilesDir().getAbsolutePath();
        final String localZipPath = doc + "/" + relativePath;

        FileUtil.DownloadOpt downloadOpt = new FileUtil.DownloadOpt();
        downloadOpt.onProgress = progress;
        downloadOpt.resumeMode = resumeMode;
        FileUtil.download(context, config.cdnList, zipPath, localZipPath, this.config.tryCount, downloadOpt, FileUtil.DownloadType.TYPE_OTHER.toString(), new Callback<FileUtil.DownloadResult>() {
            @Override
            protected void onHandler(Msg msg, FileUtil.DownloadResult value) {
                if (msg != null) {
                    callback.fail(msg);
                } else {
                    // Extraction reads the file at the path reported by the download result.
                    File zipFile = new File(value.realPath);
                    FileUtil.unzip(zipFile, dir, true, new Listener<ProgressInfo>() {
                        @Override
                        protected void onHandler(ProgressInfo progressInfo) {
                            if (progress != null) {
                                progress.run(progressInfo);
                            }
                        }
                    });
                    // The zip and its stored download size are removed as soon as unzip returns,
                    // and success(true) follows.
                    zipFile.delete();
                    FileUtil.deleteFileDownloadSize(zipFile);
                    callback.success(true);
                }
            }
        });
    }

    /**
     * Always destroys the channel for channelKey first. When auto is true, it looks up
     * activityName by reflection and starts it with CLEAR_TOP, returning false only if the lookup
     * or the start throws. With auto false it returns true without starting anything.
     */
    public boolean reBoot(final Activity context, String channelKey, String activityName, boolean auto) {
        JsWrapper.getInstance().channelMgr.onDestroy(channelKey);
        if (auto && context.getPackageManager() != null) {
            try {
                final Class<?> activityClass = Class.forName(activityName);

                final Intent intent = new Intent(context, activityClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityChecked(context, intent);
                return true;
            } catch (Exception ignored) {
                return false;
            }
        }
        return true;
    }

    /**
     * Logs a fixed marker line before delegating to Activity.startActivity. A null intent is
     * ignored after the log.
     */
    public static void startActivityChecked(Activity context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);
    }
}
