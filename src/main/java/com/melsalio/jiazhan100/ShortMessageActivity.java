/*
 * Shows a private-message conversation between the signed-in user, read from the "new_uid"
 * preference, and the friend given by the "fuid" and "fUserName" extras. Messages are fetched a
 * page at a time from getPmList into the list that backs ChatMessageAdapter. The first page
 * replaces the list and scrolls to the end, and each pull-down fetches the next page and prepends
 * it. Sending posts the text to insertFriendPm and, on success, reloads page 1 and clears the
 * input. Requests here send their params as plain JSON text, and XListViewConfig.active is set on
 * create and cleared on destroy.
 */
package com.melsalio.jiazhan100;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braleno.garvovia.adapter.ChatMessageAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.ShortMessageBean;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.view.xlistview.XListView;
import com.braleno.garvovia.view.xlistview.XListViewConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(value = R.layout.activity_short_message)
public class ShortMessageActivity extends BaseActivity {

	@ViewInject(value = R.id.list_view_message)
	private XListView messageList;

	@ViewInject(value = R.id.back)
	private ImageView backButton;

	@ViewInject(value = R.id.tv_title)
	private TextView titleView;

	@ViewInject(value = R.id.et_sendmessage)
	private EditText messageInput;

	@ViewInject(value = R.id.btn_send)
	private Button sendButton;


	/**
	 * Shared directly with the adapter, so every change is followed by notifyDataSetChanged; older
	 * messages sit at the front.
	 */
	private List<ShortMessageBean> messages;
	private ChatMessageAdapter adapter;
	private String userId;
	private String friendId = "";
	private String friendName = "";

	// 分页参数：当前页码
	private int page = 1;

	private Gson gson;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Global flag held true for the lifetime of this screen and reset in onDestroy.
		XListViewConfig.active = true;
		gson = new Gson();
		userId = SharedPrefs.getConfigString(this, "new_uid",
				"");
		friendId = getIntent().getStringExtra("fuid");
		friendName = getIntent().getStringExtra("fUserName");
		setupViews();
		// The views and the adapter must exist before the first load, because the callback fills
		// messages and notifies the adapter.
		loadMessages(true);
		setupLoadMore();

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendMessage();

			}
		});
	}

	private void sendMessage() {
		String messageText = messageInput.getText().toString();
		// Empty text sends nothing; text made only of whitespace is still sent.
		if (!TextUtils.isEmpty(messageText)) {

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("uid", userId);
				jsonObject.put("fuid", friendId);
				jsonObject.put("message", messageText);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			RequestParams request = new RequestParams("https://api.app-service.example/index.php/Port_v2/User/insertFriendPm");
			request.addParameter("params", jsonObject.toString());
			HttpRequestManager.post(request, new RequestCallback() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int status = jsonObject.getInt("status");
						if (status == 1) {
							// After a successful send, the conversation is reloaded from page 1
							// instead of appending the sent message locally, which also scrolls to
							// the newest message.
							loadMessages(true);
							hideKeyboard();
							messageInput.setText("");
						} else {
							Toast.makeText(
									ShortMessageActivity.this,
									jsonObject.getJSONObject("error_response")
											.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(String msg) {
					Toast.makeText(ShortMessageActivity.this, "",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFinished() {

				}
			});
		}
	}

	private void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's visibility; it is called right after typing, when
		// the keyboard is open, so in this flow it closes it.
		if (inputMethodManager.isActive()) {
			inputMethodManager.toggleSoftInput(
					InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void setupViews() {
		// Only pull-down is enabled, and it is wired to load older pages; bottom load-more stays
		// off.
		messageList.setPullLoadEnable(false);
		messageList.setPullRefreshEnable(true);
		titleView.setText(friendName);
		messages = new ArrayList<ShortMessageBean>();
		adapter = new ChatMessageAdapter(this, messages, userId);
		messageList.setAdapter(adapter);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 获取私信列表
	 * 
	 * @param refresh
	 *            :是否刷新
	 */
	private void loadMessages(final boolean refresh) {
		// Example: after the first load page is 1, two pull-downs request pages 2 and 3, and a
		// send resets it to 1.
		if (refresh) {
			page = 1;
		} else {
			page += 1;
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("uid", userId);
			jsonObject.put("page", page);
			jsonObject.put("fuid", friendId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams request = new RequestParams("https://api.app-service.example/index.php/Port_v2/User/getPmList");
		request.addParameter("params", jsonObject.toString());

		HttpRequestManager.post(request, new RequestCallback() {

			@Override
			public void onSuccess(String result) {
				messageList.stopRefresh();
				ResponseInfo info = JsonUtil.parseResponseList(result,
						ShortMessageBean.class);
				if (info.getStatus() == 1) {

					// A refresh replaces the list, and a null or empty payload leaves it empty.
					// Selecting the last index keeps the newest message in view.
					if (refresh) {
						messages.clear();
						if (info.getSuccess_response() == null
								|| ((List<ShortMessageBean>) info
										.getSuccess_response()).size() == 0) {
							// 没有数据
						} else {
							messages.addAll((Collection<? extends ShortMessageBean>) info
									.getSuccess_response());
						}
						adapter.notifyDataSetChanged();
						messageList.setSelection(adapter.getCount() - 1);
					} else {
						ResponseInfo info1 = JsonUtil.parseResponseList(
								result, ShortMessageBean.class);
						int length = 0;
						try {
							length = ((List<ShortMessageBean>) info1.getSuccess_response()).size();
							// Walking the page backwards while inserting at index 0 keeps its
							// order: for a page [a, b, c], c goes to the front, then b, then a,
							// giving [a, b, c, ...older list].
							for (int i = length - 1; i >= 0; i--) {
								messages.add(0,
										((List<ShortMessageBean>) info
												.getSuccess_response()).get(i));
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						adapter.notifyDataSetChanged();
						// Selecting index length puts the first previously shown message at the
						// top, so the view stays where the user was instead of jumping to the new
						// items.
						messageList.setSelection(length);
					}

				} else {
					Toast.makeText(ShortMessageActivity.this, info.getError_response().getMsg(),
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onError(String msg) {
				// A failed older-page request rolls page back, so the next pull-down asks for the
				// same page again.
				if (!refresh) {
					page -= 1;
				}
				Toast.makeText(ShortMessageActivity.this, "",
						Toast.LENGTH_SHORT).show();
				messageList.stopRefresh();
			}

			@Override
			public void onFinished() {

			}
		});

	}

	/**
	 * 加载更多.
	 */
	private void setupLoadMore() {
		messageList.setXListViewListener(new XListView.XListViewListener() {
			@Override
			public void onRefresh() {
				// 下拉加载更早的一页
				loadMessages(false);
			}

			// Left empty because pull-load is disabled in setupViews.
			@Override
			public void onLoadMore() {

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		XListViewConfig.active = false;
	}
}
