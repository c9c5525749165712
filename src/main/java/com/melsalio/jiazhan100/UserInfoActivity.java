/*
 * Shows and edits the signed-in user's profile: avatar, nickname, grade, bound phone and gender.
 * onCreate reads uid and token from preferences and posts a profile request; the reply goes
 * through messageHandler to showUserInfo, which fills the rows. Row clicks either open another
 * screen for a result or show a single-choice dialog. onActivityResult then updates a label or
 * starts an upload. Avatar, grade and gender changes are each sent as one POST whose "params" body
 * field is a JSON string with uid and token, and a row's label changes only after the server
 * answers with status 1.
 */
package com.melsalio.jiazhan100;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalio.jiazhan100.choosepicture.TestPicActivity;
import com.google.gson.Gson;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.jiazhang100Application;
import com.braleno.garvovia.entity.UserInfoBean;
import com.braleno.garvovia.listener.StringArrayCallback;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.FileUtil;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.album.BitmapLoader;
import com.braleno.garvovia.widget.CircleImageView;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 个人信息设置界面
 */

@ContentView(R.layout.activity_user_info)
public class UserInfoActivity extends BaseActivity {

    /**
     * Read once in onCreate with "" as the default, then sent in every request body. An empty
     * value is still sent as is.
     */
    private String uid;
    private String token;
    /**
     * Request codes and message codes only need to differ from each other. onActivityResult and
     * handleMessage switch on them to tell the flows apart.
     */
    private static final int REQUEST_CHANGE_USER_NAME = 0x69;
    /**
     * Only MSG_USER_INFO has a case in messageHandler, so any other what value is dropped there.
     */
    private static final int MSG_USER_INFO = 0xa;
    private static final int MSG_LOAD_FAILED = 0xb;
    private static final int MSG_UPLOAD_DONE = 0xc;
    public static final int DEFAULT_REQUEST_CODE = 0x3e9;
    @ViewInject(R.id.avatar_layout)
    private RelativeLayout avatarLayout;
    @ViewInject(R.id.user_name_layout)
    private RelativeLayout userNameLayout;
    @ViewInject(R.id.grade_layout)
    private RelativeLayout gradeLayout;
    @ViewInject(R.id.bind_phone_layout)
    private RelativeLayout bindPhoneLayout;
    @ViewInject(R.id.tv_bind_phone)
    private TextView bindPhoneLabel;
    @ViewInject(R.id.sex_layout)
    private RelativeLayout sexLayout;
    @ViewInject(R.id.image_avatar)
    private CircleImageView avatarImage;
    @ViewInject(R.id.text_user_name)
    private TextView userNameText;
    @ViewInject(R.id.text_grade)
    private TextView gradeText;
    @ViewInject(R.id.text_bind_phone)
    private TextView bindPhoneText;
    @ViewInject(R.id.text_sex)
    private TextView sexText;


    /**
     * Target folder for the copy that uploadAvatar makes before sending. Its network-error path
     * clears this whole folder. Camera shots are written elsewhere, under
     * Environment.getExternalStorageDirectory() plus "/jz100/image".
     */
    private static final String IMAGE_DIR = "/sdcard/jz100/image/";
    /**
     * Type codes for showSelectDialog. Only DIALOG_AVATAR and DIALOG_GENDER have a case there, so
     * any other value builds a dialog that is never shown.
     */
    private static final int DIALOG_AVATAR = 0x1;
    private static final int DIALOG_UNUSED = 0x2;
    private static final int DIALOG_GENDER = 0x3;

    /**
     * Codes for the grade chooser, camera, picture picker and phone-binding results, matched in
     * onActivityResult.
     */
    private static final int REQUEST_GRADE = 0x65;
    private static final int REQUEST_TAKE_PHOTO = 0x66;
    private static final int REQUEST_PICK_PHOTO = 0x67;
    private static final int REQUEST_BIND_PHONE = 0x68;

