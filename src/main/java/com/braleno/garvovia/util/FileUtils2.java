/*
 * Empties the app's internal and external cache directories by recursively deleting what they
 * contain, leaving the cache directories themselves in place.
 */
package com.braleno.garvovia.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Cleaners of the app's cache directories.
 */
public class FileUtils2 {

    /**
     * Deletes everything in /data/data/(package)/cache.
     */
    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    /**
     * Deletes everything in the app's cache directory on the external storage.
     */
    public static void cleanExternalCache(Context context) {
        // External cache is touched only while storage is mounted; getExternalCacheDir can still
        // return null, which deleteContents ignores.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        for (File file : dir.listFiles()) {
            // Subdirectories are emptied first because File.delete removes a directory only when
            // it is empty; a failed delete is ignored and the loop goes on.
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
