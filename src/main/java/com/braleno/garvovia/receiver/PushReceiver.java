/*
 * Handles broadcasts from the JPush SDK. Most actions are only logged. A tapped notification has
 * its JSON extra parsed and routed to one in-app screen. The keys are tested in a fixed order, and
 * the first non-empty key picks the target. School notifications first fetch details over HTTP and
 * open their screen from the response callback. Most other routes also close
 * WelcomeActivity.instance if it is set. setTagsAndAlias registers the uid as alias and
 * city-prefixed tags, with sequence numbers 1 and 2 that JPushSetTagReceiver reuses when it
 * retries.
 */
package com.braleno.garvovia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.melsalio.jiazhan100.AccountDetailActivity;
import com.melsalio.jiazhan100.CouponActivity;
import com.melsalio.jiazhan100.ExpertDetailActivity;
import com.melsalio.jiazhan100.LiveDetailActivity;
import com.melsalio.jiazhan100.MainActivity;
import com.melsalio.jiazhan100.QuestionDetailActivity;
import com.melsalio.jiazhan100.SchoolInfoActivity;
import com.melsalio.jiazhan100.TakePassWord;
import com.melsalio.jiazhan100.VideoReplayActivity;
import com.melsalio.jiazhan100.WebActivity;
import com.melsalio.jiazhan100.WelcomeActivity;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.entity.SchoolParticularsInfo;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.JsonUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.xutils.http.RequestParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器 
 */
