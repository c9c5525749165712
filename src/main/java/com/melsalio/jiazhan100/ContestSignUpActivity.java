/*
 * Runs a writing-contest signup screen: it reads the contest id from the launch URL, fetches the
 * form items, and shows them through SignUpAdapter. It then collects a photo from the camera or
 * the in-app picker, checks the inputs, and submits either for free or through one of three paid
 * routes. The routes are spring water, Alipay and WeChat. The signUpInfos list and
 * adapter.getValues() are read side by side by index, and photoPath and photoView carry the photo
 * between the tap, the activity result and the submit. The form must have loaded before the
 * confirm button can do anything useful, because every check and payload is built from the loaded
 * items.
 */
package com.melsalio.jiazhan100;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.melsalio.jiazhan100.choosepicture.TestPicActivity;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.braleno.garvovia.adapter.SignUpAdapter;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.crypto.RsaUtils;
import com.braleno.garvovia.entity.OrderInfo;
import com.braleno.garvovia.entity.OrderSignInfo;
import com.braleno.garvovia.entity.PayResult;
import com.braleno.garvovia.entity.SignUpInfo;
import com.braleno.garvovia.entity.SignUpInfos;
import com.braleno.garvovia.entity.WxPayModel;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.FileUtil;
import com.braleno.garvovia.util.PhoneValidator;
import com.braleno.garvovia.util.RsaSigner;
import com.braleno.garvovia.util.UrlUtils;
import com.braleno.garvovia.util.album.BitmapLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 作文比赛报名界面
 */
