/*
 * Static lists, so their contents last for the process and every picker screen reads and changes
 * the same instances.
 */
package com.braleno.garvovia.util.album;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared picker state: the pictures picked so far and their file paths.
 */
public class BitmapLoader {

    public static List<ImageItem> selectedImages = new ArrayList<ImageItem>();

    public static List<String> selectedPaths = new ArrayList<String>();
}
