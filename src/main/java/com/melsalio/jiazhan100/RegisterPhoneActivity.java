/*
 * Collects a mobile number and sends it, with the device ID, as an RSA-encrypted request for a
 * verification code. On a status of 1 it opens SetUserActivity with that number. The click handler
 * checks the input and calls requestVerifyCode, whose callback decrypts the reply before deciding
 * what to do. A static instance field points at the live screen between onCreate and onDestroy.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.crypto.RsaUtils;
import com.braleno.garvovia.entity.PhoneVerifyInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.DeviceIdHelper;
import com.braleno.garvovia.util.JsonUtil;

import org.xutils.x;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_registerphone)
public class RegisterPhoneActivity extends BaseActivity {

	@ViewInject(R.id.tv_login_title)
	TextView titleText;

	@ViewInject(R.id.tv_login_register)
	TextView registerText;

	@ViewInject(R.id.et_username)
	EditText usernameInput;

	private Gson gson;

	private String deviceId;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while this screen exists.
	 */
	public static RegisterPhoneActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the @ViewInject fields and @Event handlers; the view fields below stay null until
		// this runs.
		x.view().inject(this);
		instance = this;
		gson = new Gson();
		titleText.setText("");
		registerText.setVisibility(View.GONE);

		DeviceIdHelper helper = new DeviceIdHelper(this);
		// Read once here; requestVerifyCode leaves out the deviceid key whenever this is empty.
		deviceId = helper.getDeviceId().toString();
	}

	@Event(value = { R.id.btn_login, R.id.textBack })
	private void handleClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login: {
			// The input is trimmed, so an entry of only spaces counts as empty and sends no
			// request.
			String mobile = usernameInput.getText().toString().trim();
			if (TextUtils.isEmpty(mobile)) {
				Toast.makeText(this, "\u8bf7\u8f93\u624b\u673a\u53f7\u7801", Toast.LENGTH_SHORT).show();
				return;
			}

			requestVerifyCode(mobile);
		}
			break;
		case R.id.textBack:
			finish();
			break;
		}
	}

	// 获取验证码
	private void requestVerifyCode(final String mobile) {
		// 获取验证码请求参数
		JSONObject params = new JSONObject();
		String strParams = null;
		try {
			// 设备号
			if (!TextUtils.isEmpty(deviceId)) {
				params.put("deviceid", deviceId);
			}
			// 手机号码
			params.put("mobile", mobile);
			// Any failure while building or encrypting the payload is rethrown unchecked, so no
			// request goes out.
			strParams = RsaUtils.encrypt(params.toString(), "");
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		RequestParams request = new RequestParams("https://api.family-forum.example/index.php/Port_v2/User/acceptVerifyN1");
		request.addBodyParameter("params", strParams);
		HttpRequestManager.post(request, new RequestCallback() {
			@Override
			public void onSuccess(String data) {
				try {
					// The reply is encrypted the same way as the request. A decryption or parse
					// error falls into the catch below and shows nothing to the user.
					String resultStr = RsaUtils.decrypt(data, "");
					ResponseInfo<PhoneVerifyInfo> result = JsonUtil.parseResponse(resultStr,
							PhoneVerifyInfo.class);
					if (result.getStatus() == 1) {
						// 获取验证码成功
						Toast.makeText(RegisterPhoneActivity.this, result.getMsg(),
								Toast.LENGTH_SHORT).show();

						// 打开设置用户名和密码界面
						Intent intent = new Intent(RegisterPhoneActivity.this,
								SetUserActivity.class);
						intent.putExtra("mobile", mobile);
						// This screen is not finished, so going back from SetUserActivity returns
						// here.
						startActivity(intent);
					} else {
						// 获取验证码失败
						Toast.makeText(RegisterPhoneActivity.this,
								result.getError_response().getMsg(), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(String status) {
				Toast.makeText(RegisterPhoneActivity.this, "", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onFinished() {

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance != null) {
			instance = null;
		}
	}
}
