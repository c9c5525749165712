/*
 * Shows a paged list of campaigns under a header with an auto-playing image carousel and three
 * shortcut links, filled from one POST request per page. onCreate reads the stored user id and
 * city, builds the views, then loads page 1. Pull-to-refresh resets the page to 1 and replaces the
 * lists. The adapter's load-more callback raises the page and appends to them. bannerList and
 * campaignList are read by the network callback, the carousel and the tap handlers. After
 * initViews the code changes campaignList only through clear and addAll, then notifies the
 * adapter.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braleno.garvovia.adapter.CampaignAdapter;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.CampaignAllInfos;
import com.braleno.garvovia.entity.CampaignInfo;
import com.braleno.garvovia.entity.LunBoInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.AppConstants;
import com.braleno.garvovia.util.BannerImageLoader;
import com.braleno.garvovia.util.SharedPrefs;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 活动界面
 */
@ContentView(R.layout.activity_campaign)
public class CampaignActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        BaseQuickAdapter.RequestLoadMoreListener, OnBannerListener {

    @ViewInject(R.id.back)
    private ImageView backButton;
    @ViewInject(R.id.swipe_refresh_layout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.campaign_recycler_view)
    private RecyclerView recyclerView;

    //头部广告轮播
    private View headerView;
    //轮播控件
    private Banner banner;
    //日历
    private TextView calendarText;
    //分类
    private TextView categoryText;
    //帮助
    private TextView helpText;

    //适配器
    private CampaignAdapter adapter;
    //登录请求码
    private static final int REQUEST_LOGIN = 10;
    //用户ID,城市
    private String userId, city;
    //解析用
    private Gson gson;
    //广告列表
    private List<LunBoInfo> bannerList = new ArrayList<>();
    //活动列表
    private List<CampaignInfo> campaignList = new ArrayList<>();

