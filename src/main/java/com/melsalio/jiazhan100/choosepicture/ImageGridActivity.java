/*
 * Second step of the picture picker: shows one album's pictures in a grid and lets the user tick
 * up to maxSelectCount of them. onCreate builds the adapter with a handler for over-limit warnings
 * and a listener that keeps the done label current. loadImages then queries MediaStore on a worker
 * thread and hands the list back on the main thread. Back finishes without a result; Done collects
 * the ticked items.
 */
package com.melsalio.jiazhan100.choosepicture;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.adapter.PictureChooseAdapter;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.util.album.BitmapLoader;
import com.braleno.garvovia.util.album.ImageItem;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picker, second step: the pictures of one album ("bucketId", "bucketName"), up to
 * maxSelectCount of them ticked. "Done" adds the ticked ones to BitmapLoader.selectedImages and
 * their paths to BitmapLoader.selectedPaths, and returns RESULT_OK.
 */
@ContentView(R.layout.activity_image_grid)
public class ImageGridActivity extends BaseActivity {

    /**
     * Static, and set by TestPicActivity before the grid starts: 1 for an avatar pick, otherwise
     * 9. It is read by both the done label and the limit toast.
     */
    public static int maxSelectCount = 9;

    @ViewInject(R.id.title)
    private TextView titleText;
    @ViewInject(R.id.image_grid)
    private GridView gridView;
    @ViewInject(R.id.done)
    private TextView doneButton;

    /**
     * Refilled in place on the main thread after each load. The isSelected flag on these entries
     * decides what Done collects.
     */
    private final List<ImageItem> images = new ArrayList<ImageItem>();
    private PictureChooseAdapter adapter;

    // The adapter sends message 0 when a pick would pass the limit.
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Toast.makeText(ImageGridActivity.this, "最多选择" + maxSelectCount + "张图片", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText(getIntent().getStringExtra("bucketName"));
        adapter = new PictureChooseAdapter(this, images, handler);
        adapter.setListener(new PictureChooseAdapter.OnSelectListener() {
            @Override
            public void onSelectCountChanged(int selectedCount) {
                // The label shows the ticked count over the limit; for example, three ticks with a
                // limit of 9 give 完成(3/9).
                doneButton.setText("完成(" + selectedCount + "/" + maxSelectCount + ")");
            }
        });
        gridView.setAdapter(adapter);
        loadImages(getIntent().getStringExtra("bucketId"));
    }

    /**
     * Runs two queries off the main thread. The first maps each image id to its thumbnail file.
     * The second reads the pictures of bucketId, newest modified first, and pairs each with a
     * thumbnail by _ID. A picture with no thumbnail row gets a null thumbnailPath, and a null
     * cursor simply leaves that step empty.
     */
    private void loadImages(final String bucketId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ImageItem> found = new ArrayList<ImageItem>();
                Map<String, String> thumbnails = new HashMap<String, String>();
                // There is no selection, so every thumbnail on the device is read and only rows
                // matching a picture below are used. When an image has several thumbnail rows, the
                // last one read wins.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA},
                        null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        thumbnails.put(cursor.getString(0), cursor.getString(1));
                    }
                    cursor.close();
                }
                cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                        MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{bucketId},
                        MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ImageItem item = new ImageItem();
                        item.imagePath = cursor.getString(1);
                        item.thumbnailPath = thumbnails.get(cursor.getString(0));
                        found.add(item);
                    }
                    cursor.close();
                }
                // The list and adapter are changed only here, on the UI thread, after the worker
                // has finished building found.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        images.clear();
                        images.addAll(found);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Event({R.id.back, R.id.done})
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.done:
                // Ticked items are appended, so BitmapLoader's lists keep what they already held;
                // TestPicActivity empties them when it is created. The order follows the grid, not
                // the order of ticking.
                for (ImageItem item : images) {
                    if (item.isSelected) {
                        BitmapLoader.selectedImages.add(item);
                        BitmapLoader.selectedPaths.add(item.imagePath);
                    }
                }
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
