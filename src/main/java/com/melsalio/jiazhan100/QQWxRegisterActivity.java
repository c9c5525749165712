/*
 * Completes sign-up for a user arriving from a third-party login. The identity comes from the
 * launching intent, and the user requests an SMS code and then submits phone, nickname and code.
 * Every request body is a JSON object posted as the single "params" field, and most payloads and
 * replies go through RsaUtils. A Timer decrements the shared countdown field each second and hands
 * the UI update to countdownHandler, which stops the timer once the count drops below zero. A
 * conflict reply opens a rebind dialog; after a successful rebind, registration is submitted
 * again.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.jiazhang100Application;
import com.braleno.garvovia.crypto.RsaUtils;
import com.braleno.garvovia.entity.BindPhoneInfo;
import com.braleno.garvovia.entity.ChannelItem;
import com.braleno.garvovia.entity.PhoneVerifyInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.ChannelManager;
import com.braleno.garvovia.util.DeviceIdHelper;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.PhoneValidator;
import com.braleno.garvovia.util.ScreenUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.StringUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import com.umeng.analytics.MobclickAgent;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_qqwx_register)
public class QQWxRegisterActivity extends BaseActivity {

    /**
     * These views are injected by xUtils; loadIntentExtras writes into nicknameInput, so it can
     * only run once injection has happened.
     */
    @ViewInject(R.id.et_phone_num)
    private EditText phoneInput; // 手机号
    @ViewInject(R.id.et_nickname)
    private EditText nicknameInput; // 昵称
    @ViewInject(R.id.et_identify)
    private EditText identifyInput; // 验证码
    @ViewInject(R.id.btn_get_identify)
    private Button getIdentifyButton; // 获取验证码按钮
    /**
     * Set from the "isWx" intent extra. It decides whether tokenId is read from "unionId" or
     * "qqToken", and whether tokenId is saved as "unionId" after registration.
     */
    private boolean hasUnionId; // 是否具有unionId
    private String openId; // openId
    private String nickName; // nickName
    /**
     * Sent as "tokenid" in the registration payload.
     */
    private String tokenId; // unionId或者qqtoken
    private String avatarUrl; // avatarUrl
    /**
     * Obtained once in onCreate. It is added to the code request only when non-empty, but it is
     * always put into the registration payload.
     */
    private String deviceId;
    /**
     * A new dialog is built for every conflict reply; its cancel button only dismisses it.
     */
    private Dialog tipDialog; // 注册信息冲突提示框
    /**
     * Read from the "focus_grade" preference in onCreate. When it is empty, navigateAfterLogin
     * opens ChooseFocusGradeActivity instead of MainActivity.
     */
    private String focusGrade; // 学段
    private Gson gson;
    /**
     * Seconds left before another code may be requested, with -1 meaning idle. sendVerifyCode
     * posts only while it is negative, the timer task lowers it by one per tick, and a successful
     * code request sets it to 60.
     */
    private int countdown = -1; // 倒计时
    private static final int COUNTDOWN_MSG = 1; // 短信验证码倒计时操作标志
    /**
     * Filled from a conflict reply and sent as "originalUid" by rebindMobile.
     */
    private String originalUid; // 原始数据的UID
    /**
     * Non-null only while a countdown runs, which is what lets startCountdown ignore repeat calls.
     */
    private Timer timer;
    /**
     * Runs on the Timer's background thread, so it only changes the counter and posts a message;
     * the button is updated on the main thread. A cancelled TimerTask cannot be scheduled again,
     * so stopCountdown clears this field and startCountdown builds a fresh task.
     */
    private TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            countdown--;
            Message message2 = new Message();
            message2.what = COUNTDOWN_MSG;
            countdownHandler.sendMessage(message2);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case COUNTDOWN_MSG:
                    // A negative count ends the countdown: the button is restored and made
                    // clickable, and the timer is stopped so no more ticks arrive. A tick that
                    // reaches 0 still shows "0"; the following tick goes to -1 and resets the
                    // button.
                    if (countdown < 0) {
                        getIdentifyButton.setText("");
                        getIdentifyButton.setClickable(true);
                        getIdentifyButton.setBackground(getResources().getDrawable(R.drawable.corners_bg));
                        stopCountdown();
                        return;
                    }
                    // While counting, the button is greyed, unclickable and shows the seconds
                    // left.
                    getIdentifyButton.setClickable(false);
                    getIdentifyButton.setBackground(getResources().getDrawable(R.drawable.corner_bg_gray));

                    getIdentifyButton.setText(countdown + "");
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the third-party identity first, then caches the grade and a device id for the
        // requests built later.
        loadIntentExtras();
        focusGrade = SharedPrefs.getConfigString(this, "focus_grade", "");
        gson = new Gson();
        deviceId = new DeviceIdHelper(this).getDeviceId().toString();
    }

    /**
     * 加载传入的参数
     */
    private void loadIntentExtras() {
        // 微信版本的hasUnionid为true，QQ版本的为false
        hasUnionId = getIntent().getBooleanExtra("isWx", false);
        openId = getIntent().getStringExtra("openid");
        nickName = getIntent().getStringExtra("nickName");
        avatarUrl = getIntent().getStringExtra("avatarUrl");
        if (hasUnionId) { // 微信的unionId
            tokenId = getIntent().getStringExtra("unionId");
        } else {
            tokenId = getIntent().getStringExtra("qqToken"); // qq的token
        }
        // Pre-fills the nickname from the third-party profile with the cursor at the end; nickName
        // must be non-null here or length() throws.
        nicknameInput.setText(nickName);
        nicknameInput.setSelection(nickName.length());
    }

    /**
     * 发送short message to server
     */
    private void sendVerifyCode(String phone) {
        RequestParams httpRequest;
        String url = "https://api.example/index.php/Port_v2/Certification/sendMobileVerify";
        String requestParamsString = "";
        // The payload carries the phone, type 1 and, when known, the device id. It is encrypted
        // before sending, and any encryption failure is rethrown as a RuntimeException before
        // anything is posted.
        JSONObject jsonObject = new JSONObject();
        try {
                if (!TextUtils.isEmpty(deviceId)) {
                    jsonObject.put("deviceid", deviceId);
                }
                jsonObject.put("mobile", phone);
                jsonObject.put("type", 1); // 获取短信的类型：注册为1
            requestParamsString = RsaUtils.encrypt(jsonObject.toString(), "");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        httpRequest = new RequestParams(url);
        httpRequest.addBodyParameter("params", requestParamsString);
        // Only sent while no countdown runs. Taps during a countdown are also blocked, because the
        // button is made unclickable.
        if (countdown < 0) {
            HttpRequestManager.post(httpRequest, new RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // The reply is encrypted as well, so it is decrypted before parsing.
                        // Status 1 means the code was sent; any other status shows the server's
                        // error message.
                        String jsonString = RsaUtils.decrypt(response, "");
                        ResponseInfo responseInfo = JsonUtil.parseResponse(jsonString, PhoneVerifyInfo.class);
                        if (responseInfo.getStatus() == 1) {
                            Toast.makeText(QQWxRegisterActivity.this, responseInfo.getMsg(), Toast.LENGTH_SHORT).show();

                            // Starts the one-second ticks and arms a 60-second wait, which also
                            // makes the countdown check above refuse new requests until the count
                            // drops below zero.
                            startCountdown();
                            countdown = 60;
                        } else {
                            Toast.makeText(QQWxRegisterActivity.this, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                        // On a network failure the countdown stays idle, so the user can tap
                        // again.
                        Toast.makeText(QQWxRegisterActivity.this, "", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Start the countdown task
     */
    private void startCountdown() {
        // While a timer exists, further calls are ignored, so only one task at a time decrements
        // countdown.
        if (timer == null) {
            timer = new Timer(true);
            // The field initializer supplies the first task; after stopCountdown has cleared it, a
            // new task is built here.
            if (countdownTask == null) {
                countdownTask = new TimerTask() {
                    public void run() {
                        countdown--;
                        Log.e("shortMessageCount", "run: " + countdown);
                        Message message = new Message();
                        message.what = COUNTDOWN_MSG; // 传递倒计时参数
                        countdownHandler.sendMessage(message);
                    }
                };
            }

            // The daemon timer (created with true) runs the task immediately and then every 1000
            // ms.
            timer.schedule(countdownTask, 0, 1000); // 1s
        }
    }

    /**
     * Stop the countdown task
     */
    private void stopCountdown() {
        // Cancelling the Timer discards its scheduled work. Both references are cleared so that
        // the next startCountdown creates new ones.
        if (timer != null) {
            timer.cancel(); // 退出计时器
            timer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    @Event(value = { R.id.btn_get_identify, R.id.btn_confirm, R.id.back })
    private void click(View view) {
        switch (view.getId()) {
            case R.id.btn_get_identify:
                String phone = phoneInput.getText().toString();
                if (com.braleno.garvovia.util.PhoneValidator.isValid(phone)) {
                    sendVerifyCode(phone);
                } else {
                    Toast.makeText(this, getResources().getText(R.string.toast_pls_input_right_phone), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_confirm:
                // 提交注册
                phone = phoneInput.getText().toString();
                String nickname = nicknameInput.getText().toString();
                String verify = identifyInput.getText().toString();
                if (!PhoneValidator.isValid(phone)) {
                    Toast.makeText(this, getResources().getText(R.string.toast_pls_input_right_phone), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(nickname)) {
                    Toast.makeText(this, getResources().getText(R.string.toast_pls_input_nickname), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(verify)) {
                    Toast.makeText(this, getResources().getText(R.string.toast_pls_input_identify), Toast.LENGTH_SHORT).show();
                } else
                    registerAccount(phone, nickname, verify);
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 注册账号
     *
     * @param mobile
     *            用户手机号码
     * @param nickname
     *            用户昵称
     * @param verify
     *            验证码
     */
    private void registerAccount(String mobile, String nickname, String verify) {
        // 显示菊花
        DialogUtils.showMessageDialog(QQWxRegisterActivity.this, "");
        JSONObject jsonObject = new JSONObject();
        String channel;
        JSONArray jsonArray = new JSONArray();
        ArrayList<ChannelItem> userChannelList = null;
        try {
            // Collects the ids of the user's selected channels. If reading them throws, the error
            // is ignored and "localboards" is sent as an empty array.
            userChannelList = (ArrayList<ChannelItem>) ChannelManager.getInstance(jiazhang100Application.getJz100ApplicationInstance().getSQLHelper()).getSelectedChannels();
        } catch (Exception e) {
        }
        if (userChannelList != null && userChannelList.size() > 0) {
            for (int i = 0; i < userChannelList.size(); i++) {
                jsonArray.put(userChannelList.get(i).getId());
            }
        }
        // The app's channel name, sent as "channel".
        channel = StringUtils.getChannelName(this);
        String requestParams = null;
        RequestParams request;
        try {
            // JSONObject.put replaces existing keys, so the later "gradeId" put, read fresh from
            // preferences, is the value that is actually sent.
            jsonObject.put("gradeId", focusGrade); // 学段
            jsonObject.put("mobile", mobile); // 电话号码
            jsonObject.put("username", nickname); // 昵称
            jsonObject.put("verify", verify); // 认证code
            jsonObject.put("localboards", jsonArray); // 本地版块
            jsonObject.put("channel", channel); // 渠道
            jsonObject.put("deviceid", deviceId); // 设备ID

            jsonObject.put("openid", openId); // 第三方openid
            jsonObject.put("avatarUrl", avatarUrl); // 头像url
            jsonObject.put("gradeId", SharedPrefs.getConfigString(QQWxRegisterActivity.this, "focus_grade", "")); //学段
            jsonObject.put("tokenid", tokenId); // 微信unionId或者QQtoken

             request = new RequestParams("https://web.example/api/app/user/register/qq");
            // The whole payload is encrypted and sent as "params". A JSON or encryption failure is
            // rethrown before the request is posted.
            requestParams = RsaUtils.encrypt(jsonObject.toString(), "");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        request.addBodyParameter("params", requestParams);
        // onFinished dismisses the progress dialog that was shown at the start, whether the call
        // succeeds or fails.
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    String jsonString = RsaUtils.decrypt(response, "");
                    ResponseInfo messageInfo = JsonUtil.parseResponse(jsonString, BindPhoneInfo.class);
                    // Status 1 with isConflict 0 means the account was created. The uid, name,
                    // token and openId are stored, and tokenId is stored as "unionId" only in the
                    // "isWx" flow.
                    if (messageInfo.getStatus() == 1) {
                        BindPhoneInfo bindPhoneInfo = (BindPhoneInfo) messageInfo.getSuccess_response();
                        if (bindPhoneInfo.getIsConflict() == 0) { // 可以进行注册
                            Toast.makeText(QQWxRegisterActivity.this, messageInfo.getMsg(), Toast.LENGTH_SHORT).show();
                            SharedPrefs.putConfigString(QQWxRegisterActivity.this, "new_uid", ((BindPhoneInfo) (messageInfo.getSuccess_response())).getUid());
                            SharedPrefs.putConfigString(QQWxRegisterActivity.this, "UserName", bindPhoneInfo.getUsername());
                            SharedPrefs.putConfigString(QQWxRegisterActivity.this, "new_token", ((BindPhoneInfo) (messageInfo.getSuccess_response())).getToken());
                            SharedPrefs.putConfigString(QQWxRegisterActivity.this, "openId", openId);
                            if (hasUnionId) {
                                SharedPrefs.putConfigString(QQWxRegisterActivity.this, "unionId", tokenId);
                            }

                            // Records the sign-in with MobclickAgent under the provider tag "qq"
                            // in both flows.
                            MobclickAgent.onProfileSignIn("qq", ((BindPhoneInfo) (messageInfo.getSuccess_response())).getUid() + "");

                            // Announces the login to any receiver of this action before this
                            // screen moves on.
                            Intent loginIntent = new Intent("com.jiazhan100.action.LOGIN");

                            sendBroadcast(loginIntent);
                            navigateAfterLogin();
                        } else {
                            // On a conflict, the server's original uid is kept for rebindMobile,
                            // and its message is shown in the rebind dialog.
                            originalUid = bindPhoneInfo.getOriginal_uid(); // 获取原来uid用作再次绑定
                            // 提示用户是否重新绑定手机号
                            showBindConflictDialog(bindPhoneInfo.getMsg(), mobile);
                        }
                    } else {
                        Toast.makeText(QQWxRegisterActivity.this, messageInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onFinished() {
                // 取消菊花
                DialogUtils.dismissMessageDialog(QQWxRegisterActivity.this);
            }
        });

    }

    /**
     * 显示注册信息冲突提示框
     */
    private void showBindConflictDialog(String message, final String mobile) { // 显示是否重新绑定号码的提示框
        // The dialog is shown before its layout is set. Its width is three quarters of the screen
        // width, e.g. 810 px on a 1080 px wide screen.
        this.tipDialog = new Dialog(QQWxRegisterActivity.this, R.style.MyDialog);
        this.tipDialog.show();
        this.tipDialog.setContentView(R.layout.dialog_phone_bind_change);
        DialogUtils.setDialogWidth(this.tipDialog.getWindow(),
                com.braleno.garvovia.util.ScreenUtil.getScreenWidth((Context) QQWxRegisterActivity.this) * 3 / 4);
        TextView tipText = (TextView) tipDialog.findViewById(R.id.textDialogTip);
        // The server message may contain markup, so it is rendered as HTML.
        tipText.setText(Html.fromHtml(message));
        Button cancelButton = (Button) tipDialog.findViewById(R.id.dialog_button_cancel);
        Button confirmButton = (Button) tipDialog.findViewById(R.id.dialog_button_commit);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the progress dialog that rebindMobile's callbacks later dismiss.
                DialogUtils.showMessageDialog(QQWxRegisterActivity.this, "");
                rebindMobile(mobile);

            }
        });
    }

    /**
     * 重新绑定手机号码
     *
     * @param mobile
     *            用户手机号码
     */
    private void rebindMobile(final String mobile) {
        JSONObject jsonObject = new JSONObject();
        // currentUid comes from "new_uid". Only a successful registration writes that preference,
        // so here it holds whatever an earlier session stored, or "".
        String uid = SharedPrefs.getConfigString(QQWxRegisterActivity.this, "new_uid", "");
        try {
            jsonObject.put("originalUid", originalUid);
            jsonObject.put("mobile", mobile);
            jsonObject.put("currentUid", uid);
            // Fixed flag values sent with every rebind.
            jsonObject.put("source", 2);
            jsonObject.put("isRegister", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.example/index.php/Port_v2/Certification/rebindMobileWithUser");
        // Unlike the other requests here, this payload is sent as plain JSON, and the reply is
        // parsed without decryption.
        request.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.post(request, new RequestCallback() {

            @Override
            public void onSuccess(String response) {
                // 隐藏菊花
                DialogUtils.dismissMessageDialog(QQWxRegisterActivity.this);
                ResponseInfo messageInfo = JsonUtil.parseResponse(response, BindPhoneInfo.class);
                if (messageInfo.getStatus() == 1) {
                    BindPhoneInfo bindPhoneInfo = (BindPhoneInfo) messageInfo.getSuccess_response();
                    // After a successful rebind, registration is retried with the current field
                    // contents and the same code. Another conflict reply would open the dialog
                    // again.
                    registerAccount(mobile, nicknameInput.getText().toString(), identifyInput.getText().toString());
                } else {
                    Toast.makeText(QQWxRegisterActivity.this, messageInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(String error) {
                // 隐藏菊花
                DialogUtils.dismissMessageDialog(QQWxRegisterActivity.this);
                Toast.makeText(QQWxRegisterActivity.this, "", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 登录成功后根据是否已选择学段跳转
     */
    private void navigateAfterLogin() {
        // Both branches open the next screen, finish LoginActivity, RegisterActivity and
        // WelcomeActivity through their static instance fields when they are still set, and then
        // finish this screen, so Back does not lead back into the login flow.
        if (!TextUtils.isEmpty(focusGrade)) {// 已经选择过学段，跳转主页
            Intent intent = new Intent(QQWxRegisterActivity.this, MainActivity.class);
            startActivity(intent);
            if (LoginActivity.instance != null) {
                LoginActivity.instance.finish();
            }
            if (RegisterActivity.instance != null) {
                RegisterActivity.instance.finish();
            }
            if (WelcomeActivity.instance != null) {
                WelcomeActivity.instance.finish();
            }
            finish();
        } else {
            // 跳转到选择学段页面
            Intent intent = new Intent(QQWxRegisterActivity.this, ChooseFocusGradeActivity.class);

            startActivity(intent);
            if (LoginActivity.instance != null) {
                LoginActivity.instance.finish();
            }
            if (RegisterActivity.instance != null) {
                RegisterActivity.instance.finish();
            }
            if (WelcomeActivity.instance != null) {
                WelcomeActivity.instance.finish();
            }
            finish();
        }
    }
}
