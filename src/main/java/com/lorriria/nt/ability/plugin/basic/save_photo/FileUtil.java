/*
 * Static helpers for the app's file storage. Several getters pick either the app-specific external
 * files area or the internal files area, append a subdirectory, create it if missing and return it
 * with a trailing separator. unZip wipes and recreates a destination directory, then extracts an
 * archive into it. The remaining methods delete, copy, test or list files and directories,
 * recursing through subdirectories. The class holds only constant directory names, so the methods
 * share no state, but unZip destroys whatever is already at its destination.
 */
package com.lorriria.nt.ability.plugin.basic.save_photo;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件处理相关
 */
public class FileUtil {

    /**
     * Subdirectory name that SavePhotoUtil passes to getExternalFilesDir when it writes gallery
     * images.
     */
    public static final String DOWNLOAD_FILE = "hzwDownload";

    /**
     * Subdirectory name used by getZipPath on both the external and the internal branch.
     */
    private static final String ZIP_NAME = "zip";
    /**
     * 压缩包解压之后的路径
     */
    private static final String EGRET_GAME = "egretGame";

    public static String getFileDirByUrl(String urlRun) {
        return urlRun.substring(0, urlRun.lastIndexOf('/') + 1).replaceFirst("://", "/").replace(":", "#0A");
    }

