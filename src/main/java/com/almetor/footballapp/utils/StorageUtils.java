/*
 * Resolves the app's folder on external storage and an apk subfolder inside it. init must run
 * first, because it sets the root once.
 */
package com.almetor.footballapp.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 本地存储工具类
 *
 */
public final class StorageUtils {
    private static File rootDir = null;

    private static Context context = null;

    public static File getRootDir() {
        return rootDir;
    }

    public static boolean init(Context context) {
        StorageUtils.context = context;
        if (rootDir == null) {
            // The root is fixed on the first init; later calls keep it and only replace the stored
            // context.
            rootDir = new File(Environment.getExternalStorageDirectory(), "FootballApp");
        }
        return true;
    }

    public static File getApkDir() {
        File dir = new File(getRootDir(), "apk");

        if (!dir.exists()) {
            // The folder is created on demand, along with any missing parents.
            dir.mkdirs();
        }

        return dir;
    }

}
