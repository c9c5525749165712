/*
 * Runs the first step of password recovery: the user requests a verification code for a valid
 * phone number, then submits the number and code to get the account's uid and username.
 * requestVerifyCode sends an RSA-encrypted request and, on success, starts a one-second countdown
 * that locks the code button. A Timer thread decrements the shared countdown field and posts to
 * uiHandler, which updates the button on the main thread. checkVerifyCode posts plain JSON, and on
 * success openResetPassword forwards the account data and the caller's routing flags to
 * ResetPasswordActivity.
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

import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.crypto.RsaUtils;
import com.braleno.garvovia.entity.PhoneVerifyInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.DeviceIdHelper;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.PhoneValidator;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_retrieve_password)
public class RetrievePasswordActivity extends BaseActivity {

	// 手机号码
	@ViewInject(R.id.et_phone_num)
	private EditText phoneInput;
	// 输入验证码
	@ViewInject(R.id.et_identify)
	private EditText codeInput;
	// "获取验证码"
	@ViewInject(R.id.btn_get_identify)
	private Button getCodeButton;

	/**
	 * Routing flags from the caller; they are not used here but are passed on unchanged to
	 * ResetPasswordActivity.
	 */
	private boolean fromMain = false;
	private boolean fromOutside = false;
	private boolean fromThread = false;

	private boolean toTask = false;

	private static final int MSG_COUNTDOWN = 1;
	// 设备ID
	private String deviceId;
	// 倒计时定时器
	private Timer countdownTimer;
	/**
	 * Seconds left before another code can be requested. -1 means no countdown, and
	 * requestVerifyCode only sends while the value is below 0.
	 */
	private int countdown = -1;
	/**
	 * Runs on the Timer's thread, so it only updates the counter and posts a message instead of
	 * touching views.
	 */
	private TimerTask countdownTask = new TimerTask() {

		@Override
		public void run() {
			countdown--;
			Message message = new Message();
			message.what = MSG_COUNTDOWN;
			uiHandler.sendMessage(message);
		}
	};

	/**
	 * The Handler is created during field initialisation on the main thread, where the activity is
	 * built, so its messages are handled where the button may be changed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_COUNTDOWN:
				// Once the counter is set to 60, the ticks show 59 down to 0. The tick that makes
				// it -1 re-enables the button and stops the timer.
				if (countdown < 0) {
					getCodeButton.setText("");
					getCodeButton.setClickable(true);
					getCodeButton.setBackground(getResources().getDrawable(
							R.drawable.corners_bg));

					stopCountdown();
				} else {
					getCodeButton.setClickable(false);
					getCodeButton.setBackground(getResources().getDrawable(
							R.drawable.corner_bg_gray));
					getCodeButton.setText("" + countdown + "");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fromMain = getIntent().getBooleanExtra("frommain", false);
		fromOutside = getIntent().getBooleanExtra("fromHaowai", false);
		fromThread = getIntent().getBooleanExtra("fromThread", false);
		toTask = getIntent().getBooleanExtra("toTask", false);

		DeviceIdHelper helper = new DeviceIdHelper(this);
		deviceId = helper.getDeviceId().toString();
	}

	// 开始倒计时
	private void startCountdown() {
		if (countdownTimer == null) {
			// A daemon timer, so its thread does not keep the process alive; the null check
			// prevents a second timer while one is running.
			countdownTimer = new Timer(true);
			// stopCountdown discards the task because a cancelled TimerTask cannot be scheduled
			// again, so a fresh one is built here.
			if (countdownTask == null) {
				countdownTask = new TimerTask() {

					@Override
					public void run() {
						countdown--;
						Message message = new Message();
						message.what = MSG_COUNTDOWN;
						uiHandler.sendMessage(message);
					}
				};
			}
			// No initial delay, then one tick per second.
			countdownTimer.schedule(countdownTask, 0, 1000);
		}
	}

	// 停止倒计时
	private void stopCountdown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			// A cancelled Timer cannot be reused, so the field is cleared to let startCountdown
			// create a new one.
			countdownTimer = null;
		}

		if (countdownTask != null) {
			countdownTask.cancel();
			countdownTask = null;
		}
	}

	@Event(value = { R.id.back, R.id.btn_get_identify, R.id.btn_next })
	private void click(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		// 点击获取验证码
		case R.id.btn_get_identify:
			String phoneNumber = phoneInput.getText().toString();
			// The same PhoneValidator check guards both buttons, so neither request is sent for a
			// number it rejects.
			if (!PhoneValidator.isPhoneNumber(phoneNumber)) {
				Toast.makeText(this,
						getResources().getText(R.string.toast_pls_input_right_phone),
						Toast.LENGTH_SHORT).show();
				return;
			}

			requestVerifyCode(phoneNumber);

			break;
		// 点击下一步
		case R.id.btn_next:
			String phone = phoneInput.getText().toString();
			String identify = codeInput.getText().toString();

			if (!PhoneValidator.isPhoneNumber(phone)) {
				Toast.makeText(this,
						getResources().getText(R.string.toast_pls_input_right_phone),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(identify)) {
				Toast.makeText(this,
						getResources().getText(R.string.toast_pls_input_identify),
						Toast.LENGTH_SHORT).show();
				return;
			}

			checkVerifyCode(phone, identify);
			break;
		}
	}

	// 获取验证码
	private void requestVerifyCode(String phone) {
		// 获取验证码请求参数
		JSONObject params = new JSONObject();
		String strParams = null;
		try {
			// 设备号
			if (!TextUtils.isEmpty(deviceId)) {
				params.put("deviceid", deviceId);
			}
			// 手机号码
			params.put("mobile", phone);
			params.put("type", 3);
			strParams = RsaUtils.encrypt(params.toString(), "");
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		RequestParams request = new RequestParams("https://api.family-forum.example/index.php/Port_v2/Certification/sendMobileVerify");
		request.addBodyParameter("params", strParams);
		// While a countdown is running this returns without sending, even though the payload has
		// already been built.
		if (countdown < 0) {
			HttpRequestManager.post(request, new RequestCallback() {
				@Override
				public void onSuccess(String data) {
					try {
						String resultStr = RsaUtils.decrypt(data, "");
						ResponseInfo<PhoneVerifyInfo> result = JsonUtil.parseResponse(
								resultStr, PhoneVerifyInfo.class);
						if (result.getStatus() == 1) {
							// 获取验证码成功
							Toast.makeText(RetrievePasswordActivity.this, result.getMsg(),
									Toast.LENGTH_SHORT).show();

							// 开始倒计时
							startCountdown();
							// Set just after scheduling; the handler reads this value on each tick
							// to decide what the button shows.
							countdown = 60;
						} else {
							// 获取验证码失败
							Toast.makeText(RetrievePasswordActivity.this,
									result.getError_response().getMsg(), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(String status) {
					Toast.makeText(RetrievePasswordActivity.this, "",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFinished() {

				}
			});
		}
	}

	// 校验验证码是否正确
	private void checkVerifyCode(String phone, String code) {
		DialogUtils.showMessageDialog(this, "");

		JSONObject params = new JSONObject();
		try {
			params.put("mobile", phone);
			params.put("verificationcode", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams request = new RequestParams("https://api.family-forum.example/index.php/Port_v2/Certification/checkVerifyToGetUser");
		request.addBodyParameter("params", params.toString());
		// The check request is not encrypted and its reply is parsed directly, unlike the code
		// request.
		HttpRequestManager.post(request, new RequestCallback() {
			@Override
			public void onSuccess(String data) {
				DialogUtils.dismissMessageDialog(RetrievePasswordActivity.this);
				ResponseInfo<PhoneVerifyInfo> result = JsonUtil.parseResponse(data,
						PhoneVerifyInfo.class);
				if (result.getStatus() == 1) {
					// 手机验证成功，打开重置密码界面
					openResetPassword(result.getSuccess_response().getUid(), result
							.getSuccess_response().getUsername());
				} else {
					// 手机验证失败
					Toast.makeText(RetrievePasswordActivity.this,
							result.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(String s) {
				DialogUtils.dismissMessageDialog(RetrievePasswordActivity.this);
				Toast.makeText(RetrievePasswordActivity.this, "", Toast.LENGTH_SHORT)
						.show();

			}

			@Override
			public void onFinished() {

			}
		});
	}

	// 打开重置密码界面
	private void openResetPassword(String userId, String userName) {
		Intent intent = new Intent(RetrievePasswordActivity.this,
				ResetPasswordActivity.class);
		intent.putExtra("uid", userId);
		intent.putExtra("username", userName);
		intent.putExtra("frommain", fromMain);

		intent.putExtra("fromHaowai", fromOutside);

		intent.putExtra("fromThread", fromThread);
		intent.putExtra("toTask", toTask);
		startActivity(intent);
		// Finishing here means going back from ResetPasswordActivity skips this screen.
		finish();
	}
}