public class ContestSignUpActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 拍照
     */
    private static final int REQUEST_TAKE_PHOTO = 0x0065;

    /**
     * 相册选择
     */
    private static final int REQUEST_PICK_PHOTO = 0x0066;

    /**
     * 照片存储目录
     */
    private static final String PHOTO_DIR = "/sdcard/appdata/image/";

    private RecyclerView recyclerView;

    /**
     * Form items from the server, in display order. Each index lines up with the same index of
     * adapter.getValues(), and every reader below relies on that pairing.
     */
    private ArrayList<SignUpInfo> signUpInfos;

    private SignUpAdapter adapter;

    private ImageView backView;

    private Button confirmButton;

    private Gson gson;

    //微信
    private IWXAPI wxApi;

    /**
     * Image view of the photo row last tapped. onActivityResult draws the chosen picture into it,
     * so it must be set before a camera or picker result arrives.
     */
    private ImageView photoView;

    /**
     * Value of the gid query parameter from the launch URL. It stays null when the URL has none,
     * and it is sent as gid or sid in every request.
     */
    private String contestId;

    /**
     * Order matters: the dialog's switch maps index 0 to the camera and index 1 to the picker.
     */
    private final String[] photoChoices = {"拍照", "从相册选择"};

    /**
     * Path of the picture last shown successfully. It is empty until then, and validateFields and
     * every submit method treat empty as no photo.
     */
    private String photoPath = "";

    /**
     * Target file handed to the camera app. It is set before launch so the result callback knows
     * where to read the image.
     */
    private String cameraPhotoPath = "";

    /**
     * Message code posted by the Alipay worker thread. handleMessage switches on the literal 101,
     * so the two values must stay equal.
     */
    private static final int PAY_RESULT_WHAT = 101;

    /**
     * Built on the main thread together with the activity, so messages posted from the Alipay
     * worker thread are handled on the main thread, where toasts and finish() may run.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101: // 支付宝支付结果
                    // msg.obj is the raw string returned by PayTask.pay, and only its resultStatus
                    // decides the branch below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) { // 支付成功
                        Toast.makeText(ContestSignUpActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // RESULT_OK tells the caller that a paid signup went through. Only this
                        // status closes the screen; 8000 and every other code leave it open so the
                        // user can wait or try again.
                        setResult(RESULT_OK);
                        finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) { // 支付结果确认中
                        Toast.makeText(ContestSignUpActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ContestSignUpActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Order matters here: the contest id is parsed before loadSignUpInfos sends it, and initViews
     * creates the list and adapter that the load callback fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contest_signup);

        gson = new Gson();

        // The WeChat API object is registered here and unregistered in onDestroy. submitWithPay
        // and payByWechat use it in between.
        wxApi = WXAPIFactory.createWXAPI(ContestSignUpActivity.this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");

        // The launching intent must carry the page URL under the extra named url, because the
        // contest id is taken from its query string.
        parseContestId(getIntent().getStringExtra("url"));

        initViews();
        loadSignUpInfos();
    }

    /**
     * 解析作文比赛的id
     */
    private void parseContestId(String url) {
        // Scans the query pairs and keeps the first gid. If none exists, contestId stays null.
        Map<String, String> params = UrlUtils.parseQueryParams(url);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey().equals("gid")) {
                contestId = entry.getValue();
                break;
            }
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // The adapter is bound to the still empty signUpInfos list. That list is later filled in
        // place, so the activity and the adapter keep sharing the same reference.
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        backView = (ImageView) findViewById(R.id.back);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        backView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        signUpInfos = new ArrayList<>();
        adapter = new SignUpAdapter(this, signUpInfos);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 加载报名信息
     */
    private void loadSignUpInfos() {
        JSONObject params = new JSONObject();
        try {
            // When contestId is null, JSONObject.put removes the key instead of storing a null, so
            // the request goes out without a gid.
            params.put("gid", contestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://service.example/index.php/Port_v2/Course/getCompositionInfo");
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    // A status other than 1 leaves the form empty and shows no message. Any parse
                    // failure, including a missing success_response, lands in the catch below and
                    // is only printed.
                    SignUpInfos signUpInfos = gson.fromJson(content, SignUpInfos.class);
                    if (signUpInfos.getStatus() == 1) {
                        // Items are appended rather than replaced. This load runs once from
                        // onCreate, so the list starts empty.
                        ContestSignUpActivity.this.signUpInfos.addAll(signUpInfos.getSuccess_response().getSign_up_info());
                        // initValues runs only after every item is in the list, because
                        // getValues() is later indexed by list position.
                        adapter.initValues();
                        adapter.notifyDataSetChanged();

                        // Photo taps are wired only after a successful load.
                        adapter.setOnPhotoClickListener(new SignUpAdapter.OnPhotoClickListener() {
                            @Override
                            public void onPhotoClick(ImageView photoView) {
                                // show() returns at once, so the tapped view is stored right after
                                // it and is in place before any camera or picker result comes
                                // back.
                                showPhotoSourceDialog("选择相片");
                                // 保存资源引用
                                ContestSignUpActivity.this.photoView = photoView;
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(ContestSignUpActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 图片的来源对话框
     *
     * @param message 提示信息
     */
    private void showPhotoSourceDialog(String message) {
        // No entry is preselected (checked index -1), so a tap on either entry acts at once. Index
        // 0 starts the camera and index 1 the in-app picker, matching photoChoices.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(message);
        builder.setCancelable(true);
        builder.setSingleChoiceItems(photoChoices, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // 拍摄照片
                        takePhoto();
                        dialog.cancel();
                        dialog.dismiss();
                        break;
                    case 1:
                        // 相册选择
                        startPhotoPicker(ContestSignUpActivity.this, REQUEST_PICK_PHOTO);
                        dialog.cancel();
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        }).show();
    }

    /**
     * 拍照获取图片
     */
    private void takePhoto() {
        // The camera output goes to external storage, so without mounted media nothing is launched
        // and only a toast appears.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = new File(Environment.getExternalStorageDirectory() + "/appdata/image/");
            // 没有目录则创建目录
            if (!path.exists()) {
                path.mkdirs();
            }
            // 文件
            File file = new File(path, String.valueOf(System.currentTimeMillis()) + ".jpg");
            // Stored before launch because onActivityResult reads the image from this path, not
            // from the returned intent.
            cameraPhotoPath = file.getPath();
            launchCamera(REQUEST_TAKE_PHOTO, file);
        } else {
            Toast.makeText(this, "没有储存卡", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 相机拍照
     */
    public void launchCamera(int requestId, File saveFile) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no camera app can handle the intent, or saveFile is null, the method returns without
        // starting anything and without telling the user.
        if (null != intent.resolveActivity(getPackageManager()) && null != saveFile) {
            // A content URI from FileProvider is passed instead of a raw file path. The authority
            // string must match the provider that the app declares.
            Uri photoUri = FileProvider.getUriForFile(this, "com.melsalio.jiazhan100.fileprovider", saveFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            startActivityForResult(intent, requestId);
        }
    }

    /**
     * 从相册选择照
     */
    private void startPhotoPicker(Activity activity, int requestCode) {
        // The picker's choice is read afterwards from BitmapLoader.selectedPaths, not from the
        // result intent.
        Intent intent = new Intent(activity, TestPicActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 显示图片
     */
    private void showPhoto(String imagePath, ImageView imageView) {
        // Only an existing file is drawn and recorded. Otherwise photoPath keeps its previous
        // value, so a failed pick does not clear an earlier photo. The bitmap is decoded at full
        // size.
        File file = new File(imagePath);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            imageView.setImageBitmap(bitmap);
            photoPath = imagePath;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera branch needs RESULT_OK. The picker branch does not look at resultCode and
        // uses the first entry of the static selectedPaths whenever that list is non-empty.
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                if (resultCode == RESULT_OK && cameraPhotoPath != null) {
                    showPhoto(cameraPhotoPath, photoView);
                }
                break;
            case REQUEST_PICK_PHOTO:
                if (BitmapLoader.selectedPaths.size() > 0) {
                    String gallery = BitmapLoader.selectedPaths.get(0);
                    if (gallery != null) {
                        showPhoto(gallery, photoView);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Confirm runs its checks in order: required fields, then the phone number, then the ID card
     * number. The first failure shows one toast and stops. After that, the mere presence of a
     * style 5 item decides between paid and free submission.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_confirm:
                if (validateFields()) {
                    // 验证手机号
                    if (!PhoneValidator.isPhoneNumber(getPhoneNumber())) {
                        Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 验证身份证号码
                    if (!PhoneValidator.isIdCardNumber(getIdCardNumber())) {
                        Toast.makeText(this, "请输入正确的身份证号码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 判断提交方式-是否需要支付
                    if (hasPaymentItem()) {
                        submitWithPay();
                    } else {
                        submitWithoutPay();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 检查字段
     */
    private boolean validateFields() {
        // Walks the items in list order and stops at the first problem, so only one toast shows.
        // Styles 2 and 3 need a non-empty text at the same index, style 4 needs photoPath, and
        // style 5 needs a chosen value other than -1. Example: the items [style 1, style 2 left
        // empty, style 5 at -1] fail at index 1 with the completion message and never reach the
        // payment check.
        boolean isValidate = true;
        for (int index = 0; index < signUpInfos.size(); index++) {
            SignUpInfo info = signUpInfos.get(index);
            if (info.getStyle().equals("2") || info.getStyle().equals("3")) { // 输入
                String[] texts = adapter.getValues();
                if (texts[index] == null || TextUtils.isEmpty(texts[index])) {
                    isValidate = false;
                    Toast.makeText(this, "请将订单信息填写完整", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            // All style 4 items share the single photoPath, so one photo satisfies every photo
            // item.
            if (info.getStyle().equals("4")) { // 相片
                if (TextUtils.isEmpty(photoPath)) {
                    isValidate = false;
                    Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            if (info.getStyle().equals("5")) { // 选择
                String[] texts = adapter.getValues();
                // The value -1 is treated as no option chosen.
                if (texts[index] == null || TextUtils.isEmpty(texts[index]) || texts[index].equals("-1")) {
                    isValidate = false;
                    Toast.makeText(this, "请选择付款方式", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
        return isValidate;
    }

    /**
     * 获取手机号
     */
    private String getPhoneNumber() {
        // Takes the text of the input item whose type is 1. If several items match, the last one
        // wins; if none matches, the result is the empty string.
        String phoneNumber = "";
        for (int index = 0; index < signUpInfos.size(); index++) {
            SignUpInfo info = signUpInfos.get(index);
            if (info.getStyle().equals("2") || info.getStyle().equals("3")) {
                if (info.getType() == 1) {
                    phoneNumber = adapter.getValues()[index];
                }
            }
        }
        return phoneNumber;
    }

    /**
     * 获取身份证号码
     */
    private String getIdCardNumber() {
        // Same scan as getPhoneNumber, but for type 2. The last match wins, and with no match the
        // result is the empty string.
        String idCardNumber = "";
        for (int index = 0; index < signUpInfos.size(); index++) {
            SignUpInfo info = signUpInfos.get(index);
            if (info.getStyle().equals("2") || info.getStyle().equals("3")) {
                if (info.getType() == 2) {
                    idCardNumber = adapter.getValues()[index];
                }
            }
        }
        return idCardNumber;
    }

    /**
     * 获取支付方式
     */
    private String getPayType() {
        // Returns the adapter value of the last style 5 item. submitWithPay reads it as 0, 1 or 2;
        // any other value, including the empty default, selects no route and does nothing.
        String payType = "";
        for (int index = 0; index < signUpInfos.size(); index++) {
            SignUpInfo info = signUpInfos.get(index);
            if (info.getStyle().equals("5")) {
                payType = adapter.getValues()[index];
            }
        }
        return payType;
    }

    /**
     * 获取支付主题
     */
    private String getSubject() {
        // Uses the title of the last style 1 item as the order subject. It is empty if there is no
        // such item.
        String subject = "";
        for (int index = 0; index < signUpInfos.size(); index++) {
            SignUpInfo info = signUpInfos.get(index);
            if (info.getStyle().equals("1")) {
                subject = info.getTitle();
            }
        }
        return subject;
    }

    /**
     * 获取报名费
     */
    private String getFee() {
        // Looks at type, not style: it returns the first element of the contents of the last type
        // 3 item, cast to String. The spring-water check parses this with Integer.parseInt, so it
        // must be a whole number on that route.
        String fee = "";
        for (int index = 0; index < signUpInfos.size(); index++) {
            SignUpInfo info = signUpInfos.get(index);
            if (info.getType() == 3) {
                fee = (String) info.getContents().get(0);
            }
        }
        return fee;
    }

    /**
     * 判断是否需要支付
     */
    private boolean hasPaymentItem() {
        // True as soon as any style 5 item exists, whatever value the user chose.
        boolean hasItem = false;
        for (int index = 0; index < signUpInfos.size(); index++) {
            SignUpInfo info = signUpInfos.get(index);
            if (info.getStyle().equals("5")) {
                hasItem = true;
                break;
            }
        }
        return hasItem;
    }

    /**
     * 免费报名提交
     */
    private void submitWithoutPay() {
        // Sends the whole form as one JSON string under params, with the photo as a separate part.
        // The three paid routes reuse the same title=value encoding for the other field.
        DialogUtils.showMessageDialog(this, "正在获取报名信息");

        final String userName = SharedPrefs.getConfigString(this, "UserName", "");
        final String uid = SharedPrefs.getConfigString(this, "new_uid", "");
        final String token = SharedPrefs.getConfigString(this, "new_token", "");

        // 参数列表
        JSONObject params = new JSONObject();
        try {
            params.put("subject", getSubject()); // 比赛名称
            params.put("mount", "1");
            params.put("sid", contestId);
            params.put("uid", uid);
            params.put("username", userName);
            params.put("token", token);
            params.put("client", "2"); // 设备
            // 其它信息
            StringBuilder builder = new StringBuilder();
            String[] texts = adapter.getValues(); // 获取报名信息表单数据
            for (int index = 0; index < signUpInfos.size(); index++) {
                SignUpInfo info = signUpInfos.get(index);
                if (info.getStyle().equals("2") || info.getStyle().equals("3")) { // 输入
                    if (texts[index] != null) { // 已填写信息
                        builder.append(info.getTitle()).append("=").append(texts[index]).append("|");
                    }
                }
            }
            builder.deleteCharAt(builder.lastIndexOf("|"));
            params.put("other", builder.toString()); // 其它需要提交的数据 格式：key=value|key=value
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 请求
        RequestParams request = new RequestParams("https://service.example/index.php/Port_v2/Course/compositionNoPay");
        request.addBodyParameter("params", params.toString());
        if (!TextUtils.isEmpty(photoPath)) { // 照片
            // saveImageToDir places a copy under PHOTO_DIR. That directory is cleared only in the
            // callbacks, after the upload has finished or failed.
            request.addBodyParameter("photo", FileUtil.saveImageToDir(photoPath, PHOTO_DIR));
        }
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                DialogUtils.dismissMessageDialog(ContestSignUpActivity.this);
                // Cleared before the response is parsed, so the copy goes away whatever the server
                // says.
                FileUtil.clearDirectory(PHOTO_DIR);
                try {
                    JSONObject object = new JSONObject(content);//将String转换为用于解析值的对象
                    // 获取result
                    int result = object.getInt("status");
                    // This endpoint reports status as the number 1 and puts the failure text under
                    // error_response.msg. The WeChat and Alipay endpoints instead use the string
                    // success and a plain msg.
                    if (result == 1) { // 报名成功
                        String msg = object.getString("msg"); // msg
                        Toast.makeText(ContestSignUpActivity.this, msg, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else { // 报名失败
                        String error = object.getJSONObject("error_response").getString("msg");
                        Toast.makeText(ContestSignUpActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                DialogUtils.dismissMessageDialog(ContestSignUpActivity.this);
                FileUtil.clearDirectory(PHOTO_DIR);
                Toast.makeText(ContestSignUpActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 支付提交
     */
    private void submitWithPay() {
        // Without a stored uid the user is sent to log in and nothing is submitted. The confirm
        // tap has to be repeated after logging in.
        if (TextUtils.isEmpty(SharedPrefs.getConfigString(this, "new_uid", ""))) {
            Navigator.startLogin(this);
        } else {
            switch (getPayType()) {
                case "0": // 使用泉水支付
                    checkSpringWaterAndPay();
                    break;
                case "1": // 支付宝
                    payByAlipay();
                    break;
                case "2": // 微信
                    // The API level supported by the installed WeChat app is compared with a fixed
                    // minimum. Below it only a toast is shown and no request is made.
                    int wxSdkVersion = wxApi.getWXAppSupportAPI();
                    boolean isPaySupported = wxSdkVersion >= 570425345;
                    if (isPaySupported) {
                        payByWechat();
                    } else {
                        Toast.makeText(this, R.string.wx_pay_disable, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 微信支付方式
     */
    private void payByWechat() {
        // Posts the same data as the Alipay route, as separate form parts. The photo goes as
        // avatar, orderid is 0, and client joins 2 with the Android release string, e.g. 2_9.
        DialogUtils.showMessageDialog(this, "正在获取报名信息");

        // 信息准备
        final String userName = SharedPrefs.getConfigString(this, "UserName", "");
        final String uid = SharedPrefs.getConfigString(this, "new_uid", "");
        final String token = SharedPrefs.getConfigString(this, "new_token", "");
        RequestParams request = new RequestParams("https://service.example/wechatPay/wxpay.php");
        String subject = getSubject(); // 商品名称
        String fee = getFee(); // 商品费用
        // 保存
        TakePassWord.wxPayGoodsName = subject;
        TakePassWord.wxPayFee = fee;

        // 生成支付
        request.addBodyParameter("subject", subject);
        request.addBodyParameter("body", subject);
        request.addBodyParameter("fee", fee);
        request.addBodyParameter("mount", "1");
        request.addBodyParameter("sid", contestId);
        request.addBodyParameter("uid", uid);
        request.addBodyParameter("username", userName);
        request.addBodyParameter("token", token);
        request.addBodyParameter("act", "composition");
        // 安卓设备各项版本号
        request.addBodyParameter("client", "2_" + Build.VERSION.RELEASE); // 版本号
        request.addBodyParameter("brand", android.os.Build.BRAND + ":" + android.os.Build.MODEL); // 品牌和型号
        // 其它信息
        StringBuilder builder = new StringBuilder();
        String[] texts = adapter.getValues(); // 获取报名信息表单数据
        for (int index = 0; index < signUpInfos.size(); index++) {
            SignUpInfo info = signUpInfos.get(index);
            if (info.getStyle().equals("2") || info.getStyle().equals("3")) { // 输入
                if (texts[index] != null) { // 已填写信息
                    builder.append(info.getTitle()).append("=").append(texts[index]).append("|");
                }
            }
        }
        builder.deleteCharAt(builder.lastIndexOf("|"));
        request.addBodyParameter("other", builder.toString());
        // 照片
        if (!TextUtils.isEmpty(photoPath)) {
            request.addBodyParameter("avatar", FileUtil.saveImageToDir(photoPath, PHOTO_DIR));
        }
        // 其它参数
        request.addBodyParameter("orderid", "0");

        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                DialogUtils.dismissMessageDialog(ContestSignUpActivity.this);
                FileUtil.clearDirectory(PHOTO_DIR);
                try {
                    JSONObject object = new JSONObject(content);//将String转换为用于解析值的对象
                    // 获取result
                    String status = object.getString("status");
                    // On success, msg holds a nested JSON text with the prepay parameters. These
                    // are copied field by field into a PayReq for the WeChat app. No payment
                    // outcome reaches this class, so the screen stays open after sendReq.
                    if (status.equals("success")) {
                        WxPayModel model = gson.fromJson(object.getString("msg"), WxPayModel.class);
                        PayReq req = new PayReq();
                        req.appId = model.getAppid();
                        req.partnerId = model.getPartnerid();
                        req.prepayId = model.getPrepayid();
                        req.nonceStr = model.getNoncestr();
                        req.timeStamp = model.getTimestamp();
                        req.packageValue = model.getPackageValue();
                        req.sign = model.getSign();
                        wxApi.sendReq(req);
                    } else {
                        String error = object.getString("msg"); // msg
                        Toast.makeText(ContestSignUpActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.e("WX_PAY_GET", "异常：" + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                DialogUtils.dismissMessageDialog(ContestSignUpActivity.this);
                FileUtil.clearDirectory(PHOTO_DIR);
                Toast.makeText(ContestSignUpActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 支付宝支付方式
     */
    private void payByAlipay() {
        // Asks the server for the order fields and an encrypted signing key, then signs the order
        // on the device and hands it to the Alipay SDK.
        DialogUtils.showMessageDialog(this, "正在获取报名信息");

        // 信息准备
        final String userName = SharedPrefs.getConfigString(this, "UserName", "");
        final String uid = SharedPrefs.getConfigString(this, "new_uid", "");
        final String token = SharedPrefs.getConfigString(this, "new_token", "");
        String subject = getSubject(); // 商品名称
        String fee = getFee(); // 商品费用

        // 生成支付
        RequestParams request = new RequestParams("https://service.example/apppay/getSign.php");
        request.addBodyParameter("subject", subject);
        request.addBodyParameter("body", subject);
        request.addBodyParameter("fee", fee);
        request.addBodyParameter("mount", "1");
        request.addBodyParameter("sid", contestId);
        request.addBodyParameter("uid", uid);
        request.addBodyParameter("username", userName);
        request.addBodyParameter("token", token);
        request.addBodyParameter("act", "composition");
        // 安卓设备各项版本号
        request.addBodyParameter("client", "2_" + Build.VERSION.RELEASE); // 版本号
        request.addBodyParameter("brand", android.os.Build.BRAND + ":" + android.os.Build.MODEL); // 品牌和型号
        int sdkVer = android.os.Build.VERSION.SDK_INT;
        // 其它信息
        StringBuilder builder = new StringBuilder();
        String[] texts = adapter.getValues(); // 获取报名信息表单数据
        for (int index = 0; index < signUpInfos.size(); index++) {
            SignUpInfo info = signUpInfos.get(index);
            if (info.getStyle().equals("2") || info.getStyle().equals("3")) { // 输入
                if (texts[index] != null) { // 已填写信息
                    builder.append(info.getTitle()).append("=").append(texts[index]).append("|");
                }
            }
        }
        builder.deleteCharAt(builder.lastIndexOf("|"));
        request.addBodyParameter("other", builder.toString());
        // 照片
        if (!TextUtils.isEmpty(photoPath)) {
            request.addBodyParameter("avatar", FileUtil.saveImageToDir(photoPath, PHOTO_DIR));
        }
        // 其它参数
        request.addBodyParameter("orderid", "0");

        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                DialogUtils.dismissMessageDialog(ContestSignUpActivity.this);
                FileUtil.clearDirectory(PHOTO_DIR);
                try {
                    JSONObject object = new JSONObject(content);//将String转换为用于解析值的对象
                    // 获取result
                    String status = object.getString("status");
                    if (status.equals("success")) {
                        // The whole response is parsed again as OrderSignInfo. Its msg object
                        // supplies both the order fields and the encrypted sign value.
                        OrderSignInfo signInfo = gson.fromJson(content, OrderSignInfo.class);
                        // 生成订单信息串
                        String orderInfo = buildOrderString(signInfo.getMsg());
                        // 安全验证
                        String privateKey;
                        try {
                            // The sign field is decrypted with the first eight characters of the
                            // token. On any failure the key becomes the empty string, and signing
                            // still runs.
                            privateKey = RsaUtils.decrypt(signInfo.getMsg().getSign(), firstEightChars(token));
                        } catch (Exception e) {
                            e.printStackTrace();
                            privateKey = "";
                        }
                        String sign = RsaSigner.sign(orderInfo, privateKey);
                        // 转码
                        try {
                            // The signature is URL-encoded as UTF-8 before it is quoted into the
                            // final string.
                            sign = URLEncoder.encode(sign, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // 最终的订单信息
                        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + buildSignType(signInfo.getMsg());

                        // PayTask.pay blocks until the user leaves the Alipay flow, so it runs on
                        // a new thread. Its result string is handed to payHandler, which runs on
                        // the main thread.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // 构造PayTask 对象
                                PayTask alipay = new PayTask(ContestSignUpActivity.this);
                                // 调用支付接口，获取支付结果
                                String result = alipay.pay(payInfo, true);
                                Message msg = new Message();
                                msg.what = PAY_RESULT_WHAT;
                                msg.obj = result;
                                payHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        String error = object.getString("msg"); // msg
                        Toast.makeText(ContestSignUpActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                DialogUtils.dismissMessageDialog(ContestSignUpActivity.this);
                FileUtil.clearDirectory(PHOTO_DIR);
                Toast.makeText(ContestSignUpActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 获取sign_type
     */
    private String buildSignType(OrderInfo orderInfo) {
        // Produces sign_type="value", the last segment of payInfo. It is appended after the
        // signature is computed, so the signature does not cover it.
        return "sign_type=\"" + orderInfo.getSign_type() + "\"";
    }

    /**
     * 生成订单信息串
     */
    private String buildOrderString(OrderInfo orderInfo) {
        String orderInfoStr;
        // Every value is wrapped in double quotes and the pairs are joined with & in a fixed
        // order. This exact text is what gets signed, so changing the order, the quoting or any
        // field changes the signature. Values are inserted as received, and a null getter result
        // appears as the text null.
        orderInfoStr = "partner=\"" + orderInfo.getPartner() + "\"";
        orderInfoStr += "&seller_id=\"" + orderInfo.getSeller_id() + "\"";
        orderInfoStr += "&out_trade_no=\"" + orderInfo.getOut_trade_no() + "\"";
        orderInfoStr += "&subject=\"" + orderInfo.getSubject() + "\"";
        orderInfoStr += "&body=\"" + orderInfo.getBody() + "\"";
        orderInfoStr += "&total_fee=\"" + orderInfo.getTotal_fee() + "\"";
        orderInfoStr += "&notify_url=\"" + orderInfo.getNotify_url() + "\"";
        orderInfoStr += "&service=\"" + orderInfo.getService() + "\"";
        orderInfoStr += "&payment_type=\"" + orderInfo.getPayment_type() + "\"";
        orderInfoStr += "&_input_charset=\"" + orderInfo.get_input_charset() + "\"";
        orderInfoStr += "&it_b_pay=\"" + orderInfo.getIt_b_pay() + "\"";
        orderInfoStr += "&return_url=\"" + orderInfo.getReturn_url() + "\"";
        return orderInfoStr;
    }

    private String firstEightChars(String token) {
        // The token must have at least eight characters, or substring throws
        // StringIndexOutOfBoundsException.
        return token.substring(0, 8);
    }

    /**
     * 检查泉水是否足够支付
     */
    private void checkSpringWaterAndPay() {
        // Asks the server for the user's balance first and chooses between the top-up dialog and
        // payBySpringWater only after the reply arrives. The balance check and the payment are
        // therefore two separate requests.
        DialogUtils.showMessageDialog(this, "正在获取报名信息");

        String uid = SharedPrefs.getConfigString(this, "new_uid", "");
        String token = SharedPrefs.getConfigString(this, "new_token", "");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://service.example/index.php/Port_v2/Currency/getUserSpringWater");
        request.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                DialogUtils.dismissMessageDialog(ContestSignUpActivity.this);
                try {
                    JSONObject object = new JSONObject(content);
                    if (object.getInt("status") == 1) {
                        // The balance arrives as a string under success_response.springwater.
                        // Example: a balance of 30 against a fee of 50 opens the dialog, while a
                        // balance of 50 against a fee of 50 goes straight to payment, because
                        // equality counts as enough.
                        int springWaterAmount = Integer.valueOf(object.getJSONObject("success_response").getString("springwater"));
                        int fee = Integer.parseInt(getFee());
                        if (springWaterAmount < fee) { // 不足够支付
                            showSpringWaterDialog();
                        } else { // 足够支付
                            payBySpringWater();
                        }
                    } else {
                        String error = object.getJSONObject("error_response").getString("msg");
                        Toast.makeText(ContestSignUpActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                DialogUtils.dismissMessageDialog(ContestSignUpActivity.this);
                Toast.makeText(ContestSignUpActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 泉水获取对话框
     */
    private void showSpringWaterDialog() {
        // The two text views are looked up only after setContentView, so show() and setContentView
        // must come first. Each view opens its screen and closes the dialog, and neither resumes
        // the signup afterwards.
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setContentView(R.layout.dialog_get_spring);

        // 获取泉水任务
        TextView getTaskView = (TextView) dialog.findViewById(R.id.task_get_spring);
        getTaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContestSignUpActivity.this, DayTaskActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        // 充值获取泉水
        TextView rechargeView = (TextView) dialog.findViewById(R.id.recharge_get_spring);
        rechargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContestSignUpActivity.this, RechargeActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    /**
     * 使用泉水支付
     */
    private void payBySpringWater() {
        // Sends the same JSON payload as the free signup with the fee added. The response is read
        // the same way, and success closes the screen with RESULT_OK.
        DialogUtils.showMessageDialog(this, "正在支付");

        final String userName = SharedPrefs.getConfigString(this, "UserName", "");
        final String uid = SharedPrefs.getConfigString(this, "new_uid", "");
        final String token = SharedPrefs.getConfigString(this, "new_token", "");

        // 参数列表
        JSONObject params = new JSONObject();
        try {
            params.put("subject", getSubject()); // 比赛名称
            params.put("fee", getFee()); // 比赛费用
            params.put("mount", "1");
            params.put("sid", contestId);
            params.put("uid", uid);
            params.put("username", userName);
            params.put("token", token);
            params.put("client", "2"); // 设备
            // 其它信息
            StringBuilder builder = new StringBuilder();
            String[] texts = adapter.getValues(); // 获取报名信息表单数据
            for (int index = 0; index < signUpInfos.size(); index++) {
                SignUpInfo info = signUpInfos.get(index);
                if (info.getStyle().equals("2") || info.getStyle().equals("3")) { // 输入
                    if (texts[index] != null) { // 已填写信息
                        builder.append(info.getTitle()).append("=").append(texts[index]).append("|");
                    }
                }
            }
            builder.deleteCharAt(builder.lastIndexOf("|"));
            params.put("other", builder.toString()); // 其它需要提交的数据 格式：key=value|key=value
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 请求
        RequestParams request = new RequestParams("https://service.example/index.php/Port_v2/Course/compositionSpringWaterPay");
        request.addBodyParameter("params", params.toString());
        if (!TextUtils.isEmpty(photoPath)) { // 照片
            request.addBodyParameter("photo", FileUtil.saveImageToDir(photoPath, PHOTO_DIR));
        }
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                DialogUtils.dismissMessageDialog(ContestSignUpActivity.this);
                FileUtil.clearDirectory(PHOTO_DIR);
                try {
                    JSONObject object = new JSONObject(content);//将String转换为用于解析值的对象
                    // 获取result
                    int result = object.getInt("status");
                    if (result == 1) { // 报名成功
                        String msg = object.getString("msg"); // msg
                        Toast.makeText(ContestSignUpActivity.this, msg, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else { // 报名失败
                        String error = object.getJSONObject("error_response").getString("msg");
                        Toast.makeText(ContestSignUpActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                DialogUtils.dismissMessageDialog(ContestSignUpActivity.this);
                FileUtil.clearDirectory(PHOTO_DIR);
                Toast.makeText(ContestSignUpActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the registration made in onCreate.
        wxApi.unregisterApp();
    }
}