    //页码计数器
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        // When no user id is stored the empty string is used, and it is sent unchanged as the uid
        // field.
        userId = SharedPrefs.getConfigString(this, "new_uid", "");
        // The stored city code, or "027" when none is stored, is sent as siteId in every list
        // request.
        city = SharedPrefs.getConfigString(this, "city", "027");
        // initViews must run before loadCampaigns, because the request callbacks use banner,
        // adapter and swipeRefreshLayout.
        initViews();
        loadCampaigns(true);
    }

    private void initViews() {
        headerView = LayoutInflater.from(this).inflate(R.layout.header_campaign_list, null, false);
        banner = (Banner) headerView.findViewById(R.id.news_banner);
        // The carousel height is one third of the screen width; for example a 1080 px wide screen
        // gives a 360 px tall banner.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AppConstants.getScreenWidth(this) / 3);
        banner.setLayoutParams(params);
        calendarText = (TextView) headerView.findViewById(R.id.tv_calendar);
        categoryText = (TextView) headerView.findViewById(R.id.tv_category);
        helpText = (TextView) headerView.findViewById(R.id.tv_help);
        backButton.setOnClickListener(this);
        calendarText.setOnClickListener(this);
        categoryText.setOnClickListener(this);
        helpText.setOnClickListener(this);

        // A new list is created here and passed to the adapter below; the load callback later
        // fills this same object with clear and addAll rather than assigning a new list.
        campaignList = new ArrayList<>();

        adapter = new CampaignAdapter(campaignList, this);
        adapter.addHeaderView(headerView);
        View emptyView = LayoutInflater.from(this).inflate(R.layout.item_no_data_view, null);
        TextView tvTip = (TextView) emptyView.findViewById(R.id.tv_tip);
        tvTip.setText("暂无活动,敬请期待");
        // The adapter shows this tip view while campaignList has no items.
        adapter.setEmptyView(emptyView);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(manager);
        swipeRefreshLayout.setColorSchemeResources(R.color.status_bar_color);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Registering here makes the adapter call onLoadMoreRequested when the user scrolls to the
        // end of the list.
        adapter.setOnLoadMoreListener(this, recyclerView);
        // The list stays hidden until the first onSuccess makes it visible; onError never shows
        // it, so a failed first load leaves it hidden.
        recyclerView.setVisibility(View.GONE);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                Intent intent = new Intent();
                // The item's type string picks the target screen and which of param, param1 and
                // title are passed; a type not listed here falls through and nothing opens.
                switch (campaignList.get(i).getType()) {
                    case "url":
                        // 打开URL
                        intent.setClass(CampaignActivity.this, TakePassWord.class);
                        intent.putExtra("url", campaignList.get(i).getParam());
                        intent.putExtra("title", campaignList.get(i).getTitle());
                        startActivity(intent);
                        break;
                    case "vod":
                        //点播
                        intent.setClass(CampaignActivity.this, VideoReplayActivity.class);
                        intent.putExtra("replayId", campaignList.get(i).getParam());
                        startActivity(intent);
                        break;
                    // Besides the item's param as tid, the current userId and a fixed "-1" for
                    // isShowMyReply are passed.
                    case "tid":
                        //帖子回复
                        intent.setClass(CampaignActivity.this, WebActivity.class);
                        intent.putExtra("fromAdvNews", true);
                        intent.putExtra("tid", campaignList.get(i).getParam());
                        intent.putExtra("uid", userId);
                        intent.putExtra("isShowMyReply", "-1");
                        intent.putExtra("title", campaignList.get(i).getTitle());
                        startActivity(intent);
                        break;
                    // Goes to the same screen as the "url" case, but the address comes from param1
                    // while param is sent as liveid.
                    case "voicelive":
                        //语音直播
                        intent.setClass(CampaignActivity.this, TakePassWord.class);
                        intent.putExtra("title", campaignList.get(i).getTitle());
                        intent.putExtra("liveid", campaignList.get(i).getParam());
                        intent.putExtra("url", campaignList.get(i).getParam1());
                        startActivity(intent);
                        break;
                    case "videolive":
                        //视频直播
                        intent.setClass(CampaignActivity.this, LiveDetailActivity.class);
                        intent.putExtra("liveid", campaignList.get(i).getParam());
                        startActivity(intent);
                        break;
                    // Unlike the "url" case, the address here is read from param1.
                    case "haoke":
                        //好课推荐
                        intent.setClass(CampaignActivity.this, TakePassWord.class);
                        intent.putExtra("url", campaignList.get(i).getParam1());
                        intent.putExtra("title", campaignList.get(i).getTitle());
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    private void loadCampaigns(final boolean refresh) {
        // The request body is a single form field named params holding a JSON string with uid,
        // siteId and the current page.
        RequestParams request = new RequestParams("https://app-server.example/index.php/Port_v2/Recommend/getActivityListBeta");
        JSONObject params = new JSONObject();
        try {
            params.put("uid", userId);
            params.put("siteId", city);
            params.put("page", page);
        } catch (JSONException e) {
            // If a put fails, the trace is printed and the keys already added are still sent.
            e.printStackTrace();
        }
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                // A status of 1 means success; any other status carries an error_response with a
                // code and a message.
                CampaignAllInfos response = gson.fromJson(data, CampaignAllInfos.class);
                banner.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                if (response.getStatus() == 1) {
                    // A refresh clears both lists first, so page 1 replaces the old data; a
                    // load-more keeps them, so carousel items are appended too and setupBanner
                    // restarts the carousel with the combined list.
                    if (refresh) {
                        bannerList.clear();
                        campaignList.clear();
                    }
                    bannerList.addAll(response.getSuccess_response().getCarousel());
                    setupBanner(bannerList);

                    campaignList.addAll(response.getSuccess_response().getActivity());
                    onDataLoaded();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    // The banner is hidden only when no carousel items have been loaded.
                    if (bannerList.size() == 0) {
                        banner.setVisibility(View.GONE);
                    }
                    // Error code 1000 is treated as the end of the data: loadMoreEnd stops further
                    // load-more calls and the page is not rolled back.
                    if (response.getError_response().getCode() == 1000) {
                        adapter.loadMoreEnd();
                    } else {
                        if (!refresh) {
                            // onLoadMoreRequested raised page before this request, so lowering it
                            // lets the retry ask for the same page; for example page 3 fails, page
                            // goes back to 2, and the next load-more asks for 3 again.
                            page--;
                        }
                        adapter.loadMoreFail();
                        banner.setVisibility(View.GONE);
                        Toast.makeText(CampaignActivity.this, response.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(String error) {
                // Transport failures take the same path as a non-1000 server error: stop the
                // spinner, roll back the page on load-more, mark the load-more as failed and show
                // the message.
                banner.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                if (!refresh) {
                    page--;
                }
                adapter.loadMoreFail();
                Toast.makeText(CampaignActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void onDataLoaded() {
        // The lists were changed in place, so the adapter is told to redraw before the load-more
        // footer is reset to accept another page.
        adapter.notifyDataSetChanged();
        // The refresh spinner is stopped here on success and in the failure paths.
        swipeRefreshLayout.setRefreshing(false);
        adapter.loadMoreComplete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // back finishes this screen; the calendar and category links each open their own
            // screen, and help opens customer service.
            case R.id.back:
                finish();
                break;
            case R.id.tv_calendar:
                startActivity(new Intent(this, CampaignCalendarActivity.class));
                break;
            case R.id.tv_category:
                startActivity(new Intent(this, CampaignClassifyActivity.class));
                break;
            case R.id.tv_help:
                Navigator.openCustomerService(this);
                break;
        }
    }

    @Override
    public void onRefresh() {
        //刷新列表
        page = 1;
        // page must be reset before the call so the body carries page 1; refresh=true then clears
        // old items on success.
        loadCampaigns(true);
    }

    @Override
    public void onLoadMoreRequested() {
        //加载更多
        ++page;
        // page is raised before the request so the body asks for the next page; the failure paths
        // lower it back.
        loadCampaigns(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOGIN:
                // After the login screen returns with REQUEST_LOGIN, the stored user id is read
                // again so later requests and "tid" taps use it.
                userId = SharedPrefs.getConfigString(this, "new_uid", "");
                break;
        }
    }


    private void setupBanner(List<LunBoInfo> datas) {
        // An empty list hides the carousel; otherwise it is shown and restarted with a 4000 ms
        // slide delay, images on the right-aligned indicator and this activity as the click
        // listener.
        if (datas.size() == 0) {
            banner.setVisibility(View.GONE);
        } else {
            banner.setVisibility(View.VISIBLE);
            banner.setImages(datas)
                    .setImageLoader(new BannerImageLoader())
                    .setIndicatorGravity(BannerConfig.RIGHT)
                    .setDelayTime(4000)
                    .setOnBannerListener(this)
                    .start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Autoplay runs only while the screen is started and is stopped in onStop.
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    @Override
    public void OnBannerClick(int position) {
        // position indexes bannerList, the same list passed to setImages in setupBanner, so a tap
        // maps to the item shown.
        Navigator.openBanner(this, bannerList.get(position));
    }
}
