/*
 * Runs the screen where a signed-in user binds a phone number by text verification code, with a
 * path for taking the number over from another account. Tapping the code button validates the
 * number, posts an encrypted request and, on success, starts a one-second countdown; a background
 * timer lowers the shared counter and posts ticks to a main-thread handler that updates the
 * button. Confirming posts the number, code and stored uid; the reply either finishes binding or
 * returns an original uid and a message for the rebind dialog, whose confirm button sends the
 * rebind request. Back navigation clears saved config and signs out instead of returning.
 */
package com.melsalio.jiazhan100;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.crypto.RsaUtils;
import com.braleno.garvovia.entity.BindPhoneInfo;
import com.braleno.garvovia.entity.PhoneVerifyInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.DeviceIdHelper;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.FileUtil;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.PhoneValidator;
import com.braleno.garvovia.util.ScreenUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.json.JSONObject;
import com.umeng.analytics.MobclickAgent;
import org.xutils.http.RequestParams;

/**
 * The layout is injected from the annotation and the three clickable views are routed to click by
 * the Event annotation, so views are ready without findViewById calls.
 */
@ContentView(R.layout.activity_real_name_bind_phone)
public class RealNameBindPhoneActivity extends BaseActivity {

    @ViewInject(R.id.et_phone_num)
    private EditText phoneNumEdit;
    @ViewInject(R.id.et_identify)
    private EditText identifyEdit;
    @ViewInject(R.id.btn_get_identify)
    private Button identifyButton;
    private Gson gson;
    /**
     * Device id read once in onCreate; sendVerifyCode adds it to the payload only when it is
     * non-empty.
     */
    private String deviceId;
    private static final int MSG_COUNTDOWN_TICK = 0x01;
    /**
     * Shared by the timer thread and the main thread: below zero means no countdown is running,
     * which is the condition sendVerifyCode checks before posting; -1 is the idle value.
     */
    private int countdownSeconds = -1;
    /**
     * First task instance; stopCountdown nulls it after cancelling, and startCountdown builds a
     * new one, because a cancelled TimerTask cannot be scheduled again.
     */
    private TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            countdownSeconds--;
            Message message = new Message();
            message.what = MSG_COUNTDOWN_TICK;
            countdownHandler.sendMessage(message);
        }
    };
    /**
     * Null whenever no countdown runs; startCountdown only schedules when it is null, so a second
     * call while counting does not add a second timer.
     */
    private Timer countdownTimer;
    /**
     * Created without a Looper argument during construction on the main thread, so ticks posted
     * from the timer thread are handled on the UI thread, where the button may be touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_COUNTDOWN_TICK:
                    // Once the count drops below zero the button is re-enabled and the timer torn
                    // down, leaving the counter at -1 so a new code can be requested; otherwise
                    // the button stays disabled and grey and shows the remaining seconds.
                    if (countdownSeconds < 0) {
                        identifyButton.setText("");
                        identifyButton.setClickable(true);
                        identifyButton.setBackground(getResources().getDrawable(R.drawable.corners_bg));
                        stopCountdown();
                    } else {
                        identifyButton.setClickable(false);
                        identifyButton.setBackground(getResources().getDrawable(R.drawable.corner_bg_gray));
                        identifyButton.setText(countdownSeconds + "");
                    }
                    break;
            }
        }
    };
    /**
     * Filled only by the conflict branch of submitCertification and read by rebindMobile, so the
     * rebind dialog must follow a conflict reply for it to hold a value.
     */
    private String originalUid;//重绑校验

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        // The device id is resolved here, before any click can reach sendVerifyCode.
        deviceId = new DeviceIdHelper(this).getDeviceId().toString();
    }

    // 发送校验码
    private void sendVerifyCode(String mobile) {
        // Payload holds mobile, type 2 and the optional device id; it is encrypted and sent as the
        // single "params" body field.
        JSONObject json = new JSONObject();
        String param = "";
        try {
            if (!TextUtils.isEmpty(deviceId)) {
                json.put("deviceid", deviceId);
            }
            json.put("mobile", mobile);
            json.put("type", 2);
            param = RsaUtils.encrypt(json.toString(), "");// 加密
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        RequestParams request = new RequestParams("https://api.example/index.php/Port_v2/Certification/sendMobileVerify");
        request.addBodyParameter("params", param);

        // Guards against resending while the countdown shows remaining seconds; taps in that state
        // do nothing, and the button is also made unclickable by the handler.
        if (countdownSeconds < 0) {
            HttpRequestManager.post(request, new RequestCallback() {
                @Override
                public void onSuccess(String result) {
                    // The reply is decrypted before parsing; any failure in decrypting or parsing
                    // is only printed, so the user gets no toast in that case.
                    try {
                        String decryptResult = RsaUtils.decrypt(result, "");// 解密
                        ResponseInfo<PhoneVerifyInfo> phoneInfo = JsonUtil.parseResponse(decryptResult, PhoneVerifyInfo.class);
                        int status = phoneInfo.getStatus();
                        if (status == 1) {
                            // 发送验证成功
                            Toast.makeText(RealNameBindPhoneActivity.this, phoneInfo.getMsg(), Toast.LENGTH_SHORT).show();
                            // Starting the timer and setting 60 lets the handler count down from
                            // about 60 to below zero, one step per second.
                            startCountdown();// 开启倒计时
                            countdownSeconds = 60;
                        } else {
                            Toast.makeText(RealNameBindPhoneActivity.this, phoneInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(RealNameBindPhoneActivity.this, "", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinished() {

                }
            });
        }

    }

    // 开启倒计时
    private void startCountdown() {
        // Both the timer and, when needed, the task are rebuilt because stopCountdown cancels and
        // nulls them, and a cancelled Timer cannot take new tasks.
        if (countdownTimer == null) {
            countdownTimer = new Timer(true);

            if (countdownTask == null) {
                countdownTask = new TimerTask() {
                    @Override
                    public void run() {
                        countdownSeconds--;
                        Message message = new Message();
                        message.what = MSG_COUNTDOWN_TICK;
                        countdownHandler.sendMessage(message);
                    }
                };
            }
            // Zero delay makes the first tick run at once, then every 1000 ms, on the timer's
            // daemon thread.
            countdownTimer.schedule(countdownTask, 0, 1000);
        }

    }

    // 停止倒计时
    private void stopCountdown() {
        // Both are cancelled and nulled so the next startCountdown sees null and builds fresh
        // objects.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    @Event(value = {R.id.back, R.id.btn_get_identify, R.id.btn_confirm_bind})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Opens the register screen only when no live instance is recorded, then clears
                // saved config, deletes the local search history file and ends the analytics
                // profile, effectively signing the user out.
                if (RegisterActivity.instance == null) {
                    Intent intent = new Intent(this, RegisterActivity.class);
                    startActivity(intent);
                }
                SharedPrefs.clearConfig(RealNameBindPhoneActivity.this);
                FileUtil.deleteFile("/sdcard/jz100/HistoryFile", "searchHistory.txt");
                MobclickAgent.onProfileSignOff();
                finish();
                break;
            case R.id.btn_get_identify:
                String phoneNum = phoneNumEdit.getText().toString();
                // Invalid numbers get a toast and no request is sent.
                if (PhoneValidator.isValidPhone(phoneNum)) {
                    sendVerifyCode(phoneNum);// 发送校验码
                } else {
                    Toast.makeText(this, getResources().getText(R.string.toast_pls_input_right_phone), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_confirm_bind:
                String mobile = phoneNumEdit.getText().toString();
                String code = identifyEdit.getText().toString();
                // Checks run in order: the phone first, then a non-empty code, and only then is
                // certification submitted.
                if (!PhoneValidator.isValidPhone(mobile)) {
                    Toast.makeText(this, getResources().getText(R.string.toast_pls_input_right_phone), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(code)) {
                    Toast.makeText(this, getResources().getText(R.string.toast_pls_input_identify), Toast.LENGTH_SHORT).show();
                } else {
                    submitCertification(mobile, code);// 提交认证
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (RegisterActivity.instance == null) {
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
        }
        SharedPrefs.clearConfig(RealNameBindPhoneActivity.this);
        FileUtil.deleteFile("/sdcard/jz100/HistoryFile", "searchHistory.txt");
        MobclickAgent.onProfileSignOff();
        finish();
    }

    /**
     * 提交认证
     */
    private void submitCertification(final String mobile, String code) {
        JSONObject json = new JSONObject();
        // The uid comes from saved config under "new_uid"; an unset key sends an empty string.
        String uid = SharedPrefs.getConfigString(this, "new_uid", "");
        try {
            json.put("uid", uid);
            json.put("mobile", mobile);
            json.put("verificationcode", code);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://learn.example/api/app/user/certification");
        // Unlike sendVerifyCode, this payload is sent as plain JSON text without encryption.
        request.addBodyParameter("params", json.toString());

        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                ResponseInfo<BindPhoneInfo> bindPhoneInfo = JsonUtil.parseResponse(result, BindPhoneInfo.class);
                int status = bindPhoneInfo.getStatus();
                if (status == 1) {
                    BindPhoneInfo phoneInfo = bindPhoneInfo.getSuccess_response();
                    // isConflict 0 means the number bound directly; any other value means another
                    // account holds it and the rebind dialog is offered.
                    if (phoneInfo.getIsConflict() == 0) {// 没有冲突
                        Toast.makeText(RealNameBindPhoneActivity.this, phoneInfo.getMsg(), Toast.LENGTH_SHORT).show();
                        // A running main screen is reused by finishing; otherwise users with a
                        // saved focus grade go to the main screen and the rest go to grade choice.
                        if (MainActivity.instance == null) {
                            if (!TextUtils.isEmpty(SharedPrefs.getConfigString(RealNameBindPhoneActivity.this, "focus_grade", ""))) {
                                Intent intent = new Intent(RealNameBindPhoneActivity.this, MainActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(RealNameBindPhoneActivity.this, ChooseFocusGradeActivity.class);
                                startActivity(intent);
                            }
                        }
                        finish();
                    } else {// 手机冲突
                        originalUid = phoneInfo.getOriginal_uid();// 重绑确认
                        showRebindDialog(phoneInfo.getMsg(), mobile);// 显示重绑提示框
                    }
                } else {
                    Toast.makeText(RealNameBindPhoneActivity.this, bindPhoneInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(String error) {
                Toast.makeText(RealNameBindPhoneActivity.this, "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private Dialog dialog;
    /**
     * mobile is final so the commit listener can pass it on to rebindMobile.
     */
    private void showRebindDialog(String dialogtext, final String mobile) {
        dialog = new Dialog(this, R.style.MyDialog);
        // The dialog is shown before its content view is set and its width applied.
        dialog.show();
        dialog.setContentView(R.layout.dialog_phone_bind_change);

        // Multiplying before dividing keeps integer precision: a 1080 px wide screen gives 1080 *
        // 3 / 4 = 810 px.
        int screenWidth = ScreenUtil.getScreenWidth((Context) this) * 3 / 4;
        DialogUtils.setDialogWidth(dialog.getWindow(), screenWidth);
        TextView textDialogTip = (TextView) dialog.findViewById(R.id.textDialogTip);
        // The server message is rendered as HTML so any markup in it shows as styled text.
        textDialogTip.setText(Html.fromHtml(dialogtext));
        Button cancelBtn = (Button) dialog.findViewById(R.id.dialog_button_cancel);
        Button commitBtn = (Button) dialog.findViewById(R.id.dialog_button_commit);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming keeps the dialog open; it closes only when this activity finishes
                // after a successful rebind.
                rebindMobile(mobile);// 提交重绑手机
            }
        });
    }

    /**
     * 提交重新绑定手机
     */
    private void rebindMobile(String mobile){
        JSONObject json = new JSONObject();
        // currentUid is this session's uid and originalUid the conflicting account's uid taken
        // from the certification reply.
        String uid = SharedPrefs.getConfigString(this, "new_uid", "");
        try {
            json.put("originalUid", originalUid);
            json.put("mobile", mobile);
            json.put("currentUid", uid);
            // The source and isRegister values are sent as fixed flags; isRegister 0 marks this as
            // a rebind outside registration.
            json.put("source", 2);
            json.put("isRegister", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://api.example/index.php/Port_v2/Certification/rebindMobileWithUser");
        request.addBodyParameter("params", json.toString());

        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                ResponseInfo<BindPhoneInfo> bindPhoneInfo = JsonUtil.parseResponse(result, BindPhoneInfo.class);
                int status = bindPhoneInfo.getStatus();
                if (status == 1) {
                    BindPhoneInfo phoneInfo = bindPhoneInfo.getSuccess_response();
                    Toast.makeText(RealNameBindPhoneActivity.this, phoneInfo.getMsg(), Toast.LENGTH_SHORT).show();
                    // Success routes the same way as a conflict-free certification: a running main
                    // screen is kept, otherwise the saved focus grade chooses between the main
                    // screen and grade choice.
                    if (MainActivity.instance == null) {
                        String firstIn = SharedPrefs.getConfigString(RealNameBindPhoneActivity.this, "focus_grade", "");
                        if (!TextUtils.isEmpty(firstIn)) {
                            Intent intent = new Intent(RealNameBindPhoneActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(RealNameBindPhoneActivity.this, ChooseFocusGradeActivity.class);
                            startActivity(intent);
                        }
                    }
                    finish();
                } else {
                    Toast.makeText(RealNameBindPhoneActivity.this, bindPhoneInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(RealNameBindPhoneActivity.this, "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

}
