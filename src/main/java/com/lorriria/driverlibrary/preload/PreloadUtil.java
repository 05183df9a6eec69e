/*
 * Downloads a zip game package into a local cache directory and extracts it, reporting the outcome
 * through PreloadCallback. preloadGame chooses the path: zip present and already extracted for the
 * same URL, zip present but not extracted, or zip missing. A missing zip is fetched by downRes on
 * a new thread into a ".temp" file that is renamed when complete, and extraction then runs on that
 * thread through upZipFile. A successful upZipFile stores the zip URL in the activity's
 * preferences as the zip version, which isHaveZiped compares on the next run. Static helpers
 * measure and delete the shared cache folders.
 */
package com.lorriria.driverlibrary.preload;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorriria.driverlibrary.UnZipUtil;
import com.lorriria.driverlibrary.util.CacheUtils;
import com.lorriria.driverlibrary.util.FileUtil;
import com.lorriria.driverlibrary.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * 预加载资源管理类
 */
public class PreloadUtil {

    private static final String ZIP_VERSION = "zipVersion";

    /**
     * Content-Length of the latest download, or -1 when the server sends none; written by the
     * download thread.
     */
    private int fileSize;
    private Activity mActivity;
    private boolean mIsHaveWriteExtPermisson;
    private String mUrl;
    private String zipUrl;
    /**
     * URL given to the latest preloadGame call; saved as the zip version after a successful
     * extraction and used by getIndexByZipUrl.
     */
    private String mZipUrl;
    private DownLoadCallback mDownLoadCallback;
    private UpZipCallback mUpZipCallback;
    private final String TAG = "PreloadUtil";
    private String mZipPath;
    private String mUnZipMainPath;
    private String mUnZipPath;
    /**
     * Lazily created and never cleared, so each loopDir call appends to the text of earlier calls.
     */
    private StringBuffer mStringBuffer;

    private PreloadCallback mPreloadCallback;

    private boolean isDownloadFinish = false;
    public static String preloadPath = "/sdcard/egretGame/nvshen/"; // sd卡地址


    public PreloadUtil(Activity activity, boolean isHaveWriteExtPermisson, String pageName) {
        mActivity = activity;
        mIsHaveWriteExtPermisson = isHaveWriteExtPermisson;
        mUrl = pageName;
        // Paths are resolved once here and again only in deleteAllCache; pageName selects the
        // per-page extraction directory.
        setDefaultPaths();
    }

    private void setDefaultPaths() {
        mZipPath = FileUtil.getZipPath(mActivity, mIsHaveWriteExtPermisson);
        mUnZipMainPath = FileUtil.getEgretMainPath(mActivity, mIsHaveWriteExtPermisson);
        mUnZipPath = FileUtil.getEgretPath(mActivity, mIsHaveWriteExtPermisson, mUrl);
    }

    public String getZipPath() {
        return mZipPath;
    }

    public String getUnZipMainPath() {
        return mUnZipMainPath;
    }

    public String getUnZipPath() {
        return mUnZipPath;
    }

    public void preloadGame(String zipUrl, String preloadPath, DownLoadCallback downLoadCallback, UpZipCallback upZipCallback, PreloadCallback callback) {
        mDownLoadCallback = downLoadCallback;
        mUpZipCallback = upZipCallback;
        mZipUrl = zipUrl;
        mPreloadCallback = callback;
        String zipPath;
        String unZipPath;
        if (checkExist(zipUrl, mZipPath)) {
            // Success is reported without touching disk only when the saved zip version equals
            // this exact URL and the extraction directory is not empty.
            if (isHaveZiped(zipUrl)) {
                if (mPreloadCallback != null) {
                    mPreloadCallback.downloadFinish(true, "已经存在ZIP包了", mUnZipMainPath);
                }
            } else {
                String[] list = zipUrl.split("/");
                String fileName = list[list.length - 1];
                zipPath = mZipPath + fileName;
                unZipPath = mUnZipPath;
                // Re-extracts an existing zip on the calling thread, so progress callbacks and the
                // result also arrive on that thread.
                upZipFile(new File(zipPath), unZipPath);
            }
        } else {
            downloadGameRes(zipUrl, mZipPath, mDownLoadCallback);
        }
    }

