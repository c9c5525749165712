/*
 * Drives a picture-picking grid. Each cell loads its thumbnail through PictureLoader and toggles
 * its ImageItem's selection when tapped. Picks are tracked in selectedCount and selectedPaths, and
 * each change is reported to the optional listener. A new pick is allowed only while
 * BitmapLoader.selectedImages' size plus selectedCount stays below
 * ImageGridActivity.maxSelectCount. Otherwise the tap posts a message to the handler. The
 * constructor clears that static selectedImages list, so a new adapter starts the count from zero.
 */
package com.braleno.garvovia.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.choosepicture.ImageGridActivity;
import com.braleno.garvovia.util.album.BitmapLoader;
import com.braleno.garvovia.util.album.ImageItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureChooseAdapter extends BaseAdapter {

    final String tag = getClass().getSimpleName();

    // selected image paths, keyed by themselves
    public Map<String, String> selectedPaths = new HashMap<String, String>();

    com.melsalio.jiazhan100.choosepicture.PictureLoader pictureLoader;

    Activity activity;
    List<ImageItem> images;
    private Handler handler;

    /**
     * Number of images picked through this adapter. It goes up or down by one on each toggle and
     * is what the listener receives.
     */
    private int selectedCount = 0;
    public interface OnSelectListener
    {
        public void onSelectCountChanged(int selectedCount);
    }

    private OnSelectListener listener = null;


    public PictureChooseAdapter(Activity activity, List<ImageItem> images,
                               Handler handler) {
        super();
        this.activity = activity;
        this.images = images;
        pictureLoader = new com.melsalio.jiazhan100.choosepicture.PictureLoader();
        this.handler = handler;
        selectedCount = 0;
        BitmapLoader.selectedImages.clear();
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null image list yields an empty grid instead of failing.
        return (images != null) ? images.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so callers must read images directly to get a cell's item.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        GridViewHolder holder = null;
        if (convertView == null) {
            holder = new GridViewHolder();
            convertView = View.inflate(activity, R.layout.item_image_grid, null);
            holder.image = (ImageView) convertView.findViewById(com.zhihu.matisse.R.id.image);
            holder.selectedMark = (ImageView) convertView.findViewById(R.id.isselected);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_image_grid_text);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }


        final ImageItem item = images.get(position);
        // The path is written to the ImageView's tag before loading starts. The callback compares
        // against it, so a bitmap that finishes after the view was reused for another image is not
        // shown.
        holder.image.setTag(item.imagePath);
        pictureLoader.displayImage(holder.image, item.thumbnailPath, item.imagePath, imageCallback);

        // Selection marks are redrawn from the item's isSelected flag on every bind, because a
        // recycled cell may still show another item's state.
        if (item.isSelected) {
            holder.selectedMark.setImageResource(R.mipmap.icon_data_select);
            holder.nameText.setBackgroundResource(R.drawable.bgd_relatly_line);
        } else {
            holder.selectedMark.setImageResource(-1);
            holder.nameText.setBackgroundColor(0x00000000);
        }

        final GridViewHolder clickHolder = holder;
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = images.get(position).imagePath;
                // The cap counts both lists. For example, with a cap of 9, two entries in
                // selectedImages and six picks here, 2+6=8 is below 9, so the tap toggles. The
                // pick makes the sum 9, and from then on taps go to the second branch.
                if (BitmapLoader.selectedImages.size() + selectedCount < ImageGridActivity.maxSelectCount) {
                    item.isSelected = !item.isSelected;
                    if (item.isSelected) {
                        clickHolder.selectedMark.setImageResource(R.mipmap.icon_data_select);
                        clickHolder.nameText.setBackgroundResource(R.drawable.bgd_relatly_line);
                        selectedCount++;
                        if (listener != null) {
                            listener.onSelectCountChanged(selectedCount);
                        }
                        selectedPaths.put(path, path);
                    } else if (!item.isSelected) {
                        clickHolder.selectedMark.setImageResource(-1);
                        clickHolder.nameText.setBackgroundColor(0x00000000);
                        clickHolder.nameText.setBackgroundResource(0);
                        selectedCount -= 1;
                        if (listener != null) {
                            listener.onSelectCountChanged(selectedCount);
                        }
                        selectedPaths.remove(path);
                    }
                } else if (BitmapLoader.selectedImages.size() + selectedCount >= ImageGridActivity.maxSelectCount) {

                    // At the cap, a tap on a cell that is already picked still unpicks it, so the
                    // user can free a slot. A tap on an unpicked cell changes nothing.
                    if (item.isSelected) {
                        item.isSelected = item.isSelected ? false : true;
                        clickHolder.selectedMark.setImageResource(-1);
                        clickHolder.nameText.setBackgroundResource(R.drawable.bgd_relatly_line_noselected);
                        selectedCount -= 1;
                        if (listener != null) {
                            listener.onSelectCountChanged(selectedCount);
                        }
                        selectedPaths.remove(path);
                    } else {
                        // Only the over-limit case reaches here. It sends message code 0 to the
                        // handler given to the constructor.
                        Message message = Message.obtain(handler, 0);
                        message.sendToTarget();
                    }
                }

            }
        });

        return convertView;
    }

    class GridViewHolder {
        private ImageView image;
        private ImageView selectedMark;
        private TextView nameText;

    }

    /**
     * Expects the image path as the first param. If the view or bitmap is null, or the path no
     * longer equals the view's tag, the bitmap is logged and discarded instead of being drawn into
     * a view now showing another image.
     */
    com.melsalio.jiazhan100.choosepicture.PictureLoader.LoadCallback imageCallback = new com.melsalio.jiazhan100.choosepicture.PictureLoader.LoadCallback() {
        @Override
        public void onImageLoaded(ImageView view, Bitmap bmp, Object... params) {
            if (view != null && bmp != null) {
                String path = (String) params[0];
                if (path != null && path.equals((String) view.getTag())) {
                    view.setImageBitmap(bmp);
                } else {
                    Log.e(tag, "callback, bmp not match");
                }
            } else {
                Log.e(tag, "callback, bmp null");
            }
        }
    };

}
