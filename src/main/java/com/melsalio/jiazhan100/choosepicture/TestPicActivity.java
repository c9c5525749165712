/*
 * Builds the album list on a worker thread from a single MediaStore query and shows it through
 * BucketAdapter, whose covers come from a PictureLoader. onCreate resets the selection lists and
 * the grid's limit before any album can be opened, so each visit starts empty. A grid that closes
 * without RESULT_OK leaves this list open so another album can be chosen.
 */
package com.melsalio.jiazhan100.choosepicture;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.util.album.BitmapLoader;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Picture picker, first step: the device's albums. An album opens ImageGridActivity; the picked
 * paths are left in BitmapLoader.selectedPaths (emptied here first, so a cancelled pick leaves
 * none) and RESULT_OK is returned. "isChangeAvatar" picks a single picture.
 */
@ContentView(R.layout.activity_test_pic)
public class TestPicActivity extends BaseActivity {

    private static final int REQUEST_GRID = 1;

    @ViewInject(R.id.bucket_list)
    private ListView bucketList;

    /**
     * Replaced only on the main thread. Its indexes are the list rows, and the click handler reads
     * id and name by position.
     */
    private final List<Bucket> buckets = new ArrayList<Bucket>();
    private BaseAdapter adapter;
    private final PictureLoader pictureLoader = new PictureLoader();

    /**
     * One album. Its id, name and cover come from the first row seen for it, which under the
     * query's order is its most recently modified picture. count is the number of its pictures.
     */
    private static class Bucket {
        String id;
        String name;
        String coverPath;
        int count;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BitmapLoader.selectedPaths.clear();
        BitmapLoader.selectedImages.clear();
        // Set here, before any grid is launched, because the grid reads the limit from its static
        // field.
        ImageGridActivity.maxSelectCount = getIntent().getBooleanExtra("isChangeAvatar", false) ? 1 : 9;

        adapter = new BucketAdapter();
        bucketList.setAdapter(adapter);
        bucketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TestPicActivity.this, ImageGridActivity.class);
                intent.putExtra("bucketId", buckets.get(position).id);
                intent.putExtra("bucketName", buckets.get(position).name);
                startActivityForResult(intent, REQUEST_GRID);
            }
        });
        loadBuckets();
    }

    private void loadBuckets() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A LinkedHashMap keeps albums in the order they are first met, so albums appear
                // by their newest picture, newest first.
                final LinkedHashMap<String, Bucket> found = new LinkedHashMap<String, Bucket>();
                // All pictures are read, sorted by DATE_MODIFIED descending. That one order
                // decides both each album's cover and the order of the albums.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                                MediaStore.Images.Media.DATA},
                        null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Bucket bucket = found.get(cursor.getString(0));
                        if (bucket == null) {
                            bucket = new Bucket();
                            bucket.id = cursor.getString(0);
                            bucket.name = cursor.getString(1);
                            bucket.coverPath = cursor.getString(2);
                            found.put(bucket.id, bucket);
                        }
                        // Every row counts, including the one that created the album; for example,
                        // three rows with one BUCKET_ID give count 3.
                        bucket.count++;
                    }
                    cursor.close();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        buckets.clear();
                        buckets.addAll(found.values());
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Event(R.id.back)
    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a finished pick closes this screen. A grid closed with back returns Activity's
        // default RESULT_CANCELED, so the list stays.
        if (requestCode == REQUEST_GRID && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private class BucketAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return buckets.size();
        }

        @Override
        public Object getItem(int position) {
            return buckets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a convertView is reused as it is, and only the cover, its tag and
            // the name are rewritten.
            if (convertView == null) {
                convertView = View.inflate(TestPicActivity.this, R.layout.item_image_bucket, null);
            }
            Bucket bucket = buckets.get(position);
            ImageView cover = (ImageView) convertView.findViewById(R.id.bucket_cover);
            // The tag lets a late bitmap for a recycled row be dropped.
            cover.setTag(bucket.coverPath);
            // null is passed as the thumbnail, so each cover not already cached is decoded from
            // the picture itself through decodeSampled.
            pictureLoader.displayImage(cover, null, bucket.coverPath, new PictureLoader.LoadCallback() {
                @Override
                public void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
                    // A null bitmap from a failed decode leaves the cover blank, because
                    // displayImage cleared it before loading.
                    if (bitmap != null && params[0].equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
            ((TextView) convertView.findViewById(R.id.bucket_name)).setText(bucket.name + "(" + bucket.count + ")");
            return convertView;
        }
    }
}
