/*
 * Pairs a photo bitmap with its file path. Both are mutable and file is public, so callers may set
 * the path directly or through setFile.
 */
package com.braleno.garvovia.entity;

import android.graphics.Bitmap;

/**
 * A picked photo: the compressed file path and its bitmap. file is also read directly.
 */
public class PhotoModel {
    private Bitmap photo;
    public String file;

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
