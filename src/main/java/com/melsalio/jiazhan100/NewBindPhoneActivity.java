/*
 * Lets a user attach a phone number to an account: one button asks the server for a verification
 * code and starts a one-second countdown, and the other either submits the number and code or
 * hands them to ChangeUserNameActivity. Intent extras read in onCreate pick the mode (qqRegister,
 * wxRegister, changePhone or plain login), and that mode decides which identifiers are loaded and
 * where click sends a confirmed entry. Request bodies are JSON strings encrypted with RsaUtils,
 * and replies are decrypted, with status 1 meaning success. The countdown value is shared between
 * a Timer thread, which lowers it, and handler, which redraws the button.
 */
package com.melsalio.jiazhan100;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.crypto.RsaUtils;
import com.braleno.garvovia.entity.NewPhoneRegisterLoginInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.DeviceIdHelper;
import com.braleno.garvovia.util.PhoneValidator;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

@ContentView(R.layout.activity_new_bind_phone)
public class NewBindPhoneActivity extends BaseActivity {
    /**
     * Holds the running activity from onCreate until onDestroy and is null outside that span.
     */
    public static NewBindPhoneActivity instance = null;
    @ViewInject(R.id.et_phone_num)
    private EditText phoneEdit;
    @ViewInject(R.id.et_identify)
    private EditText identifyEdit;
    @ViewInject(R.id.btn_get_identify)
    private Button getIdentifyButton;
    @ViewInject(R.id.btn_confirm)
    private Button confirmButton;

    /**
     * Only loaded in plain-login mode; submitBindPhone takes the uid from it and hands it to
     * Navigator after a successful bind.
     */
    private NewPhoneRegisterLoginInfo loginInfo;
    private String uid;
    private boolean changePhone;
    private boolean qqRegister;
    private boolean wxRegister;
    private String tokenId;
    private String openId;
    private String unionId;

