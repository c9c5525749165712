/*
 * Shows one user's threads, replies or followers in a pull-to-refresh XListView, paged from zero.
 * The user id comes from the host activity's "Uid" extra. loadData(type, refresh) picks the
 * endpoint by type 1, 2 or 3. On success it either replaces the adapter for that type or appends
 * to it. A MyCenterItem event switches listType by its content label and reloads from page 0.
 * Pull-to-refresh and load-more reuse the current listType.
 */
package com.braleno.garvovia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.melsalio.jiazhan100.MyCenterListActivity;
import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.WebActivity;
import com.braleno.garvovia.adapter.MyFansAdapter;
import com.braleno.garvovia.adapter.ReplyListAdapter;
import com.braleno.garvovia.adapter.UserThreadAdapter;
import com.braleno.garvovia.entity.MyCenterItem;
import com.braleno.garvovia.entity.MyFansInfo;
import com.braleno.garvovia.entity.ReplyInfo;
import com.braleno.garvovia.entity.UserThreadInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.view.xlistview.XListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

/**
 * Shows another user's threads, replies or readers.
 */
public class OtherUserDetailFragment extends Fragment implements View.OnClickListener, XListView.XListViewListener {
	
	private UserThreadAdapter threadAdapter;
	@ViewInject(R.id.item_detail_list)
	XListView listView;
	/**
	 * Zero-based page index. It is incremented before a load-more request and decremented again
	 * when that request fails or returns no rows, so the next attempt asks for the same page.
	 */
	private int page=0;
	private ReplyListAdapter replyAdapter;
	private MyFansAdapter fansAdapter;
	/**
	 * 1 = threads, 2 = replies, 3 = followers. Refresh and load-more read it, so it must match the
	 * adapter currently shown.
	 */
	private int listType=1;
	private Activity activity;
	private String uid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
        rootView = inflater.inflate(R.layout.fragment_item_detail, container, false);
		 x.view().inject(this, rootView);
		listView.setPullRefreshEnable(true); // 可以刷新
		listView.setPullLoadEnable(true); // 可以加载
		listView.setXListViewListener(this);
		// JSONObject.put drops the key when given null, so a missing extra sends no uid.
		uid=getActivity().getIntent().getStringExtra("Uid");
		activity=getActivity();
		System.out.println("uid==?"+uid);
		loadData(1, true);
		return rootView;
	}
	
	/**
	 * The refresh flag decides both the page reset and whether the response replaces the adapter
	 * or appends to it.
	 */
	public void loadData(int type,boolean refresh) {
		if (refresh) {
			page=0;
		}else{
			page++;
		}
		JSONObject jsonObject =new JSONObject();
		try {
			jsonObject.put("uid", uid);
			jsonObject.put("page", page);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
		String url=null;
		// Types other than 1 to 3 leave url null.
		switch (type) {
		case 1:
			url="https://th7.forum-host.example/index.php/Port_v2/User/userThread";
			break;
		case 2:
			url="https://th7.forum-host.example/index.php/Port_v2/User/userReplayThread";
			break;
		case 3:
			url="https://th7.forum-host.example/index.php/Port_v2/User/followMeUser";
			break;
		}
		RequestParams params = new RequestParams(url);
    	params.addBodyParameter("params", jsonObject.toString());
    	HttpRequestManager.request(params, new RequestCallback() {
			@Override
			public void onSuccess(String result) {
				switch (type) {
				case 1:
                        UserThreadInfo threadInfo = JsonUtil.fromJson2(result, UserThreadInfo.class);
						final List<UserThreadInfo.Success_response> rows = threadInfo.getSuccess_response();
						// Example: page 0, then load-more makes it 1. An empty result sets it back
						// to 0.
						if (!refresh && (rows == null || rows.isEmpty())) page--;
						if (rows != null) {
							if (refresh) {
								threadAdapter = new UserThreadAdapter(activity,rows);
								listView.setAdapter(threadAdapter);

							} else {
								if (listView != null) {
									// Appending relies on threadAdapter having been created by an
									// earlier refresh of the same type.
									threadAdapter.addThreads(rows);
									threadAdapter.notifyDataSetChanged();
								}
							}
							// The click listener is set again on each response, so taps read the
							// adapter of the current type.
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position,
										long id
                                                ) {
									// List positions are one ahead of adapter indexes, so position
									// - 1 picks the row's thread.
									UserThreadInfo.Success_response success_response=(UserThreadInfo.Success_response) threadAdapter.getThreads().get(position-1);
									Intent intent=new Intent(activity, WebActivity.class);
									intent.putExtra("tid", success_response.getTid());
									// The row author's id goes in as "isShowMyReply", and the
									// profile's uid is sent alongside it.
									intent.putExtra("isShowMyReply", success_response.getAuthorid());
									intent.putExtra("uid", String.valueOf(uid));
									intent.putExtra("title",success_response.getSubject()); 
									startActivity(intent);
								}
							});
						}
					break;
				case 2:
					ReplyInfo replyInfo = JsonUtil.fromJson2(result, ReplyInfo.class);
					final List<ReplyInfo.Success_response> replies = replyInfo.getSuccess_response();
					if (!refresh && (replies == null || replies.isEmpty())) page--;
					if (replies != null) {
						if (refresh) {
							replyAdapter = new ReplyListAdapter(activity,replies);
							listView.setAdapter(replyAdapter);
						} else {
							if (listView != null) {
								replyAdapter.addReplies(replies);
								replyAdapter.notifyDataSetChanged();
							}
						}
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
								ReplyInfo.Success_response success_response=(ReplyInfo.Success_response) replyAdapter.getReplies().get(position-1);
								Intent intent=new Intent(activity, WebActivity.class);
								intent.putExtra("tid", success_response.getTid());
								intent.putExtra("isShowMyReply", success_response.getAuthorid());
								intent.putExtra("uid", String.valueOf(uid));
								intent.putExtra("title",success_response.getSubject()); 
								startActivity(intent);
							}
						});
					}
					break;
				case 3:
					MyFansInfo myFansInfo = JsonUtil.fromJson2(result, MyFansInfo.class);
					final List<MyFansInfo.Success_response> fansListRows = myFansInfo.getSuccess_response();
					if (!refresh && (fansListRows == null || fansListRows.isEmpty())) page--;
					if (fansListRows != null) {
						if (refresh) {
							fansAdapter = new MyFansAdapter(activity, fansListRows);
							listView.setAdapter(fansAdapter);
						} else {
							fansAdapter.addFans(fansListRows);
							fansAdapter.notifyDataSetChanged();
						}
						// Follower rows open nothing, and clearing the listener stops a listener
						// left by an earlier type from firing.
						listView.setOnItemClickListener(null);
					}
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onError(String ex) {
				// Only load-more advanced the page, so only it is rolled back on failure.
				if (!refresh) page--;
				Toast.makeText(activity, "网络链接失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFinished() {

			}
		});

		
	}
	
	@Subscribe
	public void onMyCenterItem(MyCenterItem myCenterItem) {
		// Labels are matched exactly. Any other content leaves listType and the list unchanged.
		if (myCenterItem!=null) {
			if (myCenterItem.getContent().equals("文章")) {
				listType = 1;
				loadData(listType, true);
			}else if (myCenterItem.getContent().equals("评论")) {
				listType=2;
				loadData(listType, true);
			}else if (myCenterItem.getContent().equals("读者")) {
				listType=3;
				loadData(listType, true);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	@Override
	public void onRefresh() {
		loadData(listType, true);
		// The refresh indicator is stopped right after the request is sent, without waiting for
		// the response.
		listView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		loadData(listType, false);
		listView.stopLoadMore();
	}

	@Override
	public void onClick(View v) {
		// Each listed layout id starts the list activity with its own type string and this user's
		// uid. Other ids start nothing.
		Intent intent =new Intent(activity,MyCenterListActivity.class);
		intent.putExtra("uid", uid);
		switch (v.getId()) {
		case R.id.my_center_detail_message_news_reminder_layout:
			intent.setType("news");
			startActivity(intent);
			break;
		case R.id.my_center_detail_message_system_reminder_layout:
			intent.setType("system");
			startActivity(intent);
			break;
		case R.id.my_center_detail_message_instation_reminder_layout:
			intent.setType("instation");
			startActivity(intent);
			break;
		case R.id.my_center_detail_follow_focusing_layout:
			intent.setType("focusing");
			startActivity(intent);
			break;
		case R.id.my_center_detail_follow_subscription_layout:
			intent.setType("subscription");
			startActivity(intent);
			break;
		case R.id.my_center_detail_follow_fans_layout:
			intent.setType("fans");	
			startActivity(intent);
			break;
		}
	}

}
