/*
 * Builds the main campaign tab: a header with a carousel banner and three shortcut buttons above a
 * paged campaign list from the activity-list endpoint, with no type filter. Each successful
 * response feeds both the banner items and the campaign list. A refresh clears both lists first,
 * and load-more appends to them. activity is set only when the host is MainActivity and is cleared
 * in onDetach, so the callbacks check it before showing a toast. Banner autoplay starts in onStart
 * and stops in onStop.
 */
package com.braleno.garvovia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalio.jiazhan100.CampaignCalendarActivity;
import com.melsalio.jiazhan100.ChosenCampaignClassifyActivity;
import com.melsalio.jiazhan100.LiveDetailActivity;
import com.melsalio.jiazhan100.MainActivity;
import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.TakePassWord;
import com.melsalio.jiazhan100.VideoReplayActivity;
import com.melsalio.jiazhan100.WebActivity;
import com.google.gson.Gson;
import com.braleno.garvovia.adapter.CampaignAdapter;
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
import org.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;

public class CampaignFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener, OnBannerListener {
    private static final int PAGE_SIZE = 10;
    private View rootView;
    /**
     * Set only when the host is a MainActivity; any other host leaves it null. Cleared again in
     * onDetach.
     */
    private Activity activity;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private View headerView;
    private Banner banner;
    private TextView calendarButton;
    private TextView categoryButton;
    private TextView helpButton;

    private CampaignAdapter adapter;

    private Gson gson;
    /**
     * Read once in onCreateView and sent as siteId with every request.
     */
    private String city;

