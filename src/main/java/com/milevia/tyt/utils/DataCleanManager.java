/*
 * Measures and empties the app's internal and external cache folders. getCacheSize walks both
 * folders recursively and adds each file's length into one static counter, then returns the raw
 * byte count and a readable string. clearCache deletes both folders' contents and the folders
 * themselves. Because the counter is shared static state, two overlapping getCacheSize calls would
 * mix their totals.
 */
package com.milevia.tyt.utils;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

public class DataCleanManager {
    /**
     * Running total filled by getDirectorySize; only meaningful right after getCacheSize resets it
     * to zero.
     */
    private static long size = 0;

    /**
     * 获取缓存大小
     *
     * @param context
     * @return 缓存字节数及格式化后的大小
     */
    public static String[] getCacheSize(Context context) {
        // Must be reset first, or the total would grow on every call.
        size = 0;
        File filesDir = context.getExternalCacheDir();
        File cacheDir = context.getCacheDir();
        if (filesDir != null) getDirectorySize(filesDir);
        if (cacheDir != null) getDirectorySize(cacheDir);
        if (filesDir == null && cacheDir == null) {
            // When neither folder exists the size string is "0K", not the "0B" formatSize would
            // give.
            return new String[]{"0", "0K"};
        }
        return new String[]{String.valueOf(size), (formatSize(size))};
    }

    private static void getDirectorySize(File dir) {
        try {
            File[] files = dir.listFiles();
            // An exception in this walk is caught, printed and stops the walk of this folder only,
            // so the total covers what was counted before it.
            for (File file : files) {
                if (file.isDirectory()) {
                    getDirectorySize(file);
                } else {
                    size += file.length();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * * 删除缓存
     *
     * @param context
     */

    public static void clearCache(Context context) {

        File filesDir = context.getExternalCacheDir();

        File cacheDir = context.getCacheDir();

        if (filesDir != null) {

            deleteDirFile(filesDir);

        }

        if (cacheDir != null) {

            deleteDirFile(cacheDir);

        }

    }

    /**
     * Deletes children depth-first, then the folder itself, since File.delete only removes empty
     * folders.
     */
    private static void deleteDirFile(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] childrenFiles = dir.list();
            for (String childFile : childrenFiles) {
                deleteDirFile(new File(dir, childFile));
            }
        }
        dir.delete();
    }


    /**
     * Uses 1024 steps and two decimals: for example 1536 gives 1536 / 1024 = 1.50, so "1.50KB",
     * and 500 gives "500B".
     */
    private static String formatSize(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            double kb = size;
            return format.format(kb / 1024) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            double mb = size;
            return format.format(mb / 1024 / 1024) + "MB";
        }
        double gb = size;
        return format.format(gb / 1024 / 1024 / 1024) + "GB";
    }
}
