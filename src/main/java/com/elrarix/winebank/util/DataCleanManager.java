/*
 * Empties the app's internal cache directory by walking it recursively, deleting files and then
 * the subdirectories once they are empty.
 */
package com.elrarix.winebank.util;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存
 */
public class DataCleanManager {

    // 清除本应用内部缓存(/data/data/包名/cache)
    public static void cleanInternalCache(Context context) {
        deleteFilesIn(context.getCacheDir());
    }

    private static void deleteFilesIn(File directory) {
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        File[] files = directory.listFiles();
        // listFiles returns null on an I/O error, in which case this level is skipped quietly.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // A directory is emptied before its own delete call because File.delete fails on a
            // non-empty directory. The boolean result is ignored, so failed deletions go
            // unnoticed.
            if (file.isDirectory()) {
                deleteFilesIn(file);
            }
            file.delete();
        }
    }
}