    /**
     * Collects the carousel entries of every successful response. OnBannerClick indexes into this
     * list, which is also the list given to the banner.
     */
    private List<LunBoInfo> bannerItems = new ArrayList<>();
    /**
     * Replaced in setupViews before the adapter is built, so the adapter holds that second list,
     * and loadData changes it in place.
     */
    private List<CampaignInfo> campaigns = new ArrayList<>();
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_campaign, container, false);
        gson = new Gson();
        // activity was set by onAttach, which runs before onCreateView.
        city = SharedPrefs.getConfigString(activity, "city", "027");
        setupViews();
        loadData(true);
        Navigator.applyStatusBarPadding(getActivity(), rootView);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    private void setupViews() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.campaign_recycler_view);

        headerView = LayoutInflater.from(activity).inflate(R.layout.header_campaign_list, null);
        banner = (Banner) headerView.findViewById(R.id.news_banner);
        // The banner height is a third of the screen width, using integer division; a
        // 1080-pixel-wide screen gives a 360-pixel banner.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AppConstants.getScreenWidth(activity) / 3);
        banner.setLayoutParams(layoutParams);

        calendarButton = (TextView) headerView.findViewById(R.id.tv_calendar);
        categoryButton = (TextView) headerView.findViewById(R.id.tv_category);
        helpButton = (TextView) headerView.findViewById(R.id.tv_help);
        calendarButton.setOnClickListener(this);
        categoryButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);

        campaigns = new ArrayList<>();

        adapter = new CampaignAdapter(campaigns, activity);
        adapter.addHeaderView(headerView);
        View view = LayoutInflater.from(activity).inflate(R.layout.item_no_data_view, null);
        TextView tvTip = (TextView) view.findViewById(R.id.tv_tip);
        // Replaces the empty view's default tip with this tab's own message.
        tvTip.setText("暂无活动,敬请期待");
        adapter.setEmptyView(view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.activity);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        refreshLayout.setColorSchemeResources(R.color.status_bar_color);
        refreshLayout.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this, recyclerView);

        // The list stays hidden until onSuccess makes it visible.
        recyclerView.setVisibility(View.GONE);

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                // Uses the same type-to-screen routing as the campaign type list. Here the uid is
                // read from preferences at the time of the tap.
                switch (campaigns.get(position).getType()) {
                    case "tid":
                        intent.setClass(activity, WebActivity.class);
                        intent.putExtra("fromAdvNews", true);
                        intent.putExtra("tid", campaigns.get(position).getParam());
                        intent.putExtra("uid", SharedPrefs.getConfigString(activity, "new_uid", ""));
                        intent.putExtra("isShowMyReply", "-1");
                        intent.putExtra("title", campaigns.get(position).getTitle());
                        startActivity(intent);
                        break;

                    case "url":
                        intent.setClass(activity, TakePassWord.class);
                        intent.putExtra("url", campaigns.get(position).getParam());
                        intent.putExtra("title", campaigns.get(position).getTitle());
                        startActivity(intent);
                        break;

                    case "vod":
                        intent.setClass(activity, VideoReplayActivity.class);
                        intent.putExtra("replayId", campaigns.get(position).getParam());
                        startActivity(intent);
                        break;

                    case "haoke":
                        intent.setClass(activity, TakePassWord.class);
                        intent.putExtra("url", campaigns.get(position).getParam1());
                        intent.putExtra("title", campaigns.get(position).getTitle());
                        startActivity(intent);
                        break;

                    case "voicelive":
                        intent.setClass(activity, TakePassWord.class);
                        intent.putExtra("title", campaigns.get(position).getTitle());
                        intent.putExtra("liveid", campaigns.get(position).getParam());
                        intent.putExtra("url", campaigns.get(position).getParam1());
                        startActivity(intent);
                        break;

                    case "videolive":
                        intent.setClass(activity, LiveDetailActivity.class);
                        intent.putExtra("liveid", campaigns.get(position).getParam());
                        startActivity(intent);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    private void loadData(final boolean refresh) {
        // One endpoint and no "type" field, so every campaign type comes back in one list.
        RequestParams httpRequest = new RequestParams("https://api.campaign.example/index.php/Port_v2/Recommend/getActivityListBeta");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", SharedPrefs.getConfigString(activity, "new_uid", ""));
            jsonObject.put("siteId", city);
            jsonObject.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpRequest.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.post(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                CampaignAllInfos campaignAllInfos = gson.fromJson(response, CampaignAllInfos.class);
                // The banner and list are shown for any parsed response, before the status is
                // checked; the error branch may hide the banner again.
                banner.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                if (campaignAllInfos.getStatus() == 1) {
                    if (refresh) {
                        // A refresh clears both lists, so the banner and list are rebuilt from the
                        // new first page.
                        bannerItems.clear();
                        campaigns.clear();
                    }
                    // Carousel entries from every page are appended, and setupBanner restarts the
                    // banner with the full list, so a load-more page that carries entries adds
                    // them to the banner too.
                    bannerItems.addAll(campaignAllInfos.getSuccess_response().getCarousel());
                    setupBanner(bannerItems);
                    campaigns.addAll(campaignAllInfos.getSuccess_response().getActivity());
                    onDataLoaded();
                } else {
                    refreshLayout.setRefreshing(false);
                    // Hides the banner when there is nothing to show.
                    if (bannerItems.size() == 0) {
                        banner.setVisibility(View.GONE);
                    }
                    // Code 1000 means no more pages; page is kept and load-more is marked
                    // finished.
                    if (campaignAllInfos.getError_response().getCode() == 1000) {
                        adapter.loadMoreEnd();
                    } else {
                        // Undoes the increment from onLoadMoreRequested so the next try asks for
                        // the same page.
                        if (!refresh) {
                            page--;
                        }
                        adapter.loadMoreFail();
                        // Any other error code hides the banner, even if it already holds items.
                        banner.setVisibility(View.GONE);
                        // The response can arrive after onDetach has cleared activity, so the
                        // toast is shown only while attached.
                        if (activity != null) {
                            Toast.makeText(activity, campaignAllInfos.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onError(String error) {
                // A transport failure hides the banner, stops the spinner, rolls back page for
                // load-more and marks the load as failed.
                banner.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                if (!refresh) {
                    page--;
                }
                adapter.loadMoreFail();
                if (activity != null) {
                    Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Shared finish for a successful load: redraw the list, stop the spinner, then call
     * adapter.loadMoreComplete().
     */
    private void onDataLoaded() {
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
        adapter.loadMoreComplete();
    }

    @Override
    public void onClick(View view) {
        // Handles the three header buttons: calendar and category open their activities, and help
        // goes through Navigator.
        switch (view.getId()) {
            case R.id.tv_calendar:
                startActivity(new Intent(activity, CampaignCalendarActivity.class));
                break;

            case R.id.tv_category:
                startActivity(new Intent(activity, ChosenCampaignClassifyActivity.class));
                break;

            case R.id.tv_help:
                Navigator.openCustomerService(activity);
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Page 1 with refresh true clears both lists before the new data is added.
        page = 1;
        loadData(true);
    }

    @Override
    public void onLoadMoreRequested() {
        // The page is raised before the request, so loadData sends the next page number.
        page++;
        loadData(false);
    }

    private void setupBanner(final List<LunBoInfo> banners) {
        // An empty list hides the banner. Otherwise the banner gets the images, the indicator goes
        // to the right, slides change every 4000 ms, clicks go to OnBannerClick, and playback
        // starts.
        if (banners.size() == 0) {
            banner.setVisibility(View.GONE);
        } else {
            banner.setVisibility(View.VISIBLE);
            banner.setImages(banners).setImageLoader(new BannerImageLoader())
                    .setIndicatorGravity(BannerConfig.RIGHT)
                    .setDelayTime(4000)
                    .setOnBannerListener(this)
                    .start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // banner is created in onCreateView, which runs before onStart, so it is set by this
        // point.
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    @Override
    public void OnBannerClick(int position) {
        // position indexes bannerItems, the same list passed to setImages, so it matches the slide
        // that was clicked.
        Navigator.openBanner(activity, bannerItems.get(position));
    }
}
