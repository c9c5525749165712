/*
 * Creates an account from a phone number and SMS code, or signs in through QQ or WeChat
 * authorization. In the phone flow, the code button posts the number. On success it starts a
 * one-second timer that locks the button until the count drops below zero. Confirm posts the form
 * plus the selected channel ids, saves the returned session to SharedPrefs, broadcasts a login
 * action and routes onward. In the social flow, authListener collects the platform profile and
 * posts it to the server login. Success stores the session and navigateAfterLogin picks the next
 * screen; failure hands the profile to QQWxRegisterActivity.
 */
package com.melsalio.jiazhan100;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.jiazhang100Application;
import com.braleno.garvovia.entity.BindPhoneInfo;
import com.braleno.garvovia.entity.ChannelItem;
import com.braleno.garvovia.entity.LoginBean;
import com.braleno.garvovia.entity.NewRegisterInfo;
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
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.json.JSONArray;
import org.json.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import org.xutils.http.RequestParams;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {
	/**
	 * Message code posted by countdownTask and handled by countdownHandler; no other message kinds
	 * are sent here.
	 */
	private static final int MSG_COUNTDOWN_TICK = 1;

	/**
	 * Holds the live screen from onCreate until onDestroy, and is null outside that span.
	 */
	public static RegisterActivity instance = null;
	/**
	 * The EditText and Button fields are filled by xUtils view injection from these ids, and are
	 * only usable after the layout is set up in onCreate.
	 */
	@ViewInject(R.id.et_phone_num)
	private EditText phoneNumEdit;
	@ViewInject(R.id.et_nickname)
	private EditText nicknameEdit;
	@ViewInject(R.id.et_password)
	private EditText passwordEdit;
	@ViewInject(R.id.et_identify)
	private EditText identifyEdit;
	@ViewInject(R.id.btn_get_identify)
	private Button identifyButton;

	private UMShareAPI shareApi;
	/**
	 * fromMain, fromHaowai, fromThread and toTask are read from the launch intent in onCreate and
	 * only steer navigateAfterLogin.
	 */
	private boolean fromMain;
	private boolean fromHaowai;
	private boolean fromThread;
	private boolean toTask;
	/**
	 * Read from the "focus_grade" preference at creation and empty when unset; a non-empty value
	 * routes to MainActivity instead of the grade chooser.
	 */
	private String focusGrade;
	/**
	 * Sent as siteId in social logins, defaulting to "027" when the "city" preference is missing.
	 */
	private String cityCode;
	/**
	 * openId, nickName, qqAccessToken, unionId and avatarUrl are filled by authListener just
	 * before loginWithQq or loginWithWechat reads them.
	 */
	private String openId;
	private String nickName;
	private String qqAccessToken;
	/**
	 * Binding value from the social login response; navigateAfterLogin compares it with "1".
	 */
	private String bindingState;
	/**
	 * Starts true, so navigateAfterLogin takes the normal routing unless a login response sets it
	 * false.
	 */
	private boolean bindMobile = true; // 是否绑定手机号
	/**
	 * Used by the social login methods; registerAccount reads channels into its own local list
	 * instead.
	 */
	ArrayList<ChannelItem> channels = new ArrayList<ChannelItem>();
	private String unionId;
	private String avatarUrl;
	private Gson gson;
	private Dialog dialog;
	/**
	 * Sent as originalUid in the rebind request.
	 */
	private String originalUid;
	private Timer timer;
	private String deviceId;
	/**
	 * Seconds left before another code may be requested; -1 means idle, and sendVerifyCode refuses
	 * while it is 0 or more. Success sets it to 60, and each tick lowers it by one, so the button
	 * shows 59 down to 0 and then resets at -1.
	 */
	private int countdown = -1;
	/**
	 * Runs on the Timer thread, so it only changes the counter and posts a message; all view
	 * changes happen in countdownHandler.
	 */
	private TimerTask countdownTask = new TimerTask() {
		@Override
		public void run() {
			countdown--;
			Message message = new Message();
			message.what = MSG_COUNTDOWN_TICK;
			countdownHandler.sendMessage(message);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler countdownHandler = new Handler() {
		public void handleMessage(android.os.Message message) {
			super.handleMessage(message);

			switch (message.what) {
			case MSG_COUNTDOWN_TICK:
				// Below zero the button becomes clickable again with its normal background and the
				// timer is stopped; otherwise it stays disabled and gray, showing the seconds
				// left.
				if (countdown < 0) {
					identifyButton.setText("重新获取");
					identifyButton.setClickable(true);
					identifyButton.setBackground(getResources().getDrawable(R.drawable.corners_bg));
					stopCountdown();
				} else {
					identifyButton.setClickable(false);
					identifyButton.setBackground(getResources().getDrawable(R.drawable.corner_bg_gray));
					identifyButton.setText("等待" + countdown + "秒");
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		shareApi = UMShareAPI.get(this);
		focusGrade = SharedPrefs.getString(RegisterActivity.this, "focus_grade", "");
		cityCode = SharedPrefs.getString(RegisterActivity.this, "city", "027");
		fromMain = getIntent().getBooleanExtra("frommain", false);
		fromHaowai = getIntent().getBooleanExtra("fromHaowai", false);
		fromThread = getIntent().getBooleanExtra("fromThread", false);
		toTask = getIntent().getBooleanExtra("toTask", false);
		gson = new Gson();
		DeviceIdHelper helper = new DeviceIdHelper(this);
		// Cached once here and sent as deviceid with every registration.
		deviceId = helper.getDeviceId().toString();
	}

	private void sendVerifyCode(String phoneNumber) {
		String paramsJsonString;
		JSONObject json = new JSONObject();
		try {
			json.put("mobile", phoneNumber);

			paramsJsonString = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		// Every request here sends a single form field named "params" that holds the JSON string.
		RequestParams params = new RequestParams("https://api.portal.example/api/app/sms/send");
		params.addBodyParameter("params", paramsJsonString);
		// A countdown still running means a code was sent less than 60 seconds ago, so no request
		// is made.
		if (countdown >= 0) {
			return;
		}
		HttpRequestManager.post(params, new RequestCallback() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					// Status 1 shows the server message and starts the lockout. Any other status
					// shows error_response.msg. Parse errors are printed and dropped, leaving the
					// button usable.
					if (status == 1) {
						Toast.makeText(RegisterActivity.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
						startCountdown();
						countdown = 60;
					} else {
						Toast.makeText(RegisterActivity.this, json.getJSONObject("error_response").getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String ex) {
				Toast.makeText(RegisterActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * A timer is created only when none exists, so a second call cannot schedule two tickers. The
	 * daemon Timer fires at once and then every 1000 ms.
	 */
	private void startCountdown() {
		if (null == timer) {
			timer = new Timer(true);
			// stopCountdown nulls the task, so a fresh one is built here for the next run.
			if (countdownTask == null) {
				countdownTask = new TimerTask() {
					@Override
					public void run() {
						countdown--;
						Message message = new Message();
						message.what = MSG_COUNTDOWN_TICK;
						countdownHandler.sendMessage(message);
					}
				};
			}
			timer.schedule(countdownTask, 0, 1000);
		}
	}

	/**
	 * Both the timer and its task are cancelled and nulled, so the next startCountdown starts from
	 * scratch.
	 */
	private void stopCountdown() {
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		if (countdownTask != null) {
			countdownTask.cancel();
			countdownTask = null;
		}
	}

	/**
	 * xUtils routes clicks on every listed view id here.
	 */
	@Event(value = { R.id.back, R.id.btn_confirm, R.id.btn_get_identify, R.id.qq_login, R.id.wx_login, R.id.account_login })
	private void click(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_confirm:
			String phone = phoneNumEdit.getText().toString();
			String nickname = nicknameEdit.getText().toString();
			String password = passwordEdit.getText().toString();
			String identifyCode = identifyEdit.getText().toString();

			// The phone is checked first, then the code; nickname and password are sent as typed,
			// even when empty.
			if (!PhoneValidator.isValid(phone)) {
				Toast.makeText(this, getResources().getText(R.string.toast_pls_input_right_phone), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (TextUtils.isEmpty(identifyCode)) {
				Toast.makeText(this, getResources().getText(R.string.toast_pls_input_identify), Toast.LENGTH_SHORT).show();
				break;
			}

			registerAccount(phone, nickname, password, identifyCode);

			break;
		case R.id.btn_get_identify:
			String phoneNumber = phoneNumEdit.getText().toString();
			if (PhoneValidator.isValid(phoneNumber)) {
				sendVerifyCode(phoneNumber);
			} else {
				Toast.makeText(this, getResources().getText(R.string.toast_pls_input_right_phone), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.qq_login:
			// getPlatformInfo reports through authListener, and onActivityResult must forward
			// results to UMShareAPI for those callbacks to arrive.
			shareApi.getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
			break;
		case R.id.wx_login:
			shareApi.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
			break;
		case R.id.account_login:
			// Opening account login closes this screen, so back does not return to it.
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		}
	}

	/**
	 * Shows a progress dialog that onFinished dismisses whether the request succeeds or fails. Any
	 * failure reading selected channels is swallowed and treated as none.
	 */
	private void registerAccount(final String phone, final String username, String password, String identifyCode) {
		DialogUtils.showMessageDialog(this, "登录中");
		String paramsJsonString;
		JSONObject params = new JSONObject();
		JSONArray localboards = new JSONArray();
		ArrayList<ChannelItem> channels = null;
		try {
			channels = (ArrayList<ChannelItem>) ChannelManager.getInstance(
					jiazhang100Application.getJz100ApplicationInstance().getSQLHelper()).getSelectedChannels();
		} catch (Exception e) {
		}
		// Builds localboards from the selected channel ids in order; for example, channels with
		// ids 3 and 7 give [3,7], and no channels give [].
		if (channels != null && channels.size() > 0) {
			for (int i = 0; i < channels.size(); i++)
				localboards.put(channels.get(i).getId());
		}
		String channel = StringUtils.getChannelName(this);
		try {
			// gradeId is sent only when a grade was already chosen on this device.
			if(!TextUtils.isEmpty(focusGrade)){
				params.put("gradeId", focusGrade);
			}
			params.put("mobile", phone);
			params.put("username", username);
			params.put("password", password);
			params.put("verify", identifyCode);
			params.put("localboards", localboards);
			params.put("channel", channel);
			params.put("deviceid", deviceId);

			paramsJsonString = params.toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		RequestParams paramsPost = new RequestParams("https://api.portal.example/api/app/sms/check");
		paramsPost.addBodyParameter("params", paramsJsonString);
		// Status 1 carries NewRegisterInfo, and its uid, username, password and token are stored
		// under the keys that other screens read.
		HttpRequestManager.post(paramsPost, new RequestCallback() {

			@Override
			public void onSuccess(String result) {
				try {
					ResponseInfo resultInfo = JsonUtil.parseResponse(result, NewRegisterInfo.class);

					int status = resultInfo.getStatus();
					if (status == 1) {
						NewRegisterInfo info = (NewRegisterInfo) resultInfo.getSuccess_response();
						Toast.makeText(RegisterActivity.this, resultInfo.getMsg(), Toast.LENGTH_SHORT).show();
						SharedPrefs.save(RegisterActivity.this, "new_uid", ((NewRegisterInfo) resultInfo
								.getSuccess_response()).getUid());
						SharedPrefs.save(RegisterActivity.this, "UserName", info.getUsername());
						SharedPrefs.save(RegisterActivity.this, "passWord", info.getPassword());
						SharedPrefs.save(RegisterActivity.this, "new_token", ((NewRegisterInfo) resultInfo
								.getSuccess_response()).getToken());
						// newBinding 1 means the server supplied a grade, which is saved and kept
						// for routing; otherwise focusGrade is cleared, so routeAfterRegister
						// opens the grade chooser.
						if (info.getNewBinding() == 1) {
							SharedPrefs.save(RegisterActivity.this, "focus_grade", info.getNewGrade());
							focusGrade = info.getNewGrade();
						} else {
							focusGrade = "";
						}
						
						// Other components listening for this action learn that a session now
						// exists.
						Intent intent = new Intent("com.jiazhan100.action.LOGIN");
						sendBroadcast(intent);
						
						routeAfterRegister();
					} else {
						// status非1时，弹出msg
						Toast.makeText(RegisterActivity.this, resultInfo.getError_response().getMsg(),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String ex) {
			}

			@Override
			public void onFinished() {
				DialogUtils.dismissMessageDialog(RegisterActivity.this);
			}
		});

	}

	/**
	 * The dialog is shown before setContentView, so its views exist when looked up. Its width is
	 * three quarters of the screen, so 1080 px gives 810 px. The content is rendered as HTML.
	 */
	private void showRebindDialog(String content, final String mobile) {
		dialog = new Dialog(this, R.style.MyDialog);
		dialog.show();
		dialog.setContentView(R.layout.dialog_phone_bind_change);
		int scrrenWidth = ScreenUtil.getScreenWidth(RegisterActivity.this);
		Window window = dialog.getWindow();
		DialogUtils.setDialogWidth(window, scrrenWidth * 3 / 4);
		TextView promotion = (TextView) dialog.findViewById(R.id.textDialogTip);
		promotion.setText(Html.fromHtml(content));

		Button cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
		Button commit = (Button) dialog.findViewById(R.id.dialog_button_commit);
		cancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		commit.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The progress dialog opened here is dismissed by rebindMobile's success and error
				// callbacks.
				DialogUtils.showMessageDialog(RegisterActivity.this, "解绑中");
				rebindMobile(mobile);
			}
		});
	}

	/**
	 * Takes currentUid from the saved "new_uid" preference, which is empty when none is saved. On
	 * status 1 it repeats registerAccount with the current field values; otherwise it shows the
	 * server message.
	 */
	private void rebindMobile(final String mobile) {
		JSONObject paramsJson = new JSONObject();
		String currentUid = SharedPrefs.getString(RegisterActivity.this, "new_uid", "");
		try {
			paramsJson.put("originalUid", originalUid);
			paramsJson.put("mobile", mobile);
			paramsJson.put("currentUid", currentUid);
			paramsJson.put("source", 2);
			paramsJson.put("isRegister", 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams("https://port.portal.example/index.php/Port_v2/Certification/rebindMobileWithUser");
		params.addBodyParameter("params", paramsJson.toString());
		HttpRequestManager.post(params, new RequestCallback() {

			@Override
			public void onSuccess(String result) {
				DialogUtils.dismissMessageDialog(RegisterActivity.this);
				ResponseInfo entity = JsonUtil.parseResponse(result, BindPhoneInfo.class);
				int status = entity.getStatus();
				if (status == 1) {
					BindPhoneInfo bindPhoneInfo = (BindPhoneInfo) entity.getSuccess_response();
					registerAccount(mobile, nicknameEdit.getText().toString(), passwordEdit.getText().toString(),
							identifyEdit.getText().toString());
				} else {
					Toast.makeText(RegisterActivity.this, entity.getError_response().getMsg(), Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onError(String ex) {
				DialogUtils.dismissMessageDialog(RegisterActivity.this);
				Toast.makeText(RegisterActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * A non-empty grade leads to MainActivity and an empty one to ChooseFocusGradeActivity. Either
	 * way, live LoginActivity and WelcomeActivity instances are finished, along with this one, so
	 * back cannot return to the sign-in screens.
	 */
	private void routeAfterRegister() {
		if(!TextUtils.isEmpty(focusGrade)){
			startActivity(new Intent(RegisterActivity.this, MainActivity.class));
			if (null != LoginActivity.instance) {
				LoginActivity.instance.finish();
			}
			if (null != WelcomeActivity.instance) {
				WelcomeActivity.instance.finish();
			}
			finish();
			return;
		}
		startActivity(new Intent(RegisterActivity.this, ChooseFocusGradeActivity.class));
		if (null != LoginActivity.instance) {
			LoginActivity.instance.finish();
		}
		if (null != WelcomeActivity.instance) {
			WelcomeActivity.instance.finish();
		}
		finish();
	}

	/**
	 * Reports results from getPlatformInfo: onStart shows a progress dialog and every outcome
	 * dismisses it.
	 */
	private UMAuthListener authListener = new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {
			DialogUtils.showMessageDialog(RegisterActivity.this, "跳转中");
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			// The dismiss is skipped while the screen is finishing.
			if (null != RegisterActivity.this && !RegisterActivity.this.isFinishing()) {
				DialogUtils.dismissMessageDialog(RegisterActivity.this);
			}
			StringBuilder builder = new StringBuilder();
			Set<String> keys = data.keySet();
			for (String key : keys) {
				builder.append(key).append("=").append(data.get(key)).append("\r\n");
			}
			switch (platform) {
			case WEIXIN:
				// Only action 2 moves on to the server login; any other action value is just
				// logged.
				if (action == 2) {
					// WeChat profile keys read here are screen_name, openid, unionid and
					// profile_image_url.
					nickName = data.get("screen_name");
					openId = data.get("openid");
					unionId = data.get("unionid");
					avatarUrl = data.get("profile_image_url");
					loginWithWechat();
				} else {
					Log.e("AccountInfo", "发生错误：" + action);
				}

				break;
			case QQ:
				// QQ supplies access_token instead of unionid; the token is only passed on to
				// QQWxRegisterActivity.
				if (action == 2) {
					nickName = data.get("screen_name");
					avatarUrl = data.get("profile_image_url");
					openId = data.get("openid");
					qqAccessToken = data.get("access_token");
					loginWithQq();
				} else {
					Log.e("AccountInfo", "发生错误：" + action);
				}

				break;
			default:
				break;
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			DialogUtils.dismissMessageDialog(RegisterActivity.this);
			Toast.makeText(RegisterActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			DialogUtils.dismissMessageDialog(RegisterActivity.this);
			Log.e("AuthInformation", "授权完取消");
		}
	};

	/**
	 * Reloads the selected channels into the field and posts siteId, gradeId, openid and
	 * localboards. Status 1 saves the session, records an analytics sign-in with the uid, and sets
	 * bindingState and bindMobile before navigateAfterLogin reads them. Any other status opens
	 * QQWxRegisterActivity with the profile and isWx false, leaving this screen open.
	 */
	private void loginWithQq() {
		JSONObject paramsJson = new JSONObject();
		JSONArray localboards = new JSONArray();
		try {
			channels = (ArrayList<ChannelItem>) ChannelManager.getInstance(
					jiazhang100Application.getJz100ApplicationInstance().getSQLHelper()).getSelectedChannels();
		} catch (Exception e) {
		}
		if (channels != null && channels.size() > 0) {
			for (int i = 0; i < channels.size(); i++)
				localboards.put(channels.get(i).getId());
		}

		try {

			paramsJson.put("siteId", cityCode);
			paramsJson.put("gradeId", focusGrade);
			paramsJson.put("openid", openId);
			paramsJson.put("localboards", localboards);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams("https://port.portal.example/index.php/Port_v2/User/qqLogin");
		params.addBodyParameter("params", paramsJson.toString());
		HttpRequestManager.post(params, new RequestCallback() {

			@Override
			public void onSuccess(String result) {
				ResponseInfo resultInfo = JsonUtil.parseResponse(result, LoginBean.class);
				int status = resultInfo.getStatus();
				if (status == 1) {
					LoginBean info = (LoginBean) resultInfo.getSuccess_response();
					SharedPrefs.save(RegisterActivity.this, "new_uid", info.getUid());
					SharedPrefs.save(RegisterActivity.this, "UserName", info.getUsername());
					SharedPrefs.save(RegisterActivity.this, "Binding", info.getNewBinding());
					SharedPrefs.save(RegisterActivity.this, "new_token", info.getToken());
					SharedPrefs.save(RegisterActivity.this, "openId", openId);
					String focus_grade = info.getNewGrade();
					Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					MobclickAgent.onProfileSignIn("qq", info.getUid() + "");
					bindingState = info.getNewBinding();
					bindMobile = info.isBindMobile();
					SharedPrefs.save(RegisterActivity.this, "Binding", info.getNewBinding());
					
					Intent intent = new Intent("com.jiazhan100.action.LOGIN");
					sendBroadcast(intent);
					
					navigateAfterLogin(focus_grade);
				} else {
					// 跳转快速注册
					Intent intent = new Intent(RegisterActivity.this, QQWxRegisterActivity.class);
					intent.putExtra("isWx", false);
					intent.putExtra("openid", openId);
					intent.putExtra("qqToken", qqAccessToken);
					intent.putExtra("nickName", nickName);
					intent.putExtra("avatarUrl", avatarUrl);
					startActivity(intent);
				}
			}

			@Override
			public void onError(String ex) {
				Toast.makeText(RegisterActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * Works like loginWithQq but sends unionid in place of gradeId, also saves unionId, and marks
	 * the quick registration with isWx true.
	 */
	private void loginWithWechat() {
		JSONObject paramsJson = new JSONObject();
		JSONArray localboards = new JSONArray();
		try {
			channels = (ArrayList<ChannelItem>) ChannelManager.getInstance(
					jiazhang100Application.getJz100ApplicationInstance().getSQLHelper()).getSelectedChannels();

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (channels != null && channels.size() > 0) {
			for (int i = 0; i < channels.size(); i++)
				localboards.put(channels.get(i).getId());
		}
		try {
			paramsJson.put("siteId", cityCode);
			paramsJson.put("openid", openId);
			paramsJson.put("unionid", unionId);
			paramsJson.put("localboards", localboards);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams("https://port.portal.example/index.php/Port_v2/User/wechatLogin");
		params.addBodyParameter("params", paramsJson.toString());
		HttpRequestManager.post(params, new RequestCallback() {

			@Override
			public void onSuccess(String result) {
				ResponseInfo resultInfo = JsonUtil.parseResponse(result, LoginBean.class);
				int status = resultInfo.getStatus();
				if (status == 1) {
					LoginBean info = (LoginBean) resultInfo.getSuccess_response();
					SharedPrefs.save(RegisterActivity.this, "new_uid", info.getUid());
					SharedPrefs.save(RegisterActivity.this, "UserName", info.getUsername());
					SharedPrefs.save(RegisterActivity.this, "Binding", info.getNewBinding());
					SharedPrefs.save(RegisterActivity.this, "new_token", info.getToken());
					SharedPrefs.save(RegisterActivity.this, "openId", openId);
					SharedPrefs.save(RegisterActivity.this, "unionId", unionId);
					String focus_grade = info.getNewGrade();
					Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					MobclickAgent.onProfileSignIn("wx", info.getUid() + "");

					bindingState = info.getNewBinding();
					bindMobile = info.isBindMobile();
					SharedPrefs.save(RegisterActivity.this, "Binding", info.getNewBinding());
					
					Intent intent = new Intent("com.jiazhan100.action.LOGIN");
					sendBroadcast(intent);
					
					navigateAfterLogin(focus_grade);
				} else {
					// 跳转快速注册
					Intent intent = new Intent(RegisterActivity.this, QQWxRegisterActivity.class);
					intent.putExtra("openid", openId);
					intent.putExtra("nickName", nickName);
					intent.putExtra("unionId", unionId);
					intent.putExtra("avatarUrl", avatarUrl);
					intent.putExtra("isWx", true);
					startActivity(intent);
				}
			}

			@Override
			public void onError(String ex) {
				Toast.makeText(RegisterActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * UMShareAPI needs this result to finish QQ and WeChat authorization and call authListener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The checks run in a fixed priority. An unbound mobile opens RealNameBindPhoneActivity and
	 * closes the welcome, user center and main screens, without finishing this one. Next, toTask
	 * opens DayTaskActivity. Next, fromHaowai or fromThread simply close this screen. Then a
	 * binding state of "1" opens MainActivity. The first three branches after the mobile check
	 * save the server grade first.
	 */
	protected void navigateAfterLogin(String focus_grade) {
		// 跳转
		if (null != UserCenterActivity.current) {
			UserCenterActivity.current.finish();
		}
		if (!bindMobile) {
			// 跳转
			startActivity(new Intent(RegisterActivity.this, RealNameBindPhoneActivity.class));
			if (null != WelcomeActivity.instance) {
				WelcomeActivity.instance.finish();
			}
			if (null != UserCenterActivity.current) {
				UserCenterActivity.current.finish();
			}
			if (null != MainActivity.instance) {
				MainActivity.instance.finish();
			}
		} else {
			if (toTask) {
				SharedPrefs.save(RegisterActivity.this, "focus_grade", focus_grade);
				startActivity(new Intent(RegisterActivity.this, DayTaskActivity.class));
				finish();
				return;
			}
			if (fromHaowai || fromThread) {
				SharedPrefs.save(RegisterActivity.this, "focus_grade", focus_grade);
				finish();
				return;
			}
			if (bindingState.equals("1")) {
				// 跳转到主页面
				SharedPrefs.save(RegisterActivity.this, "focus_grade", focus_grade);
				if (fromMain) {
					if (null != UserCenterActivity.current) {
						UserCenterActivity.current.finish();
					}
				}
				startActivity(new Intent(RegisterActivity.this, MainActivity.class));
				if (null != WelcomeActivity.instance) {
					WelcomeActivity.instance.finish();
				}
				finish();
			} else {
				// This branch reads the field focusGrade, loaded from preferences at creation, not
				// the grade the server returned; an empty value sends the user to
				// ChooseFocusGradeActivity.
				if(!TextUtils.isEmpty(focusGrade)){
					if (null != UserCenterActivity.current) {
						UserCenterActivity.current.finish();
					}
					startActivity(new Intent(RegisterActivity.this, MainActivity.class));
					if (null != WelcomeActivity.instance) {
						WelcomeActivity.instance.finish();
					}
					finish();
					return;
				}
				startActivity(new Intent(RegisterActivity.this, ChooseFocusGradeActivity.class));
				if (null != WelcomeActivity.instance) {
					WelcomeActivity.instance.finish();
				}
				finish();
			}
		}
	}
	
	/**
	 * Clearing the static reference keeps other screens from finishing a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
}