    /**
     * Returns the first regular file whose name contains "html" in listFiles order, else
     * "index.html"; path must be an existing directory because listFiles returns null otherwise.
     */
    public String getIndexHtml(String path) {
        File file = new File(path);
        File[] files = file.listFiles();
        String index = "index.html";
        for (File temp : files) {
            if (temp.isFile()) {
                if (temp.getName().contains("html")) {
                    return temp.getName();
                }
            }
        }
        return index;
    }

    private String getIndexByZipUrl() {
        if (TextUtils.isEmpty(mZipUrl)) {
            return "index.html";
        }
        int index = mZipUrl.lastIndexOf("/");
        String fileName = mZipUrl.substring(index + 1);
        // Only a trailing ".zip" is swapped, e.g. ".../game.zip" gives "game.html"; a name without
        // that suffix is returned unchanged.
        fileName = fileName.replaceAll("\\.zip$", ".html");
        return fileName;
    }

    public void deleteCache() {
        File file = new File(mZipPath);
        deleteDirWihtFile(file);
    }

    private boolean checkExist(String zipUrl, String destFile) {
        String[] list = zipUrl.split("/");
        String fileName = list[list.length - 1];
        // destFile is joined by plain concatenation, so it must end with a separator.
        fileName = destFile + fileName;
        File file = new File(fileName);
        if (file.exists()) {
            LogUtil.i(TAG, "file:zip已经存在");
            return true;
        }
        return false;
    }

