/*
 * Mutable holder for one picture's paths and its selection flag, unselected by default.
 */
package com.braleno.garvovia.util.album;

/**
 * One picture of the album picker.
 */
public class ImageItem {

    public String imagePath;
    public String thumbnailPath;
    public boolean isSelected = false;
}
