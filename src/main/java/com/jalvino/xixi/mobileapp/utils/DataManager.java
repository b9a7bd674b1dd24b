/*
 * Measures and empties a directory tree on disk. getCacheSize walks every subfolder, adds up the
 * byte length of each regular file and renders the total in a single unit at two decimals.
 * deleteFolderFile walks the tree the same way and removes children before their parent, so each
 * directory is already empty when its own delete runs.
 */
package com.jalvino.xixi.mobileapp.utils;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存目录的大小和清理
 */
public class DataManager {

    // 目录下所有文件的大小，格式化为 B/KB/MB/GB
    public static String getCacheSize(File file) throws Exception {
        return getFormatSize(getFolderSize(file));
    }

    /**
     * A plain file passed in directly gives its own length, because listFiles returns null for
     * anything that is not a readable directory; a missing path gives 0.
     */
    private static long getFolderSize(File file) {
        long size = 0;
        File[] fileList = file.listFiles();
        if (fileList == null) {
            return file.isFile() ? file.length() : 0;
        }
        for (File f : fileList) {
            if (f.isDirectory()) {
                size += getFolderSize(f);
            } else {
                size += f.length();
            }
        }
        return size;
    }

    private static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return (long) size + "B";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Each larger unit divides by 1024 once more and rounds half up to two places, so 1536
            // bytes becomes 1.5 and prints "1.50KB".
            return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }

    // 删除目录下的文件；deleteThisPath 为 true 时连目录本身一起删除
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        File file = new File(filePath);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    // Children are always removed with their contents; the flag only decides
                    // whether the starting path itself is deleted.
                    deleteFolderFile(f.getAbsolutePath(), true);
                }
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }
}
