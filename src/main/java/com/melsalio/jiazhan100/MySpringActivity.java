/*
 * Shows the user's spring-water balance and links to the account detail, recharge and withdraw
 * screens. onCreate reads uid and token from shared preferences, then loadSpringWater posts them.
 * On status 1 the balance string is stored in springCount and shown with a suffix, and the
 * withdraw button is shown only when isExpert is nonzero. Returning from recharge or withdraw
 * loads the balance again.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.SharedPrefs;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

@ContentView(R.layout.activity_my_spring)
public class MySpringActivity extends BaseActivity {

	/**
	 * These request codes tell the two child screens apart in onActivityResult; either one
	 * triggers a reload.
	 */
	private static final int REQUEST_RECHARGE = 1;
	private static final int REQUEST_WITHDRAW = 2;

	@ViewInject(R.id.my_spring_count)
	private TextView springCountText;
	@ViewInject(R.id.withdraw_cash)
	private TextView withdrawText;

	private String uid;
	private String token;
	private String springCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uid = SharedPrefs.getConfigString(this, "new_uid", "");
		token = SharedPrefs.getConfigString(this, "new_token", "");
		loadSpringWater();
	}

	@Event(value = { R.id.back, R.id.view_detail, R.id.recharge, R.id.withdraw_cash })
	private void handleClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.view_detail:
			startActivity(new Intent(this, AccountDetailActivity.class));
			break;
		case R.id.recharge:
			startActivityForResult(new Intent(this, RechargeActivity.class),
					REQUEST_RECHARGE);
			break;
		case R.id.withdraw_cash:
			Intent intent = new Intent(this, WithdrawCashActivity.class);
			// Passes whatever the last successful load stored, which is null before the first load
			// succeeds.
			intent.putExtra("springCount", springCount);
			startActivityForResult(intent,
					REQUEST_WITHDRAW);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so a cancelled recharge or withdraw still reloads the
		// balance.
		switch (requestCode) {
		case REQUEST_RECHARGE:
		case REQUEST_WITHDRAW:
			loadSpringWater();
			break;
		}
	}

	private void loadSpringWater() {
		/**
		 * uid，token
		 */
		JSONObject outParamsData = new JSONObject();
		try {
			outParamsData.put("uid", uid);
			outParamsData.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams request = new RequestParams(
				"https://api.example/index.php/Port_v2/Currency/getUserSpringWater");
		request.addBodyParameter("params", outParamsData.toString());

		HttpRequestManager.sendRequest(request, new RequestCallback() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject out = new JSONObject(result);
					// Status 1 reads success_response; any other value toasts error_response.msg.
					// A JSONException is only printed and leaves the display unchanged.
					if (out.getInt("status") == 1) {
						JSONObject success_response = out
								.getJSONObject("success_response");
						springCount = success_response.getString("springwater");
						springCountText.setText(springCount + "滴");
						// isExpert is read here as an int, so for example 0 hides withdraw and 1
						// shows it.
						if (success_response.getInt("isExpert") == 0) { // 非行家
							withdrawText.setVisibility(View.GONE);
						} else {
							withdrawText.setVisibility(View.VISIBLE);
						}
					} else {
						JSONObject error_response = out
								.getJSONObject("error_response");
						String error_msg = error_response.getString("msg");
						Toast.makeText(MySpringActivity.this, error_msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error) {
				// This runs on a network failure rather than a server error, so only a fixed
				// message is shown.
				Toast.makeText(MySpringActivity.this, "网络链接失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {

			}
		});
	}

}
