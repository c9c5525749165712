/*
 * Decodes picker pictures on a shared pool of three threads and hands them back on the main thread
 * through LoadCallback. displayImage answers from the memory cache immediately when it can.
 * Otherwise it blanks the view, tries the thumbnail file, then falls back to decodeSampled on the
 * full picture, and caches any result under the full path. The callback is posted even when
 * decoding failed, with a null bitmap. Callers compare params[0] with the view's tag to drop
 * results meant for recycled rows.
 */
package com.melsalio.jiazhan100.choosepicture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the picker's grid pictures off the main thread: the thumbnail when there is one, else the
 * picture itself scaled down; keeps them in a memory cache keyed by the picture path.
 */
public class PictureLoader {

    /** Called on the main thread; params[0] is the picture path the bitmap belongs to. */
    public interface LoadCallback {
        void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... params);
    }

    private static final int TARGET_SIZE = 256;

    /**
     * The budget is an eighth of the VM's maximum heap, and sizeOf counts each bitmap's pixel
     * bytes, so both are in bytes. For example, a 256 MB heap allows about 32 MB of bitmaps.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };
    /**
     * Static, so every PictureLoader shares the three workers and the main-thread handler, while
     * each instance keeps its own cache.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public void displayImage(final ImageView imageView, final String thumbPath, final String path, final LoadCallback callback) {
        Bitmap cached = cache.get(path);
        if (cached != null) {
            // A cache hit calls back synchronously on the caller's thread, before displayImage
            // returns.
            callback.onImageLoaded(imageView, cached, path);
            return;
        }
        // The view is cleared first so a reused view does not keep showing its previous picture
        // while the load runs.
        imageView.setImageBitmap(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (!TextUtils.isEmpty(thumbPath) && new File(thumbPath).exists()) {
                    bitmap = BitmapFactory.decodeFile(thumbPath);
                }
                if (bitmap == null) {
                    bitmap = decodeSampled(path);
                }
                if (bitmap != null) {
                    cache.put(path, bitmap);
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onImageLoaded(imageView, result, path);
                    }
                });
            }
        });
    }

    /**
     * Reads only the bounds first, then doubles the sample size while both halved sides stay at
     * least TARGET_SIZE. For a 4000×3000 picture the size goes 2, 4, 8 and stops at 8, because
     * 4000/16 = 250 < 256; the decode is then about 500×375. The size stays 1 when either side is
     * under 512.
     */
    private static Bitmap decodeSampled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= TARGET_SIZE && options.outHeight / (sampleSize * 2) >= TARGET_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
