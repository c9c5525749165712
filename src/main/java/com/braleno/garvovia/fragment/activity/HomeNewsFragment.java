/*
 * Shows a paged news feed with an optional banner carousel above it, and opens a matching detail
 * screen when a row is tapped. onViewCreated reads the user, city and grade from SharedPrefs and
 * calls loadNews(true), which posts a request and parses the reply with Gson. The first successful
 * reply goes through uiHandler, which builds the adapter, the banner, the refresh listener and the
 * click listener once. Later replies either replace the list (refresh) or append to it (load
 * more). AutoScrollThread and BannerPageListener share bannerIndex, and uiHandler is the only
 * place where the pager is moved.
 */
package com.braleno.garvovia.fragment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalio.jiazhan100.ExpertDetailActivity;
import com.melsalio.jiazhan100.LiveDetailActivity;
import com.melsalio.jiazhan100.QuestionDetailActivity;
import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.TakePassWord;
import com.melsalio.jiazhan100.ThreadCollectionActivity;
import com.melsalio.jiazhan100.VideoReplayActivity;
import com.melsalio.jiazhan100.WebActivity;
import com.google.gson.Gson;
import com.braleno.garvovia.adapter.BannerPagerAdapter;
import com.braleno.garvovia.adapter.NewsAdapter;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.base.ui.jiazhang100Application;
import com.braleno.garvovia.entity.LunBoInfo;
import com.braleno.garvovia.entity.NewsInfo;
import com.braleno.garvovia.entity.NewsInfos;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.DateUtils;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.ScreenUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.view.xlistview.XListView;
import com.braleno.garvovia.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.xutils.x;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页“新闻”界面
 */
public class HomeNewsFragment extends Fragment {

    @ViewInject(R.id.lv_news)
    XListView newsListView;
    @ViewInject(R.id.rl_title)
    RelativeLayout titleBar;
    @ViewInject(R.id.tv_city)
    TextView cityText;
    @ViewInject(R.id.textBack)
    ImageView backButton;
    @ViewInject(R.id.city_layout)
    LinearLayout cityLayout;
    @ViewInject(R.id.user_center)
    CircleImageView userCenterAvatar;
    @ViewInject(R.id.thread_search)
    ImageView searchButton;
    @ViewInject(R.id.rl_loading)
    RelativeLayout loadingLayout;
    @ViewInject(R.id.rl_no_internet)
    RelativeLayout noInternetLayout;
    @ViewInject(R.id.tv_reload)
    TextView reloadText;
    /**
     * These two views live in headerView, not in the root layout, so onCreateView looks them up by
     * hand instead of injecting them.
     */
    ViewPager bannerPager;
    ViewGroup bannerIndicatorGroup;

    /**
     * Set in onAttach and used to build views, intents and toasts.
     */
    private Context context;
    private Gson gson;
    private View headerView;
    private ListView listView;
    /**
     * uid is sent with a request only when a token is stored, and gradeId is always sent as
     * grade_id.
     */
    private String uid, cityCode, gradeId, extraText;// 当前用户ID，城市编码，选择的年级ID
    private boolean isLoggedIn;
    private PopupWindow popupWindow;
    private NewsAdapter newsAdapter;
    /**
     * Page number sent with each request. onLoadMore raises it before loading, onRefresh resets it
     * to refreshPage, onError rolls it back and MSG_REFRESH_EMPTY moves it forward.
     */
    private int page;
    /**
     * Holds one dot per banner image. It is rebuilt by every setupBanner call and read by
     * BannerPageListener and advanceBannerIndex.
     */
    private ImageView[] indicators; // 幻灯片小圆点
    private ImageView indicator;
    /**
     * The list the adapter shows. Load more appends to it in place, and a refresh replaces it.
     */
    private ArrayList<NewsInfos> newsList;
    private ArrayList<LunBoInfo> adsList;
    /**
     * Becomes true after the first successful page. It decides between first-time setup, refresh
     * and append, and whether a failure shows the no-internet screen.
     */
    private boolean hasLoaded;
    /**
     * Page that pull-to-refresh restarts from. It stays 0 unless the first load comes back empty.
     */
    private int refreshPage = 0;
    /**
     * Last page that loaded successfully; a failed refresh returns to it.
     */
    private int loadedPage = 0;

    /**
     * Written by AutoScrollThread and by the page listener on the main thread, so it is an
     * AtomicInteger.
     */
    private AtomicInteger bannerIndex = new AtomicInteger(0);
    private AutoScrollThread autoScrollThread;
    /**
     * The touch listener clears this while a finger is down or moving, which stops the thread from
     * posting switches, and sets it back on any other action.
     */
    private boolean autoScrollEnabled = true;

