/*
 * Measures and clears the app's internal cache directory and, when external storage is mounted,
 * the external one. Sizes are summed recursively by getFolderSize and rendered by getFormatSize,
 * while deleteDir removes trees depth-first.
 */
package com.lorriria.driverlibrary.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtils {

    // 获得缓存文件夹内部文件总大小
    public static String getTotalCacheSize(Context context) {

        // 内部存储
        long cacheSize = getFolderSize(context.getCacheDir());

        // 外部存储
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = context.getExternalCacheDir();
            // getExternalCacheDir may return null, which getFolderSize counts as 0 bytes.
            cacheSize += getFolderSize(file);
        }

        return getFormatSize(cacheSize);
    }

    // 清理内部,外部SD卡中缓存文件，返回内部缓存是否清理成功
    public static boolean clearAllCache(Context context) {
        // deleteDir removes the cache directory itself as well as its contents.
        boolean flag = deleteDir(context.getCacheDir());

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            deleteDir(context.getExternalCacheDir());
        }

        // Only the internal result is reported; failures on external storage are ignored.
        return flag;
    }

    // 递归方法 删除缓存目录
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {

            String[] children = dir.list();
            if (children == null) {
                // list() returns null on an I/O error, which is reported as a failure.
                return false;
            }
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                // Stops at the first child that cannot be deleted, leaving later children in
                // place.
                if (!success) {
                    return false;
                }
            }
            // 目录此时为空，可以删除
            return dir.delete();
        } else if (dir != null) {
            return dir.delete();
        } else {
            return false;
        }
    }

    // 文件大小递归方法
    public static long getFolderSize(File file) {

        long size = 0;
        if (file == null)
            return size;

        // For a plain file, listFiles returns null, so passing a file rather than a directory
        // yields 0.
        File[] fileList = file.listFiles();

        if (fileList != null && fileList.length > 0) {
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        }

        return size;
    }

    // 格式化单位 (Byte)
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        double megaByte = kiloByte / 1024;
        double gigaByte = megaByte / 1024;
        double teraBytes = gigaByte / 1024;

        // Units step by 1024: 1536 bytes gives kiloByte 1.5 and "1.50K", and 3,145,728 bytes gives
        // megaByte 3.0 and "3.00M"; anything under 1 MB is shown in K, so 512 bytes is "0.50K".
        if (megaByte < 1) {
            if (kiloByte == 0) {
                return "0K";
            }
            // Double.toString keeps the shortest decimal form, so HALF_UP rounding works on 1.5
            // rather than on its binary expansion.
            BigDecimal result = new BigDecimal(Double.toString(kiloByte));
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
        }
        if (gigaByte < 1) {
            BigDecimal result = new BigDecimal(Double.toString(megaByte));
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
        }
        if (teraBytes < 1) {
            BigDecimal result = new BigDecimal(Double.toString(gigaByte));
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "G";
        }
        BigDecimal result = BigDecimal.valueOf(teraBytes);
        return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "T";
    }

}
