/*
 * Shows a swipeable full-screen gallery of the pictures passed in the launching intent and lets
 * the user save the picture on screen as a PNG file. onCreate injects the views, tints the status
 * bar, then calls loadIntentData, setupViewPager and setupSaveClick in that order, since the pager
 * needs the list and start index that loadIntentData fills. The adapter loads each page's bitmap
 * asynchronously and stores it in the shared bitmaps array at that page's position, while the
 * page-change listener keeps currentIndex in step with the visible page. Saving reads
 * bitmaps[currentIndex]; on Android M and later the write-storage permission is requested first
 * and the save resumes in onRequestPermissionsResult.
 */
package com.melsalio.jiazhan100;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.braleno.garvovia.entity.ThreadPictureBean;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.widget.HackyViewPager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is applied by the xUtils injection call in onCreate, which is why onCreate never
 * calls setContentView.
 */
@ContentView(value = R.layout.activity_photo_view)
public class PhotoViewActivity extends AppCompatActivity {
    @ViewInject(value = R.id.view_pager)
    private HackyViewPager viewPager;
    @ViewInject(value = R.id.page_text)
    private TextView pageText;
    @ViewInject(value = R.id.rl)
    private RelativeLayout rootLayout;//根布局
    @ViewInject(value = R.id.tv_save)//保存按钮
    private TextView saveText;