    /**
     * Tracks whether headerView is attached to the list, so add and remove stay paired. It also
     * shifts the tap position used in setupItemClick.
     */
    private boolean headerAdded = false;
    private boolean pendingRequest = false;
    private boolean isPaused = false;

    @Override
    public void onAttach(Context activity) {
        this.context = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Binds the @ViewInject fields. Every use of them below depends on this running first.
        x.view().inject(this, rootView);

        // 初始化顶部标题栏
        searchButton.setVisibility(View.VISIBLE);
        // The search button is reused as a back arrow that finishes the host activity.
        searchButton.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.arrow_left));
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        userCenterAvatar.setVisibility(View.GONE);

        cityText.setText("有料");
        backButton.setVisibility(View.GONE);

        // Retry from the no-internet screen shows the loading view and requests again as a
        // refresh, keeping the current page.
        reloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternetLayout.setVisibility(View.GONE);
                newsListView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                loadNews(true);
            }
        });

        // 添加header
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.viewpager_header_task, null);
        ViewGroup photoContainer = (ViewGroup) headerView.findViewById(R.id.pager_photo);
        ViewGroup.LayoutParams params = photoContainer.getLayoutParams();
        // The banner height is one third of the screen width, for example a 1080 px wide screen
        // gives a 360 px banner.
        params.height = ScreenUtil.getScreenWidth(getContext()) / 3;
        photoContainer.setLayoutParams(params);

        bannerPager = (ViewPager) headerView.findViewById(R.id.vp);
        bannerIndicatorGroup = (ViewGroup) headerView.findViewById(R.id.viewGroup);

        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        gson = new Gson();
        page = 0;
        // Login is judged by whether a token is stored, not by uid. The city defaults to "027"
        // when none is saved, and the first load counts as a refresh.
        uid = SharedPrefs.getConfigString(getActivity(), "new_uid", "");
        String token = SharedPrefs.getConfigString(getActivity(), "new_token", "");
        isLoggedIn = !TextUtils.isEmpty(token);
        cityCode = SharedPrefs.getConfigString(getActivity(), "city", "027");
        gradeId = SharedPrefs.getConfigString(getActivity(), "focus_grade", "");
        loadNews(true);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // keepRunning ends the thread's loop, and interrupt cuts its 2 s sleep short. Removing the
        // queued MSG_BANNER_SWITCH messages keeps the handler from moving the pager after the view
        // is gone.
        if (autoScrollThread != null) {
            autoScrollThread.keepRunning = false;
            autoScrollThread.interrupt();
            autoScrollThread = null;
        }
        uiHandler.removeMessages(MSG_BANNER_SWITCH);
        super.onDestroyView();
    }

    // 获取适配后banner宽度（为屏幕宽度 / 3）
    private int getBannerWidth() {
        // Returns the display width divided by 3, for example 720 px gives 240 px.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        return width / 3;
    }

    // 初始化、更新轮播图
    protected void setupBanner(ArrayList<LunBoInfo> adsList) {
        // With no ads the header is detached, so the list shows no empty banner area.
        if (adsList == null || adsList.size() == 0) {
            // 若无广告信息，则隐藏banner
            if (headerAdded) {
                newsListView.removeHeaderView(headerView);
                headerAdded = false;
            }
            return;
        }

        // 添加header
        if (!headerAdded) {
            headerAdded = true;
            newsListView.addHeaderView(headerView);
        }

        // Old pages and dots are cleared so a refresh rebuilds the banner from the new ads list,
        // with one FIT_XY ImageView per ad.
        bannerPager.removeAllViews();
        bannerIndicatorGroup.removeAllViews();

        List<View> views = new ArrayList<>(); // 布局
        for (LunBoInfo info : adsList) {
            ImageView imageView = new ImageView(context);
            // 图片缩放模式设为拉伸填满
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader2.load(jiazhang100Application.getApp(), info.getImage(), imageView);
            views.add(imageView);
        }
        // The first dot starts highlighted with point and the rest use point_n. onPageSelected
        // moves the highlight afterwards.
        indicators = new ImageView[views.size()];
        for (int i = 0; i < views.size(); i++) {
            indicator = new ImageView(context);
            indicator.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
            indicators[i] = indicator;
            if (i == 0) {
                indicators[i].setBackgroundResource(R.mipmap.point);
            } else {
                indicators[i].setBackgroundResource(R.mipmap.point_n);
            }
            // These params replace the 20x20 ones when passed to addView, so each dot wraps its
            // content with 5 px side margins and a 10 px bottom margin.
            LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            indicatorParams.leftMargin = 5;
            indicatorParams.rightMargin = 5;
            indicatorParams.bottomMargin = 10;
            bannerIndicatorGroup.addView(indicators[i], indicatorParams);
        }

        // The adapter also gets adsList, and the page listener keeps bannerIndex and the dots in
        // step with the page shown.
        bannerPager.setAdapter(new BannerPagerAdapter(views, context, adsList));
        bannerPager.setOnPageChangeListener(new BannerPageListener());
        // Returning false lets the pager still handle the swipe, while auto scroll pauses for as
        // long as the finger is down.
        bannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        autoScrollEnabled = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        autoScrollEnabled = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        autoScrollEnabled = true;
                        break;
                    default:
                        autoScrollEnabled = true;
                }
                return false;
            }
        });

        // A new thread starts on each setupBanner call that has ads. loadNews stops the previous
        // thread on every successful reply before this point.
        autoScrollThread = new AutoScrollThread();
        autoScrollThread.start();
    }

    /**
     * Runs on the scroll thread. It increments the index and wraps it: with 3 images, index 2
     * becomes 3, then 3 - 3 = 0. An interrupt ends the 2 s sleep early and is ignored, so the loop
     * can re-check keepRunning.
     */
    private void advanceBannerIndex() {
        bannerIndex.incrementAndGet();
        if (bannerIndex.get() > indicators.length - 1) {
            bannerIndex.getAndAdd(-indicators.length);
        }
        try {
            Thread.sleep(2000);
        } catch (InterruptedException ex) {

        }
    }

    // 下拉刷新
    private void setupRefreshListener() {
        // A refresh resets page to refreshPage and replaces the list. Load more raises page before
        // the request, and onError rolls it back if the request fails.
        newsListView.setRefreshTime(DateUtils.getCurrentDateTimeShort());
        newsListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                page = refreshPage;
                loadNews(true);
            }

            @Override
            public void onLoadMore() {
                page++;
                loadNews(false);
            }
        });
    }

    private void setupItemClick() {
        // 列表条目点击事件
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The list puts one row ahead of the news, plus the banner header when attached.
                // For example, with the banner attached, tapping the first news row gives position
                // 2, which becomes index 0.
                position = headerAdded ? position - 2 : position - 1;
                // The item's type picks the destination. getTid carries the main id or url for
                // each type, and getExtras carries a second id or url.
                switch (newsAdapter.getNews().get(position).getType()) {
                    case "tid":
                        intent.setClass(context, WebActivity.class);
                        intent.putExtra("fromAdvNews", true);
                        intent.putExtra("shareUrl", newsAdapter.getNews().get(position).getShareurl());
                        intent.putExtra("tid", newsAdapter.getNews().get(position).getTid());
                        intent.putExtra("uid", uid);
                        intent.putExtra("title", newsAdapter.getNews().get(position).getTitle());
                        break;

                    case "fid":
                        // Opens the school page directly through Navigator, leaving the intent
                        // without a component.
                        Navigator.openSchool(getActivity(),newsAdapter.getNews().get(position).getTid());
                        break;

                    case "url":
                        intent.setClass(context, TakePassWord.class);
                        intent.putExtra("shareUrl", newsAdapter.getNews().get(position).getShareurl());
                        intent.putExtra("url", newsAdapter.getNews().get(position).getTid());
                        intent.putExtra("title", newsAdapter.getNews().get(position).getTitle());


                        break;

                    case "eid":
                        intent.setClass(context, ExpertDetailActivity.class);
                        intent.putExtra("fromAdv", true);
                        intent.putExtra("shareUrl", newsAdapter.getNews().get(position).getShareurl());
                        intent.putExtra("fid", newsAdapter.getNews().get(position).getTid());
                        intent.putExtra("eid", newsAdapter.getNews().get(position).getExtras());
                        break;

                    case "collection":
                        intent.setClass(context, ThreadCollectionActivity.class);
                        intent.putExtra("collectionId", newsAdapter.getNews().get(position).getTid());
                        break;

                    case "ask":
                        intent.setClass(context, QuestionDetailActivity.class);
                        intent.putExtra("tid", newsAdapter.getNews().get(position).getTid());
                        intent.putExtra("pid", newsAdapter.getNews().get(position).getExtras());
                        break;

                    case "vod":
                        intent.setClass(context, VideoReplayActivity.class);
                        intent.putExtra("replayId", newsAdapter.getNews().get(position).getTid());
                        break;

                    case "videolive":
                        intent.setClass(context, LiveDetailActivity.class);
                        intent.putExtra("liveid", newsAdapter.getNews().get(position).getTid());
                        break;
                    case "voicelive":
                        intent.setClass(context, TakePassWord.class);
                        intent.putExtra("title", newsAdapter.getNews().get(position).getTitle());
                        intent.putExtra("liveid", newsAdapter.getNews().get(position).getTid());
                        intent.putExtra("url", newsAdapter.getNews().get(position).getExtras());
                        break;
                }
                // 未指定目标页面（如"fid"已另行跳转）时不启动
                if (intent.getComponent() != null) {
                    startActivity(intent);
                }
            }
        });

    }

    // 加载新闻列表
    private void loadNews(final boolean refresh) {
        // The body is a single "params" form field holding a JSON string: page sent as a string,
        // siteId, grade_id, and uid only when logged in. A JSONException is only printed.
        JSONObject params = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            if (isLoggedIn) {
                params.put("uid", uid);
            }
            params.put("grade_id", gradeId);
            params.put("page", String.valueOf(page));
            params.put("siteId", cityCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://news.example/index.php/Port_v2/Recommend/getNewsAndNavigationBeta1");
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String respStr) {
                // Any reply that arrives shows the list and hides both the loading view and the
                // no-internet view.
                newsListView.setVisibility(View.VISIBLE);
                noInternetLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);

                String respNews = respStr.trim();
                NewsInfo newsInfo = gson.fromJson(respNews, NewsInfo.class);

                // Stops the current auto-scroll thread before any branch runs. Only a later
                // setupBanner call, on first load or refresh, starts a new one.
                if (autoScrollThread != null) {
                    autoScrollThread.keepRunning = false;
                    autoScrollThread.interrupt();
                    autoScrollThread = null;
                }

                // Status 1 records the page as loadedPage. On the first success, the news and ads
                // lists go to uiHandler under the keys news_info and guanggao.
                if (newsInfo.getStatus() == 1) {
                    loadedPage = page;
                    if (!hasLoaded) {
                        Bundle bundle = new Bundle();
                        Message msg = uiHandler.obtainMessage();
                        bundle.putSerializable("news_info", newsInfo.getSuccess_response().getNews());
                        bundle.putSerializable("guanggao", newsInfo.getSuccess_response().getAds());
                        msg.setData(bundle);
                        uiHandler.sendMessage(msg);
                        msg.what = MSG_INIT_DATA;

                        hasLoaded = true;
                    } else if (refresh) {
                        // On refresh, the old header positions and list are cleared, then the
                        // adapter is pointed at the new list. The handler then rebuilds the banner
                        // and notifies the adapter.
                        newsAdapter.headerPositions.clear();
                        newsList.clear();
                        newsList = newsInfo.getSuccess_response().getNews();
                        newsAdapter.news = newsList;

                        Bundle bundle = new Bundle();
                        Message msg = uiHandler.obtainMessage();
                        bundle.putSerializable("news_info", newsInfo.getSuccess_response().getNews());
                        bundle.putSerializable("guanggao", newsInfo.getSuccess_response().getAds());
                        msg.setData(bundle);
                        uiHandler.sendMessage(msg);
                        msg.what = MSG_ADS_REFRESHED;
                    } else {
                        // Load more appends to the same list object the adapter holds.
                        newsList.addAll(newsInfo.getSuccess_response().getNews());
                        newsAdapter.news = newsList;
                        newsAdapter.notifyDataSetChanged();
                        onLoadFinished();
                    }
                } else if (newsInfo.getError_response().getCode() == 999) { // 已加载到最新
                    // Code 999 before any data has loaded goes to MSG_REFRESH_EMPTY. After data
                    // has loaded it goes to MSG_LOAD_MORE.
                    if (!hasLoaded) {
                        // 无任何消息
                        Message msg = uiHandler.obtainMessage();
                        uiHandler.sendMessage(msg);
                        msg.what = MSG_REFRESH_EMPTY;
                    } else {
                        // 已加载到最新消息
                        Message msg = uiHandler.obtainMessage();
                        uiHandler.sendMessage(msg);
                        msg.what = MSG_LOAD_MORE;
                    }
                } else {
                    Toast.makeText(context, newsInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    onLoadFinished();
                }
            }

            @Override
            public void onError(String errorInfo) {
                // The no-internet screen replaces the list only when nothing has loaded yet.
                // Otherwise the existing list stays visible.
                loadingLayout.setVisibility(View.GONE);
                if (!hasLoaded) {
                    newsListView.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.VISIBLE);
                }
                Toast.makeText(context, "网络链接失败", Toast.LENGTH_SHORT).show();
                onLoadFinished();
                // Undoes the page++ done by onLoadMore, so the next load-more asks for the same
                // page again. Page 0 is never decremented below zero. A failed refresh after data
                // is shown returns to the last loaded page, matching the list that stays visible.
                if (refresh && hasLoaded) {
                    page = loadedPage;
                } else if (page > 0) {
                    page--;
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    protected void onLoadFinished() {
        // Updates the refresh-time label and stops both the pull-to-refresh and the load-more
        // indicators. Each loading path ends here.
        newsListView.setRefreshTime(DateUtils.getCurrentDateTimeShort());
        newsListView.stopRefresh();
        newsListView.stopLoadMore();
    }

    private void setupAdapter(ArrayList<NewsInfos> newsList) {
        // 首页列表
        newsListView.setHeaderDividersEnabled(false);
        newsListView.setFooterDividersEnabled(false);
        newsListView.setPullLoadEnable(true);
        if (!headerAdded) {
            newsListView.addHeaderView(headerView);
            headerAdded = true;
        }
        newsAdapter = new NewsAdapter(newsList, context);
        newsListView.setAdapter(newsAdapter);
    }

    /**
     * Codes uiHandler switches on to pick a case.
     */
    private final static int MSG_LOAD_MORE = 1002;
    private final static int MSG_REFRESH_EMPTY = 1003;
    private final static int MSG_BANNER_SWITCH = 1004;
    private final static int MSG_ADS_REFRESHED = 1005;

    private final static int MSG_INIT_DATA = 1001;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. Messages
     * posted by AutoScrollThread are handled on that thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_INIT_DATA:
                    Bundle bundle = msg.getData();
                    newsList = (ArrayList<NewsInfos>) bundle.getSerializable("news_info");
                    adsList = (ArrayList<LunBoInfo>) bundle.getSerializable("guanggao");
                    // First-time setup builds the adapter (which adds the header) before the
                    // banner, then the listeners. The listeners are set only here.
                    setupAdapter(newsList);
                    setupBanner(adsList);
                    setupRefreshListener();
                    setupItemClick();

                    break;

                case MSG_ADS_REFRESHED:
                    bundle = msg.getData();
                    // The news list was already swapped in loadNews, so this only rebuilds the
                    // banner, notifies the adapter and stops the indicators.
                    adsList = (ArrayList<LunBoInfo>) bundle.getSerializable("guanggao");
                    setupBanner(adsList);
                    newsAdapter.notifyDataSetChanged();
                    onLoadFinished();
                    break;

                // On the first load, code 999 means the current page is empty. The page is
                // advanced and refreshPage is set to match, so later pull-to-refresh restarts from
                // this page, not from 0. No further request is sent.
                case MSG_REFRESH_EMPTY:
                    page++;
                    refreshPage = page;
                    onLoadFinished();
                    break;

                // Once data is shown, code 999 means no more news; loading ends without
                // replacing the list.
                case MSG_LOAD_MORE:
                    onLoadFinished();
                    break;

                case MSG_BANNER_SWITCH:
                    // The target page comes from the "aa" key set by AutoScrollThread.
                    bundle = msg.getData();
                    int index = (Integer) bundle.getSerializable("aa");
                    bannerPager.setCurrentItem(index);
                    break;
            }
        }
    };

    // 自动轮换banner
    class AutoScrollThread extends Thread {

        /**
         * Checked on each pass of the loop, and cleared by onDestroyView and by loadNews before
         * they interrupt the thread.
         */
        public boolean keepRunning = true;

        @Override
        public void run() {
            // 每隔2s切换一次banner图片
            while (keepRunning) {
                if (autoScrollEnabled) {
                    // 切换图片
                    Message msg = uiHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("aa", bannerIndex.get());
                    msg.setData(bundle);
                    msg.what = MSG_BANNER_SWITCH;
                    uiHandler.sendMessage(msg);

                    advanceBannerIndex();
                }
            }


        }
    }

    private final class BannerPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // Syncs bannerIndex with the page shown, whether it was swiped or auto-scrolled, so
            // auto scroll continues from there. The dot at i is highlighted and the others are
            // reset.
            bannerIndex.getAndSet(i);

            for (int j = 0; j < indicators.length; j++) {
                indicators[i].setBackgroundResource(R.mipmap.point);
                if (i != j) {
                    indicators[j].setBackgroundResource(R.mipmap.point_n);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}
