/*
 * Queries MediaStore on a background thread for JPEG and PNG images, groups their paths by the
 * name of the containing folder, then swaps the groups on the UI thread into the fields the list
 * adapter reads. Each row shows the folder's newest picture and its picture count. Picking a row
 * starts ShowImageActivity for a result, and an OK result with data is passed back unchanged
 * before this activity finishes.
 */
package com.braleno.garvovia.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braleno.garvovia.util.ImageLoader2;
import com.melsalio.jiazhan100.ShowImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Album picker, first step: lists the folders that hold pictures. A folder opens
 * ShowImageActivity with its paths ("data"); the picture chosen there comes back as the "path"
 * extra and is handed on to this activity's caller.
 */
public class ImageScanActivity extends Activity {

    private static final int REQUEST_SHOW_IMAGE = 1;

    /**
     * Maps each folder name to its image paths, in the order the folders were first met in the
     * query; folderNames mirrors the keys so rows can be reached by position.
     */
    private final LinkedHashMap<String, ArrayList<String>> folders = new LinkedHashMap<String, ArrayList<String>>();
    private final List<String> folderNames = new ArrayList<String>();
    private BaseAdapter folderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("相册");
        ListView listView = new ListView(this);
        listView.setBackgroundColor(Color.WHITE);
        folderAdapter = new FolderAdapter();
        listView.setAdapter(folderAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ImageScanActivity.this, ShowImageActivity.class);
                // ShowImageActivity reverses the list it gets, so a copy is passed.
                intent.putStringArrayListExtra("data", new ArrayList<String>(folders.get(folderNames.get(position))));
                startActivityForResult(intent, REQUEST_SHOW_IMAGE);
            }
        });
        setContentView(listView);
        // Runs after the adapter is set, so the list shows empty at first and fills when the scan
        // posts its results.
        scanImages();
    }

    private void scanImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built into a local map so the lists the adapter reads change only on the UI
                // thread.
                final LinkedHashMap<String, ArrayList<String>> found = new LinkedHashMap<String, ArrayList<String>>();
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA},
                        MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_MODIFIED);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Column 0 is DATA, the only projected column, which holds the file path.
                        String path = cursor.getString(0);
                        File parent = new File(path).getParentFile();
                        if (parent == null) {
                            continue;
                        }
                        // Keyed by the directory's name alone, so directories with the same name
                        // in different places share one entry.
                        ArrayList<String> paths = found.get(parent.getName());
                        if (paths == null) {
                            paths = new ArrayList<String>();
                            found.put(parent.getName(), paths);
                        }
                        paths.add(path);
                    }
                    cursor.close();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared and refilled in place: the adapter reads these same instances,
                        // and notifyDataSetChanged redraws from them.
                        folders.clear();
                        folders.putAll(found);
                        folderNames.clear();
                        folderNames.addAll(found.keySet());
                        folderAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A back press or a missing intent leaves this screen open so another folder can be
        // chosen.
        if (requestCode == REQUEST_SHOW_IMAGE && resultCode == RESULT_OK && data != null) {
            // The child's intent is reused as is, so the caller reads the same "path" extra.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private class FolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return folderNames.size();
        }

        @Override
        public Object getItem(int position) {
            return folderNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are built once and recycled; child 0 is the cover and child 1 the label, and
            // the lookups below depend on that order.
            int padding = dp(10);
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(ImageScanActivity.this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(padding, padding, padding, padding);
                ImageView cover = new ImageView(ImageScanActivity.this);
                cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(cover, new LinearLayout.LayoutParams(dp(70), dp(70)));
                TextView name = new TextView(ImageScanActivity.this);
                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                name.setTextColor(0xFF333333);
                name.setPadding(padding, 0, 0, 0);
                row.addView(name);
            }
            // The label shows the name and the count, e.g. "Camera(12)".
            String folder = folderNames.get(position);
            List<String> paths = folders.get(folder);
            // The last path is the newest picture and serves as the cover; every folder holds at
            // least one path, so the index is never -1.
            ImageLoader2.load(ImageScanActivity.this, paths.get(paths.size() - 1), (ImageView) row.getChildAt(0));
            ((TextView) row.getChildAt(1)).setText(folder + "(" + paths.size() + ")");
            return row;
        }

        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
        }
    }
}