    /**
     * 判断该路径下的文件夹里面是否有文件
     *
     * @return 是否有文件
     */
    public static boolean hasFilesIndirectory(String path) {
        try {
            //判断projectRoot下面是否有文件
            File file = new File(path);
            // listFiles returns null when the path cannot be listed. requireNonNull then throws,
            // and the catch turns that into false. Subdirectories count as contents, so a folder
            // holding only empty folders reports true.
            if (file.exists() && file.isDirectory() && Objects.requireNonNull(file.listFiles()).length > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when the path is already a directory; otherwise returns the result of mkdirs,
     * which also creates missing parents. If a plain file already occupies the path, mkdirs
     * returns false and that file is left in place.
     */
    public static boolean createDirectoryIfNeeded(String directory) {
        boolean result = true;
        File dir = new File(directory);
        if (!(dir.exists() && dir.isDirectory())) {
            result = dir.mkdirs();
        }
        return result;
    }

    /**
     * Same test as hasFilesIndirectory, but it checks list() for null instead of catching an
     * exception. The two Log lines report the directory and existence flags for each call.
     */
    public static boolean isNonEmptyDirectory(String directory) {
        File dir = new File(directory);
        //1.无该目录：此路径或此前缀未创建
        //2.无子目录：未向该路径或其子路径写入文件
        Log.d("TAG", "isExists: " + dir.isDirectory());
        Log.d("TAG", "isExists: " + dir.exists());
        // 判断文件夹是否存在
        if (dir.exists() && dir.isDirectory()) {
            // 获取文件夹下的文件和文件夹列表，如果数量大于0，则文件夹不为空
            String[] list = dir.list();
            return list != null && list.length > 0;
        }
        return false;
    }

    /**
     * 删除文件夹
     *
     * @param path 文件的全路径包括文件夹名
     */
    public static void deleteDirectoryIfExists(String path) {
        // Only a directory is removed. deleteDirectory returns false without deleting when the
        // path is a plain file, and that result is dropped here.
        File directory = new File(path);
        if (directory.exists()) {
            deleteDirectory(path);
        }
    }

    /**
     * 删除文件
     */
    public static void deleteFileIfExists(String path) {
        // Directories are left untouched, and the boolean from delete is not passed back to the
        // caller.
        File file = new File(path);
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Extracts every entry of the archive at sourcePath beneath desPath and returns true, or
     * returns false if any step throws. The destination is deleted and then recreated first, so
     * leftovers from an earlier extraction are removed before new files are written. Entries are
     * handled in archive order. A file whose folder entry has not appeared yet still works,
     * because its parent is created on demand.
     */
    public static boolean unZip(String sourcePath, String desPath) {
        ZipInputStream inZip = null;
        try {
            deleteDirectoryIfExists(desPath);
            File source = new File(sourcePath);
            createDirectoryIfNeeded(desPath);
            // Canonical destination plus a trailing separator, which each entry's resolved path
            // must start with. The separator stops a sibling such as "/dX" from matching a
            // destination "/d".
            String desCanonical = new File(desPath).getCanonicalPath() + File.separator;
            inZip = new ZipInputStream(new FileInputStream(source));
            ZipEntry zipEntry;
            String szName = "";
            while ((zipEntry = inZip.getNextEntry()) != null) {
                // Entry names are relative paths inside the archive. Joined to desPath and
                // canonicalized, a name with ".." segments that climbs out is caught by the prefix
                // test. With desPath "/d", the name "../x" resolves to "/x", which lacks the
                // prefix "/d/".
                szName = zipEntry.getName();
                // 跳过解压后会落到目标目录之外的条目
                if (!new File(desPath + File.separator + szName).getCanonicalPath().startsWith(desCanonical)) {
                    continue;
                }
                // Directory entry names end in '/', so dropping the last character leaves the
                // folder path, and mkdirs builds any missing parents too.
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(desPath + File.separator + szName);
                    folder.mkdirs();
                } else {
                    File file = new File(desPath + File.separator + szName);
                    // Parent folders may not exist yet when the archive has no directory entries
                    // for them.
                    createDirectoryIfNeeded(file.getParent());
                    file.createNewFile();
                    // 获取文件的输出流
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        int len;
                        // Copies the current entry in 1 KiB chunks. ZipInputStream.read returns -1
                        // at the end of this entry, not at the end of the archive, so the loop
                        // stops before the next entry's data.
                        byte[] buffer = new byte[1024];
                        // 读取（字节）字节到缓冲区
                        while ((len = inZip.read(buffer)) != -1) {
                            // 从缓冲区（0）位置写入（字节）字节
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                    } finally {
                        out.close();
                    }
                }
            }
            // The stream is also closed in finally. Closing it a second time has no effect.
            inZip.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (inZip != null) {
                try {
                    inZip.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    /**
     * Deletes depth-first, removing every child before the directory itself, because File.delete
     * fails on a non-empty directory. It stops at the first child that cannot be removed and
     * returns false, leaving the rest in place. It returns false for a missing path or a plain
     * file.
     */
    private static boolean deleteDirectory(String dir) {
        //如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        File directoryFile = new File(dir);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!directoryFile.exists() || !directoryFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = directoryFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
            //删除子目录
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            return false;
        }
        //删除当前目录
        return directoryFile.delete();
    }

    /**
     * Returns false without deleting anything when the path is missing or is a directory.
     */
    private static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Streams the source into newPath in 1 KiB chunks, creating or overwriting the target. The
     * target's parent directory must already exist; otherwise opening the output throws and false
     * is returned. Returns false when the source is missing, unreadable or a directory.
     */
    public static boolean copyFile(String oldPath, String newPath) {
        try {
            int byteRead;
            File oldFile = new File(oldPath);
            if (oldFile.exists() && oldFile.isFile() && oldFile.canRead()) { //源文件存在
                FileInputStream inStream = new FileInputStream(oldPath); //读入原文件
                try {
                    // The nested try/finally blocks close the output before the input, and they
                    // still close the input when opening the output throws.
                    FileOutputStream outStream = new FileOutputStream(newPath);
                    try {
                        final byte[] buffer = new byte[1024];
                        while ((byteRead = inStream.read(buffer)) != -1) {
                            outStream.write(buffer, 0, byteRead);
                        }
                        outStream.flush();
                    } finally {
                        outStream.close();
                    }
                } finally {
                    inStream.close();
                }
                return true;
            } else {
                //原来的文件不存在
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Recursively copies the contents of oldPath into newPath, creating newPath and nested folders
     * as needed and replacing same-named files. Files already in newPath but absent from oldPath
     * are kept. Unlike copyFile, it reports failure by throwing. oldPath must name an existing
     * directory so that list() yields names. Entries that are neither directories nor readable
     * files are skipped.
     */
    public static void copyFolder(String oldPath, String newPath) throws Exception, Error {
        int byteRead;
        final File newFolder = new File(newPath);
        if (!newFolder.exists() && !newFolder.mkdirs()) {
            throw new Exception("create dir fail");
        }
        final File oldFolder = new File(oldPath);
        final String[] files = oldFolder.list();
        File sourceFile;
        for (String file : files) {
            // Checks for a trailing separator only when building the source path; target and
            // recursive paths are always joined with "/".
            if (oldPath.endsWith(File.separator)) {
                sourceFile = new File(oldPath + file);
            } else {
                sourceFile = new File(oldPath + File.separator + file);
            }
            if (sourceFile.isDirectory()) {
                //是文件夹
                copyFolder(oldPath + "/" + file, newPath + "/" + file);
            } else if (sourceFile.exists() && sourceFile.isFile() && sourceFile.canRead()) {
                //源文件存在
                deleteFile(newPath + "/" + sourceFile.getName());
                // The same-named target was deleted just above. If that target is a directory,
                // deleteFile leaves it alone, and opening the output stream then throws.
                FileInputStream inputStream = new FileInputStream(sourceFile);
                try {
                    FileOutputStream outStream = new FileOutputStream(newPath + "/" + sourceFile.getName());
                    try {
                        final byte[] buffer = new byte[1024];
                        while ((byteRead = inputStream.read(buffer)) != -1) {
                            outStream.write(buffer, 0, byteRead);
                        }
                        outStream.flush();
                    } finally {
                        outStream.close();
                    }
                } finally {
                    inputStream.close();
                }
            }
        }
    }

    /**
     * 获取下载的所有文件保存根目录
     */
    public static String getEgretMainPath(Context context, boolean isExt) {
        String path;
        // 路径初始化
        final boolean writable;
        try {
            // External storage is chosen only when isExt is true and the shared storage is either
            // mounted or not removable. Otherwise, or if anything below throws, the internal files
            // directory is used. With isExt false the result is filesDir + "/egretGame/".
            if (isExt && (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || false == Environment.isExternalStorageRemovable())) {
                writable = true;
            } else {
                writable = false;
            }

            if (writable) {
                // getExternalFilesDir returns null when shared storage is unavailable. The
                // resulting NullPointerException falls to the catch below, which switches to
                // internal storage.
                path = context.getExternalFilesDir(EGRET_GAME).getPath() + File.separator;
            } else {
                path = context.getFilesDir().getPath() + File.separator + EGRET_GAME + File.separator;
            }
        } catch (Exception e) {
            path = context.getFilesDir().getPath() + File.separator + EGRET_GAME + File.separator;
        }
        // The result of mkdirs is ignored, so callers receive the path even when creating it
        // failed.
        createDirectoryIfNeeded(path);

        return path;
    }

    /**
     * 获取解压之后项目总路径，包含适配所有路径
     */
    public static String getEgretPath(Context context, boolean isExt, String urlRun) {
        String path;
        // 路径初始化
        final boolean writable;
        try {
            if (isExt && (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || false == Environment.isExternalStorageRemovable())) {
                writable = true;
            } else {
                writable = false;
            }

            if (writable) {
                path = context.getExternalFilesDir(EGRET_GAME).getPath() + File.separator + getFileDirByUrl(urlRun);
            } else {
                path = context.getFilesDir().getPath() + File.separator + EGRET_GAME + File.separator + getFileDirByUrl(urlRun);
            }
        } catch (Exception e) {
            path = context.getFilesDir().getPath() + File.separator + EGRET_GAME + File.separator + getFileDirByUrl(urlRun);
        }
        createDirectoryIfNeeded(path);

        return path;
    }

    /**
     * 获取下载的zip文件保存根目录
     */
    public static String getZipPath(Activity activity, boolean isExt) {
        // Same storage choice and fallback as getEgretMainPath, under the "zip" subdirectory.
        String path;
        // 路径初始化
        final boolean writable;
        try {
            if (isExt && (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || false == Environment.isExternalStorageRemovable())) {
                writable = true;
            } else {
                writable = false;
            }

            if (writable) {
                path = activity.getExternalFilesDir(ZIP_NAME).getPath() + File.separator;
            } else {
                path = activity.getFilesDir().getPath() + File.separator + ZIP_NAME + File.separator;
            }
        } catch (Exception e) {
            path = activity.getFilesDir().getPath() + File.separator + ZIP_NAME + File.separator;
        }
        createDirectoryIfNeeded(path);
        return path;
    }

    /**
     * 获取指定名称的目录
     */
    public static String getDir(Activity activity, boolean isExt, String dir) {
        // Same pattern as getZipPath, with the subdirectory name supplied by the caller.
        String path;
        // 路径初始化
        final boolean writable;
        try {
            if (isExt && (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || false == Environment.isExternalStorageRemovable())) {
                writable = true;
            } else {
                writable = false;
            }

            if (writable) {
                path = activity.getExternalFilesDir(dir).getPath() + File.separator;
            } else {
                path = activity.getFilesDir().getPath() + File.separator + dir + File.separator;
            }
        } catch (Exception e) {
            path = activity.getFilesDir().getPath() + File.separator + dir + File.separator;
        }
        createDirectoryIfNeeded(path);
        return path;
    }

    /**
     * 获取主要存放的路径
     */
    public static String getMainPath(Activity activity, boolean isExt) {
        // Same storage choice as the other getters, but the internal branch appends no
        // subdirectory and returns filesDir plus a separator.
        String path;
        // 路径初始化
        final boolean writable;
        try {
            if (isExt && (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || false == Environment.isExternalStorageRemovable())) {
                writable = true;
            } else {
                writable = false;
            }

            if (writable) {
                path = activity.getExternalFilesDir("").getPath() + File.separator;
            } else {
                path = activity.getFilesDir().getPath() + File.separator;
            }
        } catch (Exception e) {
            path = activity.getFilesDir().getPath() + File.separator;
        }
        createDirectoryIfNeeded(path);

        return path;
    }

    /**
     * Empties an existing file by deleting and recreating it. A path that does not exist is not
     * created, so the returned File may still be absent.
     */
    public static File recreateFile(String path) throws IOException {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
            file.createNewFile();
        }
        return file;
    }

    /**
     * Collects the bare names, not the paths, of every file under path, recursing into
     * subdirectories in listFiles order. Names from different folders can repeat. A missing path
     * or a plain file gives an empty list.
     */
    public static List<String> loopDir(String path) {
        List<String> fileName = new ArrayList<>();
        loopDir(fileName, new File(path));
        return fileName;
    }

    private static void loopDir(List<String> fileName, File sourceFile) {
        if (sourceFile == null || !sourceFile.exists()) {
            // 无源目录
            return;
        }
        if (!sourceFile.isDirectory()) {
            // 不是目录
            return;
        }
        File[] files = sourceFile.listFiles();
        if (files == null) {
            // 无任何文件
            return;
        }

        for (File file : files) {
            if (file.isFile()) {
                fileName.add(file.getName());
            } else if (file.isDirectory()) {
                loopDir(fileName, file);
            }
        }
    }
}
