package com.lorriria.nt.ability.plugin.file;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lorriria.core.Callback;
import com.lorriria.core.Listener;
import com.lorriria.core.Msg;
import com.lorriria.msg.Msg_file;
import com.lorriria.msg.Msg_http;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.other.ProgressInfo;
import com.lorriria.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Default file plugin adapter, registered under the name "default"; its public methods carry the
 * same names it adds to apiList.
 */
public class PluginAdapter_file_default extends PluginAdapter<Plugin_file> {

    /**
     * Each apiList entry equals the name of a public method below, so any new public operation
     * needs a matching entry here.
     */
    public PluginAdapter_file_default() {
        this.name = "default";
        this.version = "1.0.3";
        this.apiList.add("download");
        this.apiList.add("getInfo");
        this.apiList.add("getList");
        this.apiList.add("getTree");
        this.apiList.add("remove");
        this.apiList.add("write");
        this.apiList.add("unzip");
        this.apiList.add("move");
        this.apiList.add("rename");
        this.apiList.add("resolvePath");
    }

    /**
     * Validates the URL first, derives a target path when none is given, and hands the transfer to
     * FileUtil.download; an invalid URL fails with Msg_http.CODE_invalidUrl and stops before any
     * file work.
     */
    public void download(Activity context, Plugin_file.Opt_download options, final Callback<Plugin_file.Result_download> callback) {
        URL url = null;
        try {
            url = new URL(options.url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            callback.fail(new Msg_http(Msg_http.CODE_invalidUrl, options.url, e.getMessage()));
            return;
        }

        String path = options.path;
        if (path == null || path.equals("")) {
            path = url.getProtocol() + "/" + url.getHost();
            int port = url.getPort();
            // getPort returns -1 when the URL names no port, so the port folder is added only for
            // an explicit port.
            if (port != -1) {
                path += "/" + port;
            }
            path += "/" + url.getPath();
            path = "cache://" + path;
        } else if (path.endsWith("/")) {
            path += url.getPath();
        }

        path = FileUtil.resolvePath(context.getApplicationContext(), path);
        File f = new File(path);
        // If canonicalisation throws, the resolved but non-canonical path is kept and the download
        // still goes ahead.
        try {
            path = f.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileUtil.DownloadOpt downloadOpt = new FileUtil.DownloadOpt();
        // Only set or true options are copied, so any other field keeps the default from
        // DownloadOpt.
        if (options.connectTimeout != null) {
            downloadOpt.connectTimeout = options.connectTimeout;
        }
        if (options.checkExists) {
            downloadOpt.checkExists = true;
        }
        if (options.resumeMode) {
            downloadOpt.resumeMode = true;
        }
        if (options.renameMode) {
            downloadOpt.renameMode = true;
        }
        // Progress is re-emitted as an event rather than passed through the callback, which fires
        // only once, at the end.
        downloadOpt.onProgress = new Listener<ProgressInfo>() {
            @Override
            protected void onHandler(ProgressInfo data) {
                emit("file_default_ProgressInfo", data);
            }
        };
        // A final copy is needed because the anonymous callback below cannot capture the
        // reassigned path variable.
        final String realPath = path;

        FileUtil.download(url, path, downloadOpt, new Callback<FileUtil.DownloadResult>() {
            @Override
            protected void onHandler(Msg msg, FileUtil.DownloadResult data) {
                Plugin_file.Result_download result = null;
                // A null msg means success; on failure the message is passed on with a null
                // result, so data is never read on error.
                if (msg == null) {
                    result = new Plugin_file.Result_download(realPath,data.responseCode);
                }
                callback.call(msg, result);
            }
        });

    }

    /**
     * Returns size and, on request, content as base64 or UTF-8 text. A path that cannot be opened
     * as an asset, or that does not exist, ends in success with no result instead of a failure.
     */
    public void getInfo(Activity activity, Plugin_file.Opt_getInfo options, Callback<Plugin_file.Result_getInfo> callback) {
        String path = FileUtil.resolvePath(activity.getApplicationContext(), options.path);

        // 如果是从asset里读取的文件
        if (path.startsWith("asset:///")) {
            String assetPath = path.substring(9);
            InputStream inputStream = null;
            try {
                inputStream = activity.getAssets().open(assetPath);
            } catch (Exception e) {
                callback.success();
                return;
            }

            Plugin_file.Result_getInfo result_info = new Plugin_file.Result_getInfo(true, "asset:///" + assetPath);

            // With encoding "base64" the content goes into data. With withBase64Content alone it
            // goes into the separate base64 field, which lets a UTF-8 read be skipped.
            if ("base64".equals(options.encoding) || options.withBase64Content) {
                try {
                    byte[] bytes = FileUtil.readAsBytes(inputStream);
                    if ("base64".equals(options.encoding)) {
                        result_info.data = FileUtil.toBase64(bytes);
                    } else {
                        result_info.base64 = FileUtil.toBase64(bytes);
                    }
                    // If reading throws, size stays unset and the result is still sent.
                    result_info.size = (long) bytes.length;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("utf-8".equals(options.encoding)) {
                try {
                    byte[] bytes = FileUtil.readAsBytes(inputStream);
                    result_info.data = new String(bytes, "utf-8");
                    result_info.size = (long) bytes.length;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else { // 仅仅获取大小
                try {
                    File tmpFile = new File(activity.getCacheDir().getAbsolutePath() + "/" + assetPath + ".mogetinfo");
                    // Creates the parent folders that mirror the asset's sub-folders, so
                    // createNewFile does not fail on a nested asset path.
                    tmpFile.getParentFile().mkdirs();
                    if (tmpFile.exists() && tmpFile.isFile()) {
                        tmpFile.delete();
                    }
                    tmpFile.createNewFile();
                    try (FileOutputStream tmpOut = new FileOutputStream(tmpFile)) {
                        FileUtil.toOutputStream(inputStream, tmpOut);
                    }
                    result_info.size = tmpFile.length();
                    tmpFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 获取下载数据，asset无下载机制，获取的大小就是下载大小
            if (options.withDownloadSize) {
                result_info.downloadSize = result_info.size;
            }

            callback.success(result_info);
            return;
        }

        File f = new File(path);
        if (!f.exists()) {
            callback.success();
            return;
        }

        // The first argument tells a file from a folder, and the absolute path is what is reported
        // back.
        Plugin_file.Result_getInfo result_info = new Plugin_file.Result_getInfo(f.isFile(), f.getAbsolutePath());

        if ("base64".equals(options.encoding) || options.withBase64Content) {
            try {
                if ("base64".equals(options.encoding)) {
                    result_info.data = FileUtil.toBase64(new FileInputStream(f));
                } else {
                    result_info.base64 = FileUtil.toBase64(new FileInputStream(f));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("utf-8".equals(options.encoding)) {
            try {
                byte[] bytes = FileUtil.readAsBytes(new FileInputStream(f));
                result_info.data = new String(bytes, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Size is read from the file system every time, whatever the encoding branch did or
        // whether it failed.
        result_info.size = f.length();

        // 获取下载数据，强行假设文件都是下载的来
        if (options.withDownloadSize) {
            // FileUtil.getFileDownloadSize is asked for every file here, whether or not it came
            // from a download.
            result_info.downloadSize = FileUtil.getFileDownloadSize(new File(path));
        }

        callback.success(result_info);
    }

    /**
     * Lists the entry names of a folder. A path that is a file fails with CODE_shouldNotBeAFile. A
     * missing path passes the null that File.list returns into the result.
     */
    public void getList(Activity activity, Plugin_file.Opt_getList options, Callback<Plugin_file.Result_getList> callback) {
        String path = FileUtil.resolvePath(activity.getApplicationContext(), options.path);
        File file = new File(path);
        if (file.isFile()) {
            callback.fail(new Msg_file(Msg_file.CODE_shouldNotBeAFile, options.path, "shouldNotBeAFile"));
            return;
        }
        String[] list = file.list();
        Plugin_file.Result_getList result_list = new Plugin_file.Result_getList(list);
        callback.success(result_list);
    }

    /**
     * Builds a node tree. Asset trees carry a null parent dir, while disk trees carry the absolute
     * path of the parent folder of the requested path.
     */
    public void getTree(Activity activity, Plugin_file.Opt_getTree options, Callback<Plugin_file.Result_getTree> callback) {
        String path = FileUtil.resolvePath(activity.getApplicationContext(), options.path);

        // 如果是从asset里读取的文件
        if (path.startsWith("asset:///")) {
            String assetPath = path.substring(9);
            FileUtil.NodeInfo rootNode = FileUtil.getAssetsTree(activity.getAssets(), assetPath);
            Plugin_file.Result_getTree result_tree = new Plugin_file.Result_getTree(null, rootNode);
            callback.success(result_tree);
            return;
        }

        File file = new File(path);
        String dir = file.getParentFile().getAbsolutePath();
        FileUtil.NodeInfo rootNode = FileUtil.getTree(file);
        Plugin_file.Result_getTree result_tree = new Plugin_file.Result_getTree(dir, rootNode);
        callback.success(result_tree);
    }

    /**
     * Deletes each path on its own and always reports success. The caller learns of problems only
     * through failedList, which stays null when every removal works.
     */
    public void remove(Activity activity, Plugin_file.Opt_remove options, Callback<Plugin_file.Result_remove> callback) {
        ArrayList<String> list = options.pathList;
        Plugin_file.Result_remove result = new Plugin_file.Result_remove();

        if (list == null || list.size() == 0) {
            callback.success(result);
            return;
        }

        int len = list.size();
        for (int i = 0; i < len; i++) {
            String path = list.get(i);
            try {
                path = FileUtil.resolvePath(activity.getApplicationContext(), path);
                File file = new File(path);
                // Removal uses the canonical path, but failures are recorded with the caller's
                // original string so they can be matched to the input.
                path = file.getCanonicalPath();
                if (!FileUtil.remove(path)) {
                    if (result.failedList == null) {
                        result.failedList = new ArrayList<>();
                    }
                    result.failedList.add(list.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (result.failedList == null) {
                    result.failedList = new ArrayList<>();
                }
                result.failedList.add(list.get(i));
            }
        }

        callback.success(result);
    }

    /**
     * Decodes the payload first, then writes it. Any exception, including the validation ones
     * thrown below, becomes a CODE_writeFailed failure carrying the exception message.
     */
    public void write(Activity activity, Plugin_file.Opt_write options, Callback<Plugin_file.Result_write> callback) {
        try {
            byte[] bytes;
            // With no encoding the payload must be in the base64 field. With an encoding it must
            // be in data, and only "base64" and "utf-8" are accepted.
            if (TextUtils.isEmpty(options.encoding)) {
                if (options.base64 == null || options.base64.equals("")) {
                    throw new Exception("base64 should not be empty!");
                }
                bytes = FileUtil.fromBase64(options.base64);
            } else {
                if (options.data == null || options.data.equals("")) {
                    throw new Exception("data should not be empty!");
                }
                if ("base64".equals(options.encoding)) {
                    bytes = FileUtil.fromBase64(options.data);
                } else if ("utf-8".equals(options.encoding)) {
                    bytes = options.data.getBytes("utf-8");
                } else {
                    throw new Exception("encoding not support!");
                }
            }

            String file = FileUtil.resolvePath(activity.getApplicationContext(), options.file);
            File f = new File(file);
            // The canonical path is only what gets reported; the write itself goes through the
            // original File object.
            file = f.getCanonicalPath();

            boolean result = FileUtil.write(f, bytes);
            if (result) {
                callback.success(new Plugin_file.Result_write(file));
            } else {
                callback.fail(new Msg_file(Msg_file.CODE_writeFailed, options.file, "writeFailed"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.fail(new Msg_file(Msg_file.CODE_writeFailed, options.file, e.getMessage()));

        }

    }

    /**
     * Extracts the archive into the resolved folder, forwards progress as events, and always
     * reports success with the list that FileUtil.unzip returns.
     */
    public void unzip(Activity activity, Plugin_file.Opt_unzip options, Callback<Plugin_file.Result_unzip> callback) {
        Context context = activity.getApplicationContext();
        String src = options.file;
        src = FileUtil.resolvePath(context, src);
        String dst = options.dir;
        dst = FileUtil.resolvePath(context, dst);

        ArrayList<String> list = FileUtil.unzip(new File(src), dst, true, new Listener<ProgressInfo>() {
            @Override
            protected void onHandler(ProgressInfo data) {
                emit("file_default_ProgressInfo", data);
            }
        });
        Plugin_file.Result_unzip result_unzip = new Plugin_file.Result_unzip(list);
        callback.success(result_unzip);
    }

    /**
     * Checks run in a fixed order: empty source, empty destination, identical raw strings, missing
     * source, source not a regular file. Each failure returns with CODE_moveFailed and its own
     * message.
     */
    public void move(Activity activity, Plugin_file.Opt_move options, Callback<Plugin_file.Result_move> callback) {
        if (TextUtils.isEmpty(options.path)) {
            callback.fail(new Msg_file(Msg_file.CODE_moveFailed, "", "path_empty"));
            return;
        }
        if (TextUtils.isEmpty(options.dstPath)) {
            callback.fail(new Msg_file(Msg_file.CODE_moveFailed, "", "dstPath_empty"));
            return;
        }
        // The comparison is on the raw option strings, before either side is resolved.
        if (options.path.equals(options.dstPath)) {
            callback.fail(new Msg_file(Msg_file.CODE_moveFailed, options.path, "path_same"));
            return;
        }

        Context context = activity.getApplicationContext();

        String srcPath = FileUtil.resolvePath(context, options.path);
        File srcFile = new File(srcPath);
        if (!srcFile.exists()) {
            callback.fail(new Msg_file(Msg_file.CODE_moveFailed, options.path, "path_not_exists"));
            return;
        }
        if (!srcFile.isFile()) {
            callback.fail(new Msg_file(Msg_file.CODE_moveFailed, options.path, "path_is_not_file"));
            return;
        }

        String dstPath;
        File dstFile;
        try {
            dstPath = FileUtil.resolvePath(context, options.dstPath);
            dstFile = new File(dstPath);
            // Destination folders must exist before either copy mode creates the target file.
            makeParentDir(dstPath);
            if (options.memoryMode) {
                moveByMemory(activity, srcFile, dstFile, options, callback);
            } else {
                moveByStream(activity, srcFile, dstFile, options, callback);
            }
        } catch (Exception e) {
            callback.fail(new Msg_file(Msg_file.CODE_moveFailed, options.path, e.getMessage()));
            return;
        }
    }

    /**
     * Copies through a byte array, so it is capped at 10 MiB (10 × 1024 × 1024 = 10485760 bytes)
     * and refuses anything larger before reading.
     */
    private void moveByMemory(Activity activity, File srcFile, File dstFile, Plugin_file.Opt_move options, Callback<Plugin_file.Result_move> callback) {
        try {
            long srcSize = srcFile.length();
            if (srcSize > 10 * 1024 * 1024) {
                callback.fail(new Msg_file(Msg_file.CODE_moveFailed, options.path, "file_size_max_10m"));
                return;
            }
            FileInputStream fileInputStream = new FileInputStream(srcFile);
            byte[] bytes;
            try {
                bytes = FileUtil.readAsBytes(fileInputStream);
            } finally {
                fileInputStream.close();
            }
            // An existing destination file is removed and recreated, so it is fully replaced
            // rather than partly overwritten.
            if (dstFile.exists() && dstFile.isFile()) {
                dstFile.delete();
            }
            dstFile.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(dstFile);
            try {
                fileOutputStream.write(bytes);
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
            // The source is deleted only after the new copy is flushed and closed, so a failed
            // write leaves the source in place.
            if (options.delSrc) {
                srcFile.delete();
            }
            callback.success(new Plugin_file.Result_move(1));
        } catch (Exception e) {
            callback.fail(new Msg_file(Msg_file.CODE_moveFailed, options.path, e.getMessage()));
        }
    }

    /**
     * Streams into a "<dst>.momove" temp file, then replaces the destination by rename, so the
     * destination is swapped only after a full copy.
     */
    private void moveByStream(Activity activity, File srcFile, File dstFile, Plugin_file.Opt_move options, Callback<Plugin_file.Result_move> callback) {
        try {
            FileInputStream inputStream = new FileInputStream(srcFile);
            File tmpFile = new File(dstFile.getCanonicalPath() + ".momove");
            if (tmpFile.exists() && tmpFile.isFile()) {
                tmpFile.delete();
            }
            tmpFile.createNewFile();

            try (FileOutputStream tmpOut = new FileOutputStream(tmpFile)) {
                FileUtil.toOutputStream(inputStream, tmpOut);
            } finally {
                inputStream.close();
            }
            if (dstFile.exists() && dstFile.isFile()) {
                dstFile.delete();
            }

            boolean renamed = false;
            // A rename counts only if renameTo returns true and the destination is then a regular
            // file; up to ten attempts are made before failing with "rename_failed".
            for (int i = 0; i < 10; i++) {
                if (tmpFile.renameTo(dstFile) && dstFile.exists() && dstFile.isFile()) {
                    renamed = true;
                    break;
                }
            }
            if (!renamed) {
                throw new Exception("rename_failed");
            }

            // As in the memory mode, the source is deleted only after the destination is in place.
            if (options.delSrc) {
                srcFile.delete();
            }
            callback.success(new Plugin_file.Result_move(1));
        } catch (Exception e) {
            callback.fail(new Msg_file(Msg_file.CODE_moveFailed, options.path, e.getMessage()));
        }
    }

    /**
     * Creates every missing folder above the last path segment. For "/data/x/y.txt" the split is
     * ["", "data", "x", "y.txt"], so "/", "/data/" and "/data/x/" are checked in turn.
     */
    private void makeParentDir(String path) throws IOException {
        String rootPath = new File("/").getCanonicalPath();
        String[] dirsArr = path.split("/");
        // A path with no "/" has a single segment, so nothing is created.
        if (dirsArr.length > 1) {
            String curPath = "";
            for (int i = 0; i < dirsArr.length - 1; i++) {
                curPath += dirsArr[i] + "/";
                File dirFile = new File(curPath);
                if (!dirFile.exists()) {
                    String canonicalPath = dirFile.getCanonicalPath();
                    // A folder is created only when its canonical path starts with the canonical
                    // form of "/"; a relative prefix resolves against the process working
                    // directory first.
                    if (canonicalPath.startsWith(rootPath)) {
                        dirFile.mkdirs();
                    }
                }
            }
        }
    }

    /**
     * Renames a regular file to the resolved destination, replacing any existing file there.
     * Unlike move, it has no same-path check and no copy fallback.
     */
    public void rename(Activity activity, Plugin_file.Opt_rename options, Callback<Plugin_file.Result_rename> callback) {
        if (TextUtils.isEmpty(options.path)) {
            callback.fail(new Msg_file(Msg_file.CODE_renameFailed, "", "path_empty"));
            return;
        }
        if (TextUtils.isEmpty(options.dstPath)) {
            callback.fail(new Msg_file(Msg_file.CODE_renameFailed, "", "dstPath_empty"));
            return;
        }

        Context context = activity.getApplicationContext();

        String srcPath = FileUtil.resolvePath(context, options.path);
        File srcFile = new File(srcPath);
        if (!srcFile.exists()) {
            callback.fail(new Msg_file(Msg_file.CODE_renameFailed, options.path, "path_not_exists"));
            return;
        }
        if (!srcFile.isFile()) {
            callback.fail(new Msg_file(Msg_file.CODE_renameFailed, options.path, "path_is_not_file"));
            return;
        }

        String dstPath;
        File dstFile;
        try {
            dstPath = FileUtil.resolvePath(context, options.dstPath);
            dstFile = new File(dstPath);

            // Deleting an existing destination is tried up to ten times; if all fail, the rename
            // loop below still runs.
            if (dstFile.exists() && dstFile.isFile()) {
                for (int i = 0; i < 10; i++) {
                    if (dstFile.delete()) {
                        break;
                    }
                }
            }

            makeParentDir(dstPath);

            boolean result = false;
            // Success is sent from inside the loop and then returns, so the throw below is reached
            // only after ten failed attempts, and the callback fires only once.
            for (int i = 0; i < 10; i++) {
                result = srcFile.renameTo(dstFile) && dstFile.exists() && dstFile.isFile();
                if (result) {
                    callback.success(new Plugin_file.Result_rename(1));
                    break;
                }
            }

            if (result) {
                return;
            }

            throw new Exception("rename_failed");
        } catch (Exception e) {
            callback.fail(new Msg_file(Msg_file.CODE_renameFailed, options.path, e.getMessage()));
            return;
        }
    }

    /**
     * Unlike the other methods, this passes the Activity itself rather than its application
     * context to FileUtil.resolvePath, and it always succeeds.
     */
    public void resolvePath(Activity activity, Plugin_file.Opt_resolvePath options, Callback<Plugin_file.Result_resolvePath> callback) {
        Plugin_file.Result_resolvePath result_resolvePath = new Plugin_file.Result_resolvePath(FileUtil.resolvePath(activity, options.path));
        callback.success(result_resolvePath);
    }
}
