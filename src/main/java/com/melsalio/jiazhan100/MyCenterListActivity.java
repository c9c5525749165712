/*
 * Shows one paged list chosen by the launching intent's type: news, instation, system, focusing,
 * subscription or fans. The type sets the title in onCreate and, through a numeric code, picks
 * both the endpoint and the adapter that loadData uses. loadData posts uid and page as JSON inside
 * a single "params" field. A refresh resets page to 0 and builds a new adapter, while a load-more
 * increments page and appends to the current adapter. XListView pull gestures and returning from
 * ShortMessageActivity trigger these loads.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braleno.garvovia.adapter.IndexInteriorNewsAdapter;
import com.braleno.garvovia.adapter.MyFansAdapter;
import com.braleno.garvovia.adapter.MyFocusingAdapter;
import com.braleno.garvovia.adapter.MyNewsAdapter;
import com.braleno.garvovia.adapter.MySubscribeAdapter;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.InteriorNewsInfo;
import com.braleno.garvovia.entity.MyFansInfo;
import com.braleno.garvovia.entity.MyFocusingInfo;
import com.braleno.garvovia.entity.MyNewsInfo;
import com.braleno.garvovia.entity.MySubscibeInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.view.xlistview.XListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_center_list)
public class MyCenterListActivity extends BaseActivity implements
		XListView.XListViewListener {

	@ViewInject(R.id.my_center_item_list_title)
	TextView titleView;
	@ViewInject(R.id.my_center_item_list)
	XListView listView;
	@ViewInject(R.id.back)
	ImageView backButton;

	/**
	 * Read with Intent.getType(), not from an extra; switching on a null String throws
	 * NullPointerException, so the launching intent must set a type, and an unknown type leaves
	 * the default title.
	 */
	private String type;
	/**
	 * Read from config "new_uid", or "" if absent; sent with every request and forwarded to
	 * WebActivity.
	 */
	private String uid;
	/**
	 * Zero-based page number: a refresh sets it to 0 and each load-more adds 1 before sending, so
	 * the first load-more asks for page 1.
	 */
	private int page;
	private MyNewsAdapter newsAdapter;
	private IndexInteriorNewsAdapter interiorAdapter;
	private MyFocusingAdapter focusAdapter;
	private MySubscribeAdapter subscribeAdapter;
	private MyFansAdapter fansAdapter;
	/**
	 * Marks the ShortMessageActivity launch so that onActivityResult can reload the list when it
	 * returns.
	 */
	private static final int REQUEST_CODE = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getType();
		uid = SharedPrefs.getConfigString(getApplicationContext(), "new_uid",
				"");
		switch(type){
		case "news":
			titleView.setText("回帖提醒");
			break;
		case "instation":
			titleView.setText("站内短消息");
			break;
		case "system":
			titleView.setText("系统提醒");
			break;
		case "focusing":
			titleView.setText("我关注的人");
			break;
		case "subscription":
			titleView.setText("订阅的作者帖子");
			break;
		case "fans":
			titleView.setText("我的读者");
			break;
		}
		// The first load is a refresh, so it creates the adapter for the current type.
		loadData(true);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void loadData(final boolean refresh) {
		if (refresh) {
			page = 0;
		} else {
			page++;
		}
		// The body looks like {"uid":"…","page":0}; a JSONException here is only printed, and the
		// request is still sent.
		JSONObject object = new JSONObject();
		try {
			object.put("uid", uid);
			object.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = null;
		// Maps type to a code: news 0, system 1, instation 2, focusing 3, subscription 4, fans 5;
		// any other type keeps -1 and leaves url null.
		int type_h = -1;
		switch(type){
		case "news":
			type_h = 0;
			break;
		case "system":
			type_h = 1;
			break;
		case "instation":
			type_h = 2;
			break;
		case "focusing":
			type_h = 3;
			break;
		case "subscription":
			type_h = 4;
			break;
		case "fans":
			type_h = 5;
			break;
		}
		switch (type_h) {
		case 0:
			url = "https://service.example/index.php/Port_v2/User/getReplyPrompt";
			break;
		case 1:
			url = "https://service.example/index.php/Port_v2/User/getSystemMessage";
			break;
		case 2:
			url = "https://service.example/index.php/Port_v2/User/getPmMessages";
			break;
		case 3:
			url = "https://service.example/index.php/Port_v2/User/myFollowUser";
			break;
		case 4:
			url = "https://service.example/index.php/Port_v2/User/myFollowUserThread";
			break;
		case 5:
			url = "https://service.example/index.php/Port_v2/User/followMeUser";
			break;
		}
		System.out.println("params" + object.toString());
		RequestParams request = new RequestParams(url);
		// The whole JSON text goes in one form field named "params", not as separate fields.
		request.addBodyParameter("params", object.toString());
		HttpRequestManager.post(request, new RequestCallback() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					int statuts = obj.getInt("status");
					// Status 1 means success; any other status shows the message from
					// error_response.msg.
					if (statuts == 1) {
						// Repeats the same mapping, because the callback works from the type field
						// when the response arrives.
						int type_h = -1;
						switch(type){
						case "news":
							type_h = 0;
							break;
						case "system":
							type_h = 1;
							break;
						case "instation":
							type_h = 2;
							break;
						case "focusing":
							type_h = 3;
							break;
						case "subscription":
							type_h = 4;
							break;
						case "fans":
							type_h = 5;
							break;
						}
						switch (type_h) {
						case 0:
							final List<MyNewsInfo.Success_response> items = JsonUtil
									.fromJson2(result, MyNewsInfo.class)
									.getSuccess_response();
							// A null list leaves the current adapter and rows untouched.
							if (items != null) {
								// Load-more appends to the adapter built by the last refresh, or
								// builds one if no refresh has produced it yet.
								if (refresh || newsAdapter == null) {
									newsAdapter = new MyNewsAdapter(
											MyCenterListActivity.this, items);
									listView.setAdapter(newsAdapter);
								} else {
									if (listView != null) {
										newsAdapter.addNews(items);
										listView.setAdapter(newsAdapter);
									}
								}
								listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
									}
								});
							}
							break;
						// System messages share MyNewsAdapter and the newsAdapter field with news,
						// so both types use the same item class.
						case 1:
							final List<MyNewsInfo.Success_response> items1 = JsonUtil
									.fromJson2(result, MyNewsInfo.class)
									.getSuccess_response();
							if (items1 != null) {
								// On load-more this branch uses newsAdapter directly, so it relies
								// on a refresh for this type having created the adapter first.
								if (refresh) {
									newsAdapter = new MyNewsAdapter(
											MyCenterListActivity.this, items1);
									listView.setAdapter(newsAdapter);
								} else {
									newsAdapter.addNews(items1);
									listView.setAdapter(newsAdapter);
								}
							}
							break;
						case 2:
							final List<InteriorNewsInfo.Success_response> items2 = JsonUtil
									.fromJson2(result, InteriorNewsInfo.class)
									.getSuccess_response();
							if (items2 != null) {
								if (refresh) {
									interiorAdapter = new IndexInteriorNewsAdapter(
											MyCenterListActivity.this, items2);
									listView.setAdapter(interiorAdapter);
								} else {
									interiorAdapter.addMessages(items2);
									listView.setAdapter(interiorAdapter);
								}
								listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										// position counts the list header, hence the - 1
										InteriorNewsInfo.Success_response item = (InteriorNewsInfo.Success_response) interiorAdapter.getItem(position - 1);
										Intent intent = new Intent(
												MyCenterListActivity.this,
												ShortMessageActivity.class);
										intent.putExtra("fuid",
												item.getFuid());
										intent.putExtra("fUserName",
												item.getFusername());
										// Started for a result so that coming back reloads page 0
										// through onActivityResult.
										startActivityForResult(intent,REQUEST_CODE);
									}
								});
							}
							break;
						case 3:
							final List<MyFocusingInfo.Success_response> searchList = JsonUtil
									.fromJson2(result, MyFocusingInfo.class)
									.getSuccess_response();
							if (searchList != null) {
								if (refresh) {
									focusAdapter = new MyFocusingAdapter(
											MyCenterListActivity.this,
											searchList);
									listView.setAdapter(focusAdapter);
								} else {
									focusAdapter.addFocusings(searchList);
									listView.setAdapter(focusAdapter);
								}
							}
							break;
						case 4:
							final List<MySubscibeInfo.Success_response> success_response = JsonUtil
									.fromJson2(result, MySubscibeInfo.class)
									.getSuccess_response();
							if (success_response != null) {
								if (refresh) {
									subscribeAdapter = new MySubscribeAdapter(
											MyCenterListActivity.this,
											success_response);
								} else {
									subscribeAdapter
											.addItems(success_response);
								}
								// Set after either branch, so the list always shows the new or
								// extended subscription adapter.
								listView.setAdapter(subscribeAdapter);
								listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										// Same header offset as above; the tapped thread opens in
										// WebActivity, with isShowMyReply carrying the author id.
										MySubscibeInfo.Success_response item = (MySubscibeInfo.Success_response) subscribeAdapter.getItem(position - 1);
										Intent intent = new Intent(
												getApplicationContext(),
												WebActivity.class);
										intent.putExtra("tid", item.getTid());
										intent.putExtra("isShowMyReply",item.getAuthorid());
										intent.putExtra("uid", uid+"");
										intent.putExtra("fid", item.getFid());
										intent.putExtra("title", item.getSubject());
										startActivity(intent);
									}
								});
							}
							break;
						case 5:
							final List<MyFansInfo.Success_response> fansList = JsonUtil
									.fromJson2(result, MyFansInfo.class)
									.getSuccess_response();
							if (fansList != null) {
								if (refresh) {
									fansAdapter = new MyFansAdapter(
											MyCenterListActivity.this, fansList);
									listView.setAdapter(fansAdapter);
								} else {
									fansAdapter.addFans(fansList);
									listView.setAdapter(fansAdapter);
								}
								listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {

									}
								});
							}
							break;
						}

					} else {
						// If error_response or msg is missing, getJSONObject or getString throws,
						// and the catch below only prints the error.
						JSONObject object1 = obj
								.getJSONObject("error_response");
						String error = object1.getString("msg");
						Toast.makeText(MyCenterListActivity.this, error,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String result) {
				// Transport failures show a fixed toast and leave the current list and page as
				// they were.
				Toast.makeText(MyCenterListActivity.this, "网络链接失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {
			}
		});

	}

	@Override
	public void onRefresh() {
		// The post is asynchronous, so the pull header resets before the response has replaced the
		// adapter.
		loadData(true);
		listView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// page is incremented even if this request later fails, so the next load-more asks for the
		// page after it.
		loadData(false);
		listView.stopLoadMore();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only REQUEST_CODE results reload, whatever the resultCode, and they start again from
		// page 0.
		switch (requestCode) {
		case REQUEST_CODE:
			loadData(true);
			break;
		}
	}
}
