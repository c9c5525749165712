/*
 * Completes phone registration. The user enters a username, password, the SMS code and an optional
 * recommender. The form is encrypted with RsaUtils and posted to the register endpoint, together
 * with the mobile number from the launching intent, the device id, the channel name and the ids of
 * the locally selected channels. A one-second Timer drives a 60-second countdown through
 * timerHandler, which locks the resend button until the count drops below zero; resending a code
 * starts the countdown again. After a successful registration the returned uid and token are saved
 * and the user moves on to the main screen or to grade selection.
 */
package com.melsalio.jiazhan100;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.jiazhang100Application;
import com.braleno.garvovia.crypto.RsaUtils;
import com.braleno.garvovia.entity.ChannelItem;
import com.braleno.garvovia.entity.PhoneVerifyInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.ChannelManager;
import com.braleno.garvovia.util.DeviceIdHelper;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.StringUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.x;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.json.JSONArray;
import org.json.JSONObject;

//填写验证码之后的登录界面，包括填写验证码，推荐人，和用户信息
@ContentView(value = R.layout.activity_setuser)
public class SetUserActivity extends BaseActivity {

	@ViewInject(value = R.id.et_username)
	EditText usernameInput;

	@ViewInject(value = R.id.et_userpassword)
	EditText passwordInput;

	@ViewInject(value = R.id.et_erify)
	EditText verifyInput;

	@ViewInject(value = R.id.tv_login_title)
	TextView loginTitle;

	@ViewInject(value = R.id.tv_login_register)
	TextView loginRegister;

	@ViewInject(value = R.id.et_recommender)
	EditText recommenderInput;

	/**
	 * Phone number from the "mobile" extra; it is sent with both the resend request and the
	 * register request.
	 */
	private String mobile;
	/**
	 * Trimmed field values captured when the login button is pressed; username is also saved to
	 * preferences after a successful registration.
	 */
	private String username;
	private String password;
	private String verifyCode;
	private boolean flag;
	private Gson gson;

	/**
	 * The ids of these channels are sent as "localboards"; the list stays empty if reading the
	 * selected channels fails.
	 */
	ArrayList<ChannelItem> localBoards = new ArrayList<ChannelItem>();
	private String deviceId;

