/*
 * Builds the expert question screen: a pull-to-refresh header with an auto-scrolling ad banner and
 * its dot indicators, four shortcut entries, and three tabbed question lists in a child ViewPager.
 * onCreateView injects and finds the views, then runs initViews, initTabs and initListeners in
 * that order, because the last two use the tab pager and indicator that initViews finds. onResume
 * compares the stored city and user id with the cached ones. When either has changed, it reloads
 * the ads and posts an ExpertUpdateMessage on EventBus for the tab lists. loadExpertAds hands new
 * ads to the main-thread handler; setupAds then builds the dots and starts an AdsScrollThread,
 * which posts page switches back to that handler every four seconds.
 */
package com.braleno.garvovia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalio.jiazhan100.ExpertClassifyListActivity;
import com.melsalio.jiazhan100.ExpertMyFocusActivity;
import com.melsalio.jiazhan100.MyQuestionActivity;
import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.SearchExpertQuestionActivity;
import com.melsalio.jiazhan100.TakePassWord;
import com.google.gson.Gson;
import com.braleno.garvovia.adapter.ExpertAdsAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.ExpertAdsBean;
import com.braleno.garvovia.entity.message.ExpertUpdateMessage;
import com.braleno.garvovia.fragment.expert.QuestionListFragment;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.AppConstants;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.widget.StickyNavLayout;
import com.braleno.garvovia.widget.TabViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 行家问题主界面：轮播图、分类入口和问题列表标签页
 */

public class ExpertQuestionFragment extends Fragment{
    /**
     * handler codes: MSG_INIT_ADS rebuilds the banner when its data carries initAds, and
     * MSG_SWITCH_PAGE moves the banner to currentAdIndex.
     */
    private static final int MSG_INIT_ADS = 1;
    private static final int MSG_REFRESH = 2;
    private static final int MSG_SWITCH_PAGE = 3;

    //适配器
    private FragmentPagerAdapter tabAdapter;
    private ViewPager tabPager;
    private Activity activity;
    private String uid;
    private Gson gson;
    private View rootView;
    private StickyNavLayout stickyNavLayout;
    private TabViewPagerIndicator tabIndicator;
    /**
     * The length of this array also sets the number of tabs, pager pages and QuestionListFragment
     * slots.
     */
    public static final String[] TAB_TITLES = new String[]{"推荐", "热门", "最新"};
    private SwipeRefreshLayout refreshLayout;
    private ViewGroup pointGroup;
    private ImageView[] pointImages;
    private ViewPager adsPager;
    private ExpertAdsAdapter adsAdapter;
    /**
     * Read from the isActivity argument in onCreate; when true, initViews shows a back button that
     * finishes the host activity.
     */
    private boolean isActivity = false;
    private LinearLayout photoLayout;
    /**
     * Filled by x.view().inject in onCreateView before initViews uses them.
     */
    @ViewInject(R.id.coming_soon_frame)
    FrameLayout comingSoonFrame;
    @ViewInject(R.id.back)
    ImageView backButton;

    private static final String ICON_ALL_URL = "https://api.example/webstatic/icon_all.png";
    //跑马灯类别图标布局
    private LinearLayout[] classifyLayouts = new LinearLayout[5];
    private ImageView[] classifyIcons = new ImageView[5];
    private TextView[] classifyTexts = new TextView[5];
    private ImageView tipImage;
    private View pagerDivider;

    //用户是否登陆
    private static boolean loggedIn;
    private List<ExpertAdsBean> ads = new ArrayList<>();
    /**
     * Index of the banner page to show next; AtomicInteger because AdsScrollThread advances it
     * while the main thread sets it from manual swipes.
     */
    private AtomicInteger currentAdIndex = new AtomicInteger(0);
    /**
     * Holds the current scroll thread; loadExpertAds stops it on every response and onDestroy
     * stops it too.
     */
    private AdsScrollThread autoScrollThread = null;
    /**
     * Static, so the last city code outlives the instance; while it is still null, the first
     * onResume sees a change and loads the ads.
     */
    private static String cityCode;
    /**
     * False until the first successful ad response. It decides whether that response creates the
     * adapter, and whether a city change also posts an update for all tabs.
     */
    private boolean adsLoaded = false;
    /**
     * Cleared while a finger is down or moving on the banner and set again on any other touch
     * action; AdsScrollThread posts page switches only while it is true.
     */
    private boolean autoScrollEnabled = true;
    private QuestionListFragment[] tabFragments = new QuestionListFragment[TAB_TITLES.length];

