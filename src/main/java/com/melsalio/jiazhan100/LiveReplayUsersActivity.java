/*
 * Lists the users who joined a course. The count from the "viewNum" extra becomes the title, and a
 * RecyclerView shows the users fetched from the server for the "userCourseId" extra. onCreate
 * builds the views and adapter around the shared users list, then loadUsers posts the request and,
 * on success, refills that list and notifies the adapter. Tapping a row opens OtherUserActivity
 * with that user's uid.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braleno.garvovia.adapter.LiveUsersAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.LiveReplayUsersInfo;
import com.braleno.garvovia.listener.OnItemClickListener;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_live_replay_users)
public class LiveReplayUsersActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    private Gson gson;
    private LiveUsersAdapter userAdapter;
    /**
     * Handed to the adapter at creation. loadUsers later changes it in place and calls
     * notifyDataSetChanged, rather than replacing it.
     */
    private List<LiveReplayUsersInfo> users = new ArrayList<>();
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        initViews();

        // Called with true, so any rows already present are cleared before the server's list is
        // added.
        loadUsers(true);
    }

    private void initViews() {
        int viewNum = getIntent().getIntExtra("viewNum", 0);
        // For example, viewNum 12 gives "12人加入课程", and a missing extra gives "0人加入课程".
        titleView.setText(viewNum + "人加入课程");

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 0, 1, getResources().getColor(
                R.color.user_list_divider)));

        userAdapter = new LiveUsersAdapter(this, users);
        recyclerView.setAdapter(userAdapter);

        userAdapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(LiveReplayUsersActivity.this, OtherUserActivity.class);
                // Indexes users by adapter position, so this relies on the adapter rows matching
                // this list's order.
                intent.putExtra("Uid", users.get(position).getUid());
                startActivity(intent);
            }
        });
    }

    private void loadUsers(final boolean refresh) {
        String courseId = getIntent().getStringExtra("userCourseId");
        RequestParams request = new RequestParams("https://api.service.example/index.php/Port_v2/VideoLive/getViewCourseUserList");
        // The course id is sent as a JSON object string in a single "params" form field, e.g.
        // {"courseId":"35"}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("courseId", courseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                ResponseInfo info = JsonUtil.parseResponseList(result, LiveReplayUsersInfo.class);
                // Only status 1 touches the list. Any other status leaves the current rows and
                // shows the server's error message.
                if (info.getStatus() == 1) {
                    if (refresh) {
                        users.clear();
                    }
                    // The parsed payload is cast unchecked to a collection of LiveReplayUsersInfo,
                    // the class passed to parseResponseList.
                    Collection<LiveReplayUsersInfo> list = (Collection<LiveReplayUsersInfo>) info.getSuccess_response();
                    users.addAll(list);
                    userAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(LiveReplayUsersActivity.this, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                // A network failure leaves the list as it was and only shows a toast.
                Toast.makeText(LiveReplayUsersActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
