/*
 * Runs a QR scanning screen. Camera preview frames go to a background decode task, and a
 * successful decode beeps and sends the decoded text to another screen chosen by its URL prefix.
 * The camera follows the SurfaceHolder callbacks: it opens when the surface is created and is
 * released when the surface is destroyed. Only one decode is kept at a time, because each new
 * frame or picked picture cancels the previous decodeTask. A failed decode requests the next
 * preview frame, so frames are pulled one at a time rather than streamed. An album picture picked
 * through Matisse goes through the same decode listener as camera frames.
 */
package com.melsalio.jiazhan100;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.f.PreviewLuminanceSource;
import com.google.zxing.f.PictureLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.view.CaptureView;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.listener.StringArrayCallback;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.BeepManager;
import com.braleno.garvovia.util.FileUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

@ContentView(R.layout.activity_capture)
//扫一扫的界面
		public class CaptureActivity extends BaseActivity
        implements SurfaceHolder.Callback, com.google.zxing.b.PreviewFrameListener, com.google.zxing.f.DecodeListener {
    private static final long DELAY_MILLIS = 200L;

    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_BITMAP = "bitmap";

    @ViewInject(R.id.surface_view)
    private SurfaceView surfaceView;

    @ViewInject(R.id.capture_view)
    private CaptureView captureView;

    private SurfaceHolder surfaceHolder;

    /**
     * Created in initCamera, opened in surfaceCreated and released in surfaceDestroyed.
     */
    private com.google.zxing.b.CameraManager cameraManager;

    /**
     * Set when the camera failed to open and the activity is finishing, so surfaceDestroyed skips
     * stopping and releasing a camera that never started; a successful open sets it back to false.
     */
    private boolean closing;

    /**
     * The latest decode started from a preview frame or a picked picture; any previous one is
     * cancelled before it is replaced.
     */
    private com.google.zxing.f.DecodeTask decodeTask;

    private BeepManager beepManager;

    /**
     * True from the start of a decode; surfaceCreated checks it so a recreated surface doesn't
     * request an extra frame while a decode is still pending.
     */
    private boolean decoding = false;

    private static final int REQUEST_CODE_PICK_IMAGE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This only wires up callbacks; the camera itself opens later in surfaceCreated, once the
        // surface exists.
        initCamera();
    }

    private void initCamera() {
        surfaceHolder = surfaceView.getHolder();
        // Registering this activity is what drives surfaceCreated and surfaceDestroyed, and
        // through them the camera's open and release.
        surfaceHolder.addCallback(this);

        cameraManager = new com.google.zxing.b.CameraManager(this);
        // Each requestPreviewFrame call later delivers one frame to onPreviewFrame.
        cameraManager.setPreviewFrameListener(this);

        beepManager = new BeepManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads beep settings each time the screen returns, since onPause closed the manager.
        if (beepManager != null)
            beepManager.updateSettings();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (beepManager != null)
            beepManager.close();
    }

    @Event(value = {R.id.back, R.id.tv_choose_from_album})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_choose_from_album:
                // Below Android M, storage permission is granted at install time, so the album
                // opens without a runtime request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    requestRuntimePermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new StringArrayCallback() {
                        @Override
                        public void onStart() {
                            openAlbum(CaptureActivity.this, REQUEST_CODE_PICK_IMAGE);
                        }

                        @Override
                        public void onResult(String[] permissions) {
                            Toast.makeText(CaptureActivity.this, "打开相册失败，请打开读写手机储存权限", Toast.LENGTH_SHORT).show();
                        }
                    });
                else openAlbum(this, REQUEST_CODE_PICK_IMAGE);
                break;
            default:
                break;
        }
    }

    private void openAlbum(Activity activity, int requestCode) {
        // Lets the user pick exactly one JPEG, PNG or GIF; the chosen image comes back in
        // onActivityResult under requestCode.
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF))
                .maxSelectable(1)
                .countable(false)
                .thumbnailScale(0.8f)
                .theme(R.style.Matisse_Zhihu)
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .imageEngine(new GlideEngine())
                .forResult(requestCode);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Both checks must pass; otherwise the activity shows a toast and finishes instead of
        // scanning with no camera.
        if (cameraManager.openCamera(holder) && cameraManager.isOpen()) {
            closing = false;
            cameraManager.startPreview();
            // If a decode is still pending, for example of a picked picture, no frame is requested
            // here; that decode's failure path requests the next one.
            if (!decoding)
                cameraManager.requestPreviewFrame();
        } else {
            showCameraFailure();
        }
    }

    private void showCameraFailure() {
        Toast.makeText(this, R.string.capture_camera_failed, Toast.LENGTH_SHORT).show();
        // Marks closing so the surfaceDestroyed that follows finish() leaves the unopened camera
        // alone.
        closing = true;
        finish();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (!closing) {
            // Teardown order is stop preview, cancel any pending decode, then release; clearing
            // decoding lets the next surfaceCreated request a frame again.
            cameraManager.stopPreview();
            if (decodeTask != null)
                decodeTask.cancelDecode();
            cameraManager.release();

            decoding = false;
        }
    }

    /**
     * 自定义预览区域
     */
    private Rect frameRect = null;

    @Override
    public void onPreviewFrame(byte[] data, com.google.zxing.b.FrameSize size) {
        // Cancels any earlier decode so only one task is active per frame.
        if (decodeTask != null)
            decodeTask.cancelDecode();

        // The scan rectangle is converted from view to preview coordinates once and cached, so
        // later frames reuse it and a later change to the capture view's frame is not picked up.
        if (frameRect == null)
            frameRect = cameraManager.toPreviewRect(captureView.getFrameRect());

        // Only the frameRect region of the frame is handed to the decoder.
        PreviewLuminanceSource source = new PreviewLuminanceSource(data, size, frameRect);

        decodeTask = new com.google.zxing.f.DecodeTask(source, this);
        decoding = true;
        decodeTask.execute();
    }

    @Override
    public void onDecoded(Result scanResult, com.google.zxing.f.CroppedLuminanceSource source, Bitmap capture) {
        beepManager.beep();
        // Navigation uses only the result text; the cropped source and bitmap play no part in
        // routing.
        handleScanResult(scanResult.toString());
    }

    private void handleScanResult(String resultString) {
        //首先判断是电灯解析的网页
        if (resultString.startsWith("https://app.example/index.php/Port_v2/Share/index")) {
            //处理通用网址
            String action = UrlUtils.getQueryParam(resultString, "action");
            // An action not listed below leaves the scanner on screen without navigating.
            switch (action) {
                //文章详情
                case "thread":
                    String tid = UrlUtils.getQueryParam(resultString, "tid");
                    Intent intent = new Intent(this, WebActivity.class);
                    intent.putExtra("tid", tid);
                    startActivity(intent);
                    finish();
                    break;
                //问答详情
                case "ask":
                    String tid2 = UrlUtils.getQueryParam(resultString, "tid");
                    String pid2 = UrlUtils.getQueryParam(resultString, "pid");
                    Intent intent2 = new Intent(this, QuestionDetailActivity.class);
                    intent2.putExtra("tid", tid2);
                    intent2.putExtra("pid", pid2);
                    startActivity(intent2);
                    finish();
                    break;
                //直播详情
                case "videoLive":
                    String type = UrlUtils.getQueryParam(resultString, "type");
                    String spaceid = UrlUtils.getQueryParam(resultString, "csid");
                    // type "1" opens the live screen and "2" the replay screen, both with the csid
                    // value as the id; any other type, or no type, opens nothing.
                    if (type != null) {
                        //是视频直播详情
                        if ("1".equals(type)) {
                            Intent intent3 = new Intent(this, LiveDetailActivity.class);
                            intent3.putExtra("liveid", spaceid);
                            startActivity(intent3);
                            finish();
                        }
                        //是视频回播详情
                        else if ("2".equals(type)) {
                            Intent intent4 = new Intent(this, VideoReplayActivity.class);
                            intent4.putExtra("replayId", spaceid);
                            startActivity(intent4);
                            finish();
                        }
                    }

                    break;
                //专家个人详情
                case "expert":
                    String fid = UrlUtils.getQueryParam(resultString, "fid");
                    String eid = UrlUtils.getQueryParam(resultString, "eid");
                    Intent intent5 = new Intent(this, ExpertDetailActivity.class);
                    // Unlike the other routes, the expert screen also receives fromQuestionDetail
                    // set to true.
                    intent5.putExtra("fromQuestionDetail", true);
                    intent5.putExtra("fid", fid);
                    intent5.putExtra("eid", eid);
                    startActivity(intent5);
                    finish();
                    break;
            }
        } else if (resultString.startsWith("https://app.example/index.php/Port_v2/WeixinEntrance/askInfoWithVoice?avenue=1&")) {
            //处理回答详情
            String tid = UrlUtils.getQueryParam(resultString, "tid");
            String pid = UrlUtils.getQueryParam(resultString, "pid");
            Intent intent = new Intent(this, QuestionDetailActivity.class);
            intent.putExtra("tid", tid);
            intent.putExtra("pid", pid);
            startActivity(intent);
            finish();
            //语音直播
        } else if (resultString.startsWith("https://app.example/index.php/port_v2/VoiceLive/getLiveRoomInfo")) {
            String liveid = UrlUtils.getQueryParam(resultString, "live_id");
            Intent intent = new Intent(this, TakePassWord.class);
            intent.putExtra("title", "语音直播");
            intent.putExtra("liveid", liveid);
            // Passes on the whole scanned link minus its uid query parameter, next to the live_id
            // value and a fixed title.
            intent.putExtra("url", UrlUtils.removeQueryParam(resultString, "uid"));
            startActivity(intent);
            finish();
        } else if (resultString.startsWith("https://app.example/index.php/port_v2/qr_login")) {
            // /index.php/port_v2/qr_login?qrcode=xxxxxx，未登录时先去登录，已登录时调用提交扫码内容接口scanQrLogin
            String token = UrlUtils.getQueryParam(resultString, "qrcode");
            // An empty stored uid counts as logged out, so the user is sent to login and the
            // scanner stays open; an empty qrcode value does nothing at all.
            String uid = SharedPrefs.getConfigString(CaptureActivity.this, "new_uid", "");
            if (TextUtils.isEmpty(uid)) {
                Navigator.startLogin(this);
            } else {
                if (!TextUtils.isEmpty(token)) {
                    scanQrLogin(token);
                }
            }
        } else {
            Intent intent = new Intent(this, ExternalWebViewActivity.class);
            intent.putExtra("externalUrl", resultString);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Sends the scanned token as JSON in a single params field. On status 1 it opens
     * QRLoginConfirmActivity carrying the same token; any other status shows error_response.msg
     * and closes the scanner.
     */
    private void scanQrLogin(final String token) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("rand_token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://app.example/index.php/Port_v2/User/scanQrcode");
        request.addBodyParameter("params", jsonObject.toString());

        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        Intent intent = new Intent(CaptureActivity.this, QRLoginConfirmActivity.class);
                        intent.putExtra("qr_token", token);
                        startActivity(intent);
                        finish();
                    } else {
                        JSONObject error = jsonObject.getJSONObject("error_response");
                        String msg = error.getString("msg");
                        Toast.makeText(CaptureActivity.this, msg, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String s) {
                // A request error shows the error text and closes the scanner.
                Toast.makeText(CaptureActivity.this, s, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFinished() {

            }
        });

    }

    @Override
    public void onDecodeFailed(com.google.zxing.f.CroppedLuminanceSource source) {
        // Only picked pictures show a failure toast; failed camera frames are silent. In both
        // cases the next preview frame is requested so scanning goes on.
        if (source instanceof PictureLuminanceSource)
            Toast.makeText(this, R.string.capture_decode_failed, Toast.LENGTH_SHORT).show();
        decoding = false;
        cameraManager.requestPreviewFrame();
    }


    @Override
    public void onPossibleResultPoint(ResultPoint point) {
        // Points found while decoding are drawn on the capture overlay.
        captureView.addResultPoint(point);
    }

    public void onPermissionGranted() {
        initCamera();
    }

    public void onResult(String[] permissions) {
        Toast.makeText(this, "请打开相机权限", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE:
                // A cancelled picker returns here without touching the running decode.
                if (resultCode != RESULT_OK) return;
                List<?> result = Matisse.obtainResult(data);
                // maxSelectable(1) in openAlbum means only the first entry is read.
                String imagePath = FileUtil.getFilePathFromUri(this, (Uri) result.get(0));
                Bitmap bm = FileUtil.loadSampledBitmap(imagePath);
                // If the file can't be loaded as a bitmap, nothing happens and camera scanning
                // carries on.
                if (bm != null) {
                    if (decodeTask != null)
                        decodeTask.cancelDecode();

                    int width = bm.getWidth();
                    int height = bm.getHeight();
                    // One packed colour int per pixel, row by row with stride equal to width; for
                    // example, an 800x600 image gives 480000 ints.
                    int[] pixels = new int[width * height];
                    bm.getPixels(pixels, 0, width, 0, 0, width, height);

                    com.google.zxing.b.FrameSize size = new com.google.zxing.b.FrameSize(width, height);

                    PictureLuminanceSource source = new PictureLuminanceSource(pixels, size);

                    // Uses the same onDecoded and onDecodeFailed path as camera frames; the
                    // PictureLuminanceSource type is how onDecodeFailed tells the two apart.
                    decodeTask = new com.google.zxing.f.DecodeTask(source, this);
                    decoding = true;
                    decodeTask.execute();
                }
        }
    }
}
