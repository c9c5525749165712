/*
 * Lets a user recover a password by entering a username, a phone number and a verification code.
 * Tapping get-code checks the phone number and posts an RSA-encrypted request to send a code.
 * Tapping confirm checks all three fields and posts an encrypted check request; when it passes,
 * the returned uid and username go to NewResetPasswordActivity, and this screen closes once that
 * screen returns RESULT_OK. The shared count field drives a cooldown: a Timer thread lowers it
 * each second and posts a tick to the main-thread handler, which shows the seconds left and
 * disables the button until count drops below zero.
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
import com.braleno.garvovia.crypto.RsaUtils;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.DeviceIdHelper;
import com.braleno.garvovia.util.PhoneValidator;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.json.JSONObject;

@ContentView(value = R.layout.activity_find_back_pwd)
public class FindBackPwdActivity extends BaseActivity{


    /**
     * Message.what value the timer tasks post, so the handler can tell a countdown tick from other
     * messages.
     */
    private  static  final int  MSG_COUNTDOWN = 1;//倒数
    /**
     * Request code used when opening the reset screen; onActivityResult matches it to decide
     * whether to close this screen.
     */
    private static final int REQUEST_RESET_PASSWORD = 10;

    @ViewInject(value = R.id.et_username)
    private EditText usernameInput;
    @ViewInject(value = R.id.et_phone_num)
    private EditText phoneInput;

    @ViewInject(value = R.id.et_identify)
    private EditText identifyInput;

    @ViewInject(value = R.id.btn_get_identify)
    private Button  getIdentifyButton;

    // 倒数
    private int count = -1;
    /**
     * Null whenever no countdown runs: startTimer builds a new Timer only when this is null, and
     * stopTimer cancels it and sets it back to null, so each cooldown gets a fresh Timer.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }




    /**
     * Builds the JSON mobile, type 2 and deviceid, encrypts it and sends it as the single "params"
     * body field. Any failure while building or encrypting is rethrown as a RuntimeException and
     * is not handled here. The request is built on every call, but it is only sent while count is
     * below zero, so taps during a cooldown send nothing.
     */
    private void sendIdentifyCode(String mobile){
        JSONObject jsonObject = new JSONObject();
        String params;
        try {
            DeviceIdHelper deviceIdHelper = new DeviceIdHelper(this);
            String deviceId = deviceIdHelper.getDeviceId().toString();
            jsonObject.put("mobile", mobile);
            jsonObject.put("type", 2);
            jsonObject.put("deviceid", deviceId);
            params = RsaUtils.encrypt(jsonObject.toString(),"");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        RequestParams httpRequest =  new RequestParams("https://portal.example/api/app/user/verify/send");
        httpRequest.addBodyParameter("params", params);

        // 倒计时中不重复发送
        if(count < 0){
            HttpRequestManager.sendRequest(httpRequest, new RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        String decryptStr = RsaUtils.decrypt(response,"");
                        JSONObject jsonObject = new JSONObject(decryptStr);
                        // Status 1 means the code was sent: the server message is shown, the timer
                        // starts and the cooldown is set to 60.
                        if(jsonObject.getInt("status")==1){
                            Toast.makeText(FindBackPwdActivity.this,jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                            startTimer();
                            count = 60;

                        }else{
                            // Other statuses carry their text under error_response.msg; decryption
                            // or JSON errors are only printed and leave the button as it was.
                            Toast.makeText(FindBackPwdActivity.this,jsonObject.getJSONObject("error_response").getString("msg"), Toast.LENGTH_SHORT).show();

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    Toast.makeText(FindBackPwdActivity.this,"", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onFinished() {

                }
            });
        }

    }

    //开始倒计时
    private void startTimer(){
        // The null checks keep a second call from stacking another Timer while one is running. A
        // TimerTask cannot be scheduled again once it is cancelled, so a new one is made here
        // after stopTimer has cleared the field.
        if(timer==null){
            timer=new Timer(true);
            if(timerTask==null){
                timerTask=new TimerTask() {
                    @Override
                    public void run() {
                        count--;
                        Message message=new Message();
                        message.what=MSG_COUNTDOWN;
                        handler.sendMessage(message);
                    }
                };
            }

            // First tick runs at once, then every 1000 ms. Worked example with count 60: the ticks
            // show 59, 58, … 0, and the next tick makes count -1, which makes the handler restore
            // the button and stop the timer.
            timer.schedule(timerTask,0,1000);

        }

    }
    // 停止倒数
    private void stopTimer(){
        if(timer!=null){

            // Cancelling the Timer drops its scheduled task and ends its thread; nulling both
            // fields lets the next startTimer build new ones.
            timer.cancel();
            timer=null;

        }

        if(timerTask!=null){
            timerTask.cancel();
            timerTask=null;
        }

    }

    /**
     * Task created when the activity is constructed and used by the first countdown; its body
     * matches the task built in startTimer.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer thread, so it only lowers count and hands the UI update to the
            // handler.
            count--;
            Message message =new Message();
            message.what=MSG_COUNTDOWN;
            handler.sendMessage(message);

        }
    };

    /**
     * Created when the activity is constructed on the main thread, so handleMessage runs on the
     * main thread and may touch the button.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_COUNTDOWN:
                    // A count below zero means the cooldown is over: the button becomes clickable
                    // again, its normal background comes back and the timer is stopped.
                    if(count<0){
                        getIdentifyButton.setText("");
                        getIdentifyButton.setClickable(true);
                        getIdentifyButton.setBackground(getResources().getDrawable(R.drawable.corners_bg));
                        stopTimer();
                    }else{
                        // 倒数，按钮不能点
                        getIdentifyButton.setClickable(false);
                        getIdentifyButton.setBackground(getResources().getDrawable(R.drawable.corner_bg_gray));
                        // Shows the seconds remaining as the button text.
                        getIdentifyButton.setText(""+count+"");
                    }

                    break;
            }
        }
    };

    /**
     * Sends the username, mobile and code, encrypted the same way as the send request. A build or
     * encryption failure is rethrown as a RuntimeException without its cause.
     */
    private void checkIdentify(String username, String mobile, String verify){
        JSONObject jsonObject = new JSONObject();
        String params;
        try {
            jsonObject.put("username",username);
            jsonObject.put("mobile",mobile);
            jsonObject.put("verify",verify);
            params = RsaUtils.encrypt(jsonObject.toString(),"");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
        RequestParams httpRequest =  new RequestParams("https://portal.example/api/app/user/password/check");
        httpRequest.addBodyParameter("params", params);
        HttpRequestManager.sendRequest(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    String decryptStr = RsaUtils.decrypt(response,"");
                    JSONObject jsonObject = new JSONObject(decryptStr);
                    // Status 1 means the code matched. The uid and username from success_response
                    // are forwarded, so the reset screen works on the account the server named.
                    if(jsonObject.getInt("status")==1){
                        // 验证通过 设置密码
                        String uid = jsonObject.getJSONObject("success_response").getString("uid");
                        String username = jsonObject.getJSONObject("success_response").getString("username");
                        Intent intent = new Intent(FindBackPwdActivity.this,NewResetPasswordActivity.class);
                        intent.putExtra("uid",uid);
                        intent.putExtra("username",username);
                        // Started for result so that onActivityResult can close this screen once
                        // the reset succeeds.
                        startActivityForResult(intent,REQUEST_RESET_PASSWORD);

                    }else{
                        Toast.makeText(FindBackPwdActivity.this,jsonObject.getJSONObject("error_response").getString("msg"), Toast.LENGTH_SHORT).show();

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(FindBackPwdActivity.this,errorMsg, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFinished() {
            }
        });

    }

    /**
     * One handler for three view ids bound through the xUtils Event annotation. It reads all three
     * inputs on every click, even for back.
     */
    @Event(value = {R.id.back, R.id.btn_confirm, R.id.btn_get_identify})
    private void click(View v){
        String username = usernameInput.getText().toString();
        String phoneNum = phoneInput.getText().toString();
        String identify = identifyInput.getText().toString();
        switch (v.getId()){
            case  R.id.back:
                finish();
                break;
            case  R.id.btn_confirm:
                // 下一步
                if(TextUtils.isEmpty(username)){
                    Toast.makeText(this, getResources().getText(R.string.please_input_username), Toast.LENGTH_SHORT).show();
                }else if (!PhoneValidator.isMobile(phoneNum)){
                    Toast.makeText(this, getResources().getText(R.string.toast_pls_input_right_phone), Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(identify)){
                    Toast.makeText(this, getResources().getText(R.string.toast_pls_input_identify), Toast.LENGTH_SHORT).show();
                }else{
                    checkIdentify(username,phoneNum,identify);

                }
                break;
            case  R.id.btn_get_identify:
                // 获取验证码
                if (!PhoneValidator.isMobile(phoneNum)){
                    Toast.makeText(this, getResources().getText(R.string.toast_pls_input_right_phone), Toast.LENGTH_SHORT).show();
                }else{
                    String mobile = phoneInput.getText().toString();
                    sendIdentifyCode(mobile);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case  REQUEST_RESET_PASSWORD:
                // Any other result code leaves this screen open so the user can try again.
                if(resultCode== RESULT_OK){
                    finish();
                }
                break;
        }
    }
}
