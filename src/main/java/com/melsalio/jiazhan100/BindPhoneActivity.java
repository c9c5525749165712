/*
 * Screen where the user binds a phone number to the stored uid. "Get identify" sends the number to
 * a verification-code endpoint, and confirm sends the uid, number and code to a bind endpoint.
 * Leaving by the back button or back key returns RESULT_OK with an empty "phone" extra, and a
 * successful bind returns the bound number. After a successful code request, a timer thread
 * decrements secondsLeft each second and posts message 1 to uiHandler, which disables the button
 * and shows the count, then restores it and stops the timer once the count drops below zero.
 */
package com.melsalio.jiazhan100;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.PhoneVerifyInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.PhoneValidator;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 绑定手机号码界面
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneInput;
	private EditText identifyInput;
	
	private String phoneCache = "";
	private String codeCache = "";
	
	private TextView tvGetIdentify;
	
	private Gson gson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The layout must be set before initViews, because findViewById searches it.
		setContentView(R.layout.activity_bind_view);
		initViews();
		
		gson = new Gson();
		
	}
	
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		ImageView back = (ImageView) findViewById(R.id.back);
		Button confirm = (Button) findViewById(R.id.btn_confirm);
		phoneInput = (EditText) findViewById(R.id.et_phone);
		identifyInput = (EditText) findViewById(R.id.et_identify);
		tvGetIdentify = (TextView) findViewById(R.id.tv_get_identify);
		
		back.setOnClickListener(this);
		confirm.setOnClickListener(this);
		tvGetIdentify.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Cancel is reported as RESULT_OK with an empty phone, so the caller must tell cancel
			// from success by the extra, not the result code.
			Intent intent = new Intent();
			intent.putExtra("phone", "");
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_confirm:
			String phone = phoneInput.getText().toString();
			String code = identifyInput.getText().toString();
			// Phone is checked before code; each failure shows a toast and breaks without sending
			// a request.
			if (!PhoneValidator.isValidPhone(phone)) {
				Toast.makeText(BindPhoneActivity.this, getResources().getText(R.string.toast_pls_input_right_phone), 
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(code)) {
				Toast.makeText(BindPhoneActivity.this, getResources().getText(R.string.toast_pls_input_identify), 
						Toast.LENGTH_SHORT).show();
				break;
			}
			bindPhone(phone, code);
			break;
		case R.id.tv_get_identify:
			String phoneNum = phoneInput.getText().toString();
			if (PhoneValidator.isValidPhone(phoneNum)) {
				requestVerifyCode(phoneNum);
			} else {
				Toast.makeText(BindPhoneActivity.this, getResources().getText(R.string.toast_pls_input_right_phone), 
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 请求服务器返回验证码
	 */
	private void requestVerifyCode(String phone) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mobile", phone);
		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestParams request = new RequestParams("https://portal.example/index.php/Port_v2/User/acceptVerify");
        request.addBodyParameter("params", jsonObject.toString());
        // Sends only while no countdown is running: secondsLeft is -1 initially and drops below
        // zero again when a countdown ends.
        if (secondsLeft < 0) {
	        HttpRequestManager.send(request, new RequestCallback() {
				@Override
				public void onSuccess(String result) {
					ResponseInfo responses = JsonUtil.parseResponse(result, PhoneVerifyInfo.class);
					// Status 1 starts a 60-second countdown; any other status shows the server's
					// error_response message.
					if (responses.getStatus() == 1) {
						Toast.makeText(BindPhoneActivity.this, responses.getMsg(), Toast.LENGTH_SHORT).show();
						startCountdown();
						secondsLeft = 60;
					} else {
						Toast.makeText(BindPhoneActivity.this, responses.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onFinished() {
				}
				
				@Override
				public void onError(String errorMsg) {
					Toast.makeText(BindPhoneActivity.this, "", Toast.LENGTH_SHORT).show();
				}
			});
        }
	}
	
	/**
	 * -1 means idle. Example: set to 60, ticks display 59 down to 0, and the tick that reaches -1
	 * restores the button.
	 */
	private int secondsLeft = -1;
	
	private Timer countdownTimer;
	
	/**
	 * Runs on the Timer's thread, so it only changes the count and leaves all view updates to
	 * uiHandler on the main thread.
	 */
	private TimerTask countdownTask = new TimerTask() {
		
		@Override
		public void run() {
			secondsLeft--;
			Message message = new Message();
			message.what = 1;
			uiHandler.sendMessage(message);
		}
	};
	
	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity, which
	 * is the main thread.
	 */
	private Handler uiHandler = new Handler() {
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            switch (msg.what) {
            case 1:
            	// Below zero the countdown is over: text, clickability and background are
            	// restored, the timer stops, and return skips the disabled-state update.
            	if (secondsLeft < 0) {
            		tvGetIdentify.setText("");
            		tvGetIdentify.setClickable(true);
            		tvGetIdentify.setBackground(getResources().getDrawable(R.drawable.corners_bg));
            		stopCountdown();
            		
            		return;
            	}
            	tvGetIdentify.setClickable(false);
            	tvGetIdentify.setBackground(getResources().getDrawable(R.drawable.corner_bg_gray));
            	tvGetIdentify.setText("" + secondsLeft + "");
            	
            	break;
            }
		}
	};
	
	/**
	 * 开始倒计时，防止重复点击
	 */
	private void startCountdown() {
		// Ignores a second start while a timer exists; Timer(true) makes its thread a daemon.
		if (countdownTimer != null) {
			return;
		}
		countdownTimer = new Timer(true);
		// stopCountdown nulls the task, and a cancelled TimerTask cannot be scheduled again, so a
		// fresh one is built here.
		if (countdownTask == null) {
			countdownTask = new TimerTask() {
				@Override
				public void run() {
					secondsLeft--;
					Message message = new Message();
					message.what = 1;
					uiHandler.sendMessage(message);
				}
			};
		}
		countdownTimer.schedule(countdownTask, 0, 1000);
	}
	/**
	 * 停止倒计时
	 */
	private void stopCountdown() {
		// Both references are nulled so the next startCountdown creates a new timer and task.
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
	 * 绑定手机号码
	 */
	private void bindPhone(final String phone, String code) {
		JSONObject jsonObject = new JSONObject();
		// The uid comes from the same "new_uid" preference that the splash screen uses, and is
		// sent with the mobile and code as JSON under "params".
		String uid = SharedPrefs.getConfigString(this, "new_uid", "");
		try {
			jsonObject.put("uid", uid);
			jsonObject.put("mobile", phone);
			jsonObject.put("verificationcode", code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		RequestParams request = new RequestParams("https://portal.example/index.php/Port_v2/User/bindUserMobile");
        request.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.send(request, new RequestCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject infoObject = new JSONObject(result);
					int status = infoObject.getInt("status");
					// On success the bound number goes back to the caller; otherwise
					// error_response.msg is shown. A malformed reply is only printed.
					if (status == 1) {
						Toast.makeText(BindPhoneActivity.this, infoObject.getString("msg"), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.putExtra("phone", phone);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						JSONObject errorObject = infoObject.getJSONObject("error_response");
						Toast.makeText(BindPhoneActivity.this, errorObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFinished() {
			}
			
			@Override
			public void onError(String errorMsg) {
				Toast.makeText(BindPhoneActivity.this, "", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Only the first back press (repeat count 0) is consumed and returns an empty phone; every
		// other key, including held-back repeats, goes to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Intent intent = new Intent();
			intent.putExtra("phone", "");
			setResult(RESULT_OK, intent);
			finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