    private Toolbar toolbar;
    /**
     * Replaced by the list from the intent in loadIntentData; its order defines the page index
     * used by bitmaps, photoViews and currentIndex.
     */
    private ArrayList<ThreadPictureBean> pictures = new ArrayList<>();
    /**
     * Aid of the picture to open first; loadIntentData compares it with each picture's getAid.
     */
    private String position;
    private int startIndex = 0;
    /**
     * One entry per page, indexed like pictures; setupViewPager fills it with placeholder views so
     * onPageSelected can index it, and the adapter overwrites an entry once that page's bitmap
     * arrives.
     */
    public ArrayList<PhotoView> photoViews = new ArrayList<>();
    private int currentIndex;
    /**
     * Sized to the picture count in loadIntentData; entry i stays null until page i's image
     * finishes loading, and saveCurrentImage treats null as a failed download.
     */
    public Bitmap[] bitmaps;
    /**
     * Shared by the save button and the long-press menu so onRequestPermissionsResult can
     * recognise either request and continue the pending save.
     */
    private static final int permissionRequestCode = 1;
    @Override
    @SuppressLint("PrivateResource")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything below touches the injected fields, which are null until then.
        x.view().inject(this);
        // FLAG_TRANSLUCENT_STATUS only exists from KitKat; the tint manager then paints a black
        // bar behind the now translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(this, true);
        }
        // 修改状态栏
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.black);
        toolbar = (Toolbar) findViewById(R.id.activity_main_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Order matters: setupViewPager reads pictures and startIndex, and saveCurrentImage needs
        // the bitmaps array created here.
        loadIntentData();
        setupViewPager();
        setupSaveClick();
    }

    /**
     * {@link Build.VERSION_CODES#KITKAT} 以上设置状态栏透明
     *
     * @param activity the activity
     * @param on       true:进入就是透明
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit, leaving every other window flag as it
        // was.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void setupSaveClick() {
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below Android M storage permission is granted at install time, so the image is
                // saved straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    List<String> permissions = new ArrayList<>();
                    if (ContextCompat.checkSelfPermission(PhotoViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (permissions.isEmpty()) {
                        saveCurrentImage();
                    } else {
                        ActivityCompat.requestPermissions(PhotoViewActivity.this, permissions.toArray(new String[permissions.size()]), permissionRequestCode);
                    }
                } else {
                    saveCurrentImage();
                }
            }
        });
    }

    /**
     * Builds the file name from the last path segment of the attachment, e.g. "a/b/c.jpg" gives
     * "c.jpg" in the external storage root; the content is always PNG whatever the extension, and
     * an existing file of that name is truncated by FileOutputStream. A failed createNewFile is
     * only logged, since opening the stream decides whether saving goes on.
     */
    private void saveCurrentImage() {
        if (bitmaps[currentIndex] == null) {
            Toast.makeText(PhotoViewActivity.this, "下载图片失败，请检查您的网络设置", Toast.LENGTH_SHORT).show();
        } else {
            String attachment = pictures.get(currentIndex).getAttachment();
            String[] split = attachment.split("/");
            String s = split[split.length - 1];
            File file = new File(Environment.getExternalStorageDirectory(), s + "");
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.d("fileSave", "在保存图片时出错：" + e.toString());
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (fos == null) {
                Toast.makeText(PhotoViewActivity.this, "保存图片出错，请稍后再试", Toast.LENGTH_SHORT).show();
            } else {
                // PNG is lossless, so the quality argument of 100 has no effect here.
                bitmaps[currentIndex].compress(Bitmap.CompressFormat.PNG, 100, fos);
                try {
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The toast shows the absolute path of the written file as confirmation.
                Toast.makeText(PhotoViewActivity.this, file.getAbsolutePath() + "", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loadIntentData() {
        Bundle bdl = getIntent().getExtras();
        // Expects the extras "picArray" and "position" to be present; the bitmaps array is sized
        // from this list.
        pictures = (ArrayList<ThreadPictureBean>) bdl.getSerializable("picArray");
        position = bdl.getString("position");
        bitmaps = new Bitmap[pictures.size()];
        // The loop does not stop at a match, so if several pictures share the aid the last one
        // wins; with no match startIndex stays 0.
        for (int i = 0; i < pictures.size(); i++) {
            String picId = pictures.get(i).getAid();
            if (picId.equals(position)) {
                startIndex = i;
            }
        }
    }

    private void setupViewPager() {
        // Counter is one-based, e.g. startIndex 2 of 5 pictures shows "3/5".
        pageText.setText(String.valueOf(startIndex + 1) + "/" + String.valueOf(pictures.size()));
        photoViews.clear();
        for (int i = 0; i < pictures.size(); i++) {
            PhotoView photoView = new PhotoView(this);
            photoViews.add(photoView);
        }
        viewPager.setAdapter(new PhotoPagerAdapter(pictures));
        // currentIndex is set by hand because the listener is added afterwards and so never sees
        // this initial selection.
        viewPager.setCurrentItem(startIndex);
        currentIndex = startIndex;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // photoViews.size() equals the picture count because setupViewPager adds one
                // placeholder per picture.
                pageText.setText(String.valueOf(i + 1) + "/" + String.valueOf(photoViews.size()));
                // Resets zoom to 1.0 with animation whenever a page becomes selected.
                photoViews.get(i).setScale(1.0f, true);
                currentIndex = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If any requested permission is denied, the viewer returns RESULT_OK with "success" set
        // to false and closes; only when all are granted does the pending save run.
        if (requestCode == permissionRequestCode) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                    Intent data = new Intent();
                    data.putExtra("success", false);
                    setResult(RESULT_OK, data);
                    finish();
                    return;
                }
            }
            saveCurrentImage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Creates a new PhotoView each time a page is instantiated; isViewFromObject can compare
     * identities because instantiateItem returns that view itself.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        private ArrayList<ThreadPictureBean> pictures;

        public PhotoPagerAdapter(ArrayList<ThreadPictureBean> pictures) {
            this.pictures = pictures;
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            return instantiatePhotoView(container, position);
        }

        public View instantiatePhotoView(ViewGroup container, final int position) {
            final PhotoView photoView = new PhotoView(container.getContext());
            ViewPager.LayoutParams params = new ViewPager.LayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            photoView.setLayoutParams(params);
            // Limits pinch zoom to three times the fitted size.
            photoView.setMaximumScale(3);
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView imageView, float x, float y) {
                    // A single tap on the photo closes the whole viewer.
                    PhotoViewActivity.this.finish();
                }
            });
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String[] operations = new String[]{"", ""};
                    new AlertDialog.Builder(PhotoViewActivity.this).setItems(operations, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only choice 0 triggers the save flow; every choice then dismisses
                            // the dialog.
                            switch (which) {
                                case 0:
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        List<String> permissions = new ArrayList<>();
                                        if (ContextCompat.checkSelfPermission(PhotoViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                        }
                                        if (permissions.isEmpty()) {
                                            saveCurrentImage();
                                        } else {
                                            ActivityCompat.requestPermissions(PhotoViewActivity.this, permissions.toArray(new String[permissions.size()]), permissionRequestCode);
                                        }
                                    } else {
                                        saveCurrentImage();
                                    }
                                    break;
                            }
                            dialog.cancel();
                        }
                    }).show();
                    return true;
                }
            });
            // The callback writes into the activity's shared arrays at this page's position, so
            // this page can only be saved after it fires.
            ImageLoader2.loadBitmap(PhotoViewActivity.this, pictures.get(position).getAttachment(), new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                    photoView.setImageBitmap(bitmap);
                    photoViews.set(position, photoView);
                    bitmaps[position] = bitmap;
                }
            });
            // PagerAdapter requires the view to be added to the container before it is returned.
            container.addView(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view leaves bitmaps[position] untouched, so an off-screen page's loaded
            // bitmap stays available.
            container.removeView((View) object);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause reported in pairs.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
