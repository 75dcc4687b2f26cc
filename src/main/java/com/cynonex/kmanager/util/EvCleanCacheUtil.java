package com.cynonex.kmanager.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除应用缓存：internal cache dir and, when the external storage is mounted, the external cache dir.
 */
public class EvCleanCacheUtil {

    public static void cleanCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * Deletes the children of dir recursively; the directory itself is kept.
     */
    private static void deleteDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteDir(file);
            }
            file.delete();
        }
    }
}
