/*
 * Records a voice clip and uploads it, either as a voice answer to a post or as a live-session
 * audio file, then hands a result back to the calling activity. On API 23 and above, onCreate asks
 * for microphone and storage permissions, and setupViews runs only once both are granted, either
 * straight away or from onRequestPermissionsResult. setupViews connects the RecordLayout to an
 * AudioRecorder, keeps the cancel/send bar hidden until a recording finishes, and reads the ids
 * and token from the intent. Send calls uploadLiveRecord or submitAnswer depending on the
 * isLiveRecord extra. Every exit sets a "success" boolean extra with result code -1, and onDestroy
 * empties the recording folder and releases the audio player.
 */
package com.melsalio.jiazhan100;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.AudioPlayer;
import com.braleno.garvovia.util.AudioRecorder;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.widget.RecordLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.umeng.analytics.MobclickAgent;
import org.xutils.http.RequestParams;

public class RecordActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {

    /**
     * Permission request code; onCreate and onRequestPermissionsResult both use the literal 1001,
     * which has the same value.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1001;
    private RecordLayout recordLayout;
    private AudioRecorder audioRecord;
    private Button cancelButton;
    private Button sendButton;
    private LinearLayout bottomLayout;
    private View bottomLine;
    /**
     * Ids and token are copied from the launching intent by readIntentExtras; submitAnswer sends
     * all six, while uploadLiveRecord sends only token and uid.
     */
    private String threadId;
    private String postId;
    private String forumId;
    private String forumUserId;
    private String userId;
    private String token;
    /**
     * Read from the "param" extra only when liveRecord is true; otherwise it stays null.
     */
    private String liveParam;
    /**
     * Decides which upload path the send button takes; it is set in setupViews, before any click
     * can reach onClick.
     */
    private boolean liveRecord = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_record);
        // On API 21 and above, window flags and system UI visibility are set from raw values, and
        // both bars get colour 0, which is fully transparent.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.clearFlags(201326592);
            window.getDecorView().setSystemUiVisibility(1792);
            window.addFlags(-2147483648);
            window.setStatusBarColor(0);
            window.setNavigationBarColor(0);
        }
        // checkSelfPermission returns 0 when granted, so only missing permissions are collected
        // and one prompt covers both. Below API 23 permissions are granted at install, so setup
        // runs directly.
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissions = new ArrayList();
            if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != 0) {
                permissions.add("android.permission.RECORD_AUDIO");
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            if (permissions.isEmpty()) {
                this.setupViews();
            } else {
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 1001);
            }
        } else {
            this.setupViews();
        }
    }

    private void setupViews() {
        liveRecord = getIntent().getBooleanExtra("isLiveRecord", false);
        if (liveRecord) liveParam = getIntent().getStringExtra("param");
        this.cancelButton = (Button) this.findViewById(R.id.cancel);
        this.sendButton = (Button) this.findViewById(R.id.send);
        this.bottomLayout = (LinearLayout) this.findViewById(R.id.bottom_layout);
        this.bottomLine = this.findViewById(R.id.bottom_line);
        this.recordLayout = (RecordLayout) this.findViewById(R.id.record_layout);
        // One AudioRecorder is shared: the layout records through it, and both upload methods take
        // the file path from its getUrl.
        this.audioRecord = new AudioRecorder();
        this.recordLayout.setAudioRecord(this.audioRecord);

        // An IOException from initRecorder is treated as missing recording permission. The
        // activity ends with success false and returns before any listener is attached.
        try {
            this.recordLayout.initRecorder();
        } catch (IOException e) {
            Toast.makeText(RecordActivity.this,"未获得录音权限",Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.putExtra("success", false);
            RecordActivity.this.setResult(-1, intent);
            RecordActivity.this.finish();
            return;
        }
        // An empty or null path ends the activity with success false; a real path reveals the
        // cancel/send bar.
        this.recordLayout.setRecordListener(new RecordLayout.RecordListener() {
            @Override
            public void onRecordFinished(String filepath) {
                if (TextUtils.isEmpty(filepath)) {
                    Intent intent = new Intent();
                    intent.putExtra("success", false);
                    RecordActivity.this.setResult(-1, intent);
                    RecordActivity.this.finish();
                } else {
                    RecordActivity.this.bottomLayout.setVisibility(View.VISIBLE);
                    RecordActivity.this.bottomLine.setVisibility(View.VISIBLE);
                }
            }
        });
        // INVISIBLE keeps the bar's space in the layout but hides it until onRecordFinished gets a
        // path, so send cannot be pressed before a file exists.
        this.bottomLayout.setVisibility(View.INVISIBLE);
        this.bottomLine.setVisibility(View.INVISIBLE);
        this.cancelButton.setOnClickListener(this);
        this.sendButton.setOnClickListener(this);
        // Runs only at the end of setupViews; when setup is skipped because a permission was
        // refused, the activity has already finished.
        readIntentExtras();
    }

    private void readIntentExtras() {
        this.threadId = this.getIntent().getStringExtra("tid");
        this.postId = this.getIntent().getStringExtra("pid");
        this.forumId = this.getIntent().getStringExtra("fid");
        this.forumUserId = this.getIntent().getStringExtra("fuid");
        this.userId = this.getIntent().getStringExtra("uid");
        this.token = this.getIntent().getStringExtra("token");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                Intent intent = new Intent();
                intent.putExtra("success", false);
                this.setResult(-1, intent);
                this.finish();
                break;
            // In live mode the recording time is cast to int and handed to uploadLiveRecord for
            // the result intent.
            case R.id.send:
                if (liveRecord)
                    uploadLiveRecord((int) this.recordLayout.getRecodeTime());
                else
                    this.submitAnswer();
                break;
        }
    }

    /**
     * duration goes only into the result intent; the JSON field reads the recording time again
     * from the layout.
     */
    private void uploadLiveRecord(final int duration) {
        String url = "https://api.example/index.php/Port_v2/VoiceLive/uploadFile";
        RequestParams requestParams = new RequestParams(url);
        JSONObject params = new JSONObject();
        try {
            params.put("token", this.token);
            params.put("uid", this.userId);
            params.put("duration", (int) this.recordLayout.getRecodeTime());
            params.put("client", "2_" + Build.VERSION.RELEASE);
            String model = Build.MODEL;
            params.put("brand", Build.BRAND + ":" + model);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog is shown before posting; this method dismisses it in onSuccess and onError,
        // not in onFinished.
        DialogUtils.showUploadDialog(this);
        // The JSON travels as one "params" form field, and the recording file travels as the "aud"
        // field.
        requestParams.addBodyParameter("params", params.toString());
        requestParams.addBodyParameter("aud", new File(this.audioRecord.getUrl()));
        HttpRequestManager.post(requestParams, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                DialogUtils.dismissUploadDialog(RecordActivity.this);
                try {
                    // A status of 1 returns RESULT_OK with the duration and the server's
                    // resourceURL under "path". Any other status shows the server's msg and leaves
                    // the activity open for another try or a cancel. A JSON parse failure is only
                    // printed, which also leaves it open.
                    JSONObject result = new JSONObject(response);
                    int status = result.getInt("status");
                    if (status == 1) {
                        JSONObject successResponse = result.getJSONObject("success_response");
                        String resourceUrl = successResponse.getString("resourceURL");

                        Intent intent = new Intent();
                        intent.putExtra("success", true);
                        intent.putExtra("duration", duration);
                        intent.putExtra("path", resourceUrl);
                        setResult(Activity.RESULT_OK, intent);
                        finish();

                    } else {
                        JSONObject errorResponse = result.getJSONObject("error_response");
                        String message = errorResponse.getString("msg");
                        Toast.makeText(RecordActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onError(String error) {
                DialogUtils.dismissUploadDialog(RecordActivity.this);
                Toast.makeText(RecordActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Sends the same two form fields as uploadLiveRecord, with tid, pid, fid and fuid added to the
     * JSON so the server can attach the answer to a thread and post.
     */
    private void submitAnswer() {
        String url = "https://api.example/index.php/Port_v2/Discovery/answerWithVoice";
        RequestParams requestParams = new RequestParams(url);
        JSONObject params = new JSONObject();
        try {
            params.put("tid", this.threadId);
            params.put("pid", this.postId);
            params.put("fid", this.forumId);
            params.put("fuid", this.forumUserId);
            params.put("token", this.token);
            params.put("uid", this.userId);
            params.put("duration", (int) this.recordLayout.getRecodeTime());
            params.put("client", "2_" + Build.VERSION.RELEASE);
            String model = Build.MODEL;
            params.put("brand", Build.BRAND + ":" + model);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DialogUtils.showUploadDialog(this);
        requestParams.addBodyParameter("params", params.toString());
        requestParams.addBodyParameter("aud", new File(this.audioRecord.getUrl()));
        HttpRequestManager.post(requestParams, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                // A status of 1 finishes with success true and no extra data; other statuses show
                // the server's msg and keep the activity open.
                try {
                    JSONObject result = new JSONObject(response);
                    int status = result.getInt("status");
                    if (status == 1) {
                        Toast.makeText(RecordActivity.this, "回答成功", Toast.LENGTH_SHORT).show();
                        RecordActivity.this.finishWithSuccess();
                    } else {
                        JSONObject errorResponse = result.getJSONObject("error_response");
                        String message = errorResponse.getString("msg");
                        Toast.makeText(RecordActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // In this method the upload dialog is dismissed only here, not in onSuccess or
            // onError.
            @Override
            public void onFinished() {
                DialogUtils.dismissUploadDialog(RecordActivity.this);
            }

            @Override
            public void onError(String error) {
                Toast.makeText(RecordActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * -1 is Activity.RESULT_OK, and the failure exits use the same code, so callers must read the
     * "success" extra rather than the result code.
     */
    private void finishWithSuccess() {
        Intent intent = new Intent();
        intent.putExtra("success", true);
        this.setResult(-1, intent);
        this.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any non-zero entry means a refused permission and ends the activity with success false.
        // setupViews runs only when no entry is non-zero, and an empty grantResults array also
        // reaches it.
        if (requestCode == 1001) {
            int[] results = grantResults;
            int count = grantResults.length;
            for (int index = 0; index < count; ++index) {
                int result = results[index];
                if (result != 0) {
                    Toast.makeText(this,"未获得录音需要的权限",Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("success", false);
                    this.setResult(-1, intent);
                    this.finish();
                    return;
                }
            }

            this.setupViews();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the layout reports status 1 stops the recording and stays on screen;
        // otherwise it leaves with success false.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(this.recordLayout.getStatus() == 1) {
                this.recordLayout.stopRecord();
            } else {
                Intent intent = new Intent();
                intent.putExtra("success", false);
                this.setResult(-1, intent);
                this.finish();
            }
        }

        // Returning true for every key code consumes all key presses, so none reach the default
        // Activity handling.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the recording folder on every destroy, including after a successful upload.
        clearOldRecords();
        AudioPlayer.release();
    }


    /**
     * The folder lives under the external storage root, which is why WRITE_EXTERNAL_STORAGE is
     * requested.
     */
    private void clearOldRecords() {
        deleteFilesRecursively(Environment.getExternalStorageDirectory().getPath() + "/voiceapp/voiceappRecord");
    }

    /**
     * Deletes the files in the folder and its subfolders; returns true if a subfolder was found.
     */
    public static boolean deleteFilesRecursively(String strFolder)
    {
        // Only regular files are deleted; subfolders are entered but never removed. For a folder
        // holding a.amr and sub/b.amr, both files go, sub remains, and the method returns true.
        boolean flag=false;
        File file = new File(strFolder);
        // A missing path or a plain file returns false without deleting anything.
        if(file.exists()){
            if (file.isDirectory()){
                String[] files = file.list();
                for (int i=0; i<files.length;i++){
                    File f;
                    // Avoids a doubled separator when the caller passes a trailing slash; the
                    // recursive call joins with "/" directly.
                    if (strFolder.endsWith(File.separator)){
                        f = new File(strFolder + files[i]);
                    }else{
                        f = new File(strFolder + File.separator + files[i]);
                    }
                    if (f.isFile()){
                        long saveTime = f.lastModified();
                        long currentTime = new Date().getTime();
                        f.delete();
                    }
                    if (f.isDirectory()){
                        deleteFilesRecursively(strFolder+"/"+files[i]);
                        flag = true;
                    }
                }
            }
        }
        return flag;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session is started here and closed in onPause, so the two calls must stay
        // paired.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
