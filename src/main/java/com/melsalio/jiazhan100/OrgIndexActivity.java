/*
 * Shows an organization's page: a header with its image, stats, address and follow state, above a
 * paged, pull-to-refresh list of its news items. onCreate reads the user id from shared
 * preferences and the organization id and city from the launching intent. It then builds the
 * header and list and starts the detail request and the first news page, which return in no fixed
 * order. Each request posts a JSON string in a "params" body field and updates views in its
 * callback. orgDetail stays null until the detail arrives, and the page counter is shared by
 * refresh, load-more and the failure rollback in loadNews.
 */
package com.melsalio.jiazhan100;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.braleno.garvovia.adapter.OrganizationNewsAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.OrgDetailInfo;
import com.braleno.garvovia.entity.OrganizationNewsInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.ScreenUtil;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The content layout comes from this annotation instead of a setContentView call, and the three
 * ViewInject fields refer to views in it, while the header views are looked up by hand in
 * initHeader.
 */
@ContentView(R.layout.activity_org_index)
public class OrgIndexActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Passed to the login screen and matched in onActivityResult, where the stored user id is read
     * again.
     */
    private static final int REQUEST_CODE_LOGIN = 522;

    @ViewInject(R.id.org_title)
    private TextView titleView;
    @ViewInject(R.id.swipe_refresh_layout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.info_recycler_view)
    private RecyclerView recyclerView;

    /**
     * These views live in a separately inflated header that is added to the adapter, so they
     * scroll with the news list rather than sitting in the activity layout.
     */
    private View headerView;
    private TextView focusText;
    private ImageView orgImage;
    private TextView orgInfoText;
    private TextView viewDetailText;
    private TextView orgNameText;
    private TextView locationText;
    private LinearLayout locationLayout;
    private ImageView focusIcon;
    private LinearLayout focusLayout;

    /**
     * Footer shown only when the news response carries error code 71; every successful news
     * response removes it first.
     */
    private View emptyView;

    /**
     * Null until requestDetail succeeds; handlers that read it either check for null or are
     * attached only in bindDetail.
     */
    private OrgDetailInfo orgDetail;
    private OrganizationNewsAdapter adapter;
    /**
     * An empty string means no logged-in user, in which case tapping follow opens the login screen
     * instead.
     */
    private String uid;
    private int orgId;
    /**
     * Zero-based page index. Refresh resets it to 0, load-more increments it before requesting and
     * a failed load-more decrements it back: at page 2 a failed request for page 3 returns it to
     * 2, so the next attempt asks for 3 again.
     */
    private int page;
    private String city;
    private DividerItemDecoration divider;
    /**
     * The same list instance is handed to the adapter, so the code mutates it in place and calls
     * notifyDataSetChanged; replacing the field would detach it from what is displayed.
     */
    private List<OrganizationNewsInfo> newsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = SharedPrefs.getString(this, "new_uid", "");
        orgId = getIntent().getIntExtra("id", 0);
        city = getIntent().getStringExtra("city");
        // initHeader must run before initList, which adds headerView to the adapter, and both
        // before loadNews, whose callback uses the adapter, divider and emptyView.
        initHeader();
        initList();
        requestDetail();
        loadNews(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from the web, map or login screens, so the event
        // is logged each time the page becomes visible; the city falls back to the stored city, or
        // a default if none is stored.
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("orgId", "orgId" + orgId);
        if (TextUtils.isEmpty(city))
            params.put("city", SharedPrefs.getString(this, "city", "027"));
        else
            params.put("city", city);
        Navigator.logEvent(this, "OrgIndex", params);

    }

    /**
     * 获取机构详情
     */
    private void requestDetail() {
        // If the version lookup throws, the catch only prints it and the keys after that line are
        // not set, so the request is still sent with whatever was filled in.
        JSONObject params = new JSONObject();
        try {
            int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            params.put("id", orgId);
            params.put("uid", uid);
            params.put("client", 0);
            params.put("version", version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.example/api/schoolDetail");
        // All requests here use the same shape: one form field named "params" holding the JSON
        // text.
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.send(request, new RequestCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    ResponseInfo<OrgDetailInfo> data = JsonUtil.parseResponse(json, OrgDetailInfo.class);
                    // Status 1 carries the detail in success_response; any other status shows the
                    // server's error message. Exceptions from parsing or binding are caught and
                    // printed, leaving the header unfilled.
                    if (data.getStatus() == 1) {
                        //请求成功
                        orgDetail = data.getSuccess_response();
                        bindDetail();
                    } else {
                        Toast.makeText(OrgIndexActivity.this, data.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // On network failure orgDetail stays null, so the location, consult and follow
                // actions do nothing.
                Toast.makeText(OrgIndexActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }

        });
    }

    /**
     * 根据详情显示到页面上
     */
    private void bindDetail() {
        // The image height is a third of the screen width with integer division: a 1080 px wide
        // screen gives a 360 px tall image.
        int screenWidth = ScreenUtil.getScreenWidth((Context) this);
        final LinearLayout.LayoutParams linear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth / 3);
        orgImage.setLayoutParams(linear);
        ImageLoader2.load(this, orgDetail.getImgUrl(), orgImage);
        updateFollowState();

        // Attached here rather than in initHeader, so taps before the detail loads do nothing and
        // followOrg can rely on orgDetail. After a login only uid is refreshed; the user must tap
        // again to follow.
        focusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(uid))
                    Navigator.startLoginForResult(OrgIndexActivity.this, REQUEST_CODE_LOGIN);
                else
                    followOrg();
            }
        });

        // Type 0 is passed to the web view screen together with the organization id and title.
        viewDetailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(OrgIndexActivity.this, OrgWebViewActivity.class);
                intent.putExtra("orgId", orgId);
                intent.putExtra("orgName", orgDetail.getTitle());
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });
        // Scan and fan counts are joined with " | ".
        orgInfoText.setText(orgDetail.getScans() + " | " + orgDetail.getFans());
        orgNameText.setText(orgDetail.getTitle());
        titleView.setText(orgDetail.getTitle());
        locationText.setText(orgDetail.getAddress());
    }

    /**
     * 更新关注状态
     */
    private void updateFollowState() {
        // Only the value 1 counts as followed; any other value shows the unfollowed text and star.
        if (orgDetail.getIsFollow() == 1) {
            focusText.setText("已关注");
            focusIcon.setImageResource(R.mipmap.star_att);
        } else {
            focusText.setText("关注");
            focusIcon.setImageResource(R.mipmap.star);
        }
    }

    /**
     * 关注机构
     */
    private void followOrg() {
        // Sends type 1 on every tap; the new state is not toggled locally but taken from the
        // isFollow value the server returns, written into orgDetail and then redrawn.
        JSONObject params = new JSONObject();
        try {
            int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            params.put("id", orgId);
            params.put("uid", uid);
            params.put("type", 1);
            params.put("client", 0);
            params.put("version", version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.example/api/orgFollow");
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.send(request, new RequestCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject data = new JSONObject(json);
                    if (1 == data.getInt("status")) {
                        Toast.makeText(OrgIndexActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                        int fav = data.getJSONObject("success_response").getInt("isFollow");
                        orgDetail.setIsFollow(fav);
                        updateFollowState();
                    } else {
                        Toast.makeText(OrgIndexActivity.this, data.getJSONObject("error_response").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(OrgIndexActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获取机构的新闻列表
     */
    private void loadNews(final boolean isRefresh) {
        JSONObject params = new JSONObject();
        try {
            int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            params.put("id", orgId);
            params.put("uid", uid);
            params.put("page", page);
            params.put("client", 0);
            params.put("version", version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.example/api/wechatForumList");
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.send(request, new RequestCallback() {
            @Override
            public void onSuccess(String json) {
                // On status 1 the page is refreshed or appended; otherwise the error code picks
                // one of three outcomes for the load-more footer.
                ResponseInfo<List<OrganizationNewsInfo>> data = JsonUtil.parseResponseList(json, OrganizationNewsInfo.class);
                // Removing before adding keeps the divider attached exactly once across repeated
                // responses, and restores it after a code 71 response removed it.
                recyclerView.removeItemDecoration(divider);
                recyclerView.addItemDecoration(divider);
                // Cleared on each response so the empty footer appears only while the latest
                // answer is code 71.
                adapter.removeFooterView(emptyView);
                if (data.getStatus() == 1) {
                    // A refresh replaces the list with page 0; a load-more appends the new page
                    // after the existing items.
                    if (isRefresh) {
                        newsList.clear();
                    }
                    newsList.addAll(data.getSuccess_response());
                    adapter.notifyDataSetChanged();
                    adapter.loadMoreComplete();
                } else {
                    // Code 26 calls loadMoreEnd so the adapter stops asking for more pages; code
                    // 71 shows the empty footer without dividers; any other code is treated as a
                    // failure.
                    if (26 == data.getError_response().getCode()) {
                        adapter.loadMoreEnd();
                    } else if (71 == data.getError_response().getCode()) {
                        recyclerView.removeItemDecoration(divider);
                        adapter.addFooterView(emptyView);
                        adapter.loadMoreComplete();
                    } else {
                        // Only a load-more rolls back, since a refresh already asked for page 0.
                        if (!isRefresh) page--;
                        adapter.loadMoreFail();
                        Toast.makeText(OrgIndexActivity.this, data.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!isRefresh) page--;
                adapter.loadMoreFail();
                Toast.makeText(OrgIndexActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
                // Called after both success and error, so the refresh spinner stops either way.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void initHeader() {
        // Inflated without a parent because it is attached later through addHeaderView.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_org_index, null);
        focusText = (TextView) headerView.findViewById(R.id.tv_focus);
        orgImage = (ImageView) headerView.findViewById(R.id.iv_org_img);
        orgInfoText = (TextView) headerView.findViewById(R.id.tv_org_info);
        viewDetailText = (TextView) headerView.findViewById(R.id.tv_view_detail);
        orgNameText = (TextView) headerView.findViewById(R.id.tv_org_name);
        locationText = (TextView) headerView.findViewById(R.id.tv_location);
        locationLayout = (LinearLayout) headerView.findViewById(R.id.rl_location);
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needed because this listener exists before the detail request has answered.
                if (orgDetail != null) {
                    Intent intent = new Intent(OrgIndexActivity.this, OrgMapActivity.class);
                    intent.putExtra("lng", orgDetail.getLng());
                    intent.putExtra("lat", orgDetail.getLat());
                    intent.putExtra("title", orgDetail.getTitle());
                    startActivity(intent);
                }
            }
        });
        focusLayout = (LinearLayout) headerView.findViewById(R.id.ll_focus);
        focusIcon = (ImageView) headerView.findViewById(R.id.iv_focus);
        // Inflated once and reused, being added and removed as a footer by loadNews.
        emptyView = LayoutInflater.from(this).inflate(R.layout.item_org_index_list_empty, null);
    }

    private void initList() {
        adapter = new OrganizationNewsAdapter(newsList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // Created but not attached here; loadNews attaches it on the first successful response.
        divider = new DividerItemDecoration(this, 0, 1,
                getResources().getColor(R.color.new_live_replay_list_divider), false, true);
        // Opens the web view with type 2, passing the clicked item's title, image, digest and url
        // for display and sharing.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(OrgIndexActivity.this, OrgWebViewActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("title", newsList.get(position).getTitle());
                intent.putExtra("shareImg", newsList.get(position).getImgUrl());
                intent.putExtra("shareDes", newsList.get(position).getDigest());
                intent.putExtra("url", newsList.get(position).getUrl());
                startActivity(intent);
            }
        });
        // Registers this activity so onLoadMoreRequested is called when the list is scrolled to
        // its end.
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.addHeaderView(headerView);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.status_bar_color));
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * 上报咨询统计，type: 1 电话，2 在线
     */
    private void logConsult(int type) {
        // Sends the organization id under "sid" rather than "id"; the callbacks are empty, so the
        // result is ignored and nothing is shown to the user.
        JSONObject params = new JSONObject();
        try {
            int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            params.put("sid", orgId);
            params.put("type", type);
            params.put("uid", uid);
            params.put("client", 0);
            params.put("version", version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.example/api/subConsuStatistics");
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.send(request, new RequestCallback() {
            @Override
            public void onSuccess(String json) {

            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    @Override
    public void onRefresh() {
        // Restarts paging from 0 and asks loadNews to clear the list on success.
        page = 0;
        loadNews(true);
    }

    @Override
    public void onLoadMoreRequested() {
        // Incremented before the request so loadNews sends the next page number.
        page++;
        loadNews(false);
    }

    /**
     * Both consult branches act only once the detail is loaded and has a non-empty QQ id or phone
     * number, and they log the consult type before opening the chat or dialer.
     */
    @Event({2131689699, 2131689831, 2131689979, 2131689980})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_consult_online:
                if (orgDetail != null && !TextUtils.isEmpty(orgDetail.getQq())) {
                    logConsult(2);
                    Navigator.openQqChat(this, orgDetail.getQq());
                }
                break;
            case R.id.btn_consult_phone:
                if (orgDetail != null && !TextUtils.isEmpty(orgDetail.getPhone())) {
                    logConsult(1);
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL opens the dialer with the number filled in and leaves placing
                    // the call to the user.
                    intent.setData(Uri.parse("tel:" + orgDetail.getPhone()));
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                // Read again whatever the result code is; if the login was cancelled the stored
                // value is unchanged and uid stays empty.
                uid = SharedPrefs.getString(this, "new_uid", "");
                break;
        }
    }
}
