/*
 * Confirms the user still owns the current phone number before changing it. The number arrives as
 * the "phone" extra and is shown on screen. The get-code button asks the server to text a code and
 * starts a 60-second countdown that disables the button. The confirm button checks the typed code
 * with the server and, if it passes, opens NewBindPhoneActivity for a result. The new number that
 * screen returns is passed back to this screen's caller, and this screen then finishes.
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
import android.widget.TextView;
import android.widget.Toast;

import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.crypto.RsaUtils;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.DeviceIdHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_check_old_phone)
public class CheckOldPhoneActivity extends BaseActivity{

  /**
   * This request code lets onActivityResult recognise the result coming back from
   * NewBindPhoneActivity.
   */
  private static final int REQUEST_CHANGE_PHONE = 10;
  private static final int MSG_COUNTDOWN = 0x01;

  @ViewInject(R.id.tv_old_phone)
  private TextView oldPhoneText;
  @ViewInject(R.id.et_identify)
  private EditText identifyInput;
  @ViewInject(R.id.btn_get_identify)
  private Button getIdentifyButton;

  /**
   * A value of -1 means no countdown is running. sendVerifyCode only posts while the value is
   * negative, so taps during a countdown send nothing.
   */
  private int countdownSeconds = -1;
  private String phone;
  private Timer timer;
  /**
   * This runs on the Timer's background thread, so it only decrements the count and posts a
   * message. All view changes happen in the handler on the main thread.
   */
  private TimerTask countdownTask = new TimerTask() {
    @Override public void run() {
      countdownSeconds--;
      Message message = new Message();
      message.what = MSG_COUNTDOWN;
      handler.sendMessage(message);
    }
  };

  /**
   * The handler is created during construction on the main thread, so handleMessage runs there and
   * may change the button.
   */
  @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case MSG_COUNTDOWN:
          // Once the value is set to 60, each one-second tick lowers it by one. The button stays
          // disabled and shows the count while it is 0 or more. The tick that brings it to -1
          // restores the button and stops the timer.
          if (countdownSeconds < 0) {
            getIdentifyButton.setText("");
            getIdentifyButton.setClickable(true);
            getIdentifyButton.setBackground(getResources().getDrawable(R.drawable.corners_bg));
            stopCountdown();
          } else {
            getIdentifyButton.setClickable(false);
            getIdentifyButton.setBackground(getResources().getDrawable(R.drawable.corner_bg_gray));
            getIdentifyButton.setText("" + countdownSeconds + "");
          }
          break;
      }
    }
  };
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    phone = getIntent().getStringExtra("phone");
    oldPhoneText.setText("" + phone);
  }

  private void sendVerifyCode(String phone) {
    String params = null;
    try {
      String deviceId = new DeviceIdHelper(CheckOldPhoneActivity.this).getDeviceId().toString();
      JSONObject paramObj = new JSONObject();
      paramObj.put("mobile", phone);
      paramObj.put("type", 3);
      paramObj.put("deviceid", deviceId);

      params = RsaUtils.encrypt(paramObj.toString(), "");
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }

    RequestParams request = new RequestParams("https://service.example/api/app/user/verify/send");
    request.addBodyParameter("params", params);
    // This guard is the only thing that stops a second code request while a countdown is active.
    if (countdownSeconds < 0) {
      HttpRequestManager.post(request, new RequestCallback() {
        @Override
        public void onSuccess(String result) {
          try {
            String resultStr = RsaUtils.decrypt(result, "");
            JSONObject jsonObject = new JSONObject(resultStr);
            if ((jsonObject.getInt("status") == 1)) {
              Toast.makeText(
                  CheckOldPhoneActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT)
                  .show();
              startCountdown();
              // The count is set to 60 right after the timer is scheduled. Until then it is still
              // negative, so the first tick's handler may see it as idle.
              countdownSeconds = 60;
            } else {
              Toast.makeText(CheckOldPhoneActivity.this,
                  jsonObject.getJSONObject("error_response").getString("msg"),
                  Toast.LENGTH_SHORT).show();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override public void onError(String error) {
          Toast.makeText(CheckOldPhoneActivity.this, "", Toast.LENGTH_SHORT).show();
        }

        @Override public void onFinished() {

        }
      });
    }
  }

  private void checkVerifyCode(String phone, String identify) {
    String params = null;
    try {
      JSONObject paramObj = new JSONObject();
      paramObj.put("mobile", phone);
      paramObj.put("verify", identify);

      params = RsaUtils.encrypt(paramObj.toString(), "");
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }

    RequestParams request = new RequestParams("https://service.example/api/app/user/verify/check");
    request.addBodyParameter("params", params);
    HttpRequestManager.post(request, new RequestCallback() {
      @Override
      public void onSuccess(String result) {
        try {
          String resultStr = RsaUtils.decrypt(result, "");
          JSONObject jsonObject = new JSONObject(resultStr);
          if ((jsonObject.getInt("status") == 1)) {
            // The code was accepted, so the new-number screen opens in change mode. Its result
            // comes back through onActivityResult.
            Intent intent = new Intent(CheckOldPhoneActivity.this, NewBindPhoneActivity.class);
            intent.putExtra("changePhone", true);
            startActivityForResult(intent, REQUEST_CHANGE_PHONE);
          } else {
            Toast.makeText(CheckOldPhoneActivity.this,
                jsonObject.getJSONObject("error_response").getString("msg"),
                Toast.LENGTH_SHORT).show();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override public void onError(String error) {
        Toast.makeText(CheckOldPhoneActivity.this, "", Toast.LENGTH_SHORT).show();
      }

      @Override public void onFinished() {

      }
    });
  }

  /**
   * Does nothing while a timer exists. It rebuilds the task when stopCountdown has nulled it,
   * because a cancelled TimerTask cannot be scheduled again. Timer(true) runs on a daemon thread,
   * and ticks start at once and repeat every 1000 ms.
   */
  private void startCountdown() {
    if (timer == null) {
      timer = new Timer(true);
      if (countdownTask == null) {
        countdownTask = new TimerTask() {
          @Override public void run() {
            countdownSeconds--;
            Message message = new Message();
            message.what = MSG_COUNTDOWN;
            handler.sendMessage(message);
          }
        };
      }
      timer.schedule(countdownTask, 0, 1000);
    }
  }

  /**
   * Both the timer and the task are cancelled and nulled, so the next startCountdown builds fresh
   * ones instead of reusing dead objects.
   */
  private void stopCountdown() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    if (countdownTask != null) {
      countdownTask.cancel();
      countdownTask = null;
    }
  }

  @Event(value = { R.id.back, R.id.btn_confirm, R.id.btn_get_identify }) private void click(View v) {
    switch (v.getId()) {
      case R.id.back:
        finish();
        break;
      case R.id.btn_confirm:
        String identify = identifyInput.getText().toString();
        // An empty code only triggers a toast. No check request is sent.
        if (TextUtils.isEmpty(identify)) {
          Toast.makeText(this, getResources().getText(R.string.toast_pls_input_identify),
              Toast.LENGTH_SHORT).show();
        } else {
          checkVerifyCode(phone, identify);
        }
        break;
      case R.id.btn_get_identify:
        sendVerifyCode(phone);
        break;
      default:
        break;
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case REQUEST_CHANGE_PHONE:
        // Only a successful change is forwarded. The new number from NewBindPhoneActivity is
        // passed back under the same "phone" key, and this screen closes.
        if (resultCode == RESULT_OK) {
          String newPhone = data.getStringExtra("phone");
          Intent intent = new Intent();
          intent.putExtra("phone", newPhone);
          setResult(RESULT_OK, intent);
          finish();
        }
        break;
      default:
        break;
    }
  }
}