    private Timer timer;
    /**
     * A value below zero means no countdown is running, which is what lets sendVerifyCode post a
     * request.
     */
    private int countdown = -1;
    /**
     * Created up front so the first startCountdown can schedule it; startCountdown builds a new
     * one after stopCountdown has cancelled and cleared this one.
     */
    private TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            countdown--;
            Message msg = new Message();
            msg.what = MSG_COUNTDOWN;
            handler.sendMessage(msg);
        }
    };
    private static final int MSG_COUNTDOWN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // All three flags default to false, so an intent without extras falls through to
        // plain-login mode.
        changePhone = getIntent().getBooleanExtra("changePhone", false);
        qqRegister = getIntent().getBooleanExtra("qqRegister", false);
        wxRegister = getIntent().getBooleanExtra("wxRegister", false);

        // The checks run in the same order as in click, so when several flags are set, qqRegister
        // wins, then wxRegister, and uid or loginInfo stay unloaded.
        if (qqRegister) {
            openId = getIntent().getStringExtra("openId");
            tokenId = getIntent().getStringExtra("tokenid");
        } else if (wxRegister) {
            openId = getIntent().getStringExtra("openId");
            unionId = getIntent().getStringExtra("unionId");

        } else if (changePhone) {
            uid = SharedPrefs.getConfigString(this, "new_uid", "");
        } else {
            loginInfo = (NewPhoneRegisterLoginInfo) getIntent().getSerializableExtra("loginInfo");
        }
    }

    // 获取验证码
    private void sendVerifyCode(String mobile) {
        JSONObject object = new JSONObject();
        String encParams;

        try {
            // The device id is sent with the mobile number; type is fixed at 1 for this request.
            String deviceId = new DeviceIdHelper(this).getDeviceId().toString();

            object.put("mobile", mobile);
            object.put("type", 1);
            object.put("deviceid", deviceId);

            // Any failure while building or encrypting the body is rethrown unchecked, so it ends
            // the click handler instead of being shown to the user.
            encParams = RsaUtils.encrypt(object.toString(), "");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        RequestParams httpRequest = new RequestParams("https://api.school.example/api/app/user/verify/send");
        httpRequest.addBodyParameter("params", encParams);
        // While a countdown is running (0 to 60), a second tap builds the body but sends nothing.
        if (countdown < 0) {
            HttpRequestManager.post(httpRequest, new RequestCallback() {
                @Override
                public void onError(String error) {
                    Toast.makeText(NewBindPhoneActivity.this, "", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String response) {
                    JSONObject jsonObject;

                    try {
                        String decResponse = RsaUtils.decrypt(response, "");
                        jsonObject = new JSONObject(decResponse);

                        // Any status other than 1 is treated as a failure whose message is read
                        // from error_response.msg; parse errors are only printed.
                        if (jsonObject.getInt("status") == 1) {
                            Toast.makeText(NewBindPhoneActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                            // The timer starts before countdown is set to 60; each tick then
                            // lowers it by one, so the button shows 59, 58, … 0, and the tick
                            // after 0 brings it to -1 and frees the button.
                            startCountdown();
                            countdown = 60;
                        } else {
                            Toast.makeText(NewBindPhoneActivity.this, jsonObject.getJSONObject("error_response").getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    // 提交绑定换绑手机
    private void submitBindPhone(final String mobile, String verify) {
        JSONObject object = new JSONObject();
        String encParams;

        try {
            object.put("mobile", mobile);
            // In changePhone mode the uid comes from the "new_uid" preference; in plain-login mode
            // it comes from loginInfo.
            if (changePhone) {
                object.put("uid", uid);
            } else {
                object.put("uid", loginInfo.getUid());
            }
            object.put("verify", verify);

            encParams = RsaUtils.encrypt(object.toString(), "");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        RequestParams httpRequest = new RequestParams("https://api.school.example/api/app/user/certification");
        httpRequest.addBodyParameter("params", encParams);
        HttpRequestManager.post(httpRequest, new RequestCallback() {
            @Override
            public void onError(String error) {
                Toast.makeText(NewBindPhoneActivity.this, "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject;

                try {
                    String decResponse = RsaUtils.decrypt(response, "");
                    jsonObject = new JSONObject(decResponse);

                    if (jsonObject.getInt("status") == 1) {
                        Toast.makeText(NewBindPhoneActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                        // Returns the new number to the caller under "phone" with RESULT_OK and
                        // closes this screen.
                        if (changePhone) {        // changePhone为true，则为换绑
                            Intent intent = new Intent();
                            intent.putExtra("phone", mobile);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {            // 绑定成功，直接登录
                            Navigator.onLoginSuccess(NewBindPhoneActivity.this, loginInfo);
                        }
                    } else {
                        Toast.makeText(NewBindPhoneActivity.this, jsonObject.getJSONObject("error_response").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    // QQ用户绑定手机
    private void startQqRegister(String phone, String verify) {
        // Nothing is checked with the server here; the phone number and code go to
        // ChangeUserNameActivity along with openId and tokenid for that screen to use.
        Intent intent = new Intent(this, ChangeUserNameActivity.class);
        intent.putExtra("qqRegister", true);
        intent.putExtra("openId", openId);
        intent.putExtra("tokenid", tokenId);
        intent.putExtra("mobile", phone);
        intent.putExtra("verify", verify);
        startActivity(intent);  
    }

    //微信用户绑定手机
    private void startWxRegister(String phone, String verify) {
        // Same hand-off as startQqRegister, but it carries unionId instead of tokenid.
        Intent intent = new Intent(this, ChangeUserNameActivity.class);
        intent.putExtra("wxRegister", true);
        intent.putExtra("openId", openId);
        intent.putExtra("unionId", unionId);
        intent.putExtra("mobile", phone);
        intent.putExtra("verify", verify);
        startActivity(intent);
    }

    private void startCountdown() {
        // Doing nothing when a timer already exists keeps a second schedule from doubling the tick
        // rate.
        if (timer == null) {
            // A daemon timer thread does not keep the process alive.
            timer = new Timer(true);

            // A cancelled TimerTask cannot be scheduled again, so the one cleared by stopCountdown
            // is rebuilt here.
            if (countdownTask == null) {
                countdownTask = new TimerTask() {
                    @Override
                    public void run() {
                        countdown--;
                        Message msg = new Message();
                        msg.what = MSG_COUNTDOWN;
                        handler.sendMessage(msg);
                    }
                };
            }
            // The first tick runs at once and the rest follow every 1000 ms on the timer's own
            // thread.
            timer.schedule(countdownTask, 0L, 1000L);
        }
    }

    private void stopCountdown() {
        if (timer != null) {
            // A cancelled Timer cannot be reused, so both it and its task are set to null, and the
            // next startCountdown makes fresh ones.
            timer.cancel();
            timer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_COUNTDOWN:
                    // Below zero, the button becomes clickable again with its normal background
                    // and the timer stops; from zero up, it stays disabled and shows the seconds
                    // left.
                    if (countdown < 0) {
                        getIdentifyButton.setText("");
                        getIdentifyButton.setClickable(true);
                        getIdentifyButton.setBackground(getResources().getDrawable(R.drawable.corners_bg));
                        stopCountdown();
                    } else {
                        getIdentifyButton.setClickable(false);
                        getIdentifyButton.setBackground(getResources().getDrawable(R.drawable.corner_bg_gray));
                        getIdentifyButton.setText("" + countdown + "");
                    }

                    break;
            }

        }
    };

    /**
     * xUtils sends clicks on these three view ids to this method.
     */
    @Event(value = {R.id.btn_get_identify, R.id.btn_confirm, R.id.back})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_get_identify:
                // Only a number that passes PhoneValidator is sent; otherwise a toast asks for a
                // valid phone.
                String mobile = phoneEdit.getText().toString();
                if (PhoneValidator.isMobileNumber(mobile)) {
                    sendVerifyCode(mobile);
                } else {
                    Toast.makeText(this, getResources().getText(R.string.toast_pls_input_right_phone), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_confirm:
                String phone = phoneEdit.getText().toString();
                String verify = identifyEdit.getText().toString();
                // The phone number is checked first, then the code must be non-empty, and only
                // then is the mode chosen.
                if (!PhoneValidator.isMobileNumber(phone)) {
                    Toast.makeText(this, getResources().getText(R.string.toast_pls_input_right_phone), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(verify)) {
                    Toast.makeText(this, getResources().getText(R.string.toast_pls_input_identify), Toast.LENGTH_SHORT).show();
                } else {
                    // The two sign-up modes go to the next screen without a server call;
                    // changePhone and plain login both go through submitBindPhone.
                    if (qqRegister) {   // QQ登录绑定手机
                        startQqRegister(phone, verify);
                    } else if (wxRegister) {  //wx登录绑定手机
                        startWxRegister(phone, verify);
                    } else {    // 应属登录成功步骤
                        submitBindPhone(phone, verify);
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so it no longer points at a destroyed activity.
        instance = null;
    }
}
