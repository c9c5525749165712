/*
 * Inserts a bitmap into the device's image MediaStore under a timestamped title and tells the user
 * by toast whether it worked.
 */
package com.braleno.garvovia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.Toast;

/**
 * Saves bitmaps into the system gallery.
 */
public class ImageSaver {
    public ImageSaver(Context context) {
    }

    public void saveToGallery(Context context, Bitmap bitmap) {
        // insertImage returns the new entry's URI string, or null when the insert failed; that
        // null picks the toast text.
        String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                "jz100_" + System.currentTimeMillis(), null);
        Toast.makeText(context, uri != null ? "已保存到相册" : "保存失败", Toast.LENGTH_SHORT).show();
    }
}