    private boolean checkHtmlExist(String subHtmlName) {
        File file = new File(mUnZipPath);
        // Same null-listFiles precondition as getIndexHtml, here for mUnZipPath.
        File[] files = file.listFiles();
        for (File temp : files) {
            if (temp.isFile()) {
                if (temp.getName().contains(subHtmlName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String getFileDirByUrl(String resUrl) {
        String directoryName = resUrl.substring(0,
                resUrl.lastIndexOf('/') + 1);
        String newUrl = directoryName.replaceFirst("://", "/");
        return newUrl.replace(":", "#0A");
    }

    /**
     * 在子线程中下载zip包，下载成功后解压
     */
    private void downloadGameRes(String Url, final String destFile, DownLoadCallback downLoadCallback) {
        String[] list = Url.split("/");
        String fileName = list[list.length - 1];
        fileName = destFile + fileName;
        final File file = new File(fileName);
        if (file.exists()) {
            LogUtil.i(TAG, "zip包已经存在");
            if (mPreloadCallback != null) {
                mPreloadCallback.downloadFinish(true, "zip包已经存在", mUnZipMainPath);
            }
            return;
        }

        // Only progress reaches the caller's DownLoadCallback, moved onto the UI thread;
        // completion goes to extraction or to mPreloadCallback instead.
        downRes(Url, file, new DownLoadCallback() {
            @Override
            public void progress(final int downProgress) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downLoadCallback.progress(downProgress);
                    }
                });
            }

            @Override
            public void downloadFinish(boolean success) {
                if (success) {
                    // Runs on the download thread, so extraction progress and the final result are
                    // delivered off the UI thread.
                    upZipFile(file, mUnZipPath);
                } else {
                    if (mPreloadCallback != null) {
                        mPreloadCallback.downloadFinish(false, "下载失败", mUnZipMainPath);
                    }
                }
            }
        });
    }

    private void downRes(final String resUrl, final File downloadFile, final DownLoadCallback downLoadCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                File tempFile = null;
                boolean isRename = false;
                InputStream is = null;
                FileOutputStream os = null;
                try {
                    // The target zip is deleted before the request starts, so a failed or partial
                    // download leaves no file for checkExist to find on the next run.
                    tempFile = FileUtil.recreateFile(downloadFile
                            .getPath() + ".temp");
                    FileUtil.deleteFileIfExists(downloadFile
                            .getPath());
                    URL url = new URL(resUrl);
                    urlConnection = (HttpURLConnection) url
                            .openConnection();
                    fileSize = urlConnection.getContentLength();
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        is = urlConnection.getInputStream();
                        os = new FileOutputStream(tempFile, true);
                        // 缓存容器
                        byte[] buffer = new byte[4096];
                        int length = -1;
                        long fileTotal = 0;
                        int percent = 0;
                        // 不停的从is中读数据，存到缓存区间，if中的条件目的是判断文件是否读取完成
                        while ((length = is.read(buffer)) != -1) {
                            fileTotal += length;
                            // Progress is reported only when the length is known, e.g. 500000 of
                            // 2000000 bytes gives 100*500000/2000000 = 25.
                            if (fileSize > 0) {
                                percent = (int) (100
                                        * fileTotal / fileSize);
                                downLoadCallback.progress(percent);
                            }
                            // 从buffer中取出数据保存到本地
                            os.write(buffer, 0, length);
                        }
                    }
                    // Counts as complete only for HTTP 200, a non-empty temp file, and a size
                    // equal to Content-Length when one was given; the rename result alone decides
                    // success.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK && tempFile.length() > 0
                            && (fileSize < 0 || fileSize == tempFile.length())) {
                        isDownloadFinish = true;
                        isRename = tempFile
                                .renameTo(downloadFile);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        if (os != null) {
                            os.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Called exactly once per download after streams are closed, with false on any
                // exception or failed rename.
                downLoadCallback.downloadFinish(isRename);
            }
        }).start();
    }


    /**
     * Extracts next to the zip itself rather than into mUnZipPath, and, unlike upZipFile, records
     * no zip version.
     */
    private void unzip(File zipFilePath) {
        String zipPath = zipFilePath.getParent();

        zipPath = zipPath + "/";
        try {
            FileInputStream fis = new FileInputStream(zipFilePath.getAbsolutePath());
            ZipInputStream zis = new ZipInputStream(
                    new BufferedInputStream(fis));

            ZipEntry ze = null;
            while ((ze = zis.getNextEntry()) != null) {
                try {
                    byte[] buffer = new byte[4096];
                    String fileEntry = ze.getName();
                    File file = new File(zipPath + fileEntry);

                    // 保护下，避免解压文件到压缩目录外
                    if (!file.getCanonicalPath().startsWith(zipPath)) {
                        continue;
                    }

                    // 目录项只创建文件夹
                    if (ze.getName().endsWith("/")) {
                        file.mkdirs();
                        continue;
                    } else {
                        File parentFile = new File(file.getParent());
                        // 保护下，避免解压文件到压缩目录外
                        if (!(parentFile.getCanonicalPath() + File.separator)
                                .startsWith(zipPath)) {
                            continue;
                        }
                        if (!parentFile.exists())
                            parentFile.mkdirs();
                        // 文件不存在，则创建文件
                        FileOutputStream fos = new FileOutputStream(file);
                        BufferedOutputStream bos = new BufferedOutputStream(fos, 4096);
                        int size = 0;
                        while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
                            bos.write(buffer, 0, size);
                        }
                        bos.flush();
                        bos.close();
                    }
                } catch (Exception e) {
                    if (mPreloadCallback != null) {
                        // A failure on one entry stops extraction and reports "error.html" as the
                        // path instead of the main directory.
                        mPreloadCallback.downloadFinish(false, e.getMessage(), "error.html");
                    }
                    e.printStackTrace();
                    return;
                }
            }
            zis.close();

        } catch (Exception e) {
            e.printStackTrace();
            if (mPreloadCallback != null) {
                mPreloadCallback.downloadFinish(false, e.getMessage(), "error.html");
            }
            return;
        }
        if (mPreloadCallback != null) {
            mPreloadCallback.downloadFinish(true, "解压完成", mUnZipMainPath);
        }
    }

    /**
     * Sum of uncompressed entry sizes, used as the denominator for extraction progress; returns 0
     * when the zip cannot be opened.
     */
    private static long getZipSize(String zipFileString) {
        long size = 0;
        ZipFile f = null;
        try {
            f = new ZipFile(zipFileString);
            // 获取zip文件全部目录项
            Enumeration en = f.entries();
            long total = 0;
            while (en.hasMoreElements()) {
                ZipEntry zipEnt = (ZipEntry) en.nextElement();
                total += zipEnt.getSize();
            }
            size = total;
        } catch (IOException e) {
        } finally {
            FileUtil.closeQuietly(f);
        }
        return size;
    }

    private void upZipFile(File zipPath, String descDir) {
        ZipFile zf = null;
        BufferedOutputStream dest = null;
        BufferedInputStream is = null;
        try {
            zf = new ZipFile(zipPath);
            Enumeration entries = zf.entries();
            // Progress is measured in uncompressed bytes, e.g. 1024000 written of 4096000 gives
            // 25; a zero total makes the division throw, which the generic catch reports as a
            // failure.
            long fileSize = getZipSize(zipPath.getPath());
            int count;
            byte data[] = new byte[1024];
            long fileTotal = 0;
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = ((ZipEntry) entries.nextElement());
                if (zipEntry.isDirectory()) {
                    String name = zipEntry.getName();
                    name = descDir + name;
                    // Directory entry names are used as read, like file entries passed to
                    // getRealFileName.
                    File f = new File(name);
                    // Directory entries outside descDir are skipped; mkdir creates only the last
                    // level, while missing parents of file entries are made by getRealFileName.
                    if (!f.getCanonicalPath().startsWith(descDir)) {
                        continue;
                    }
                    f.mkdir();
                } else {
                    File file = getRealFileName(descDir, zipEntry.getName());
                    if (!file.getCanonicalPath().startsWith(descDir)) {
                        continue;
                    }
                    // An existing file is deleted and rewritten, so re-extraction replaces files
                    // but does not remove ones absent from the new zip.
                    if (file.exists())
                        file.delete();
                    dest = new BufferedOutputStream(new FileOutputStream(file));
                    is = new BufferedInputStream(zf.getInputStream(zipEntry));
                    while ((count = is.read(data, 0, 1024)) != -1) {
                        fileTotal += count;
                        int percent = (int) (100 * fileTotal / fileSize);
                        mUpZipCallback.progress(percent);
                        dest.write(data, 0, count);
                    }
                    // Each entry's streams are closed here; the finally block only covers the last
                    // entry if an exception interrupts it.
                    is.close();
                    dest.close();
                }
            }
            zf.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (mPreloadCallback != null) {
                mPreloadCallback.downloadFinish(false, e.getMessage(), mUnZipMainPath);
            }
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            if (mPreloadCallback != null) {
                mPreloadCallback.downloadFinish(false, e.getMessage(), mUnZipMainPath);
            }
            return;
        } finally {
            FileUtil.closeQuietly(is);
            FileUtil.closeQuietly(dest);
            FileUtil.closeQuietly(zf);
        }
        // Recorded only after every entry is written, so an interrupted extraction makes
        // isHaveZiped false and leads to extraction again next time.
        saveZipVersion(mZipUrl);
        if (mPreloadCallback != null) {
            mPreloadCallback.downloadFinish(true, "解压完成", mUnZipMainPath);
        }
    }

    /**
     * Creates each missing parent folder whose canonical path stays within baseDir, e.g.
     * "a/b/c.js" under "/x/" creates "/x/a/" and "/x/a/b/" and returns "/x/a/b/c.js"; a name
     * without "/" resolves directly under baseDir.
     */
    private static File getRealFileName(String baseDir, String absFileName)
            throws IOException {
        String[] dirs = absFileName.split("/");
        File ret = new File(baseDir);
        String substr;
        if (dirs.length > 1) {
            String dirPath = baseDir;
            for (int i = 0; i < dirs.length - 1; i++) {
                substr = dirs[i];
                dirPath += substr + "/";
                ret = new File(dirPath);
                if (!ret.exists()) {
                    if (ret.getCanonicalPath().startsWith(baseDir)) {
                        ret.mkdirs();
                    }
                }
            }
            ret = new File(dirPath, dirs[dirs.length - 1]);
            return ret;
        } else {
            ret = new File(ret, absFileName);
            return ret;
        }
    }

    public StringBuffer loopDir(String path) {
        File dirFile = new File(path);
        loopDir(dirFile);
        return mStringBuffer;
    }

    /**
     * Lists file names depth-first and appends each directory's own name after its contents, one
     * name per line.
     */
    private void loopDir(File dirFile) {
        if (mStringBuffer == null) {
            mStringBuffer = new StringBuffer();
        }
        if (dirFile == null || !dirFile.exists()) {
            return;
        }
        if (dirFile.isDirectory()) {
            for (File tmpFile : dirFile.listFiles()) {
                if (tmpFile.isFile()) {
                    mStringBuffer.append(tmpFile.getName() + "\n");
                } else if (tmpFile.isDirectory()) {
                    loopDir(tmpFile);
                }
            }
            mStringBuffer.append(dirFile.getName() + "\n");
        }
    }

    /**
     * Deletes bottom-up, since a directory can only be removed once it is empty; a null listing is
     * treated as empty.
     */
    public static void deleteDirWihtFile(File file) {
        if (file == null || !file.exists())
            return;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            for (File tmpFile : children == null ? new File[0] : children) {
                if (tmpFile.isFile()) {
                    tmpFile.delete();
                } else if (tmpFile.isDirectory()) {
                    deleteDirWihtFile(tmpFile);
                }
            }
            file.delete();
        } else {
            file.delete();
        }
    }

    /**
     * Both conditions are needed: a matching URL with an empty directory, or files left from a
     * different URL, both return false.
     */
    public boolean isHaveZiped(String zipName) {
        String preZipName = getZipVersion();
        boolean isHave = preZipName.equals(zipName);
        if (isHave && FileUtil.hasFilesIndirectory(mUnZipPath)) {
            isHave = true;
        } else {
            isHave = false;
        }
        return isHave;
    }


    private void saveZipVersion(String name) {
        if (mActivity != null) {
            // getPreferences is scoped to this activity's class, so the zip version is only
            // visible to instances built with the same activity type; commit writes synchronously.
            SharedPreferences preferences = mActivity.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(ZIP_VERSION, name);
            editor.commit();
        }
    }

    private String getZipVersion() {
        if (mActivity != null) {
            SharedPreferences preferences = mActivity.getPreferences(Context.MODE_PRIVATE);
            return preferences.getString(ZIP_VERSION, "");
        }
        return "";
    }

    private void clearZipVersion() {
        if (mActivity != null) {
            SharedPreferences preferences = mActivity.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(ZIP_VERSION);
            editor.commit();
        }
    }

    /**
     * Paths are recomputed after deletion and the version key is removed, so the next preloadGame
     * downloads again.
     */
    public void deleteAllCache() {
        deleteCache();
        setDefaultPaths();
        clearZipVersion();
    }

    /**
     * 清除所有的缓存
     */
    public static void clearAllCache(Activity activity) {
        // Uses the external-storage variants of the paths regardless of the permission passed to
        // any instance, and deletes only the "https" subfolder of the main path plus the zip
        // folder.
        String egretPath = FileUtil.getEgretMainPath(activity, true);
        String zipPath = FileUtil.getZipPath(activity, true);
        deleteFile(egretPath + "https");
        deleteFile(zipPath);
        UnZipUtil unZipUtil = new UnZipUtil(activity);
        // Resets the version records kept by UnZipUtil, not the "zipVersion" preference written by
        // this class.
        unZipUtil.saveZipVersion("");
        unZipUtil.saveUnZipVersion("", "");
    }

    /**
     * 删除指定的文件夹
     */
    private static void deleteFile(String filePath) {
        File file = new File(filePath);
        deleteDirWihtFile(file);
    }

    /**
     * 获取所有的缓存大小 字符串 >>>> 12.1MB
     */
    public static String getTotalCacheSize(Activity activity) {
        String egretMainPath = FileUtil.getEgretMainPath(activity, true);
        String zipPath = FileUtil.getZipPath(activity, true);
        // Measures the same two folders that clearAllCache deletes, so the size shown matches what
        // clearing removes.
        File gameDir = new File(egretMainPath + "https");
        File zipDir = new File(zipPath);
        long gameSize = CacheUtils.getFolderSize(gameDir);
        long zipSize = CacheUtils.getFolderSize(zipDir);
        return CacheUtils.getFormatSize(gameSize + zipSize);
    }

    /**
     * Progress values are whole percentages from 0 to 100.
     */
    public static interface DownLoadCallback {
        public void progress(int progress);

        public void downloadFinish(boolean success);
    }

    public static interface UpZipCallback {
        public void progress(int progress);

        public void finish(boolean success, String message, String url);
    }

    /**
     * Receives the final outcome of preloadGame, on whichever thread finished the work.
     */
    public interface PreloadCallback {
        /**
         * 下载/解压结果回调
         *
         * @param result  是否成功
         * @param info    描述
         * @param menuUrl 结果路径
         */
        public void downloadFinish(boolean result, String info, String menuUrl);
    }
}
