/*
 * Static helpers whose only shared state is apkFile and sdReady, which stay null and false until
 * initApkFile runs. The history pair appends entries, each ending with the separator, and reads
 * the file back as one string. The image helpers turn a uri into a path, decode it downsampled,
 * add a watermark or save a JPEG copy. Failures are mostly logged and reported as null instead of
 * thrown.
 */
package com.braleno.garvovia.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * File helpers for paths on the external storage (/sdcard): search history files, image copies
 * for upload, and the downloaded update apk.
 */
public class FileUtil {
    /**
     * Entries of a history file end with this separator.
     */
    private static final String SEPARATOR = "；";
    /**
     * Longest side of a bitmap loaded with loadSampledBitmap, in pixels.
     */
    private static final int MAX_SIDE = 1280;

    /**
     * Stays null until initApkFile finds the storage mounted; a later check that finds it
     * unmounted leaves any earlier value in place.
     */
    public static File apkFile;
    public static boolean sdReady;

    /**
     * Sets sdReady and, when the storage is mounted, apkFile = /sdcard/jz100/update/appName.apk.
     */
    public static void initApkFile(String appName) {
        sdReady = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (sdReady) {
            File dir = new File(Environment.getExternalStorageDirectory(), "jz100/update");
            dir.mkdirs();
            apkFile = new File(dir, appName + ".apk");
        }
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static void createDir(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Deletes the files inside dir; dir itself stays.
     */
    public static void clearDirectory(String dir) {
        // listFiles gives null when dir is missing or is not a folder, so both cases do nothing.
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only plain files are deleted; subfolders and their contents stay.
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    public static void deleteFile(String dir, String name) {
        new File(dir, name).delete();
    }

    /**
     * Appends each entry, followed by the separator, to dir/name.
     */
    public static void writeListToFile(List<String> list, String dir, String name) {
        createDir(dir);
        StringBuilder builder = new StringBuilder();
        for (String item : list) {
            // Each entry ends with the separator, e.g. a and b become a；b；, so the text can be
            // split back on it.
            builder.append(item).append(SEPARATOR);
        }
        OutputStream out = null;
        try {
            // Opened in append mode, so earlier entries stay and a repeated entry is stored again;
            // removeDuplicates can drop repeats after reading.
            out = new FileOutputStream(new File(dir, name), true);
            out.write(builder.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * The whole text of dir/name, or null when the file is missing or unreadable.
     */
    public static String readFileText(String dir, String name) {
        File file = new File(dir, name);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The bytes are gathered in 4 KB chunks and decoded as UTF-8 only at the end, so a
            // multi-byte character split across two chunks still decodes whole.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * The entries in their first order, each once.
     */
    public static List<String> removeDuplicates(List<String> list) {
        // LinkedHashSet keeps first-occurrence order, e.g. b, a, b gives b, a; a null list throws.
        return new ArrayList<String>(new LinkedHashSet<String>(list));
    }

    /**
     * The value of the quoted src attribute in an html line such as {@code <img src="path">}.
     */
    public static String extractImageSrc(String line) {
        // The character right after src= is taken as the quote, so single and double quotes both
        // work; e.g. <img src="a.png"> gives start 9, quote ", and a.png. The line must contain
        // src= followed by an opening quote and a closing one.
        int start = line.indexOf("src=") + "src=".length();
        char quote = line.charAt(start);
        return line.substring(start + 1, line.indexOf(quote, start + 1));
    }

    /**
     * The file path behind a file:// or content:// uri (from the media store).
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // query may return null, and an empty cursor leaves path null; a non-null cursor is always
        // closed.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Decodes the image at path, downsampled so its longest side is at most MAX_SIDE pixels.
     */
    public static Bitmap loadSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size until the longest side fits. E.g. for 4000 x 3000, 4000 and 2000
        // exceed 1280 but 1000 fits, so sampleSize is 4 and the bitmap is 1000 x 750; an image at
        // most 1280 on its longest side keeps 1.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        // Must be reset; otherwise the second decode would again read only the size and return a
        // null bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A copy of src with the watermark drawn in its bottom right corner. A null watermark is
     * decoded from watermarkRes.
     */
    public static Bitmap addWatermark(Context context, Bitmap src, Bitmap watermark, int watermarkRes) {
        if (src == null) {
            return null;
        }
        if (watermark == null) {
            watermark = BitmapFactory.decodeResource(context.getResources(), watermarkRes);
        }
        // Drawing needs a mutable bitmap, so a mutable ARGB_8888 copy is made and src is left
        // untouched.
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        if (watermark != null) {
            Canvas canvas = new Canvas(result);
            // The offset puts the watermark in the bottom right corner; e.g. a 200 x 100 watermark
            // on a 1000 x 800 image is drawn at 800, 700. A watermark larger than src gets a
            // negative offset and is clipped.
            canvas.drawBitmap(watermark, result.getWidth() - watermark.getWidth(),
                    result.getHeight() - watermark.getHeight(), null);
        }
        return result;
    }

    /**
     * Saves a downsampled JPEG copy of the image at path into dir and returns the copy, or null
     * when the image at path cannot be decoded.
     */
    public static File saveImageToDir(String path, String dir) {
        createDir(dir);
        // Named by the current time in milliseconds, so two saves in the same millisecond share
        // one name.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        Bitmap bitmap = loadSampledBitmap(path);
        if (bitmap == null) {
            return null;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
        return file;
    }

    /**
     * Accepts null so that finally blocks can call it when the stream was never opened; a failure
     * to close is only logged.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
