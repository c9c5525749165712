/*
 * Signs the user in by username and password, or by QQ or WeChat authorization through the share
 * API. Each login path posts one JSON "params" field holding the site, the grade (except WeChat),
 * the selected channel ids and the credentials. On status 1 it stores uid, token and binding in
 * the config prefs, broadcasts a login action and calls navigateAfterLogin. That method picks the
 * next screen from the phone-binding state, the launch flags, the binding value and the saved
 * grade. A failed QQ or WeChat login opens registration with the fetched profile instead.
 */
package com.melsalio.jiazhan100;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.jiazhang100Application;
import com.braleno.garvovia.entity.ChannelItem;
import com.braleno.garvovia.entity.LoginBean;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.ChannelManager;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 用户登录界面 整合qq登录和微信登录
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

	/**
	 * Points at the live screen from onCreate until onDestroy and is null otherwise.
	 */
	public static LoginActivity instance = null;

	@ViewInject(R.id.et_username) AutoCompleteTextView usernameField;
	@ViewInject(R.id.et_userpassword) EditText passwordField;
	@ViewInject(R.id.tv_login_register)	private TextView registerLink;

	@ViewInject(R.id.qq_login) LinearLayout qqLoginButton;

	/**
	 * Usernames from earlier successful password logins, read once in setupAccountDropdown. A name
	 * added by a later login shows only once the screen is rebuilt.
	 */
	private Set<String> historyAccounts;
	private ArrayAdapter<String> accountAdapter;

	private String username;
	private String password;
	private String binding;
	private String focusGrade;
	private String cityCode;

	private Gson gson;
	/**
	 * Launch flags read from the intent in onCreate. They decide where navigateAfterLogin goes and
	 * are forwarded to password recovery.
	 */
	private boolean fromMain, fromHaowai, fromThread, toTask;

	private UMShareAPI shareApi;
	private Context context;
	/**
	 * Filled by authListener from the platform profile before loginWithQq or loginWithWechat runs,
	 * because those methods read these fields instead of taking parameters.
	 */
	private String openId,qqAccessToken,nickName, avatarUrl, unionId;
	/**
	 * Starts true, so the phone-binding screen is reached only when a login response reports
	 * false.
	 */
	private boolean bindMobile = true;

	/**
	 * Each login method overwrites this with the currently selected channels. If that lookup
	 * throws, the previous value is kept.
	 */
	ArrayList<ChannelItem> channels = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.context = this;
		instance = this;
		shareApi = UMShareAPI.get(this);
		fromMain = getIntent().getBooleanExtra("frommain", false);
		fromHaowai = getIntent().getBooleanExtra("fromHaowai", false);
		fromThread = getIntent().getBooleanExtra("fromThread", false);
		toTask = getIntent().getBooleanExtra("toTask", false);
		focusGrade = SharedPrefs.getConfigString(this, "focus_grade", "");
		// When nothing was saved, the site defaults to "027" and the grade to "". The empty grade
		// later sends unbound users to grade selection.
		cityCode = SharedPrefs.getConfigString(this, "city", "027");
		gson = new Gson();

		// Binds the views and click handlers, so it must run before setupAccountDropdown uses
		// usernameField.
		x.view().inject(this);

		setupAccountDropdown();
		// The register link is hidden here, so its click case runs only if something makes it
		// visible again.
		registerLink.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the "跳转中" dialog shown when third-party authorization starts, for example when
		// the user comes back from the QQ or WeChat app.
		DialogUtils.dismissMessageDialog(this);
	}

	private void setupAccountDropdown() {
		historyAccounts = SharedPrefs.getLoggedUsernames(this);
		accountAdapter = new ArrayAdapter<String>(this, R.layout.view_dropdown_item_line, historyAccountArray());
		usernameField.setAdapter(accountAdapter);
	}

	private String[] historyAccountArray() {
		// The array is sized to the set so toArray fills it. The dropdown follows the set's
		// iteration order, and an empty set gives an empty dropdown.
		String[] historyArray = new String[historyAccounts.size()];
		historyAccounts.toArray(historyArray);
		return historyArray;
	}

	@Event({ R.id.forget_pwd, R.id.textBack, R.id.btn_login, R.id.qq_login, R.id.wx_login, R.id.tv_login_register })
	private void onViewClick(View v){
		switch (v.getId()) {
			case R.id.forget_pwd:
				// Forwards all four launch flags so the recovery screen can carry on the same
				// flow, and then this screen closes.
				Intent intent1 = new Intent(LoginActivity.this, RetrievePasswordActivity.class);
				intent1.putExtra("frommain", fromMain);
				intent1.putExtra("fromHaowai", fromHaowai);
				intent1.putExtra("fromThread", fromThread);
				intent1.putExtra("toTask", toTask);
				startActivity(intent1);
				finish();
				break;
			case R.id.textBack:
				finish();
				break;
			case R.id.btn_login:
				attemptLogin();
				break;
			case R.id.qq_login: // QQ登录
				// Both third-party buttons share authListener, which tells the platforms apart by
				// the SHARE_MEDIA value it receives.
				shareApi.getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
				break;
			case R.id.wx_login: // 微信登录
				shareApi.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
				break;
			case R.id.tv_login_register:
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
				finish();
				break;
		}
	}

	private UMAuthListener authListener = new UMAuthListener() {

		@Override
		public void onStart(SHARE_MEDIA share_media) {

			DialogUtils.showMessageDialog(LoginActivity.this, "跳转中");
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

			// The dialog is dismissed only while this screen is not finishing.
			if (LoginActivity.this != null && !LoginActivity.this.isFinishing()) {
				DialogUtils.dismissMessageDialog(LoginActivity.this);
			}

			StringBuilder builder = new StringBuilder();
			for (Map.Entry<String, String> entry : data.entrySet()) {
				builder.append(entry.getKey())
						.append("=")
						.append(entry.getValue())
						.append("\r\n");
			}

			// The profile fields are copied and the server login started only when action is 2.
			// Any other action is only logged, and the login screen stays.
			switch (platform) {
				case WEIXIN:
					if (action == 2) {
						// WeChat supplies a unionid that the WeChat login and registration both
						// use. The QQ branch keeps the access token instead.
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
		public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
			DialogUtils.dismissMessageDialog(LoginActivity.this);
			// The dialog is closed first, then the throwable's message is shown.
			Toast.makeText(LoginActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onCancel(SHARE_MEDIA share_media, int i) {
			DialogUtils.dismissMessageDialog(LoginActivity.this);
			Log.e("AuthInformation", "授权完取消");
		}
	};


	private void attemptLogin() {
		// Both values are trimmed, so input of only spaces counts as empty. The username is
		// checked first, so when both are empty only the missing username is reported.
		username = usernameField.getText().toString().trim();
		password = passwordField.getText().toString().trim();
		if (username.length() == 0) {
			Toast.makeText(getApplicationContext(), "请输入用户名", Toast.LENGTH_SHORT).show();
		} else if (password.length() == 0) {
			Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
		} else {
			loginWithPassword();
		}
	}


	/**
	 * 用户登录，将频道加入请求参数中
	 */
	private void loginWithPassword() {
		JSONObject jsonObject = new JSONObject();
		JSONArray selectedChannelsArray = new JSONArray();
		
		try {
			// Any failure in the channel lookup is ignored, and the login goes on with the
			// previous channels list, which starts empty.
			channels = (ArrayList<ChannelItem>) ChannelManager.getInstance(jiazhang100Application.getJz100ApplicationInstance().getSQLHelper()).getSelectedChannels();
		} catch (Exception e1) {
		}
		// Only channel ids are sent. For example, channels with ids 3 and 7 give
		// "localboards":[3,7], and no channels give [].
		if (channels != null && channels.size() > 0) {
			for (int i = 0; i < channels.size(); i++) {
				ChannelItem item = channels.get(i);
				int itemId = item.getId();
				selectedChannelsArray.put(itemId);
			}
		}
		try {
			jsonObject.put("siteId", cityCode);
			jsonObject.put("gradeId", focusGrade);
			jsonObject.put("username", String.valueOf(username));
			jsonObject.put("password", String.valueOf(password));
			jsonObject.put("localboards", selectedChannelsArray);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The whole request goes as one JSON string in the "params" form field.
		RequestParams request = new RequestParams("https://api.service.example/index.php/Port_v2/User/login");
		request.addBodyParameter("params", jsonObject.toString());
		HttpRequestManager.post(request, new RequestCallback() {
			@Override
			public void onSuccess(String result) {
				ResponseInfo info = JsonUtil.parseResponse(result, LoginBean.class);
				// On status 1, uid, username, password, binding and token go into the config prefs
				// before navigation reads any of them.
				if (info.getStatus() == 1) { // 登录成功
					LoginBean loginBean = (LoginBean) info.getSuccess_response();
					SharedPrefs.putConfigString(LoginActivity.this, "new_uid", loginBean.getUid()); // 存储uid
					SharedPrefs.putConfigString(LoginActivity.this, "UserName", loginBean.getUsername()); // 存储username
					SharedPrefs.putConfigString(LoginActivity.this, "passWord", password); // 存储password
					SharedPrefs.putConfigString(LoginActivity.this, "Binding", loginBean.getNewBinding()); // 存储binding
					SharedPrefs.putConfigString(LoginActivity.this, "new_token", loginBean.getToken());
					String newGrade = loginBean.getNewGrade();
					// Only the password login adds the name to the history used by the username
					// dropdown.
					SharedPrefs.addLoggedUsername(LoginActivity.this, username);
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					// 友盟用户统计接口
					MobclickAgent.onProfileSignIn("" + loginBean.getUid());

					// binding and bindMobile must be set before navigateAfterLogin, which reads
					// both fields.
					binding = loginBean.getNewBinding();
                    bindMobile = loginBean.isBindMobile();

					SharedPrefs.putConfigString(LoginActivity.this, "Binding", loginBean.getNewBinding());
					// The broadcast is sent before navigateAfterLogin finishes this screen, so
					// receivers of this action learn of the new login.
					Intent intent = new Intent("com.jiazhan100.action.LOGIN");
					sendBroadcast(intent);
					navigateAfterLogin(newGrade);
				} else if (info.getStatus() == 0) {
					Toast.makeText(LoginActivity.this, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(String error) {
				// Shows the raw error text from the request layer, whereas the QQ and WeChat paths
				// show a fixed message.
				Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {

			}
		});
	}

	/**
	 * Picks the next screen after any successful login, taking the first match in this order: no
	 * phone binding, then toTask, then fromHaowai or fromThread, then binding "1", then a saved
	 * grade, and otherwise grade selection. For example, bindMobile true with no flags, binding
	 * "0" and an empty saved focusGrade opens ChooseFocusGradeActivity.
	 */
	protected void navigateAfterLogin(String newGrade) {

		// Closes the user center screen if it is open, whichever branch follows.
		if (UserCenterActivity.current != null) {
			UserCenterActivity.current.finish();
		}

        // This branch does not store newGrade, so focus_grade keeps its old value here.
        if (!bindMobile) {
            startActivity(new Intent(LoginActivity.this, RealNameBindPhoneActivity.class));
            if (WelcomeActivity.instance != null) {
                WelcomeActivity.instance.finish();
            }
            //再关闭一次UserCenterActivity
            if (UserCenterActivity.current != null){
                UserCenterActivity.current.finish();
            }
            finish();
        } else if (toTask) {
			SharedPrefs.putConfigString(LoginActivity.this, "focus_grade", newGrade);
			startActivity(new Intent(LoginActivity.this, DayTaskActivity.class));
			finish();
		} else if (fromHaowai || fromThread) {
			SharedPrefs.putConfigString(LoginActivity.this, "focus_grade", newGrade);
			finish();
		} else {
			// binding comes from the login response set just before this call. The value "1"
			// stores the server grade, opens the main screen and also closes the welcome screen.
			if (binding.equals("1")) {
				SharedPrefs.putConfigString(LoginActivity.this, "focus_grade", newGrade);
				if (fromMain && UserCenterActivity.current != null) {
					UserCenterActivity.current.finish();
				}
				startActivity(new Intent(LoginActivity.this, MainActivity.class));

				if (WelcomeActivity.instance != null) {
					WelcomeActivity.instance.finish();
				}

				finish();
			} else {
				// Here the grade read in onCreate, not newGrade, decides the path. A saved grade
				// opens the main screen and an empty one opens grade selection, and focus_grade is
				// not updated in either case.
				if (!TextUtils.isEmpty(focusGrade)) {
					if (UserCenterActivity.current != null) {
						UserCenterActivity.current.finish();
					}
					startActivity(new Intent(LoginActivity.this, MainActivity.class));
					if (WelcomeActivity.instance != null) {
						WelcomeActivity.instance.finish();
					}
					finish();
				} else {
					startActivity(new Intent(LoginActivity.this, ChooseFocusGradeActivity.class));
					if (WelcomeActivity.instance != null) {
						WelcomeActivity.instance.finish();
					}
					finish();
				}
			}
		}
	}

	private void loginWithQq() {
		JSONObject jsonObject = new JSONObject();
		JSONArray selectedChannelsArray = new JSONArray();
		
		try {
			// Uses the same channel lookup as the password login, and a failure keeps the previous
			// channels.
			channels = (ArrayList<ChannelItem>) ChannelManager.getInstance(jiazhang100Application.getJz100ApplicationInstance().getSQLHelper()).getSelectedChannels();
		} catch (Exception e) {
		}
		if (channels != null && channels.size() > 0) {
			for (int i = 0; i < channels.size(); i++) {
				ChannelItem item = channels.get(i);
				int itemId = item.getId();
				selectedChannelsArray.put(itemId);
			}
		}
		try {
			// Sends the site, grade, openid and channels, with no username or password.
			jsonObject.put("siteId", cityCode);
			jsonObject.put("gradeId", focusGrade);
			jsonObject.put("openid", openId);
			jsonObject.put("localboards", selectedChannelsArray);
		} catch (Exception e) {
			e.printStackTrace();
		}

		RequestParams request = new RequestParams("https://api.service.example/index.php/Port_v2/User/qqLogin");
		request.addBodyParameter("params", jsonObject.toString());
		HttpRequestManager.post(request, new RequestCallback() {
			@Override
			public void onSuccess(String result) {
				ResponseInfo info = JsonUtil.parseResponse(result, LoginBean.class);
				if (info.getStatus() == 1) { // 登录成功
					LoginBean loginBean = (LoginBean) info.getSuccess_response();
					SharedPrefs.putConfigString(LoginActivity.this, "new_uid", loginBean.getUid()); // 存储uid
					SharedPrefs.putConfigString(LoginActivity.this, "UserName", loginBean.getUsername()); // 存储username
					SharedPrefs.putConfigString(LoginActivity.this, "passWord", password); // 存储password
					SharedPrefs.putConfigString(LoginActivity.this, "Binding", loginBean.getNewBinding()); // 存储binding
					SharedPrefs.putConfigString(LoginActivity.this, "new_token", loginBean.getToken());
					// Saves the openid under "openId" next to the login data.
					SharedPrefs.putConfigString(LoginActivity.this, "openId", openId);

					String newGrade = loginBean.getNewGrade();
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					// 友盟用户统计接口
					MobclickAgent.onProfileSignIn("qq", loginBean.getUid() + "");

					binding = loginBean.getNewBinding();
                    bindMobile = loginBean.isBindMobile();
					SharedPrefs.putConfigString(LoginActivity.this, "Binding", loginBean.getNewBinding());
					Intent intent = new Intent("com.jiazhan100.action.LOGIN");
					sendBroadcast(intent);

					navigateAfterLogin(newGrade);
				} else { // qq登录失败,跳转qq注册界面
					// Any status other than 1 counts as an unregistered QQ account. The profile
					// and token go to QQWxRegisterActivity with isWx false, and this screen stays
					// open.
					Intent intent = new Intent(LoginActivity.this, QQWxRegisterActivity.class);
					intent.putExtra("openid", openId);
					intent.putExtra("qqToken", qqAccessToken);
					intent.putExtra("nickName", nickName);
					intent.putExtra("avatarUrl", avatarUrl);
					intent.putExtra("isWx", false); // 是从qq登录过去的
					startActivity(intent);
				}
			}

			@Override
			public void onError(String error) {
				Toast.makeText(LoginActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {
			}
		});
	}

	private void loginWithWechat() {
		JSONObject jsonObject = new JSONObject();
		JSONArray selectedChannelsArray = new JSONArray();
		
		try {
			channels = (ArrayList<ChannelItem>) ChannelManager.getInstance(jiazhang100Application.getJz100ApplicationInstance().getSQLHelper()).getSelectedChannels();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (channels != null && channels.size() > 0) {
			for (int i = 0; i < channels.size(); i++) {
				ChannelItem item = channels.get(i);
				int itemId = item.getId();
				selectedChannelsArray.put(itemId);
			}
		}
		try {
			// Sends the site, openid, unionid and channels. Unlike QQ, no gradeId is sent.
			jsonObject.put("siteId", cityCode);
			jsonObject.put("openid", openId);
			jsonObject.put("unionid", unionId);
			jsonObject.put("localboards", selectedChannelsArray);
		} catch (Exception e) {
			e.printStackTrace();
		}

		RequestParams request = new RequestParams("https://api.service.example/index.php/Port_v2/User/wechatLogin");
		request.addBodyParameter("params", jsonObject.toString());
		HttpRequestManager.post(request, new RequestCallback() {
			@Override
			public void onSuccess(String result) {
				ResponseInfo info = JsonUtil.parseResponse(result, LoginBean.class);
				if (info.getStatus() == 1) { // 登录成功
					LoginBean loginBean = (LoginBean) info.getSuccess_response();
					SharedPrefs.putConfigString(LoginActivity.this, "new_uid", loginBean.getUid()); // 存储uid
					SharedPrefs.putConfigString(LoginActivity.this, "UserName", loginBean.getUsername()); // 存储username
					SharedPrefs.putConfigString(LoginActivity.this, "passWord", password); // 存储password
					SharedPrefs.putConfigString(LoginActivity.this, "Binding", loginBean.getNewBinding()); // 存储binding
					SharedPrefs.putConfigString(LoginActivity.this, "new_token", loginBean.getToken());
					SharedPrefs.putConfigString(LoginActivity.this, "openId", openId);
					// Saves both the openid and the unionid.
					SharedPrefs.putConfigString(LoginActivity.this, "unionId", unionId);

					String newGrade = loginBean.getNewGrade();
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();

					// 友盟用户统计接口
					MobclickAgent.onProfileSignIn("wx", loginBean.getUid() + "");

					binding = loginBean.getNewBinding();
                    bindMobile = loginBean.isBindMobile();

					SharedPrefs.putConfigString(LoginActivity.this, "Binding", loginBean.getNewBinding());
					Intent intent = new Intent("com.jiazhan100.action.LOGIN");
					sendBroadcast(intent);
					navigateAfterLogin(newGrade);
				} else { // wechat登录失败,跳转wechat注册界面
					// A status other than 1 hands the WeChat profile and unionId, with no token,
					// to the same registration screen with isWx set to true.
					Intent intent = new Intent(LoginActivity.this, QQWxRegisterActivity.class);
					intent.putExtra("openid", openId); // openId传过去
					intent.putExtra("nickName", nickName);
					intent.putExtra("unionId", unionId);
					intent.putExtra("avatarUrl", avatarUrl);
					intent.putExtra("isWx", true); // 是从wechat登录过去的
					startActivity(intent);
				}
			}

			@Override
			public void onError(String error) {
				// Shows a fixed message whatever the underlying error was.
				Toast.makeText(LoginActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {
			}
		});
	}

	// 友盟分享、第三方登录的回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the platform's authorization result to the share API, which is what leads to the
		// authListener callbacks for QQ and WeChat.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so a destroyed screen can't be reached through instance.
		instance = null;
	}
}