    /**
     * Created in onCreate before the profile request is posted, so the success callback can parse
     * the reply into UserInfoBean.
     */
    private Gson gson;
    /**
     * Set from the grade chooser's result and shown in gradeText only after updateGrade gets
     * status 1, so a failed save leaves the old grade on screen.
     */
    private String gradeName;
    /**
     * Rebuilt on every showSelectDialog call, so no title or items carry over from the last
     * dialog.
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * Item positions matter: index 0 takes a photo and index 1 opens the picker.
     */
    private final String[] avatarOptions = new String[]{"拍照", "从相册选择"};
    /**
     * Positions map to server gender codes in the dialog listener: 0 → 1, 1 → 2, 2 → 0.
     */
    private final String[] genderOptions = new String[]{"男","女","保密"};
    /**
     * Set by takePhoto before the camera starts and read back in the REQUEST_TAKE_PHOTO branch.
     * The camera app gets only the file URI, so this field is the only record of where the shot
     * was written.
     */
    private String photoPath; // 拍照后的图片路径
    /**
     * 接收handler传递的消息
     */
    private Handler messageHandler = new Handler(){
        // Reads the serializable "userInfo" entry that requestUserProfile put in the Bundle and
        // renders it. The handler was created during construction, so this runs on the thread that
        // built the activity, which is where views may be touched.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_USER_INFO: {
                    Bundle data = msg.getData();
                    UserInfoBean.UserInfo userInfo = (UserInfoBean.UserInfo) data.getSerializable("userInfo");
                    showUserInfo(userInfo);
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gson must exist before requestUserProfile, because its success callback parses the reply
        // with it.
        gson = new Gson();
        //获取uid和token
        uid = SharedPrefs.getConfigString(this, "new_uid", "");
        token = SharedPrefs.getConfigString(this, "new_token", "");

        //请求个人信息资源
        requestUserProfile();
    }

    /**
     * 显示个人信息
     * @param userInfo 个人信息
     */
    private void showUserInfo(UserInfoBean.UserInfo userInfo) {
        // 显示头像
        ImageLoader2.loadWithPlaceholderAndError(jiazhang100Application.getApp(), R.mipmap.ic_default_user, R.mipmap.ic_default_user, userInfo.getAvatar(), avatarImage);
        // 显示昵称
        userNameText.setText(userInfo.getUsername());
        // 显示年级
        gradeText.setText(userInfo.getNewGrade());
        // 显示绑定的手机号码
        if(TextUtils.isEmpty(userInfo.getMobile())){
            // An empty or null mobile counts as unbound. The label text is also switched, so the
            // same row reads as bind or change.
            bindPhoneText.setText("未绑定");
            bindPhoneLabel.setText("绑定手机号");
        } else {
            bindPhoneText.setText(userInfo.getMobile());
            bindPhoneLabel.setText("修改绑定手机号");
        }
        // 显示性别
        switch (userInfo.getGender()) {
            // Server gender codes are strings: "0" is secret, "1" male, "2" female. Any other
            // value leaves sexText as it was.
            case "0": {
                sexText.setText("保密");
                break;
            }
            case "1": {
                sexText.setText("男");
                break;
            }
            case "2": {
                sexText.setText("女");
                break;
            }
        }
    }


    /**
     * 处理点击事件
     * @param v View
     */
    @Event(value = {R.id.back, R.id.avatar_layout, R.id.user_name_layout, R.id.grade_layout, R.id.bind_phone_layout, R.id.sex_layout})
    private void handleClick(View v) {
        // Every id in the @Event list has a case here. The screens opened here report back through
        // onActivityResult under the request code passed with them.
        switch (v.getId()) {
            case R.id.back: {
                finish();
                break;
            }
            case R.id.avatar_layout: {
                showSelectDialog(DIALOG_AVATAR, "修改头像");
                break;
            }
            case R.id.user_name_layout: {
                // The extra tells the shared name screen it is in change mode. The new name comes
                // back as the "userName" extra.
                Intent intent = new Intent(UserInfoActivity.this, ChangeUserNameActivity.class);
                intent.putExtra("changeUserName", true);
                startActivityForResult(intent, REQUEST_CHANGE_USER_NAME);
                break;
            }
            case R.id.grade_layout: {
                Intent intent = new Intent(UserInfoActivity.this, ChooseFocusGradeActivity.class);
                intent.putExtra("changeGrade", true);
                startActivityForResult(intent, REQUEST_GRADE);
                break;
            }
            case R.id.bind_phone_layout: {
                Intent intent = new Intent(UserInfoActivity.this, CheckOldPhoneActivity.class);
                // Passes the label text as the current phone. When nothing is bound this is the
                // literal "未绑定" text, not an empty string.
                intent.putExtra("phone",bindPhoneText.getText().toString());
                startActivityForResult(intent, REQUEST_BIND_PHONE);
                break;
            }
            case R.id.sex_layout: {
                showSelectDialog(DIALOG_GENDER, "性别");
                break;
            }
            default:break;
        }
    }

