/*
 * Static helpers that measure and delete an app's internal and external cache directories. Sizes
 * are summed recursively by getFolderSize and turned into a B/KB/MB/GB/TB string by getFormatSize,
 * which uses 1024 per step. Deletion walks the tree depth-first through deleteFilesByDirectory.
 * The external directory is read or deleted only when Environment.getExternalStorageState()
 * reports MEDIA_MOUNTED. No state is kept between calls.
 */
package com.lorriria.nt.ability.plugin.basic;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class PluginDataCache {
    /**
     * 清理缓存
     */
    public static void cleanAllCache(Context context) {
        // External first, then internal; the boolean results of the deletes are discarded.
        cleanExternalCache(context);
        clearInternalCache(context);
    }

    /**
     * 获取全部缓存大小
     */
    public static String getAllCacheSize(Context context) {
        long cacheSize = getFolderSize(context.getCacheDir());
        String cacheStatus = Environment.getExternalStorageState();
        // Without mounted external storage, the total is the internal cache alone.
        if (cacheStatus.equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize((double) cacheSize);
    }

    /**
     * 清理外部分区缓存
     */
    public static void cleanExternalCache(Context context) {
        String cacheStatus = Environment.getExternalStorageState();
        if (cacheStatus.equals(Environment.MEDIA_MOUNTED)) {
            deleteFilesByDirectory(context.getExternalCacheDir());
        }
    }

    /**
     * 清理内部分区缓存
     */
    public static void clearInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    /**
     * 获取外部分区缓存大小
     */
    public static String getExternalCacheSize(Context context) {
        long cacheSize = 0;
        String cacheStatus = Environment.getExternalStorageState();
        if (cacheStatus.equals(Environment.MEDIA_MOUNTED)) {
            cacheSize = getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize((double) cacheSize);
    }

    /**
     * 获取内部分区缓存大小
     */
    public static String getInternalCacheSize(Context context) {
        long cacheSize = getFolderSize(context.getCacheDir());
        return getFormatSize((double) cacheSize);
    }

    /**
     * 删除指定目录下文件及目录
     * 传回Boolean
     */
    private static boolean deleteFilesByDirectory(File directory) {
        if (directory != null && directory.isDirectory()) {
            // Children are deleted before their parent, and the loop stops at the first entry that
            // fails, leaving the rest in place. A plain file skips the loop and goes straight to
            // delete.
            for (String file : directory.list()) {
                if (!deleteFilesByDirectory(new File(directory, file))) {
                    return false;
                }
            }
        }
        // Returns true only when the entry itself was removed. This includes the directory passed
        // in, once all its contents are gone.
        return directory != null && directory.delete();
    }

    /**
     * 获取指定文件夹内所有文件大小的和
     */
    public static long getFolderSize(File file) {
        long size = 0;
        try {
            // listFiles gives null for a null, missing or non-directory path. The resulting
            // exception is caught, so such input yields 0 or a partial sum.
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 将字节转化为字符串
     */
    public static String getFormatSize(double size) {
        // Each unit is 1024 of the one below. For example, 512 bytes gives 0.5 KB, below 1, so the
        // result is "512.0B".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            String result = size + "B";

            // 当只有0.0B的时候，改为0B
            if ("0.0B".equals(result)) {
                return "0B";
            }

            return result;
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            // Rounds half up to two decimals. For example, 1536 bytes is 1.5 KB, shown as
            // "1.50KB", and 1048576 bytes gives "1.00MB".
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        // For 3221225472 bytes, gigaByte is 3 and teraBytes is about 0.003, so the GB branch
        // returns "3.00GB".
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        // Reached only at 1024 GB or more; for example, 1099511627776 bytes gives "1.00TB".
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }
}
