// Stand-in for NetEase live-streaming SDK com.netease.LSMediaCapture.util.storage.StorageUtil: paths on external storage.
package com.netease.LSMediaCapture.util.storage;

import android.os.Environment;

import java.io.File;

public class StorageUtil {
    private static final String ROOT = "LSMediaCapture/";

    public static boolean isExternalStorageExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getWritePath(String fileName, StorageType type) {
        return new File(Environment.getExternalStorageDirectory(), ROOT + type.folder + fileName).getPath();
    }
}
