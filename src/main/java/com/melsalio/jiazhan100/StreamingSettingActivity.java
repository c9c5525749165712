/*
 * Lets the user enter a live room name and, once storage, camera, microphone and phone-state
 * permissions are held and the push path passes a check, starts MediaPreviewActivity with the
 * path, resolution and a filter flag. Permissions are checked in onCreate and again on a blocked
 * tap, and onRequestPermissionsResult sets permissionsGranted once all requested ones are granted.
 * A receiver registered in onCreate and removed in onDestroy toggles the start button while
 * streaming stops.
 */
package com.melsalio.jiazhan100;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.netease.LSMediaCapture.util.string.StringUtil;
import com.braleno.garvovia.base.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class StreamingSettingActivity extends BaseActivity {

    private String videoResolution = "SD";

    private View.OnClickListener clickListener;

    private EditText roomNameEdit;
    private String roomName;

    /**
     * Sent as the mediaPath extra; onClick starts preview only when it is non-empty and contains
     * the expected host suffix.
     */
    private String mediaPath = "rtmp://YOUR_PUSH_ID.live.126.net/live/YOUR_STREAM_ID?wsSecret=YOUR_WS_SECRET&wsTime=1484616323";
    private boolean permissionsGranted = false;
    private Button startButton = null;

    /**
     * Shared by requestPermissions and the switch in onRequestPermissionsResult, so the two must
     * stay equal.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;

    // 权限申请
    private final int requestCode = 100;

    private StopFinishedReceiver stopFinishedReceiver;

    /**
     * Returns true below Android M or when all four permissions are held; otherwise it requests
     * only the missing ones and returns false, because the answer arrives later in
     * onRequestPermissionsResult. For example, with camera granted and the other three missing,
     * three are requested and this returns false.
     */
    private boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final List<String> missingPermissions = new ArrayList<String>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (!missingPermissions.isEmpty()) {
                final String[] permissions = missingPermissions
                        .toArray(new String[missingPermissions.size()]);
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // One denial returns before the flag is set, so a single refusal out of three
                // leaves permissionsGranted false.
                for (int ret : grantResults) {
                    if (ret != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                this.permissionsGranted = true;
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionsGranted = checkPermissions();
        setContentView(R.layout.activity_streaming_setting);

        stopFinishedReceiver = new StopFinishedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LiveStreamingStopFinished");
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        registerReceiver(stopFinishedReceiver, intentFilter);

        startButton = (Button) findViewById(R.id.StartAVBtn);
        startButton.setEnabled(true);
        roomNameEdit = (EditText) findViewById(R.id.room_name);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.StartAVBtn:
                        roomName =  roomNameEdit.getText().toString();
                        // An empty room name stops here with a toast, before any permission or
                        // path check.
                        if (TextUtils.isEmpty(roomName)){
                            Toast.makeText(StreamingSettingActivity.this,"请填写直播房间名",Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent intent = new Intent(StreamingSettingActivity.this, MediaPreviewActivity.class);
                        intent.putExtra("mediaPath", mediaPath);
                        intent.putExtra("videoResolution", videoResolution);
                        intent.putExtra("filter", true);
                        // Missing permissions are handled before a bad path: the user is prompted
                        // again, and a later tap is needed to start even if everything is granted.
                        if (!permissionsGranted) {
                            Toast.makeText(getApplication(), "请先允许app所需要的权限", Toast.LENGTH_LONG).show();
                            permissionsGranted = checkPermissions();
                        } else if (StringUtil.isEmpty(mediaPath) || !mediaPath.contains(".live.126.net")) {
                            Toast.makeText(getApplication(), "请先设置正确的推流地址", Toast.LENGTH_LONG).show();
                        }
                        else {
                            startActivity(intent);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        startButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request code; a non-empty result string replaces the room name, while a
        // null intent, missing extras or an empty string leave it unchanged.
        if (data != null && data.getExtras() != null && !TextUtils.isEmpty(data.getExtras().getString("result"))) {
            String contents = data.getExtras().getString("result");
            if (roomNameEdit != null) {
                roomNameEdit.setText(contents);
            }
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(stopFinishedReceiver);
        stopFinishedReceiver = null;
        super.onDestroy();
    }

    public class StopFinishedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A value of 1 means stopping has finished and re-enables the button; a missing extra
            // defaults to 0, which, like any other value, disables it and shows a stopping label.
            if (intent.getIntExtra("LiveStreamingStopFinished", 0)==1){
                startButton.setEnabled(true);
                startButton.setText("进入直播");
            }
            else {
                startButton.setEnabled(false);
                startButton.setText("直播停止中...");
            }
        }
    }

}
