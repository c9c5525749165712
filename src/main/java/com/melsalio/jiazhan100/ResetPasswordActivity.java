/*
 * Lets a user who has passed phone verification set a new password of at least 8 characters, then
 * signs them in with the account data the server returns. readIntentExtras loads the user ID, name
 * and routing flags on creation. The confirm click calls submitNewPassword, whose success path
 * writes the session to config preferences, broadcasts a login action and hands off to
 * navigateAfterReset. That method picks the next screen from the response's bindMobile value, the
 * intent flags and the stored Binding and focus_grade values.
 */
package com.melsalio.jiazhan100;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.LoginBean;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;
import com.umeng.analytics.MobclickAgent;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_reset_password)
public class ResetPasswordActivity extends BaseActivity {

	// 显示用户名
	@ViewInject(R.id.tv_user_name)
	private TextView usernameText;
	// 输入密码
	@ViewInject(R.id.et_password)
	private EditText passwordInput;

	// 用户ID
	private String userId;
	// 用户名
	private String userName;

	/**
	 * These four flags only steer navigateAfterReset, and each defaults to false when the intent
	 * lacks it.
	 */
	private boolean fromMain = false;
	private boolean fromOutside = false;
	private boolean fromThread = false;
	private boolean toTask = false;
	// 用户是否绑定手机号码
	private boolean bindMobile = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any submit, since the request and the stored user name come from these
		// extras.
		readIntentExtras();
	}

	/**
	 * 获取Intent传递的参数
	 */
	@SuppressLint("")
	private void readIntentExtras() {
		fromMain = getIntent().getBooleanExtra("frommain", false);
		fromOutside = getIntent().getBooleanExtra("fromHaowai", false);
		fromThread = getIntent().getBooleanExtra("fromThread", false);

		toTask = getIntent().getBooleanExtra("toTask", false);

		// 获取用户ID
		userId = getIntent().getStringExtra("uid");
		userName = getIntent().getStringExtra("username");

		usernameText.setText("\u60a8\u7684\u8d26\u6237\u540d\u79f0:" + userName);
	}

	@Event(value = { R.id.btn_confirm, R.id.back })
	private void click(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_confirm:
			String password = passwordInput.getText().toString();
			// The input is not trimmed, so the length check counts every character, spaces
			// included. For example, a 7-character entry is rejected and an 8-character one is
			// sent.
			if (TextUtils.isEmpty(password) || password.length() < 8) {
				Toast.makeText(this,
						getResources().getText(R.string.toast_pswd_more_than_8), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			submitNewPassword(password);
			break;
		default:
			break;
		}
	}

	// 提交新密码
	private void submitNewPassword(final String newPassword) {
		// Dismissed in both onSuccess and onError, so each reply path closes it.
		DialogUtils.showMessageDialog(this, "");

		JSONObject params = new JSONObject();
		try {
			params.put("uid", userId);
			params.put("newPassword", newPassword);
		} catch (JSONException e) {
			// A JSON error is only logged; the request is still sent with whatever keys were
			// added.
			e.printStackTrace();
		}

		RequestParams request = new RequestParams("https://api.family-forum.example/index.php/Port_v2/Certification/resetPassword");
		request.addBodyParameter("params", params.toString());
		HttpRequestManager.post(request, new RequestCallback() {
			@Override
			public void onSuccess(String data) {
				DialogUtils.dismissMessageDialog(ResetPasswordActivity.this);
				ResponseInfo<LoginBean> result = JsonUtil.parseResponse(data,
						LoginBean.class);
				// On status 1 the response carries the session: the uid, token, binding flag and
				// grade are saved along with the user name and the new password.
				if (result.getStatus() == 1) {
					LoginBean loginBean = result.getSuccess_response();
					SharedPrefs.putConfigString(ResetPasswordActivity.this, "new_uid",
							loginBean.getUid());
					SharedPrefs.putConfigString(ResetPasswordActivity.this, "UserName",
							userName);
					SharedPrefs.putConfigString(ResetPasswordActivity.this, "passWord",
							newPassword);
					SharedPrefs.putConfigString(ResetPasswordActivity.this, "Binding",
							loginBean.getNewBinding());
					SharedPrefs.putConfigString(ResetPasswordActivity.this, "new_token",
							loginBean.getToken());
					SharedPrefs.putConfigString(ResetPasswordActivity.this, "focus_grade",
							loginBean.getNewGrade());

					// 发送登录广播
					Intent intent1 = new Intent("com.jiazhan100.action.LOGIN");
					// Announces the new login with a broadcast action; the analytics profile below
					// is keyed by the returned uid.
					sendBroadcast(intent1);
					String tcid = "" + loginBean.getUid();
					MobclickAgent.onProfileSignIn(tcid);

					// Must be set before navigateAfterReset runs, because that method checks it
					// first.
					bindMobile = loginBean.isBindMobile();

					// 重置密码成功
					navigateAfterReset();
				} else {
					// 重置密码失败
					Toast.makeText(ResetPasswordActivity.this,
							result.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(String s) {
				DialogUtils.dismissMessageDialog(ResetPasswordActivity.this);
				Toast.makeText(ResetPasswordActivity.this, "", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onFinished() {

			}
		});
	}

	// 重置密码成功后的跳转处理
	private void navigateAfterReset() {
		// The checks run in priority order and the first match wins: an unbound phone, then
		// toTask, then the outside or thread flags, then the stored Binding and focus_grade
		// values. For example, with bindMobile true, toTask false and fromThread true, this screen
		// simply finishes and the user returns to the previous one.
		if (UserCenterActivity.current != null) {
			UserCenterActivity.current.finish();
		}
		if (!bindMobile) {
			startActivity(new Intent(ResetPasswordActivity.this,
					RealNameBindPhoneActivity.class));
			if (WelcomeActivity.instance != null) {
				WelcomeActivity.instance.finish();
			}
			if (UserCenterActivity.current != null) {
				UserCenterActivity.current.finish();
			}
			finish();
			return;
		}
		if (toTask) {
			startActivity(new Intent(ResetPasswordActivity.this,
					DayTaskActivity.class));
			finish();
			return;
		}
		if (fromOutside || fromThread) {
			finish();
		} else if ("1".equals(SharedPrefs.getConfigString(ResetPasswordActivity.this,
				"Binding", ""))) {
			if (fromMain && UserCenterActivity.current != null) {
				UserCenterActivity.current.finish();
			}
			startActivity(new Intent(ResetPasswordActivity.this,
					MainActivity.class));
			if (WelcomeActivity.instance != null) {
				WelcomeActivity.instance.finish();
			}
			finish();
		} else {
			String focusGrade = SharedPrefs.getConfigString(ResetPasswordActivity.this,
					"focus_grade", "");
			// With a stored grade the user goes to MainActivity; with none, they must first pick
			// one in ChooseFocusGradeActivity.
			if (!TextUtils.isEmpty(focusGrade)) {
				if (UserCenterActivity.current != null) {
					UserCenterActivity.current.finish();
				}
				startActivity(new Intent(ResetPasswordActivity.this,
						MainActivity.class));
				if (WelcomeActivity.instance != null) {
					WelcomeActivity.instance.finish();
				}
				finish();
			} else {
				startActivity(new Intent(ResetPasswordActivity.this,
						ChooseFocusGradeActivity.class));
				if (WelcomeActivity.instance != null) {
					WelcomeActivity.instance.finish();
				}
				finish();
			}
		}
	}
}
