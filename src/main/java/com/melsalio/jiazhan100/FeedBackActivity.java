/*
 * Lets a user write a feedback message, attach up to ten photos taken with the camera or picked
 * through ImageScanActivity, and post text and photos together as one multipart request. Tapping
 * the camera icon puts a fresh PhotoModel in currentPhoto and opens a popup to choose a source.
 * The result comes back through onActivityResult, which downscales the image, writes it as JPEG
 * under /sdcard/jz100/image and passes it to bindPhotoView. That method shows a thumbnail and
 * records the photo in photos under a rising photoIndex. The text field copies its text into
 * content on each change, and the commit button sends content plus every file in photos through
 * submitFeedback.
 */
package com.melsalio.jiazhan100;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.braleno.garvovia.view.ImageScanActivity;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.listener.StringArrayCallback;
import com.braleno.garvovia.entity.FeedBackResult;
import com.braleno.garvovia.entity.PhotoModel;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.FileUtil;
import com.braleno.garvovia.util.JsonUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_feedback)
public class FeedBackActivity extends BaseActivity {

    @ViewInject(R.id.textBack)
    ImageView backImage;
    @ViewInject(R.id.comment_module_parent)
    LinearLayout commentModuleParent;
    @ViewInject(R.id.editFeedBack)
    EditText feedBackEdit;
    private TextView headerText;
    /**
     * Not read or written by any code in this class.
     */
    private ArrayList<LinearLayout> commentRows;
    private LinearLayout photoContainer;
    /**
     * Attached photos keyed by the index given when each was added; keys are never reused because
     * photoIndex only grows, so deleting a photo leaves a gap (for example 1 and 3 after deleting
     * 2).
     */
    public Map<Integer, PhotoModel> photos;
    /**
     * Last index handed out; it is incremented before use, so the first photo gets key 1.
     */
    public int photoIndex = 0;
    private static final int MAX_PHOTO_COUNT = 10;// 每条留言最多10张照片
    /**
     * Set by createCameraFile before the camera starts, and read back when the camera result
     * arrives.
     */
    private String cameraImagePath; // 照相机拍照得到的图片的路径
    /**
     * Copy of the comment field's text, refreshed on every edit; the commit button checks it for
     * emptiness before sending.
     */
    private String content;
    /**
     * Photo being assembled between the source choice and the result; it is filled with bitmap and
     * file path, then stored in photos.
     */
    private PhotoModel currentPhoto;
    private static final int REQUEST_PICK_IMAGE  = 0x197;//相册选择图片请求码


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity may be destroyed while the camera app is in front, so the temp file path is
        // restored here or the camera result could not be located.
        if (savedInstanceState != null) {
            cameraImagePath = savedInstanceState.getString("cameraImagePath");
        }
        // The layout's own edit box is hidden; input goes through the inflated comment item
        // instead.
        feedBackEdit.setVisibility(View.GONE);
        View commentView = LayoutInflater.from(this).inflate(R.layout.activity_comment_item, null);
        initCommentItem(commentView);
        commentModuleParent.addView(commentView);
    }

    private void initCommentItem(View view) {
        // Each call starts a new, empty photo map, so the attached photos belong to the comment
        // item set up here.
        photos = new HashMap<Integer, PhotoModel>();
        photoContainer = (LinearLayout) view.findViewById(R.id.showPhoto);
        final ImageView cameraView = (ImageView) view.findViewById(R.id.carmera);
        final EditText commentText = (EditText) view.findViewById(R.id.plContent);
        commentText.setHint(getResources().getString(R.string.feed_back_edittext_hint));
        commentText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before,
                                      int count) {
                // Reads the whole field instead of the changed slice, so content always equals the
                // current text.
                content = commentText.getText().toString();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ImageButton deleteBtn = (ImageButton) view.findViewById(R.id.deleteBtn);
        // The delete button of the comment item is hidden because this screen has only one fixed
        // item.
        deleteBtn.setVisibility(View.GONE);
        cameraView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A new model per tap keeps a previous photo's bitmap and path from being
                // overwritten when the next result arrives.
                currentPhoto = new PhotoModel();
                new PhotoPopupWindow(getApplicationContext(), cameraView);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate so the camera's output path survives recreation.
        outState.putString("cameraImagePath", cameraImagePath);
    }

    /**
     * xUtils binds this method to clicks on both the back and commit views.
     */
    @Event(value = {R.id.textBack, R.id.textCommit})
    private void handleClick(View view) {
        switch (view.getId()) {
            case R.id.textBack:
                finish();
                break;
            case R.id.textCommit:
                String uid = SharedPrefs.getConfigString(this, "new_uid", "");
                // Blank text blocks sending even if photos are attached; a toast asks for input
                // instead.
                if (!TextUtils.isEmpty(content)) {
                    submitFeedback(uid, content);
                } else {
                    Toast.makeText(getApplicationContext(), "请先输入内容", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    private void submitFeedback(String uid, String content) {
        // Files and the JSON payload travel as body parameters of one request, so the request is
        // sent as multipart form data.
        final RequestParams request = new RequestParams("https://feedback.example/index.php/Port_v2/User/feedbackWithPic");
        JSONObject params = new JSONObject();
        JSONArray message = new JSONArray();
        try {
            JSONObject itemMsg = new JSONObject();
            // Each photo is sent as a file part named by its key, and a marker with the same key
            // is added to the message text. For keys 1 and 3 and text hi, msg becomes
            // [JZ100]1[/JZ100][JZ100]3[/JZ100]hi, with markers in the map's iteration order.
            Iterator<Map.Entry<Integer, PhotoModel>> iterator = photos.entrySet().iterator();
            String itemJSPNString = "";
            while (iterator.hasNext()) {
                Map.Entry<Integer, PhotoModel> entry = iterator.next();
                Integer key = entry.getKey();
                PhotoModel value = entry.getValue();
                File imageFile = new File(value.getFile());
                request.addBodyParameter(key + "", imageFile);
                String pictureItem = "[JZ100]" + key + "[/JZ100]";
                itemJSPNString += pictureItem;
            }
            // This test reads the field while the line below appends the parameter; the commit
            // path passes the field, so both hold the same text.
            if (TextUtils.isEmpty(this.content)) {
                itemMsg.put("msg", itemJSPNString);
            } else {
                itemMsg.put("msg", itemJSPNString + content);
            }
            message.put(itemMsg);
            params.put("uid", uid);
            params.put("message", message);
            params.put("client", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The upload dialog is shown before posting; closing it is left to code outside this
        // class.
        DialogUtils.showUploadDialog(this);
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                ResponseInfo<FeedBackResult> responseInfo = JsonUtil.parseResponse(result, FeedBackResult.class);
                // Status 1 takes the success branch, which clears the local image folders; any
                // other status shows the server's error message and closes without clearing them.
                if (responseInfo.getStatus() == 1) {
                    Toast.makeText(FeedBackActivity.this, responseInfo.getSuccess_response().getMsg(), Toast.LENGTH_SHORT).show();
                    clearTempFiles();
                    finish();
                } else {
                    Toast.makeText(FeedBackActivity.this, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onError(String ex) {
                // A network failure only shows a toast, so the screen stays open with its text and
                // photos for another try.
                Toast.makeText(FeedBackActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 10 is the one passed to openCamera by the popup's camera button.
            case 10:
                // 如果拍照成功，加载缩略图
                if (resultCode == RESULT_OK) {
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        // Names the copy by local time to the second, e.g. yyyyMMdd_hhmmss.jpg;
                        // the hh pattern gives a 12-hour clock.
                        DateFormat df = new DateFormat();
                        String name = df.format("yyyyMMdd_hhmmss",
                                Calendar.getInstance(Locale.CHINA))
                                + ".jpg";
                        // 设置这图片的保存路径为：/sdcard/jz100/image/xxx.jpg
                        File dir = new File("/sdcard/jz100/image/");
                        dir.mkdirs();
                        String path = dir + "/" + name;
                        FileOutputStream fos = null;
                        Bitmap bitmap = null;
                        try {
                            // The camera wrote the full-size image to cameraImagePath; it is
                            // decoded at reduced size and saved again as JPEG quality 98 under a
                            // new name in the same folder.
                            bitmap = loadScaledBitmap(cameraImagePath);
                            fos = new FileOutputStream(path);
                            if (bitmap != null && fos != null) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 98,
                                        fos);

                            }
                            // After recreation the saved state restores only the path, not the
                            // model, so a new model is made here.
                            if (currentPhoto == null) {
                                currentPhoto = new PhotoModel();
                            }
                            currentPhoto.setPhoto(bitmap);
                            currentPhoto.setFile(path);
                            // The copy is written before this limit check, so a rejected eleventh
                            // photo still leaves its file on disk, and that file is removed only
                            // when the folders are cleared after a successful send.
                            if (photos.size() >= MAX_PHOTO_COUNT) {
                                Toast.makeText(getApplicationContext(),
                                        "最多只能上传" + MAX_PHOTO_COUNT + "张", Toast.LENGTH_SHORT).show();
                            } else {
                                View photoItemView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_comment_image_item, null);
                                // The index is advanced before binding so the view's delete
                                // handler and the map entry share the same new key.
                                photoIndex++;
                                bindPhotoView(photoItemView, photoIndex);
                                photos.put(photoIndex, currentPhoto);
                                photoContainer.addView(photoItemView);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.flush();
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                break;
            case REQUEST_PICK_IMAGE://相册选择图片结果
                if (resultCode == RESULT_OK && data != null) {//如果正确取得图片
                    // ImageScanActivity returns the chosen file's path as the extra named path.
                    String returnPath = data.getStringExtra("path");
                    FileOutputStream fos = null;
                    DateFormat df = new DateFormat();
                    String name = df.format("yyyyMMdd_hhmmss",
                            Calendar.getInstance(Locale.CHINA))
                            + ".jpg";
                    // 设置这图片的保存路径为：/sdcard/jz100/image/xxx.jpg
                    File dir = new File("/sdcard/jz100/image/");
                    dir.mkdirs();
                    String path = dir + "/" + name;
                    Bitmap scaleBitmap = null;
                    try {
                        scaleBitmap = loadScaledBitmap(returnPath);
                        // If the file cannot be decoded, break leaves the switch at once; the
                        // finally block still runs, with fos still null.
                        if (scaleBitmap == null) {
                            break;
                        }
                        fos = new FileOutputStream(path);
                        scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 98,
                                fos);
                        // currentPhoto was created when the camera icon was tapped, which is what
                        // opens the popup that leads here.
                        currentPhoto.setPhoto(scaleBitmap);
                        currentPhoto.setFile(path);
                        if (photos.size() >= MAX_PHOTO_COUNT) {
                            Toast.makeText(getApplicationContext(),
                                    "最多只能上传" + MAX_PHOTO_COUNT + "张", Toast.LENGTH_SHORT).show();
                        } else {
                            View photoItemView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_comment_image_item, null);
                            photoIndex++;
                            bindPhotoView(photoItemView, photoIndex);
                            photos.put(photoIndex, currentPhoto);
                            photoContainer.addView(photoItemView);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.flush();
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * 增加一项图片
     */
    public void bindPhotoView(final View layout, final int index) {
        // Captures the model now, because currentPhoto is replaced on the next tap of the camera
        // icon.
        final PhotoModel photoModel = currentPhoto;
        // The map entry is written here as well as by the caller; both store the same model under
        // the same key.
        photos.put(index, photoModel);
        ImageView imageView = (ImageView) layout.findViewById(R.id.photo);
        imageView.setImageBitmap(currentPhoto.getPhoto());
        ImageButton deletePhotoButton = (ImageButton) layout
                .findViewById(R.id.deletePhoto);
        deletePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (photos.size() >= 0) {
                    // 删除某一条留言中的照片
                    photoContainer.removeView(layout);
                    // The handler captured this photo's index, so it removes the right view, file
                    // and entry even after others were deleted.
                    File file = new File(photos.get(index).getFile());
                    if (file.exists()) {
                        file.delete();
                    }
                    photos.remove(index);
                }
            }
        });
    }


    /**
     * Full-screen popup offering camera, album or cancel; it shows itself from the constructor, so
     * creating it is enough.
     */
    public class PhotoPopupWindow extends PopupWindow {
        public PhotoPopupWindow(Context mContext, View parent) {
            View view = View.inflate(mContext, R.layout.activity_user_item_popupwindows, null);
            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);
            // A background drawable is set so that outside touches and the back key can close the
            // popup on older Android versions.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button getPhoto = (Button) view.findViewById(R.id.getPhoto);
            Button fromAlbum = (Button) view.findViewById(R.id.fromAlbum);
            Button cancel = (Button) view.findViewById(R.id.cancel);
            // 相机
            getPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Camera capture needs both permissions: one for the camera and one for
                        // writing the output file to external storage.
                        requestRuntimePermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new StringArrayCallback() {
                            @Override
                            public void onStart() {
                                // From the callbacks used here, onStart runs when the permissions
                                // are held, and onResult receives those that were refused.
                                openCamera(10);
                            }

                            @Override
                            public void onResult(String[] permissions) {
                                // Only the first matching refused permission is reported; the
                                // break stops further toasts.
                                for (String permission : permissions) {
                                    if (permission.equals(Manifest.permission.CAMERA)) {
                                        //提示没有获取到摄像头权限
                                        Toast.makeText(FeedBackActivity.this, "没有获取到摄像头权限，请开启权限后拍照", Toast.LENGTH_SHORT).show();
                                        break;
                                    } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        //提示没有获取到读写储存卡权限
                                        Toast.makeText(FeedBackActivity.this, "没有获取到读写储存卡权限，无法读取拍照后的图片", Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                }
                            }
                        });
                    } else {
                        openCamera(10);
                    }
                    // The popup is closed right after the request is made, without waiting for the
                    // permission result.
                    dismiss();
                }
            });
            // 相册
            fromAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestRuntimePermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new StringArrayCallback() {
                            @Override
                            public void onStart() {
                                Intent intent = new Intent(FeedBackActivity.this, ImageScanActivity.class);
                                // The picked image comes back through onActivityResult under
                                // REQUEST_PICK_IMAGE.
                                startActivityForResult(intent, REQUEST_PICK_IMAGE);
                            }

                            @Override
                            public void onResult(String[] permissions) {
                                //提示没有读取手机内存权限
                                Toast.makeText(FeedBackActivity.this, "没有获取到读取手机内存权限，请开启权限后选择图片", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        Intent intent = new Intent(FeedBackActivity.this, ImageScanActivity.class);
                        startActivityForResult(intent, REQUEST_PICK_IMAGE);
                    }
                    dismiss();
                }
            });
            // 取消
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }


    /**
     * Decodes an image at a power-of-two reduction so neither side stays above 1000 pixels; for
     * example 4000x3000 needs shifts of 0, 1, 2 and stops at 2, so inSampleSize is 4 and the
     * result is about 1000x750.
     */
    public Bitmap loadScaledBitmap(String filepath) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(
                new FileInputStream(new File(filepath)));
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass reads only the width and height into opt and
        // returns no pixels.
        BitmapFactory.decodeStream(bis, null, opt);
        bis.close();
        int inSampleSize = 0;
        // Each step halves both sides; if both sides are already 1000 or less, the loop exits at
        // once and the factor stays 1.
        for (; (opt.outWidth >> inSampleSize) > 1000
                || (opt.outHeight >> inSampleSize) > 1000; inSampleSize++) {
        }
        // The first stream was consumed by the bounds pass, so the file is opened again for the
        // real decode.
        bis = new BufferedInputStream(new FileInputStream(new File(filepath)));
        opt.inSampleSize = (int) Math.pow(2, inSampleSize);
        opt.inJustDecodeBounds = false;
        // May return null for data BitmapFactory cannot decode; callers check for that.
        Bitmap result = BitmapFactory.decodeStream(bis, null, opt);
        if (result != null) {
            Log.i("bitmap2", String.valueOf(getBitmapSize(result)));
        }

        return result;
    }

    /**
     * 获取申请的位图大小
     */
    public long getBitmapSize(Bitmap bitmap) {
        // Picks the most precise size the platform offers: the allocation size from KitKat, the
        // pixel byte count from Honeymoon MR1, otherwise row bytes times height (1000x750
        // ARGB_8888 gives 4000 times 750, or 3,000,000 bytes).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * The camera app writes the full image to the temp file passed as EXTRA_OUTPUT, so
     * onActivityResult reads it from cameraImagePath rather than from the intent.
     */
    protected void openCamera(int requestCode) {

        try {
            // Null means no mounted storage; a toast has already been shown and the camera is not
            // started.
            File tempFile = createCameraFile();
            if (tempFile != null) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //如果在Android7.0以上,使用FileProvider获取Uri
                    Uri uri = FileProvider.getUriForFile(this,"com.melsalio.jiazhan100.fileprovider",tempFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    startActivityForResult(intent, requestCode);
                } else {
                    Uri uri = Uri.fromFile(tempFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    startActivityForResult(intent, requestCode);
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "照相机打开失败",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Also records the new file's path in cameraImagePath as a side effect, which the camera
     * result depends on.
     */
    private File createCameraFile() {
        File tempFile = null;
        // 保存拍照后的图片
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // 保存路径是：/sdcard/jz100/image/xxx.jpg
            String path = Environment.getExternalStorageDirectory() + "/jz100/image";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The name is the current time in milliseconds, so each capture gets its own temp
            // file.
            tempFile = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");
            cameraImagePath = tempFile.getPath();
        } else {
            Toast.makeText(this, "没有储存卡", Toast.LENGTH_SHORT).show();
        }
        return tempFile;
    }

    /**
     * 建立缓存目录
     */
    public File getUploadDir() {
        // 目录为：Pictures/upload
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "upload");
        // mkdirs also creates any missing parent folders; its result is not checked.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Runs only after the server reports success, and empties both the Pictures/upload folder and
     * the folder the camera copies and album copies are written to.
     */
    private void clearTempFiles() {
        FileUtil.clearDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/upload");
        FileUtil.clearDirectory(Environment.getExternalStorageDirectory() + "/jz100/image/");
    }

}
