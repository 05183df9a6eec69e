/*
 * File-system helpers for game resource storage. They map resource URLs to local directory paths,
 * choose internal or external base folders named "egretGame" and "zip", unzip archives, copy and
 * delete files and trees, and list file names. unZip clears its target through
 * deleteDirectoryIfExists and recreates it through createDirectoryIfNeeded before extracting. The
 * path getters also create the directories they return. Streams are released with closeQuietly in
 * finally blocks.
 */
package com.lorriria.driverlibrary.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {
    private static final String EGRET_GAME = "egretGame";
    private static final String ZIP_NAME = "zip";

    /**
     * 获取到url的目录地址
     *
     * @param url
     * @return
     */
    public static String getFileDirByUrl(String url) {
        return url.substring(0, url.lastIndexOf('/') + 1)
                .replaceFirst("://", "/")
                .replace(":", "#0A");
    }

    /**
     * 判断文件夹下是否含有文件
     *
     * @param Directory
     * @return
     */
    public static boolean hasFilesIndirectory(String Directory) {

        try {
            File dir = new File(Directory);
            // If listFiles returns null, the NullPointerException is caught below and false is
            // returned.
            return dir.exists() && dir.isDirectory() && dir.listFiles().length > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断文件夹是否存在,不存在则创建
     *
     * @param Directory
     * @return
     */
    public static boolean createDirectoryIfNeeded(String Directory) {
        File newFile = new File(Directory);
        if (newFile.exists() && newFile.isDirectory()) {
            return true;
        } else {
            // mkdirs also creates missing parents; it returns false when a plain file already
            // occupies the path.
            return newFile.mkdirs();
        }
    }

    /**
     * 判断文件夹下是否含有文件，是为true，否为false
     *
     * @param path
     * @return
     */
    public static boolean isNonEmptyDirectory(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            String[] children = dir.list();
            // Any entry counts as content, whether it is a file or a subdirectory.
            if (children == null || children.length <= 0) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 删除文件夹
     *
     * @param dirPath
     */
    public static void deleteDirectoryIfExists(String dirPath) {
        File file = new File(dirPath);
        if (file.exists()) {
            // deleteDirectory returns false for a plain file, so a file at this path is left in
            // place.
            deleteDirectory(dirPath);
        }
    }

    /**
     * 删除文件
     *
     * @param filePath
     */
    public static void deleteFileIfExists(String filePath) {
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * 解压zip文件到指定目录
     *
     * @param zipFileString zip文件的路径
     * @param outPathString 解压的位置
     */
    public static boolean unZip(String zipFileString, String outPathString) {
        ZipInputStream inZip = null;
        FileOutputStream out = null;
        try {
            // Any earlier extraction at the target is removed first, so the output holds only this
            // archive's contents.
            deleteDirectoryIfExists(outPathString);
            File zipFile = new File(zipFileString);
            createDirectoryIfNeeded(outPathString);
            inZip = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry zipEntry;
            String szName = "";
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(outPathString + File.separator + szName);
                    folder.mkdirs();
                } else {
                    File file = new File(outPathString + File.separator + szName);
                    // 跳过解压后位于目标目录之外的条目
                    if (!file.getCanonicalPath().startsWith(new File(outPathString).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    // An archive may list files without their directory entries, so the parent
                    // folder is created on demand.
                    FileUtil.createDirectoryIfNeeded(file.getParent());
                    file.createNewFile();
                    // 获取文件的输出流
                    out = new FileOutputStream(file);
                    int len;
                    byte[] buffer = new byte[1024];
                    // 读取（字节）字节到缓冲区
                    while ((len = inZip.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    // Closed after each entry because out is reused for the next file; the finally
                    // block covers only the last one.
                    out.close();
                }
            }
            inZip.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns false and leaves whatever was already extracted on disk.
            return false;
        } finally {
            closeQuietly(out);
            closeQuietly(inZip);
        }
        return true;
    }

    /**
     * 删除文件夹
     *
     * @param path
     * @return
     */
    private static boolean deleteDirectory(String path) {
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        File dirFile = new File(path);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        // 删除文件夹中的文件
        File[] files = dirFile.listFiles();
        // Recurses depth-first and stops at the first child that cannot be deleted, returning
        // false with the rest untouched; the directory itself is removed only after all its
        // children are gone.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            } else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        if (!flag)
            return false;
        // 删除当前目录
        return dirFile.delete();
    }

    /**
     * 删除单个文件
     *
     * @param sPath
     * @return
     */
    private static boolean deleteFile(String sPath) {
        File file = new File(sPath);
        // Returns false for directories and for missing paths.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Accepts null, so finally blocks can pass streams that were never opened; errors on close are
     * swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 复制文件
     *
     * @param oldPath String 原文件路径 如：c:/fqf.txt
     * @param newPath String 复制后路径 如：f:/fqf.txt
     */
    public static boolean copyFile(String oldPath, String newPath) {
        FileInputStream inStream = null;
        FileOutputStream fs = null;
        try {
            int byteread = 0;
            File oldfile = new File(oldPath);
            // A missing, non-regular or unreadable source returns false without touching newPath.
            if (oldfile.exists() && oldfile.isFile() && oldfile.canRead()) { //文件存在时
                inStream = new FileInputStream(oldPath); //读入原文件
                // Creates or truncates newPath; a missing parent directory makes this throw, which
                // is caught and turned into false.
                fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1024];
                while ( (byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.flush();
                fs.close();
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(inStream);
            closeQuietly(fs);
        }
        return true;
    }

    /**
     * 复制整个文件夹内容
     *
     * @param oldPath String 原文件路径 如：c:/fqf
     * @param newPath String 复制后路径 如：f:/fqf/ff
     * @throws Exception
     */
    public static void copyFolder(String oldPath, String newPath) throws Exception, Error {
        // Throws if the destination cannot be created. Existing destination contents are kept, and
        // files with the same name are replaced.
        File dir = new File(newPath);
        if (!dir.exists()) {
            if ( !dir.mkdirs()) {
                throw new Exception("create dir fail");
            }
        }
        File oldDir = new File(oldPath);
        String[] file = oldDir.list();
        File temp = null;
        for (int i = 0; i < file.length; i++) {
            if (oldPath.endsWith(File.separator)) {
                temp = new File(oldPath + file[i]);
            } else {
                temp = new File(oldPath + File.separator + file[i]);
            }
            if (temp.isDirectory()) { //如果是子文件夹
                // Subfolders recurse with '/' joins, rebuilding the same relative layout under
                // newPath.
                copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i]);
            } else {
                if (temp.exists() && temp.isFile() && temp.canRead()) {
                    // Any existing target file is removed first so the copy fully replaces it;
                    // unreadable source files are skipped without notice.
                    deleteFile(newPath + "/" + temp.getName());
                    FileInputStream input = new FileInputStream(temp);
                    FileOutputStream output = null;
                    try {
                        output = new FileOutputStream(newPath + "/" + temp.getName());
                        byte[] b = new byte[1024 ];
                        int len;
                        while ( (len = input.read(b)) != -1) {
                            output.write(b, 0, len);
                        }
                        input.close();
                        output.flush();
                        output.close();
                    } finally {
                        closeQuietly(input);
                        closeQuietly(output);
                    }
                }
            }
        }
    }

    /**
     * 获取egret主路径地址
     *
     * @param context
     * @return
     */
    public static String getEgretMainPath(Context context, boolean isSaveExternal) {
        String result = null;
        try {
            // External storage is used when requested and it is either mounted or not removable.
            if (isSaveExternal && ("mounted".equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable())) {
                result = context.getExternalFilesDir(EGRET_GAME).getPath() + File.separator;
            } else {
                result = context.getFilesDir().getPath() + File.separator + EGRET_GAME + File.separator;
            }
        } catch (Exception e) {
            // getExternalFilesDir can return null; the resulting exception lands here and falls
            // back to internal storage.
            result = context.getFilesDir().getPath() + File.separator + EGRET_GAME + File.separator;
        }
        createDirectoryIfNeeded(result);
        return result;
    }

    /**
     * 获取egret路径地址
     *
     * @param context
     * @return
     */
    public static String getEgretPath(Context context, boolean isSaveExternal, String url) {
        String result = null;
        try {
            // Unlike getEgretMainPath, only the mounted state is checked. The URL's directory from
            // getFileDirByUrl is appended, so each host and path gets its own folder.
            if (isSaveExternal && "mounted".equals(Environment.getExternalStorageState())) {
                result = context.getExternalFilesDir(EGRET_GAME).getPath() + File.separator + getFileDirByUrl(url);
            } else {
                result = context.getFilesDir().getPath() + File.separator + EGRET_GAME + File.separator + getFileDirByUrl(url);
            }
        } catch (Exception e) {
            result = context.getFilesDir().getPath() + File.separator + EGRET_GAME + File.separator + getFileDirByUrl(url);
        }
        createDirectoryIfNeeded(result);
        return result;
    }

    /**
     * 获取zip路径地址
     *
     * @param activity
     * @return
     */
    public static String getZipPath(Activity activity, boolean isSaveExternal) {
        String result;
        try {
            if (isSaveExternal && ("mounted".equals(Environment.getExternalStorageState()))) {
                // Same selection and fallback as getEgretPath, with "zip" as the folder name.
                result = activity.getExternalFilesDir(ZIP_NAME).getPath() + File.separator;
            } else {
                result = activity.getFilesDir().getPath() + File.separator + ZIP_NAME + File.separator;
            }
        } catch (Exception e) {
            result = activity.getFilesDir().getPath() + File.separator + ZIP_NAME + File.separator;
        }
        createDirectoryIfNeeded(result);
        return result;
    }

    public static File recreateFile(String filePath) throws IOException {
        File file = new File(filePath);
        // Only an existing file is emptied, by deleting and recreating it; a missing path is
        // returned without anything being created.
        if (file.exists()) {
            file.delete();
            file.createNewFile();
        }
        return file;
    }

    /**
     * 遍历该文件下的所有文件名（包括子文件夹下的文件名）
     *
     * @param path
     * @return
     */
    public static List<String> loopDir(String path) {
        // Returns bare names, not paths, flattened across all depths, so equal names in different
        // folders appear more than once.
        List<String> tempList = new ArrayList<>();
        loopDir(tempList, new File(path));
        return tempList;
    }

    /**
     * 遍历该文件下符合条件的所有文件名（包括子文件夹下的文件名）
     *
     * @param path         查找目录
     * @param excludeDicts 过滤的文件夹
     * @param excludeFiles 过滤的文件后缀名
     * @return
     */
    public static List<String> loopDir(String path, String excludeDicts, String excludeFiles) {
        List<String> tempList = new ArrayList<>();
        loopDir(tempList, new File(path), excludeDicts, excludeFiles);
        return tempList;
    }

    /**
     * 遍历该文件下符合条件的所有文件名（包括子文件夹下的文件名）
     *
     * @param list
     * @param file
     * @param excludeDicts 不查找的文件夹
     * @param excludeFiles 不查找的后缀名文件
     */
    private static void loopDir(List<String> list, File file, String excludeDicts, String excludeFiles) {
        if (file != null && file.exists() && file.isDirectory()) {
            // listFiles returns null on an I/O error, and the walk then ends without adding
            // anything.
            if (file.listFiles() == null) {
                return;
            }
            for (File subFile : file.listFiles()) {
                if (subFile.isFile()) {
                    // excludeFiles is matched as a name suffix, such as ".zip"; excludeDicts must
                    // equal a folder name exactly and prunes that folder at any depth.
                    if (!TextUtils.isEmpty(subFile.getName()) && !subFile.getName().endsWith(excludeFiles)) {
                        list.add(subFile.getName());
                    }
                } else if (subFile.isDirectory()) {
                    if (!excludeDicts.equals(subFile.getName())) {
                        loopDir(list, subFile, excludeDicts, excludeFiles);
                    }
                }
            }
        }
    }

    /**
     * 遍历该文件下的所有文件名（包括子文件夹下的文件名）
     *
     * @param list 结果集
     * @param file 当前文件
     */
    private static void loopDir(List<String> list, File file) {
        if (file != null && file.exists() && file.isDirectory()) {
            if (file.listFiles() == null) {
                return;
            }
            for (File f : file.listFiles()) {
                if (f.isFile()) {
                    list.add(f.getName());
                } else if (f.isDirectory()) {
                    loopDir(list, f);
                }
            }
        }
    }
}