public class PushReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = "Push";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Read once and shared by every action branch below.
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			Log.d(LOG_TAG, "[MyReceiver] 接收Registration Id : "
					+ bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			Log.d(LOG_TAG, "[MyReceiver] 接收到推送下来的自定义消息: "
					+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.d(LOG_TAG, "[MyReceiver] 接收到推送下来的通知");

			Log.d(LOG_TAG, "[MyReceiver] 接收到推送下来的通知的ID: "
					+ bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Log.d(LOG_TAG, "[MyReceiver] 用户点击打开了通知");
			// Only a notification carrying an extra string is routed. Without one, the tap opens
			// nothing from here.
			if (bundle.getString(JPushInterface.EXTRA_EXTRA) != null) {
				String data = bundle.getString(JPushInterface.EXTRA_EXTRA);//获取json格式数据  
				try {
					JSONObject json = new JSONObject(data);
					// optString returns "" for a missing key, so absent and empty values are
					// treated alike. Because the branches are tested top to bottom, a payload with
					// both url and eid opens only the url screen.
					if(!json.optString("url").isEmpty()){//url  直接在应用内部跳转		
						String url = json.getString("url");
						String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
						// The title comes from the notification itself, not from the JSON.
						Intent in = new Intent(context, TakePassWord.class);
		    			in.putExtra("fromPushReceiver", true);
		    			in.putExtra("url", url);
		    			in.putExtra("title", title);
		    			// NEW_TASK lets an activity start from a receiver context. CLEAR_TOP
		    			// removes activities above an existing instance of the target.
		    			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    			context.startActivity(in);
		    			// Finishing the welcome screen and clearing its static reference stops it
		    			// from staying under the target. The same step follows most branches
		    			// below.
		    			if(null!=WelcomeActivity.instance){
		    				WelcomeActivity.instance.finish();
		    				WelcomeActivity.instance=null;
		    			}
					}else if(!json.optString("eid").isEmpty()){//进入专家详情
						String eid = json.getString("eid");
						// The JSON eid is passed as extra fid, and the JSON other value is passed
						// as extra eid. getString throws if other is missing, which lands in the
						// catch below, so nothing opens.
						String lastUpdateTime = json.getString("other");
						Intent in = new Intent(context, ExpertDetailActivity.class);
						in.putExtra("fromUrlScheme", true);
						in.putExtra("fid", eid);
						in.putExtra("eid", lastUpdateTime);
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(in);
						if(null!=WelcomeActivity.instance){
		    				WelcomeActivity.instance.finish();
		    				WelcomeActivity.instance=null;
		    			}
					}else if(!json.optString("tid").isEmpty()){//话题
						String tid = json.getString("tid");
						String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
						Intent in = new Intent(context, WebActivity.class);
						// The topic screen gets the stored uid, or "" when none is saved.
						String uid = SharedPrefs.getConfigString(context,
								"new_uid", "");
		    			in.putExtra("fromPushReceiver", true);
		    			in.putExtra("tid", tid);
		    			in.putExtra("uid", uid);
		    			in.putExtra("isShowMyReply", "-1");
		    			in.putExtra("title", title);
		    			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    			context.startActivity(in);
		    			if(null!=WelcomeActivity.instance){
		    				WelcomeActivity.instance.finish();
		    				WelcomeActivity.instance=null;
		    			}
					}else if(!json.optString("fid").isEmpty()){//进入学校详情
						String fid = json.getString("fid");
						// This branch only starts a network request and returns. The screen opens
						// later from the callback, and WelcomeActivity is not closed.
						openSchoolDetail(fid, context);
					}else if(!json.optString("ask").isEmpty()){//进入问答详情
						String tid = json.getString("ask");
						// other is required here as well and becomes extra pid.
						String type = json.getString("other");
						Intent in = new Intent(context, QuestionDetailActivity.class);
						in.putExtra("fromUrlScheme", true);
						in.putExtra("tid", tid);
						in.putExtra("pid", type);
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(in);
						if(null!=WelcomeActivity.instance){
		    				WelcomeActivity.instance.finish();
		    				WelcomeActivity.instance=null;
		    			}
					}else if(!json.optString("replayId").isEmpty()){//直播回放详情
						String replayId = json.getString("replayId");
						Intent in = new Intent(context, VideoReplayActivity.class);
						in.putExtra("fromUrlScheme", true);
						in.putExtra("replayId", replayId);
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(in);
						if(null!=WelcomeActivity.instance){
		    				WelcomeActivity.instance.finish();
		    				WelcomeActivity.instance=null;
		    			}
					}else if(!json.optString("liveId").isEmpty()){//视频直播详情
						String liveId = json.getString("liveId");
						Intent in = new Intent(context, LiveDetailActivity.class);
						in.putExtra("fromUrlScheme", true);
						in.putExtra("liveid", liveId);
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(in);
						if(null!=WelcomeActivity.instance){
		    				WelcomeActivity.instance.finish();
		    				WelcomeActivity.instance=null;
		    			}
					}else if(!json.optString("voiceLiveId").isEmpty()){//音频直播详情
						String liveId = json.getString("voiceLiveId");
						// All three voice keys must be present. Otherwise getString throws and no
						// screen opens.
						String title = json.getString("voiceTitle");
						String url = json.getString("voiceLiveUrl");
						Intent in = new Intent(context, TakePassWord.class);
		    			in.putExtra("fromUrlScheme", true);
		    			in.putExtra("url", url);
		    			in.putExtra("title", title);
		    			in.putExtra("liveid", liveId);
		    			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    			context.startActivity(in);
		    			if(null!=WelcomeActivity.instance){
		    				WelcomeActivity.instance.finish();
		    				WelcomeActivity.instance=null;
		    			}
					}else if(!json.optString("couponId").isEmpty()){//进入优惠券详情
						// The coupon id only selects this branch and is not passed to the screen.
						Intent in = new Intent(context, CouponActivity.class);
						in.putExtra("fromUrlScheme", true);
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(in);
						if(null!=WelcomeActivity.instance){
		    				WelcomeActivity.instance.finish();
		    				WelcomeActivity.instance=null;
		    			}
					}else if(!json.optString("uid").isEmpty()&&!TextUtils.isEmpty(SharedPrefs.getConfigString(context,
							"new_uid", ""))){//私信
						String uid = json.getString("uid");
						Intent in = new Intent(context, AccountDetailActivity.class);
						in.putExtra("fromPush", true);
						in.putExtra("uid", uid);
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(in);
						if(null!=WelcomeActivity.instance){
		    				WelcomeActivity.instance.finish();
		    				WelcomeActivity.instance=null;
		    			}
					}else{
						// Fallback for a payload with no known key, including "{}". The welcome
						// screen is left open here.
						Intent in = new Intent(context, MainActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(in);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			Log.d(LOG_TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
					+ bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			// Defaults to false when the extra is absent.
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(LOG_TAG, "[MyReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		} else {
			Log.d(LOG_TAG, "[MyReceiver] Unhandled intent - "
					+ intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				// An empty extra is logged and skipped instead of being parsed.
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					Log.i(LOG_TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(
							bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it = json.keys();
					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" + myKey + " - "
								+ json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(LOG_TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	//设置别名和标签
	public static void setTagsAndAlias(Context context, String s, TagAliasCallback tc) {
		Set<String> set = new HashSet<String>();
		String[] kk=s.split(",");
		String city = SharedPrefs.getConfigString(context, "city", "027");
		// Both branches add every element, so the single-element case ends with the same set the
		// loop would build.
		if(kk.length==1){
			set.add(city+"_"+kk[0]);
		}else{
			for(int i=0;i<kk.length;i++){
				set.add(city+"_"+kk[i]);
			}
		}
		String uid = SharedPrefs.getConfigString(context, "new_uid", "");
		// The alias is set only when a uid is stored. Sequence 1 is what JPushSetTagReceiver
		// resends on failure.
		if (!TextUtils.isEmpty(uid)) {
			JPushInterface.setAlias(context, 1, uid);
		}
		// split drops trailing empty strings, so s = "," gives no elements, an empty set, and no
		// setTags call. By contrast, s = "" gives one empty element and the tag "027_".
		if (!set.isEmpty()) {
			JPushInterface.setTags(context, 2, set);
		}
	}
	
	/**
	 * Posts uid, schoolId and page 1 as a single JSON string in the params body field. The school
	 * screen starts only from onSuccess.
	 */
	private void openSchoolDetail(String schoolId, Context context) {//进入学校详情
		JSONObject params = new JSONObject();
		try {
			// An empty uid is sent when none is stored.
			params.put("uid",SharedPrefs.getConfigString(context, "new_uid", "")+"");
			params.put("schoolId", schoolId);
			params.put("page", 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestParams request = new RequestParams("https://school-api.example/index.php/Port_v2/School/getSchoolDetails");
		request.addBodyParameter("params", params.toString());
		HttpRequestManager.post(request, new RequestCallback() {

			@Override
			public void onSuccess(String json) {
				// The success object is cast to SchoolParticularsInfo for each extra, and eight of
				// its fields are copied into the intent.
				ResponseInfo responseInfo = JsonUtil.parseResponse(json,
						SchoolParticularsInfo.class);
				Intent intent = new Intent(context, SchoolInfoActivity.class);
				intent.putExtra("schoolId", ((SchoolParticularsInfo) responseInfo
						.getSuccess_response()).getSchool_id());
				intent.putExtra("schoolName", ((SchoolParticularsInfo) responseInfo
						.getSuccess_response()).getName());
				intent.putExtra("schoolIcon",((SchoolParticularsInfo) responseInfo
						.getSuccess_response()).getIcon());
				intent.putExtra("schoolThreads",((SchoolParticularsInfo) responseInfo
						.getSuccess_response()).getThreads());
				intent.putExtra("followStatus",((SchoolParticularsInfo) responseInfo
						.getSuccess_response()).getFollow_status());
				intent.putExtra("description",((SchoolParticularsInfo) responseInfo
						.getSuccess_response()).getDes());
				intent.putExtra("followNum",((SchoolParticularsInfo) responseInfo
						.getSuccess_response()).getFollow_num());
				intent.putExtra("schoolType",((SchoolParticularsInfo) responseInfo
						.getSuccess_response()).getEdu_level());
				// Same flags as the other routes, so the screen can start from the receiver's
				// context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}

			@Override
			public void onFinished() {

			}

			// Errors and completion are ignored, so a failed request leaves the tap with no
			// visible result.
			@Override
			public void onError(String ex) {

			}
		});

	}

}
