/*
 * Builds the live/replay home page: a pull-to-refresh, paged two-column staggered list with a
 * header holding a banner carousel and a two-column recommended grid. One list request feeds all
 * three. A refresh (isClear true) replaces the banner, the recommended items and the list, while
 * load-more only appends list items. mPage is the shared page counter: it is reset to 0 on view
 * creation and refresh, incremented before each load-more, and rolled back when a load-more fails.
 * Taps in either list go through openLiveItem, which opens a screen chosen by the item's jumpType.
 */
package com.braleno.garvovia.fragment.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melsalio.jiazhan100.LiveDetailActivity;
import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.TakePassWord;
import com.melsalio.jiazhan100.VideoReplayActivity;
import com.braleno.garvovia.adapter.LiveReplayAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.LiveListInfo;
import com.braleno.garvovia.entity.LiveListNewInfo;
import com.braleno.garvovia.entity.LunBoInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.AppConstants;
import com.braleno.garvovia.util.BannerImageLoader;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.view.DividerItemDecoration;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.json.JSONException;
import org.json.JSONObject;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 直播/回播 的lunbo和精选
 */
public class LiveReplayHomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener,
        OnBannerListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    /**
     * Set in onAttach and cleared in onDetach. The error toast in onError checks it first.
     */
    private Context mContext;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private LiveReplayAdapter mAdapter;
    private List<LiveListInfo> mLiveList;

    private String mSource;
    /**
     * Sent as type with every list request, together with categoryId.
     */
    private int mType;
    private int mCategoryId;
    private String mSiteId; //城市id
    /**
     * Zero-based page number sent with each list request.
     */
    private int mPage = 0;

    // 精选
    private static final int TAB_RECOMMEND = 1;
    // headerView 包含lunbo、精选
    private View mHeaderView;
    private Banner mBanner;
    private RecyclerView mRecommendRecyclerView;
    private LiveReplayAdapter mRecommendAdapter;
    /**
     * The same list is handed to the Banner as its images and indexed by position in
     * OnBannerClick, so clicks line up with the images shown.
     */
    private ArrayList<LunBoInfo> mBannerList = new ArrayList<>();
    private List<LiveListInfo> mRecommendList = new ArrayList<>();
    /**
     * Hidden whenever the recommended list comes back empty.
     */
    private LinearLayout mRecommendLayout;
    private LinearLayout mLatestOnlineLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mContext != null) {
            mContext = null;
        }
    }

    /**
     * Stores source, type and category in the arguments Bundle, so they survive recreation through
     * the default constructor.
     */
    public static LiveReplayHomeFragment newInstance(String source, int type, int category) {
        LiveReplayHomeFragment fragment = new LiveReplayHomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, source);
        args.putInt(ARG_PARAM2, type);
        args.putInt(ARG_PARAM3, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSource = getArguments().getString(ARG_PARAM1);
            mType = getArguments().getInt(ARG_PARAM2);
            mCategoryId = getArguments().getInt(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_live_replay_home, container, false);
        // Read again on each view creation, so a changed city is picked up the next time the view
        // is built.
        mSiteId = SharedPrefs.getConfigString(mContext, "city", "027");

        initViews(view);
        // Inflated without a parent and then attached to mAdapter as its header.
        mHeaderView = inflater.inflate(R.layout.header_live_replay_home, null);
        initHeaderViews();

        // Reloads from the first page each time the view is recreated.
        mPage = 0;
        // Must come after initViews and initHeaderViews, because the response callback uses the
        // banner, the recommended layout and both adapters.
        loadLiveList(true);

        return view;
    }

    private void initViews(View view) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.status_bar_color);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mLiveList = new ArrayList<>();
        mAdapter = new LiveReplayAdapter(mLiveList, mContext);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, 0, 1,
                getResources().getColor(R.color.new_live_replay_list_divider), true, true));
        // The adapter calls onLoadMoreRequested when the user scrolls to the end of the list.
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);

        // 直播列表 点击事件
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int i) {
                // TAB_RECOMMEND + 1 gives 2. Any tab other than 1 selects mLiveList in
                // openLiveItem.
                openLiveItem(TAB_RECOMMEND + 1, i);
            }
        });
    }

    private void initHeaderViews() {
        mRecommendLayout = (LinearLayout) mHeaderView.findViewById(R.id.ll_recommend);
        mLatestOnlineLayout = (LinearLayout) mHeaderView.findViewById(R.id.ll_latest_online);
        mBanner = (Banner) mHeaderView.findViewById(R.id.banner);
        // The banner height is one third of the screen width. For example, a width of 1080 px
        // gives a height of 360 px.
        mBanner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppConstants.getScreenWidth(getContext()) / 3));
        // 精选
        mRecommendRecyclerView = (RecyclerView) mHeaderView.findViewById(R.id.recommend_recycler_view);

        // A new list for each view creation. The recommended adapter holds this instance, so later
        // updates must mutate it in place.
        mRecommendList = new ArrayList<>();
        mRecommendAdapter = new LiveReplayAdapter(mRecommendList, mContext);
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
        mRecommendRecyclerView.setAdapter(mRecommendAdapter);
        mRecommendRecyclerView.setLayoutManager(layoutManager);
        // header 添加到adapter
        mAdapter.addHeaderView(mHeaderView);

        mRecommendRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int i) {
                openLiveItem(TAB_RECOMMEND, i);
            }
        });
    }

    private void openLiveItem(int tab, int position) {
        List<LiveListInfo> currentList;
        // Tab 1 reads from the recommended grid's list; any other value reads from the main list.
        if (tab == 1) {
            currentList = mRecommendList;
        } else {
            currentList = mLiveList;
        }

        // Matches the item's jumpType string. A jumpType outside these three cases opens nothing.
        switch (currentList.get(position).getJumpType()) {
            case "videolive":
                Intent LiveIntent = new Intent(getActivity(), LiveDetailActivity.class);
                LiveIntent.putExtra("liveid", currentList.get(position).getLive_id());
                startActivity(LiveIntent);
                break;
            case "vod":
                // A replay item uses its live_id as the replayId extra.
                Intent videoreplay = new Intent(getActivity(), VideoReplayActivity.class);
                videoreplay.putExtra("replayId", currentList.get(position).getLive_id());
                startActivity(videoreplay);
                break;
            case "voice":
                // A voice item opens TakePassWord with the item's jump_url, title and live_id.
                Intent voiceIntent = new Intent(getActivity(), TakePassWord.class);
                voiceIntent.putExtra("url", currentList.get(position).getJump_url());
                voiceIntent.putExtra("title", currentList.get(position).getTitle());
                voiceIntent.putExtra("liveid", currentList.get(position).getLive_id());
                startActivity(voiceIntent);
                break;
        }

    }

    /**
     * load data
     *
     * @param isClear 是否清空之前的数据 是表示用户主动刷新的 否则表示加载更多
     */
    private void loadLiveList(final boolean isClear) {

        RequestParams requestParams = new RequestParams("https://learning.example/api/app/learnOnline/index");
        JSONObject params = new JSONObject();
        try {
            params.put("uid", SharedPrefs.getConfigString(mContext, "new_uid", ""));
            params.put("type", mType);
            params.put("categoryId", mCategoryId);
            // The caller has already set mPage: 0 for a refresh, or the incremented value for
            // load-more.
            params.put("page", mPage);
            params.put("siteId", mSiteId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestParams.addBodyParameter("params", params.toString());

        HttpRequestManager.post(requestParams, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                ResponseInfo<LiveListNewInfo> responseInfo = JsonUtil.parseResponse(result, LiveListNewInfo.class);
                if (responseInfo.getStatus() == 1) {
                    // On a refresh, the old banner is released before its images are replaced, and
                    // all three lists are cleared. Load-more skips this block and only appends.
                    if (isClear) {
                        // 销毁当前banner
                        mBanner.releaseBanner();
                        mLiveList.clear();
                        mBannerList.clear();
                        mRecommendList.clear();

                        mBannerList.addAll(responseInfo.getSuccess_response().getLunbotu());
                        mRecommendList.addAll(responseInfo.getSuccess_response().getJingxuan());
                        updateBanner();
                        // Hides the whole recommended section when the response has no recommended
                        // items.
                        if (mRecommendList.size() == 0) {
                            mRecommendLayout.setVisibility(View.GONE);
                        } else {
                            mRecommendLayout.setVisibility(View.VISIBLE);
                        }

                        mRecommendAdapter.notifyDataSetChanged();
                    }
                    // Runs in both modes. After a refresh the list was just cleared, so this
                    // replaces it rather than appending.
                    mLiveList.addAll(responseInfo.getSuccess_response().getList());
                    mAdapter.notifyDataSetChanged();

                    // Tells the adapter that this page finished loading, so it can request the
                    // next one.
                    mAdapter.loadMoreComplete();
                } else if (20 == responseInfo.getError_response().getCode()) {
                    mAdapter.loadMoreEnd();
                } else {
                    Toast.makeText(getActivity(), responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    // Rolls back the increment from onLoadMoreRequested, so the next load-more
                    // asks for the same page again. For example, page 2 is advanced to 3, the
                    // request fails, mPage returns to 2, and the next scroll requests 3 again.
                    if (!isClear) {
                        mPage--;
                    }
                    mAdapter.loadMoreFail();
                }
            }

            @Override
            public void onError(String errMsg) {
                if (!isClear) {
                    mPage--;
                }
                mAdapter.loadMoreFail();
                if (mContext != null) {
                    Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinished() {
                // Stops the refresh spinner after every outcome, whether success, error status or
                // network error.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    @Override
    public void onRefresh() {
        mPage = 0;
        loadLiveList(true);
    }

    @Override
    public void onLoadMoreRequested() {
        // Advances the page before the request. The failure branches undo this step.
        mPage++;
        loadLiveList(false);
    }

    private void updateBanner() {
        // An empty list hides the banner. Otherwise the banner gets new images, right-aligned
        // indicators, a 4000 ms delay between slides and this fragment as its click listener, and
        // then starts.
        if (mBannerList != null) {
            if (mBannerList.size() == 0) {
                mBanner.setVisibility(View.GONE);
            } else {
                mBanner.setVisibility(View.VISIBLE);
                mBanner.setImages(mBannerList)
                        .setImageLoader(new BannerImageLoader())
                        .setIndicatorGravity(BannerConfig.RIGHT)
                        .setDelayTime(4000)
                        .setOnBannerListener(this)
                        .start();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Autoplay runs only between onStart and onStop, so the carousel does not cycle while the
        // fragment is not visible.
        mBanner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        mBanner.stopAutoPlay();
    }

    @Override
    public void OnBannerClick(int position) {
        Navigator.openBanner(mContext, mBannerList.get(position));
    }
}
