/*
 * Extracts a zip archive into a target folder, reports percentage progress and a final result
 * through PreloadUtil.UpZipCallback, and records archive versions in SPUtil preferences. unzip
 * first scans the archive with getZipSize for its total uncompressed size and file names. It then
 * copies each entry, resolving nested paths with getRealFileName and skipping any entry whose
 * canonical path falls outside the folder. The version getters and setters read mActivity, so it
 * must be set by the constructor or by unzip before they are called; getUnZipFiles takes a Context
 * instead.
 */
package com.lorriria.driverlibrary;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lorriria.driverlibrary.bean.ZipBean;
import com.lorriria.driverlibrary.preload.PreloadUtil;
import com.lorriria.driverlibrary.util.FileUtil;
import com.lorriria.util.SPUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZipUtil {

    private final static String TAG = UnZipUtil.class.getSimpleName();
    private final static String ZIP_VERSION = "zipVersion";
    private final static String UN_ZIP_VERSION = "unZipVersion";
    private final static String UN_ZIP_FILES = "unZipFiles";
    private Activity mActivity;

    public UnZipUtil() {

    }

    public UnZipUtil(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * @param zipFile    zip压缩包文件
     * @param folderPath 根目录文件夹路径，目标文件夹路径
     * @param zipVersion zip包的版本
     */
    public void unzip(Activity activity, File zipFile, String folderPath, boolean isDebug, PreloadUtil.UpZipCallback upZipCallback, String zipVersion) {
        // Stores the activity for the preference helpers used after extraction. The callback
        // receives mUnZipMainPath from FileUtil, not folderPath; folderPath is joined to entry
        // names by plain concatenation, so it is expected to end with a separator.
        this.mActivity = activity;
        String mUnZipMainPath = FileUtil.getEgretMainPath(activity, isDebug);

        Log.i(TAG, "mUnZipMainPath: " + mUnZipMainPath);
        // errorTips keeps the reason for the last skipped entry and is reported only when no file
        // was written.
        String  errorTips = "";
        boolean errorCall = false;
        int writtenFileCount = 0;
        List<String> files = new ArrayList<>();
        try (ZipFile zfile = new ZipFile(zipFile)) {
            Enumeration zList = zfile.entries();
            ZipEntry zEntry;
            // A separate pass over the archive gives the denominator for progress and the base
            // names saved with the version.
            ZipBean zipBean = getZipSize(zipFile.getPath());
            files.addAll(zipBean.files);
            long zipFileSizeAll = zipBean.size;
            long zipUnZipSize = 0L;
            byte[] buffer = new byte[1024];
            while (zList.hasMoreElements()) {
                zEntry = (ZipEntry) zList.nextElement();
                if (zEntry.isDirectory()) {
                    String name = zEntry.getName();
                    File fileDirectory = new File(folderPath + name);
                    // A directory entry is created only if its canonical path stays under
                    // folderPath; otherwise it is ignored without a tip.
                    if (fileDirectory.getCanonicalPath().startsWith(folderPath) || fileDirectory.getCanonicalPath().startsWith(new File(folderPath).getCanonicalPath() + File.separator)) {
                        fileDirectory.mkdir();
                    }
                } else {
                    File realFile = getRealFileName(folderPath, zEntry.getName());
                    // An entry such as ../x that resolves outside folderPath is skipped, and its
                    // reason is kept in errorTips.
                    if (!realFile.getCanonicalPath().startsWith(folderPath) && !realFile.getCanonicalPath().startsWith(new File(folderPath).getCanonicalPath() + File.separator)) {
                        errorTips = "Get canonicalPath error";
                        continue;
                    }
                    File dirsFile = new File(realFile.getParent());
                    if ((dirsFile.getCanonicalPath() + File.separator).startsWith(folderPath) || (dirsFile.getCanonicalPath() + File.separator).startsWith(new File(folderPath).getCanonicalPath())) {
                        if (!dirsFile.exists()) {
                            dirsFile.mkdirs();
                        }
                        if (realFile.exists()) {
                            realFile.delete();
                        }
                        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(realFile));
                             InputStream is = new BufferedInputStream(zfile.getInputStream(zEntry))) {
                            int readLen;
                            while ((readLen = is.read(buffer, 0, 1024)) != -1) {
                                //计算百分比
                                zipUnZipSize += readLen;
                                // Progress covers the whole archive, not one entry: 2048 bytes
                                // written of 8192 total gives 25. A total of zero makes this
                                // divide by zero, and the ArithmeticException lands in the outer
                                // catch.
                                int per = (int) (zipUnZipSize * 100 / zipFileSizeAll);
                                if (upZipCallback != null) {
                                    upZipCallback.progress(per);
                                }
                                bos.write(buffer, 0, readLen);
                            }
                        }
                        writtenFileCount++;
                    } else {
                        errorTips = "Get parent canonicalPath error";
                        continue;
                    }
                }

            }
        } catch (Exception e) {
            Log.d(TAG, "unzip: " + e.getMessage());
            errorCall = true;
            if (upZipCallback != null) {
                upZipCallback.finish(false, mUnZipMainPath, e.getMessage());
            }
        }
        if (!errorCall && upZipCallback != null) {
            // With no exception, the result depends on whether any file was written; if every
            // entry was skipped, failure is reported with the last errorTips.
            if (writtenFileCount > 0) {
                upZipCallback.finish(true, mUnZipMainPath, "");
            } else {
                upZipCallback.finish(false, mUnZipMainPath, "Unzip files success count = 0," + errorTips);
            }
            // The version and file list are saved whenever no exception occurred, even when
            // nothing was written.
            if (!TextUtils.isEmpty(zipVersion)) {
                saveUnZipVersion(zipVersion, new Gson().toJson(files));
            }
        }
    }

    /**
     * Returns the part after the last slash, so a/b/c.png gives c.png; a name without a slash
     * comes back unchanged because lastIndexOf gives -1.
     */
    private static String getNameFromPath(String fullPath) {
        try {
            fullPath = fullPath.substring(fullPath.lastIndexOf("/") + 1);
        } catch (Exception e) {
        }
        return fullPath;
    }

    /**
     * Sums getSize over every entry and collects base names of non-directory entries; on an
     * exception the trace is printed and the bean is returned without size or files assigned.
     */
    private static ZipBean getZipSize(String zipPath) {
        ZipBean zipBean = new ZipBean();
        long totalBytes = 0L;
        try {
            List<String> files = new ArrayList<>();
            ZipFile zipFile = new ZipFile(zipPath);
            Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>)zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipElement = entries.nextElement();
                totalBytes += zipElement.getSize();
                if (!zipElement.isDirectory()) {
                    files.add(getNameFromPath(zipElement.getName()));
                }
            }
            zipFile.close();
            zipBean.size = totalBytes;
            zipBean.files = files;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return zipBean;
    }

    /**
     * Appends each directory segment of the entry name to baseDir, creating missing directories
     * that stay under baseDir. For baseDir /d/ and a/b/c.png it makes /d/a/ and /d/a/b/ and
     * returns /d/a/b/c.png; a name without a slash maps to baseDir plus the name.
     */
    private static File getRealFileName(String baseDir, String absFileName) throws IOException {
        String[] dirs = absFileName.split("/");
        if (dirs.length > 1) {
            String dirPath = baseDir;
            for (int i = 0; i < dirs.length - 1; i++) {
                dirPath = dirPath + dirs[i] + "/";
                File dir = new File(dirPath);
                if (!dir.exists() && (dir.getCanonicalPath().startsWith(baseDir) || dir.getCanonicalPath().startsWith(new File(baseDir).getCanonicalPath() + File.separator))) {
                    dir.mkdirs();
                }
            }
            return new File(dirPath, dirs[dirs.length - 1]);
        }
        return new File(baseDir, absFileName);
    }

    public void saveZipVersion(String zipVersion) {
        SPUtil.getInstance(mActivity.getApplicationContext()).putString(ZIP_VERSION, zipVersion);
    }

    public String getZipVersion() {
        return SPUtil.getInstance(mActivity.getApplicationContext()).getString(ZIP_VERSION);
    }

    public void saveUnZipVersion(String unZipVersion, String unZipFiles) {
        SPUtil.getInstance(mActivity.getApplicationContext()).putString(UN_ZIP_VERSION, unZipVersion);
        SPUtil.getInstance(mActivity.getApplicationContext()).putString(UN_ZIP_FILES, unZipFiles);
    }

    public String getUnZipVersion() {
        return SPUtil.getInstance(mActivity.getApplicationContext()).getString(UN_ZIP_VERSION);
    }

    /**
     * Static, so the file list can be read with any Context and without an instance holding an
     * activity.
     */
    public static String getUnZipFiles(Context context) {
        return SPUtil.getInstance(context.getApplicationContext()).getString(UN_ZIP_FILES);
    }
}