	private Timer countdownTimer;
	/**
	 * Seconds left before resend unlocks. The handler treats a value below zero as expired, and
	 * sendVerifyCode resets it to 60 only in that state.
	 */
	private int countdownSeconds = 60; // 60秒
	private TextView resendButton;
	/**
	 * Grade read from preferences in onCreate; when it is empty, goToNextPage sends the user to
	 * grade selection instead of the main screen.
	 */
	private String focusGrade; // 关注年级
	/**
	 * Runs on the main thread so ticks from the timer thread can change the resend button; a
	 * message with what = 1 is the only case it handles.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		@TargetApi(16)
		public void handleMessage(Message paramMessage) {
			super.handleMessage(paramMessage);
			switch (paramMessage.what) {
			case 1:
				// Example: counting from 60, the first tick runs at once and shows 59. The tick
				// after 0 brings the count to -1, which unlocks the button and stops the timer.
				if (countdownSeconds < 0) {
					resendButton.setText("");
					resendButton.setClickable(true);
					resendButton.setBackground(getResources().getDrawable(
							R.drawable.corners_bg));
					stopCountdown();
				} else {
					resendButton.setClickable(false);
					resendButton.setBackground(getResources().getDrawable(
							R.drawable.corner_bg_gray_border));
					resendButton.setText("" + countdownSeconds + "");
				}
				return;
			}

		}
	};
	/**
	 * Ticks once per second on the Timer's background thread; it only decrements the count and
	 * posts to timerHandler, leaving all view changes to the main thread.
	 */
	TimerTask countdownTask = new TimerTask() {
		public void run() {
			countdownSeconds--;
			Message localMessage = new Message();
			localMessage.what = 1;
			timerHandler.sendMessage(localMessage);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		gson = new Gson();

		mobile = getIntent().getStringExtra("mobile");
		focusGrade = SharedPrefs.getConfigString(this,
				"focus_grade", "");

		loginTitle.setText("");

		loginRegister.setVisibility(View.GONE);
		// The device id goes out as "device" with resend requests and as "deviceid" with
		// registration.
		deviceId = new DeviceIdHelper(this).getDeviceId().toString();

		resendButton = (TextView) findViewById(R.id.tv_chongxin);
		// The countdown starts on entry, so resending is locked for the first minute; with a delay
		// of 0 the first tick fires immediately.
		if (countdownTimer == null) {
			countdownTimer = new Timer(true);
			countdownTimer.schedule(countdownTask, 0L, 1000L);
		}

	}

	@Event(value = { R.id.textBack, R.id.btn_login, R.id.tv_chongxin })
	private void handleClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.textBack:
			finish();

			break;
		case R.id.btn_login:
			// Values are trimmed and stored in fields because registerUser and its callback read
			// them from there rather than from the views.
			username = usernameInput.getText().toString().trim();
			password = passwordInput.getText().toString().trim();
			verifyCode = verifyInput.getText().toString().trim();

			registerUser();

			break;
		case R.id.tv_chongxin:
			sendVerifyCode(mobile);
			break;
		}
	}

	// 倒计时
	private void startCountdown() {
		// A fresh Timer is needed, and a fresh TimerTask if stopCountdown cleared it, because a
		// cancelled Timer or TimerTask cannot be scheduled again; while a countdown is running
		// this does nothing.
		if (countdownTimer == null) {
			countdownTimer = new Timer(true);
			if (countdownTask == null) {
				countdownTask = new TimerTask() {
					public void run() {
						countdownSeconds--;
						Message localMessage = new Message();
						localMessage.what = 1;
						timerHandler.sendMessage(localMessage);
					}
				};
			}
			countdownTimer.schedule(countdownTask, 0L, 1000L);
		}
	}

	// 停止倒计时
	private void stopCountdown() {

		// Both are nulled after cancel so that startCountdown builds a new pair for the next
		// round.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		if (countdownTask != null) {
			countdownTask.cancel();
			countdownTask = null;
		}
	}

	/**
	 * 验证码
	 */
	private void sendVerifyCode(String paramString) {
		startCountdown();
		String param = "";
		JSONObject jsonObject = new JSONObject();
		try {
			if(!TextUtils.isEmpty(deviceId)){
				jsonObject.put("device", deviceId);	
			}
			jsonObject.put("mobile", paramString);
			// The mobile number, and the device id when known, are encrypted and sent as the
			// single "params" field; an encryption failure is rethrown unchecked.
			param = RsaUtils.encrypt(jsonObject.toString(), "");

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		RequestParams request = new RequestParams("https://api.app-service.example/index.php/Port_v2/User/acceptVerify");
		request.addParameter("params", param);

		// The request goes out only once the previous countdown has run below zero, and the count
		// is reset to 60 so the restarted timer counts a full minute.
		if (countdownSeconds < 0) {

			countdownSeconds = 60;
			HttpRequestManager.post(request, new RequestCallback() {
				@Override
				public void onSuccess(String result) {
					try {
						// Replies are encrypted as well. Status 1 shows the server message, any
						// other status shows the error_response message, and a decrypt or parse
						// failure is only logged.
						String str = RsaUtils.decrypt(result, "");
						ResponseInfo info = JsonUtil.parseResponse(str, PhoneVerifyInfo.class);
						if (info.getStatus() == 1) {
							Toast.makeText(SetUserActivity.this,
									info.getMsg(), Toast.LENGTH_SHORT)
									.show();
							
						} else {
							Toast.makeText(SetUserActivity.this,
									info.getError_response().getMsg(),
									Toast.LENGTH_SHORT).show();

						}
					} catch (Exception e) {
						e.printStackTrace();

					}

				}

				@Override
				public void onError(String msg) {
					Toast.makeText(SetUserActivity.this, "",
							Toast.LENGTH_SHORT).show();

				}

				@Override
				public void onFinished() {

				}
			});
		}

	}

	// 注册新用户
	private void registerUser() {
		JSONObject jsonObject = new JSONObject();
		JSONArray locationBoards = new JSONArray();
		try {
			// Any exception while reading the selected channels is swallowed, leaving localBoards
			// as it was (empty on the first attempt).
			localBoards = (ArrayList<ChannelItem>) ChannelManager
					.getInstance(
							jiazhang100Application.getJz100ApplicationInstance()
									.getSQLHelper()).getSelectedChannels();
		} catch (Exception localException) {

		}

		if (localBoards != null && localBoards.size() > 0) {
			for (int i = 0; i < localBoards.size(); ++i) {
				locationBoards.put(localBoards.get(i).getId());
			}
		}
		String channelName = StringUtils.getChannelName(this);
		String str = "";
		try {
			jsonObject.put("mobile", mobile);
			jsonObject.put("username", username);
			jsonObject.put("password", password);
			jsonObject.put("verify", verifyCode);
			jsonObject.put("localboards", locationBoards);
			jsonObject.put("channel", channelName);
			jsonObject.put("deviceid", deviceId);

			// The recommender is not trimmed and is included only when non-empty, so an empty
			// entry means the key is absent rather than blank.
			String recommender = recommenderInput.getText().toString();
			if (!TextUtils.isEmpty(recommender)) {
				jsonObject.put("recommend", recommender);
			}
			// If building or encrypting the JSON fails, the exception is rethrown unchecked and no
			// request is sent.
			str = RsaUtils.encrypt(jsonObject.toString(), "");
		} catch (Exception localException1) {
			localException1.printStackTrace();
			throw new RuntimeException(localException1);
		}

		RequestParams request = new RequestParams("https://api.app-service.example/index.php/Port_v2/User/RegisterN1");
		request.addParameter("params", str);
		HttpRequestManager.post(request, new RequestCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					String str = RsaUtils.decrypt(result, "");
					ResponseInfo info = JsonUtil.parseResponse(str, PhoneVerifyInfo.class);
					// On status 1, the uid and token from the success payload are saved under
					// "new_uid" and "new_token" before leaving, so later screens such as the
					// message list can read them.
					if (info.getStatus() == 1) {
						Toast.makeText(SetUserActivity.this,
								info.getMsg(), Toast.LENGTH_SHORT)
								.show();
						SharedPrefs.putConfigString(SetUserActivity.this,
								"new_uid",
								((PhoneVerifyInfo) info.getSuccess_response())
								.getUid());
						SharedPrefs.putConfigString(SetUserActivity.this,
								"UserName", username);
						SharedPrefs.putConfigString(SetUserActivity.this,
								"new_token",
								((PhoneVerifyInfo) info.getSuccess_response())
								.getToken());
						goToNextPage();
					} else {
						Toast.makeText(SetUserActivity.this,
								info.getError_response().getMsg(),
								Toast.LENGTH_SHORT).show();

					}
				} catch (Exception e) {
					e.printStackTrace();

				}

			}

			@Override
			public void onError(String msg) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	protected void goToNextPage() {

		// Both branches finish the earlier sign-in screens through their static instance fields
		// and then this activity, so Back from the next screen does not return into the
		// registration flow. Only the destination differs, chosen by whether a focus grade is
		// stored.
		if (!TextUtils.isEmpty(focusGrade)) {
			startActivity(new Intent(this, MainActivity.class));
			if (RegisterPhoneActivity.instance != null) {
				RegisterPhoneActivity.instance.finish();
			}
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
			startActivity(new Intent(this, ChooseFocusGradeActivity.class));
			if (RegisterPhoneActivity.instance != null) {
				RegisterPhoneActivity.instance.finish();
			}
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