    /**
     * 展示选择器
     * @param type 1为头像，3为性别
     */
    private void showSelectDialog(int type, String title) {
        // 初始化AlertDialog
        int checkedItem = -1;
        // A new builder each time, themed through a ContextThemeWrapper with AlertDialogCustom, so
        // the avatar and gender dialogs never share items.
        dialogBuilder = null;
        dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(UserInfoActivity.this, R.style.AlertDialogCustom)).setTitle(title);
        dialogBuilder.setCancelable(true);
        switch (type) {
            case DIALOG_AVATAR: {
                // 设置头像
                dialogBuilder.setSingleChoiceItems(avatarOptions, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // On API 23 and up the camera path asks for CAMERA and
                            // WRITE_EXTERNAL_STORAGE through the base class helper. Below that it
                            // calls takePhoto directly. Either way the dialog is closed at once
                            // and does not wait for the permission answer.
                            case 0: {
                                //android 6.0以上check动态权限
                                if (Build.VERSION.SDK_INT >= 23) {
                                    // This callback's onStart starts the camera, and onResult
                                    // gives the user a message about permissions.
                                    requestRuntimePermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new StringArrayCallback() {

                                        @Override
                                        public void onResult(String[] result) {
                                            // Shows at most one toast: the loop stops at the first
                                            // camera or storage entry it meets. For example, a
                                            // result of {WRITE_EXTERNAL_STORAGE, CAMERA} shows
                                            // only the storage message.
                                            for (String permission : result) {
                                                //摄像头权限被拒绝,不能进行拍照
                                                if (permission.equals(Manifest.permission.CAMERA)) {
                                                    Toast.makeText(UserInfoActivity.this, "没有获取到摄像头权限，请开启权限后拍照", Toast.LENGTH_SHORT).show();
                                                    break;
                                                } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                                                    //外部存储权限被拒绝，不能读取拍照后的图片
                                                    Toast.makeText(UserInfoActivity.this, "没有获取到读写储存卡权限，无法读取拍照后的图片", Toast.LENGTH_SHORT).show();
                                                    break;
                                                }
                                            }
                                        }

                                        @Override
                                        public void onStart() {
                                            takePhoto();
                                        }
                                    });
                                } else {
                                    // 6.0以下直接拍照
                                    takePhoto();
                                }
                                // Case 0 returns here and case 1 breaks below; both end the
                                // listener after closing the dialog.
                                dialog.cancel();
                                dialog.dismiss();
                                return;
                            }
                            case 1: {
                                // Picking from the album needs only storage access on API 23 and
                                // up.
                                if (Build.VERSION.SDK_INT >= 23) {
                                    requestRuntimePermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new StringArrayCallback() {
                                        @Override
                                        public void onStart() {
                                            // The picker's result comes back under
                                            // REQUEST_PICK_PHOTO. It is read from
                                            // BitmapLoader.selectedPaths, not from the Intent.
                                            openPicturePicker(UserInfoActivity.this, REQUEST_PICK_PHOTO);
                                        }

                                        @Override
                                        public void onResult(String[] result) {
                                            // Any call to onResult shows the album message,
                                            // whatever names the array holds.
                                            Toast.makeText(UserInfoActivity.this, "没有获取到读取手机内存权限，请开启权限后选择图片", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    // 6.0以下直接打开相册界面
                                    openPicturePicker(UserInfoActivity.this, REQUEST_PICK_PHOTO);
                                }
                                dialog.cancel();
                                dialog.dismiss();
                                break;
                            }
                        }
                    }
                }).show();
                break;
            }

            case DIALOG_GENDER: {
                // Preselects the current gender by matching the label text against the option
                // strings. For example, "女" checks index 1. Unknown text checks nothing (-1).
                switch (sexText.getText().toString()) {
                    case "男": {
                        checkedItem = 0;
                        break;
                    }
                    case "女": {
                        checkedItem = 1;
                        break;
                    }
                    case "保密": {
                        checkedItem = 2;
                        break;
                    }
                    default:checkedItem = -1;
                }
                // A tap saves right away; no confirm button is needed. The label changes later, in
                // saveGender's success callback.
                dialogBuilder.setSingleChoiceItems(genderOptions, checkedItem, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Turns the option index into the server code: tapping "保密" (index 2)
                        // sends gender 0, which showUserInfo and saveGender both render as "保密".
                        switch (which) {
                            case 0: {
                                saveGender(1);
                                break;
                            }
                            case 1: {
                                saveGender(2);
                                break;
                            }
                            case 2: {
                                saveGender(0);
                                break;
                            }
                            default:break;
                        }
                        // The dialog is closed even when which matches no case, so no save is sent
                        // and the dialog still goes away.
                        dialog.cancel();
                        dialog.dismiss();
                    }
                }).show();
                break;
            }
        }
    }


    /**
     * 打开选择器选择图片
     * @param activity 当前的activity
     * @param requestCodeChanged 请求码
     */
    private void openPicturePicker(Activity activity, int requestCodeChanged) {
        // The "isChangeAvatar" flag selects the picker's avatar mode. The chosen path is read
        // later from the shared selectedPaths list.
        Intent imagePickerIntent = new Intent(activity, TestPicActivity.class);
        imagePickerIntent.putExtra("isChangeAvatar", true); // 区分头像选择和照片选择的两种方式
        activity.startActivityForResult(imagePickerIntent, requestCodeChanged);
    }


    /**
     * 调用手机相机拍照
     */
    private void takePhoto() {
        // Without mounted external storage, no file is made, photoPath keeps any earlier value and
        // only a toast is shown.
        String state = Environment.getExternalStorageState();// 判断SD卡是否存在
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // 创建保存用来标记拍摄后的图片路径的图片对象
            File appDir = new File(Environment.getExternalStorageDirectory() + "/jz100/image");
            // 判断路径是否存在
            if (!appDir.exists()) {
                appDir.mkdirs();// 若不存在新建路径
            }
            // The name is the current epoch time in milliseconds. For example, a time of 1234
            // gives 1234.jpg, so each shot gets its own file.
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(appDir, fileName);
            // 获得这个图片的路径
            photoPath = file.getPath();
            // photoPath is already set, so onActivityResult can find the file even though the
            // camera Intent carries only a URI.
            launchCamera(REQUEST_TAKE_PHOTO, file);
        } else {
            Toast.makeText(UserInfoActivity.this, "没有储存卡", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 根据图片路径启动相机拍照
     *
     * @param picUri 保存用来标记拍摄后的图片路径的图片对象
     */
    public void launchCamera(int requestCodeChanged, File picUri) {
        // Nothing happens when no app handles ACTION_IMAGE_CAPTURE or the file is null: no Intent
        // is started and no result comes back.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断是否有相机
        if (intent.resolveActivity(getPackageManager()) != null
                && picUri != null) {
            Uri mUri;
            // 查看SDK的版本是不是在24以上，若在则采用新的启动相机方式
            if (Build.VERSION.SDK_INT < 24) {
                mUri = Uri.fromFile(picUri);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                startActivityForResult(intent, requestCodeChanged);
            } else {
                // Both branches put the URI in EXTRA_OUTPUT, so the camera writes the full image
                // to that file instead of returning a thumbnail.
                mUri = FileProvider.getUriForFile(UserInfoActivity.this, "com.melsalio.jiazhan100.fileprovider", picUri);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                startActivityForResult(intent, requestCodeChanged);
            }
        }
    }



    /**
     * 处理拍照和从相册选择的结果的回调函数，并进行相应的操作
     * @param requestCode 请求码
     * @param resultCode 响应码  有用是拍照后的响应码为OK 用于判断
     * @param data 响应的Intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the photo branch checks resultCode. The grade, phone and name branches act on
        // whatever data comes back, and the picker branch reads the static selection list.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_GRADE: {
                if(data != null) {
                    // Only the name is kept here. updateGrade sends the id stored under the
                    // "focus_grade" preference, not a value from this Intent.
                    gradeName = data.getStringExtra("gradeName");
                    if(!gradeName.isEmpty()) {
                        // 更改年级
                        updateGrade();
                    }
                }
                break;
            }
            // 拍照回传的值
            case REQUEST_TAKE_PHOTO: {
                // photoPath must still hold the path set by takePhoto. A cancelled shot
                // (resultCode not RESULT_OK) uploads nothing.
                if (resultCode == RESULT_OK && photoPath != null) {
                    //1、拍照时:上传头像 向服务器发送图片信息和uid、token
                    uploadAvatar(photoPath);
                }
                break;
            }
            // 从相册选择图片回传的值
            case REQUEST_PICK_PHOTO: {
                // Uses only the first entry of the shared selection list; an empty list uploads
                // nothing.
                if(BitmapLoader.selectedPaths.size() > 0) {
                    String path = BitmapLoader.selectedPaths.get(0);
                    if(path != null) {
                        //1、上传头像 向服务器发送图片信息和uid、token
                        uploadAvatar(path);
                    }
                }
                break;
            }
            case REQUEST_BIND_PHONE: {
                if(data != null) {
                    // These two branches only update labels locally and send no request from this
                    // screen. An empty returned value leaves the row unchanged.
                    String phone = data.getStringExtra("phone");
                    if (!TextUtils.isEmpty(phone)) {
                        bindPhoneText.setText(phone);
                        bindPhoneLabel.setText("修改绑定手机号");
                    }
                }
                break;
            }

            case REQUEST_CHANGE_USER_NAME: {
                if(data != null) {
                    String userName = data.getStringExtra("userName");
                    if (!TextUtils.isEmpty(userName)) {
                        userNameText.setText(userName);
                    }
                }
                break;
            }
            default: break;
        }
    }


    /**
     * 在imageView中展示头像
     * @param filePath 图片文件路径
     */

    public void showAvatarFromPath(String filePath) {
        // Loads the image only when the path is non-empty and the file exists, so a missing file
        // leaves the current avatar in place.
        if (!filePath.equals("") && FileUtil.fileExists(filePath)) {
            ImageLoader2.load(UserInfoActivity.this, toFileUri(filePath), avatarImage);
        }
    }


    /**
     * 将一个路径转换成file路径
     * @param pathname 需要转换的路径字符串
     * @return 返回一个file路径的字符串表示
     */
    private String toFileUri(String pathname) {
        String fileUri = null;
        if (pathname.equals("")) {
            Log.e("takePhoto", "路径为空");
        } else {
            fileUri = "file://" + pathname;
        }
        return fileUri;
    }

    /**
     * 获取个人信息
     */
    private void requestUserProfile() {
        // The only request sent from onCreate. Its result reaches the views through
        // messageHandler, not by setting them directly in the callback.
        final RequestParams request = new RequestParams("https://api.parents.example/index.php/Port_v2/User/getUserProfile");
        JSONObject params = new JSONObject();
        try {
            params.put("uid", uid);
            params.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The server reads a single form field named "params" holding JSON, for example
        // {"uid":"7","token":"t"}. The other requests use the same shape.
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                UserInfoBean responseEntity = gson.fromJson(response, UserInfoBean.class);
                // Status 1 means success; anything else is shown using the message from
                // error_response.
                if (responseEntity.getStatus() == 1) {
                    Bundle data = new Bundle();
                    Message msg = messageHandler.obtainMessage();
                    data.putSerializable("userInfo", responseEntity.getSuccess_response());
                    msg.setData(data);
                    messageHandler.sendMessage(msg);
                    msg.what = MSG_USER_INFO;
                } else {
                    Toast.makeText(UserInfoActivity.this, responseEntity.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String ex) {
                Toast.makeText(UserInfoActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 上传头像
     */
    private void uploadAvatar(final String resultPath) {
        // 初始化请求
        DialogUtils.showMessageDialog(UserInfoActivity.this, "上传中...");
        // A progress dialog is shown first and closed in both onSuccess and onError.
        final RequestParams mHttpRequest = new RequestParams("https://api.parents.example/index.php/Port_v2/User/modAvatar");
        JSONObject params = new JSONObject();
        try {
            // 保存头像到指定的目录 IMAGE_DIR
            File avatarFile = FileUtil.saveImageToDir(resultPath, IMAGE_DIR);
            // The file sent under "avatar" is the copy that FileUtil.saveImageToDir returns, not
            // the file at resultPath.
            params.put("uid", uid);
            params.put("token", token);
            // 上传图片文件
            mHttpRequest.addBodyParameter("avatar", avatarFile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 设置请求参数和回调监听
        mHttpRequest.addBodyParameter("params", params.toString());

        // A final copy for the callback. The preview is loaded from the path the image came from,
        // not from the uploaded copy.
        final String path = resultPath;
        HttpRequestManager.post(mHttpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                // The dialog is closed before parsing, so a reply that is not valid JSON still
                // closes it and only logs the JSONException.
                DialogUtils.dismissMessageDialog(UserInfoActivity.this);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {

                        // 向外发送一个广播，通知已注册此广播的地方
                        Intent intentUpdateAvatar = new Intent("com.jiazhan100.action.LOGIN");
                        // Broadcasts the "com.jiazhan100.action.LOGIN" action so other registered
                        // receivers can refresh. It carries no extras.
                        sendBroadcast(intentUpdateAvatar);
                        Toast.makeText(UserInfoActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // 在界面上预览头像
                        showAvatarFromPath(path);
                    } else {
                        JSONObject error = jsonObject.getJSONObject("error_response");
                        Toast.makeText(UserInfoActivity.this, error.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {
                // On a network failure the whole IMAGE_DIR folder is cleared, taking this upload's
                // copy with it.
                FileUtil.clearDirectory(IMAGE_DIR);
                DialogUtils.dismissMessageDialog(UserInfoActivity.this);
                Toast.makeText(UserInfoActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 修改年级
     */
    private void updateGrade() {
        // The grade id comes from the "focus_grade" preference. An empty id is sent as "" and
        // shows no error on the client.
        String grade_id = SharedPrefs.getConfigString(this, "focus_grade", "");
        JSONObject params = new JSONObject();
        try {
            params.put("uid", uid);
            params.put("token", token);
            params.put("grade", grade_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 初始化请求
        RequestParams mHttpRequest = new RequestParams("https://api.parents.example/index.php/Port_v2/User/updateUserGrade");
        // 设置请求参数和回调监听
        mHttpRequest.addBodyParameter("params", params.toString());

        HttpRequestManager.post(mHttpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        // The label is set from the gradeName field saved in onActivityResult only
                        // after the server confirms. A later chooser result before this reply
                        // would change what is shown.
                        gradeText.setText(gradeName);
                        Toast.makeText(UserInfoActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject error = jsonObject.getJSONObject("error_response");
                        Toast.makeText(UserInfoActivity.this, error.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {
                Toast.makeText(UserInfoActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Gets a server gender code (0 secret, 1 male, 2 female) and only redraws sexText after status
     * 1, so a failed save leaves the old label.
     */
    private void saveGender(final int gender) {
        JSONObject params = new JSONObject();
        try {
            params.put("uid", uid);
            params.put("token", token);
            params.put("gender", gender);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 初始化请求
        RequestParams mHttpRequest = new RequestParams("https://api.parents.example/index.php/Port_v2/User/saveUserGender");
        // 设置请求参数和回调监听
        mHttpRequest.addBodyParameter("params", params.toString());

        HttpRequestManager.post(mHttpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        // Uses the captured gender argument, not the dialog index, so the label
                        // follows the same code table as showUserInfo.
                        switch (gender) {
                            case 0: {
                                sexText.setText("保密");
                                break;
                            }
                            case 1: {
                                sexText.setText("男");
                                break;
                            }
                            case 2: {
                                sexText.setText("女");
                                break;
                            }
                        }
                        Toast.makeText(UserInfoActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject error = jsonObject.getJSONObject("error_response");
                        Toast.makeText(UserInfoActivity.this, error.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {
                Toast.makeText(UserInfoActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
