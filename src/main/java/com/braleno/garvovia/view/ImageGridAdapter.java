/*
 * Grid adapter that turns each path into a center-cropped ImageView whose height is the grid's
 * column width, and hands the loading to ImageLoader2. It also keeps a list of selected paths that
 * callers can read or replace.
 */
package com.braleno.garvovia.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.braleno.garvovia.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo grid of one album folder: square cells showing the pictures at the given paths.
 */
public class ImageGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> imagePaths;
    private final GridView gridView;
    private ArrayList<CharSequence> selectedPaths = new ArrayList<CharSequence>();

    public ImageGridAdapter(Context context, List<String> imagePaths, GridView gridView) {
        this.context = context;
        this.imagePaths = imagePaths;
        this.gridView = gridView;
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    public ArrayList<CharSequence> getSelectedPaths() {
        return selectedPaths;
    }

    /**
     * Stores the given list itself, so later changes made by the caller show through.
     */
    public void setSelectedPaths(ArrayList<CharSequence> selectedPaths) {
        this.selectedPaths = selectedPaths;
    }

    @Override
    public int getCount() {
        // A null path list counts as empty, so the grid asks for no views.
        return imagePaths == null ? 0 : imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is always one of the ImageViews made below, so the cast holds, and reused
        // views keep their scale type.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Square cells: the height follows the grid's column width.
        int size = gridView.getColumnWidth() > 0 ? gridView.getColumnWidth() : AbsListView.LayoutParams.WRAP_CONTENT;
        imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
        ImageLoader2.load(context, imagePaths.get(position), imageView);
        return imageView;
    }
}