    /**
     * A Handler built with no Looper binds to the constructing thread, normally the main thread,
     * so messages from AdsScrollThread change the UI there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_ADS: {
                    Bundle data = msg.getData();
                    boolean initAds = data.getBoolean("initAds");
                    // getBoolean returns false when the key is absent, which happens when a
                    // non-refresh response arrives after the first load; that message then does
                    // nothing.
                    if (initAds) {
                        setupAds();
                    }
                    break;
                }
                case MSG_SWITCH_PAGE:
                    // advanceAd has already wrapped currentAdIndex back into 0..size-1.
                    adsPager.setCurrentItem(currentAdIndex.get());
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public ExpertQuestionFragment()
    {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_expert_question, container, false);
        x.view().inject(this, rootView);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.mSwipeRefreshLayout);
        stickyNavLayout = (StickyNavLayout) rootView.findViewById(R.id.stickyNavLayout);
        gson = new Gson();
        initViews();
        initTabs();
        initListeners();
        firstLoad = SharedPrefs.getFirstLoadBoolean(getActivity(), "expert_first_load", true);
        return rootView;
    }

    private void initListeners() {
        tabPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Keeps the tab indicator in step with the swipe position and its fraction.
                tabIndicator.updateIndicatorOffset(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                tabIndicator.setCurrentViewPager(position);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.status_bar_color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the ads as a refresh and tells the current tab's
                // question list to update.
                loadExpertAds(true);
                EventBus.getDefault().post(new ExpertUpdateMessage(tabPager.getCurrentItem()));
            }
        });
        stickyNavLayout.setSwipeRefreshLayout(refreshLayout);
    }

    private void initTabs() {
        tabIndicator.setTitles(TAB_TITLES);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            // Fragments are created once and kept in the array, so getItem returns the same
            // instance for each position.
            tabFragments[i] = QuestionListFragment.newInstance(TAB_TITLES[i]);
        }
        tabAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public Fragment getItem(int position) {
                return tabFragments[position];
            }
        };
        tabPager.setAdapter(tabAdapter);
        tabPager.setCurrentItem(0);
        // With three pages, a limit of 3 keeps all tabs alive, so none is destroyed on a swipe.
        tabPager.setOffscreenPageLimit(3);
        tabIndicator.setViewPager(tabPager);
    }

    private void initViews() {
        // isActivity is set in onCreate, which runs before onCreateView calls this method.
        if (isActivity) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else {
            backButton.setVisibility(View.GONE);
        }
        LinearLayout rl = (LinearLayout) rootView.findViewById(R.id.search_expert_question);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, SearchExpertQuestionActivity.class));
            }
        });
        //tab
        tabIndicator = (TabViewPagerIndicator) rootView.findViewById(R.id.id_stickynavlayout_indicator);
        // The tab views must be found here, before initTabs and initListeners use them.
        tabPager = (ViewPager) rootView.findViewById(R.id.id_stickynavlayout_viewpager);
        //轮播图
        photoLayout = (LinearLayout) rootView.findViewById(R.id.pager_photo);
        adsPager = (ViewPager) rootView.findViewById(R.id.vp);
        pointGroup = (ViewGroup) rootView.findViewById(R.id.viewGroup);
        pagerDivider = rootView.findViewById(R.id.pager_divider);

        //设置轮播图的高度
        ViewGroup.LayoutParams params = photoLayout.getLayoutParams();
        // The banner height is half the screen width, e.g. 540 px on a 1080 px wide screen.
        params.height = AppConstants.getScreenWidth(activity) / 2;
        photoLayout.setLayoutParams(params);
        ViewGroup.LayoutParams lp = pointGroup.getLayoutParams();
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) lp;
        // Lifts the dot row by a ninth of the screen width, e.g. 120 px on a 1080 px screen; the
        // cast requires the dots' parent to be a RelativeLayout.
        params1.setMargins(0, 0, 0, AppConstants.getScreenWidth(activity) / 9);

        classifyLayouts[0] = (LinearLayout) rootView.findViewById(R.id.classify_layout1);
        classifyLayouts[1] = (LinearLayout) rootView.findViewById(R.id.classify_layout2);
        classifyLayouts[2] = (LinearLayout) rootView.findViewById(R.id.classify_layout3);
        classifyLayouts[3] = (LinearLayout) rootView.findViewById(R.id.classify_layout4);
        classifyLayouts[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ExpertClassifyListActivity.class);
                startActivity(intent);
            }
        });

        classifyLayouts[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ExpertMyFocusActivity.class);
                startActivity(intent);
            }
        });
        classifyLayouts[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This entry reads the stored user id at click time, while the next entry uses the
                // uid that onResume cached.
                if (TextUtils.isEmpty(SharedPrefs.getConfigString(getActivity(), "new_uid", "")))
                    Navigator.startLogin(activity);
                else
                    Navigator.openComment(activity);
            }
        });

        classifyLayouts[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(uid))
                    Navigator.startLogin(activity);
                else
                    startActivity(new Intent(activity, MyQuestionActivity.class));
            }
        });
        tipImage = (ImageView)rootView.findViewById(R.id.iv_question_tip);
        tipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, TakePassWord.class);
                intent.putExtra("showShare", false);
                intent.putExtra("url", "https://api.example/index.php/port_v2/Discovery/expertHelp");
                intent.putExtra("title", "关于行家");
                startActivity(intent);
            }
        });
    }

    /**
     * Rebuilds the banner from ads: one dot per ad with the first marked active, then the adapter,
     * listeners and a new scroll thread. It runs on the main thread through MSG_INIT_ADS.
     */
    private void setupAds() {
        adsPager.removeAllViews();
        pointGroup.removeAllViews();
        // With an empty list the dot array has length zero and no dots are added.
        pointImages = new ImageView[ads.size()];
        for (int i = 0; i < ads.size(); i++) {
            ImageView imageView = new ImageView(activity);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(20, 20);
            imageView.setLayoutParams(params);
            pointImages[i] = imageView;
            if (i == 0) {
                pointImages[i].setBackgroundResource(R.mipmap.point);
            } else {
                pointImages[i].setBackgroundResource(R.mipmap.point_n);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            layoutParams.bottomMargin = 10;
            pointGroup.addView(pointImages[i], layoutParams);
        }
        adsPager.setAdapter(adsAdapter);
        adsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Syncs the shared index with a manual swipe so auto-scroll continues from the
                // chosen page, and marks only that page's dot as active.
                currentAdIndex.getAndSet(arg0);
                for (int i = 0; i < pointImages.length; i++) {
                    pointImages[arg0].setBackgroundResource(R.mipmap.point);
                    if (arg0 != i) {
                        pointImages[i].setBackgroundResource(R.mipmap.point_n);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        adsPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        autoScrollEnabled = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        autoScrollEnabled = true;
                        break;
                    default:
                        autoScrollEnabled = true;
                        break;
                }
                // Returning false lets the pager still handle the touch as a swipe.
                return false;
            }
        });
        autoScrollThread = new AdsScrollThread();
        autoScrollThread.start();
    }

    /**
     * Runs on AdsScrollThread: advances the index, wraps it past the end, then blocks for four
     * seconds. With 3 ads, index 2 becomes 3 and is then reduced by 3 to 0.
     */
    private void advanceAd() {
        currentAdIndex.incrementAndGet();
        if (currentAdIndex.get() > ads.size() - 1) {
            currentAdIndex.getAndAdd(-ads.size());
        }
        try {
            Thread.sleep(4000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the city, client 0, app version code and uid as the params field and shows the refresh
     * spinner until the request ends. refresh controls whether a response after the first load
     * replaces the ads.
     */
    private void loadExpertAds(final boolean refresh) {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        JSONObject object = new JSONObject();
        try {
            object.put("siteId", cityCode);
            // If this lookup throws, the catch below skips client, version and uid, and only
            // siteId has been added.
            int verCode = activity.getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
            object.put("client", 0);
            object.put("version", verCode);
            object.put("uid", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://api.example/index.php/Port_v2/Discovery/getExpertAds");
        request.addBodyParameter("params", object.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                // Any response that reaches onSuccess first unhides the banner area; the error
                // codes below may hide parts of it again.
                comingSoonFrame.setVisibility(View.GONE);
                photoLayout.setVisibility(View.VISIBLE);
                pagerDivider.setVisibility(View.VISIBLE);
                ResponseInfo responseInfo = JsonUtil.parseResponseList(result, ExpertAdsBean.class);
                // The scroll thread stops on every response; only a path that sends initAds true
                // starts a new one, through setupAds.
                if (autoScrollThread != null) { // 停止线程
                    autoScrollThread.running = false;
                    autoScrollThread.interrupt();
                    autoScrollThread = null;
                }
                if (responseInfo.getStatus() == 1) {
                    Message msg = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    // The first success creates the adapter, and later ones update it only when
                    // refresh is true. The message is sent either way, but without initAds it does
                    // nothing.
                    if (!adsLoaded) {
                        ads = (List<ExpertAdsBean>) responseInfo.getSuccess_response();
                        adsAdapter = new ExpertAdsAdapter(ads, getActivity());
                        bundle.putBoolean("initAds", true);
                        msg.setData(bundle);
                        adsLoaded = true;
                    } else {
                        if (refresh) {
                            bundle.putBoolean("initAds", true);
                            msg.setData(bundle);
                            ads = (List<ExpertAdsBean>) responseInfo.getSuccess_response();
                            // Replaces the adapter's list field directly and notifies it; setupAds
                            // then rebinds the pager.
                            adsAdapter.expertAds = ads;
                            adsAdapter.notifyDataSetChanged();
                        }
                    }
                    msg.what = MSG_INIT_ADS;
                    handler.sendMessage(msg);
                } else {
                    // 901 shows the coming-soon overlay, 902 hides the banner and its divider, and
                    // any other code shows the server message if the fragment is still attached.
                    switch (responseInfo.getError_response().getCode()) {
                        case 901:
                            comingSoonFrame.setVisibility(View.VISIBLE);
                            break;
                        case 902:
                            photoLayout.setVisibility(View.GONE);
                            pagerDivider.setVisibility(View.GONE);
                            break;
                        default:
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                }

            }

            @Override
            public void onError(String s) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "链接失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinished() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Background loop that posts MSG_SWITCH_PAGE and then sleeps four seconds in advanceAd, while
     * running is true and the user is not touching the banner. While autoScrollEnabled is false
     * the loop keeps cycling without sleeping until it turns true or running is cleared.
     */
    class AdsScrollThread extends Thread {
        /**
         * Cleared by loadExpertAds and onDestroy to end the loop; they pair it with interrupt to
         * cut the sleep short.
         */
        public boolean running = true;

        public AdsScrollThread() {
        }

        @Override
        public void run() {
            while (running) {
                if (autoScrollEnabled) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_SWITCH_PAGE;
                    handler.sendMessage(msg);
                    advanceAd();
                }
            }
        }
    }

    private boolean firstLoad = false;

    @Override
    public void onResume() {
        // A city change comes first: it reloads the ads and, if ads were loaded before, posts
        // ExpertUpdateMessage(-1). Otherwise a changed user id posts an update for the current tab
        // and reloads. When no city is stored, 027 is used.
        if (!SharedPrefs.getConfigString(getActivity(), "city", "027").equals(cityCode)) {
            cityCode = SharedPrefs.getConfigString(getActivity(), "city", "027");
            if (adsLoaded)
                EventBus.getDefault().post(new ExpertUpdateMessage(-1));
            loadExpertAds(true);
        } else if (!SharedPrefs.getConfigString(getActivity(), "new_uid", "").equals(uid)) {
            EventBus.getDefault().post(new ExpertUpdateMessage(tabPager.getCurrentItem()));
            loadExpertAds(true);
        }

        // Cached only after the comparison above, so the next resume detects changes made since
        // this one.
        uid = SharedPrefs.getConfigString(getActivity(), "new_uid", "");
        loggedIn = !TextUtils.isEmpty(SharedPrefs.getConfigString(getActivity(), "new_token", ""));

        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (autoScrollThread != null) {
            autoScrollThread.interrupt();
            autoScrollThread.running = false;
            autoScrollThread = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are optional; without them isActivity stays false and the back button is
        // hidden.
        if (getArguments() != null) {
            isActivity = getArguments().getBoolean("isActivity", false);
        }
    }
}
