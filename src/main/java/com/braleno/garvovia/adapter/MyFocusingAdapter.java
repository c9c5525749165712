/*
 * Lists the users this user follows, with names, avatars and a button that toggles following over
 * HTTP. getView binds each row and tags the button with the row's followuid. followUser builds a
 * JSON request from the stored uid and that followuid and posts it. The reply handler changes the
 * button icon only if the button still carries the same followuid. addFocusings appends further
 * pages to the shared list.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.MyFocusingInfo;
import com.braleno.garvovia.entity.MyFollowInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.widget.CircleImageView;

import java.util.List;

import org.xutils.http.RequestParams;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFocusingAdapter extends BaseAdapter {
	protected Context context;
	protected List<MyFocusingInfo.Success_response> focusings;
	protected LayoutInflater inflater;

	public MyFocusingAdapter(Context context, List<MyFocusingInfo.Success_response> focusings) {
		this.context = context;
		this.focusings = focusings;
		this.inflater = LayoutInflater.from(context);
	}

	public final class MyFocusingViewHolder {
		public ImageView statusButton;
		public CircleImageView avatarView;
		public TextView nameView;
	};

	@Override
	public int getCount() {
		return focusings.size();
	}

	@Override
	public Object getItem(int position) {
		return focusings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MyFocusingViewHolder holder = null;

		if (convertView == null) {
			holder = new MyFocusingViewHolder();
			convertView = inflater.inflate(R.layout.my_follow_item, null);
			holder.statusButton = (ImageView) convertView.findViewById(R.id.follow_status_btn);
			holder.avatarView = (CircleImageView) convertView.findViewById(R.id.follow_user_img);
			holder.nameView = (TextView) convertView.findViewById(R.id.follow_uname);
			convertView.setTag(holder);
		} else {
			holder = (MyFocusingViewHolder) convertView.getTag();
		}

		final MyFocusingInfo.Success_response focusing = focusings.get(position);

		holder.nameView.setText(focusing.getFusername());
		ImageLoader2.loadWithPlaceholderAndError(context, R.mipmap.ic_default_user, R.mipmap.ic_default_user, focusing.getAvatar(), holder.avatarView);
		// The tag records which user the button currently belongs to, so a late reply can tell
		// whether the row was rebound to someone else.
		holder.statusButton.setTag(focusing.getFollowuid());
		holder.statusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// followUser sends the request, and the icon is picked in onSuccess from the reply
				// for this user.
				followUser(focusing.getFollowuid(), v);
			}
		});

		return convertView;
	}

	public void followUser(final String FUid, final View button) {
		// The body is a single form field, "params", whose value is this JSON text holding uid and
		// fuid.
		org.json.JSONObject params = new org.json.JSONObject();
		try {
			// If "new_uid" is not stored, an empty string is sent as the uid.
			params.put("uid", SharedPrefs.getConfigString(context, "new_uid", ""));
			params.put("fuid", FUid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		System.out.println("params" + params.toString());

		RequestParams request = new RequestParams("https://service.example/index.php/Port_v2/User/followUser");
		request.addBodyParameter("params", params.toString());

		HttpRequestManager.post(request, new RequestCallback() {
			@Override
			public void onSuccess(String result) {
				// myInfo must not be null and must carry a message, because both are used with no
				// check.
				MyFollowInfo myInfo = JsonUtil.fromJson2(result, MyFollowInfo.class);
				// The icon changes only on status 1 together with one of these exact messages.
				// Any other reply, or an error, leaves it as it was.
				// qx is shown when not following, jia when following.
				if (myInfo.getStatus() == 1 && myInfo.getMsg().equals("取消关注该用户成功")) {
					// If the row was recycled and now tags a different followuid, the reply is
					// dropped, so the wrong user's icon is never flipped.
					if (FUid != null && FUid.equals(button.getTag())) {
						button.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.qx));
					}
				} else if (myInfo.getStatus() == 1 && myInfo.getMsg().equals("关注用户成功")) {
					if (FUid != null && FUid.equals(button.getTag())) {
						button.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.jia));
					}
				}
			}

			@Override
			public void onError(String error) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	public void addFocusings(List<MyFocusingInfo.Success_response> focusings) {
		// A null page is ignored. Otherwise every element is appended, then one notify redraws the
		// list.
		if (focusings != null) {
			for (int i = 0; i < focusings.size(); i++) {
				this.focusings.add(focusings.get(i));
			}
			notifyDataSetChanged();
		}
	}

	public List<MyFocusingInfo.Success_response> getFocusings() {
		return focusings;
	}

}
