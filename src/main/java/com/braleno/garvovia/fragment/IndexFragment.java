/*
 * Runs the home screen. It loads header data (banner images, keyword tags, a menu list and plate
 * parameters) and a paged list of threads from two HTTP endpoints. Both requests send the same
 * shared fields: gradeId, siteId from prefs, an optional uid, and for threads also page and
 * threadType. Tab taps, the grade popup, pull-to-refresh, load-more and a broadcast receiver
 * change those fields and then call the request methods again. Building the view fires the first
 * requests: once through selectGrade(99) and again when the version check finishes. That check may
 * open an update dialog, which leads through a storage permission request to UpdateService.
 */
package com.braleno.garvovia.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalio.jiazhan100.CaptureActivity;
import com.melsalio.jiazhan100.ChosenCampaignClassifyActivity;
import com.melsalio.jiazhan100.CommitmentActivity;
import com.melsalio.jiazhan100.MainActivity;
import com.melsalio.jiazhan100.MainFragmentActivity;
import com.melsalio.jiazhan100.NewExcellentTrainingActivity;
import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.SearchThreadActivity;
import com.melsalio.jiazhan100.UserCenterDetailActivity;
import com.braleno.jiazhang.service.UpdateService;
import com.braleno.garvovia.adapter.CityListAdapter;
import com.braleno.garvovia.adapter.IndexAdapter;
import com.braleno.garvovia.adapter.IndexThreadAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.IndexInfo;
import com.braleno.garvovia.entity.IndexMultiItem;
import com.braleno.garvovia.entity.IndexPlateArray;
import com.braleno.garvovia.entity.IndexThreadInfo;
import com.braleno.garvovia.entity.LunBoInfo;
import com.braleno.garvovia.entity.VersionUpdateSuccess;
import com.braleno.garvovia.entity.message.EmptyMessage;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.AppConstants;
import com.braleno.garvovia.util.BannerImageLoader;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.ScreenUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.widget.FlowLayout;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Listens for pull-to-refresh, for clicks on every header and sticky-header view, and for banner
 * taps. All three paths feed the same request methods and shared fields.
 */
public class IndexFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        OnBannerListener{

    //轮播图及头部的定义
    private TextView bannerGradeText;       //学段名称
    private ImageView bannerGradeArrow;     //下拉三角形
    private PopupWindow gradePopup;         //学段选择弹窗
    private ListView gradeListView;
    private LinearLayout stickyHeader;      //悬浮至顶部的头部
    private TextView stickyGradeText;       //悬浮头部的学段名称
    private ImageView stickyGradeArrow;     //悬浮头部的下拉三角形
    private LinearLayout stickyHeaderSecond;        //悬浮至顶部的头部第二行
    private TextView stickyTitleFirst;
    private TextView stickyTitleSecond;
    private LinearLayout headerListLayout;      //滚动头部的第二行
    private TextView headerTitleFirst;
    private TextView headerTitleSecond;

    private CardView navCard;
    private LinearLayout trainingLayout;       //培训入口
    private LinearLayout expertLayout;       //专家入口
    private LinearLayout activityLayout;     //活动入口
    private LinearLayout schoolLayout;       //学校入口
    private View placeholderView;
    /**
     * Registered in onCreate and unregistered in onDestroy, then set to null, so each fragment
     * instance registers it exactly once.
     */
    private ActionReceiver actionReceiver;
    private int bannerHeight;               //轮播图的高度
    private int screenWidth;

    //检查更新
    private static final int REQUEST_STORAGE = 1;
    /**
     * Both request codes are matched in onRequestPermissionsResult. A storage grant starts
     * startAppUpdate and a camera grant opens CaptureActivity.
     */
    private static final int REQUEST_CAMERA = 2;

    /**
     * Stays 0 if the package lookup in checkVersionUpdate throws, so any server code above 0 would
     * then show the update dialog.
     */
    private int appVersionCode;       //当前app的版本号
    /**
     * Filled from the version-check response before the dialog can appear, and read by
     * startAppUpdate when the user agrees.
     */
    private String downloadUrl;             //apk的下载链接
    private Dialog updateDialog;            //更新提示的弹窗

    private View errorView;
    //一般成员变量
    private Activity activity;
    private static final String TAG = IndexFragment.class.getSimpleName();
    private String uid;         //用户的id
    /**
     * Holds "99" for the first tab or "1" to "5" for a specific stage. It goes to both requests as
     * gradeId, into the EventBus message and into search intents.
     */
    private String gradeId;     //学段的id
    /**
     * Updated by the receiver, but the request methods read the "city" pref directly into siteId
     * rather than reading this field.
     */
    private String cityCode;    //城市的code

    private View rootView;
    private View headerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView threadRecyclerView;
    private RecyclerView headerRecyclerView;
    /**
     * Inflated without a parent so it can be handed to threadAdapter as a list header. The banner,
     * tabs and menu therefore scroll away with the threads, while the sticky copies stay in
     * rootView.
     */
    private View headerLayoutView;
    private IndexAdapter indexAdapter;
    private IndexThreadAdapter threadAdapter;
    private Banner banner;      //轮播图

    //搜索的关键词
    private LinearLayout keywordLayout;     //关键词整体布局
    private ImageView keywordArrow;         //展开箭头
    private FlowLayout keywordFlow;         //关键词流式布局
    private int flowHeight;                 //流式布局的行高

    /**
     * The same list instance is given to IndexAdapter. Refreshes clear and refill it in place and
     * then call notifyDataSetChanged.
     */
    private List<IndexMultiItem> indexItems = new ArrayList<>();    //头部菜单的列表
    /**
     * Read only by the activity and school click handlers, which search it for a matching label to
     * get a parameter.
     */
    private List<IndexPlateArray> plateArray = new ArrayList<>();          //头部导航菜单
    /**
     * Handed to IndexThreadAdapter and changed only in place: cleared on a successful refresh and
     * appended on every successful response.
     */
    private List<IndexThreadInfo> threadList = new ArrayList<>();   //需显示的贴子内容列表
    private int threadType = 0;                             //标题的选项：0第一个标题，1第二个标题
    /**
     * Zero-based. switchTitleTab, selectGrade, onRefresh and the grade popup reset it. Load-more
     * raises it before requesting and lowers it again when that load fails.
     */
    private int page = 0;                                   //当前请求的贴子页码数
    /**
     * OnBannerClick indexes this list by position, so it must hold exactly the images passed to
     * the banner. setupBanner receives this same list.
     */
    private ArrayList<LunBoInfo> bannerList = new ArrayList<>();    //轮播图的列表

    private boolean keywordExpanded = false;     //关键词是否展开

    /**
     * These three id tables run in parallel, so position i in each belongs to the same tab.
     * initHeaderViews and selectGrade both loop over exactly six entries.
     */
    private int[] tabLayoutIds = {R.id.ll_all, R.id.ll_pre, R.id.ll_primary,
                                  R.id.ll_middle, R.id.ll_high, R.id.ll_abroad};
    private int[] tabTextIds = {R.id.tv_all, R.id.tv_pre_school, R.id.tv_primary_school,
                                R.id.tv_middle_school, R.id.tv_high_school, R.id.tv_study_abroad};
    private int[] tabLineIds = {R.id.line_all, R.id.line_pre_school, R.id.line_primary_school,
                                R.id.line_middle_school, R.id.line_high_school, R.id.line_study_abroad};
    /**
     * Filled from the id tables in initHeaderViews. Index 0 is the first tab and index i matches
     * grade i.
     */
    private LinearLayout[] tabLayouts = new LinearLayout[6];
    private TextView[] tabTexts = new TextView[6];
    private View[] tabLines = new View[6];

    /**
     * Registration happens here, before any view exists. It works because onAttach has already
     * stored activity by the time onCreate runs.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerActionReceiver();
    }

    /**
     * Runs before onDetach, so activity is still set when the receiver is unregistered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(actionReceiver);
        actionReceiver = null;
    }

    /**
     * Stores the host in a field. Every context use in this class, including network callbacks and
     * the receiver, reads that field.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Reads prefs, inflates the root layout and the separate header layout, wires views, then
     * starts the version check. The header must be inflated before initHeaderViews because that
     * method looks views up in both layouts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //初始化基本变量
        uid = SharedPrefs.getConfigString(activity, "new_uid", "");
        // Starts at the first-tab value. selectGrade(99) in initHeaderViews sets the same value
        // again and highlights tab 0.
        gradeId = "99";
        cityCode = SharedPrefs.getConfigString(activity, "city", "027");
        bannerHeight = ScreenUtil.dpToPx(activity, 135);
        screenWidth = Navigator.getStatusBarHeight(activity);

        // The header layout is inflated separately with a null parent because it becomes the
        // thread adapter's header view instead of a child of rootView.
        rootView = inflater.inflate(R.layout.fragment_index, container, false);
        headerLayoutView = inflater.inflate(R.layout.header_pull_refresh_index, null);
        headerView = headerLayoutView.findViewById(R.id.header_banner_view);
        headerRecyclerView = headerLayoutView.findViewById(R.id.recycler_view_index_header);
        headerListLayout = headerLayoutView.findViewById(R.id.ll_list_header2);

        // initHeaderViews runs first and already fires requests through selectGrade(99). Their
        // asynchronous callbacks touch swipeRefreshLayout and threadAdapter, which
        // initRecyclerView creates on the next line.
        initHeaderViews();
        initRecyclerView();
        // Whatever the check returns, its onFinished calls requestIndexData and
        // requestThreadList(true) again.
        checkVersionUpdate();

        // Pads rootView using Navigator, which works with the full-screen mode restored elsewhere
        // through Navigator.setFullScreen.
        Navigator.applyStatusBarPadding(activity, rootView);
        return rootView;
    }

    //注册广播监听器实例对象
    private void registerActionReceiver() {
        // Listens for a site change, a login and a logout. How each is handled is in
        // ActionReceiver.onReceive.
        actionReceiver = new ActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.garvovia.action.CHANGESITE");
        intentFilter.addAction("com.jiazhan100.action.LOGIN");
        intentFilter.addAction("com.jiazhan100.action.LOGOUT");
        activity.registerReceiver(actionReceiver, intentFilter);
    }

    //最基本的recyclerView设置
    private void initRecyclerView() {
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.blue_index);
        swipeRefreshLayout.setOnRefreshListener(this);
        threadRecyclerView = rootView.findViewById(R.id.recycler_view_index);
        ((SimpleItemAnimator) threadRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Header data and threads share one adapter. The header set here is the adapter's first
        // row, ahead of the threadList rows.
        threadAdapter = new IndexThreadAdapter(threadList);
        // The header is attached before setAdapter, so the list shows it on the first layout pass.
        threadAdapter.setHeaderView(headerLayoutView);
        threadRecyclerView.setAdapter(threadAdapter);
        threadRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        //刷新列表时，只有头部位于最顶才允许刷新
        threadRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //列表的垂直滚动偏移
                int firstItemPosition = threadRecyclerView.computeVerticalScrollOffset();
                // Scrolling down always disables pull-to-refresh. Scrolling up enables it only
                // once the vertical offset in pixels reaches 0. For example, dy of -20 at offset
                // 300 keeps it disabled, while dy of -20 that lands on offset 0 enables it.
                if (dy > 0) {
                    swipeRefreshLayout.setEnabled(false);
                } else if (firstItemPosition == 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }

                super.onScrolled(recyclerView, dx, dy);
            }
        });

        //上拉加载更多
        threadAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page number is raised before the request. If the request fails, it is
                // lowered again so the next load-more asks for the same page; from page 2 the
                // request goes out for page 3 and falls back to 2 on failure.
                page++;
                requestThreadList(false);
            }
        }, threadRecyclerView);

        // BaseQuickAdapter reports the position without the header row, so it indexes threadList
        // directly.
        threadAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Navigator.openIndexThread(activity, threadList.get(position));
            }
        });
    }

    /**
     * Finds the banner, the sticky-header views and the tab views, wires their clicks, and picks
     * the initial title tab and grade. That grade choice sends the first requests. It also builds
     * the keyword area and the menu list.
     */
    private void initHeaderViews() {
        // After every thread request this view is set as the adapter's empty view, so it appears
        // only when threadList is empty. Its reload button runs both requests and shows the
        // spinner.
        errorView = LayoutInflater.from(activity).inflate(R.layout.view_news_error, null);
        TextView noDataView = errorView.findViewById(R.id.no_internet_view);
        noDataView.setText(R.string.index_no_data);
        TextView reloadText = errorView.findViewById(R.id.tv_reload);
        reloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeRefreshLayout.setRefreshing(true);
                requestThreadList(true);
                requestIndexData();
            }
        });

        stickyHeader = rootView.findViewById(R.id.index_sticky_header);
        //去掉悬浮头部的底部内边距
        int paddingTop = stickyHeader.getPaddingTop();
        // Keeps the top, left and right padding from the layout and zeroes only the bottom.
        int paddingLeft = stickyHeader.getPaddingLeft();
        int paddingRight = stickyHeader.getPaddingRight();
        stickyHeader.setPadding(paddingLeft, paddingTop, paddingRight, 0);

        stickyHeaderSecond = rootView.findViewById(R.id.ll_sticky_header2);
        // The second sticky row stays hidden, and this class never makes it visible.
        stickyHeaderSecond.setVisibility(View.GONE);
        stickyTitleFirst = rootView.findViewById(R.id.sticky_item_title1);
        stickyTitleSecond = rootView.findViewById(R.id.sticky_item_title2);
        headerTitleFirst = headerLayoutView.findViewById(R.id.list_item_title1);
        headerTitleSecond = headerLayoutView.findViewById(R.id.list_item_title2);

        stickyTitleFirst.setOnClickListener(this);
        stickyTitleSecond.setOnClickListener(this);
        headerTitleFirst.setOnClickListener(this);
        headerTitleSecond.setOnClickListener(this);

        // Puts threadType and page at 0 before selectGrade below sends the first thread request.
        switchTitleTab(0);

        LinearLayout stickyGradeLayout = rootView.findViewById(R.id.sticky_grade_layout);
        stickyGradeText = rootView.findViewById(R.id.sticky_tv_grade);
        stickyGradeArrow = rootView.findViewById(R.id.sticky_iv_grade_arrow);
        LinearLayout stickySearchLayout = rootView.findViewById(R.id.sticky_thread_search);
        TextView stickyMessageView = rootView.findViewById(R.id.sticky_tv_message);

        stickySearchLayout.setOnClickListener(this);
        stickyGradeLayout.setOnClickListener(this);
        stickyMessageView.setOnClickListener(this);

        //轮播图等设置
        banner = headerView.findViewById(R.id.index_banner);
        // The banner is sized to two fifths of the screen width; a 1080 px wide screen gives a 432
        // px tall banner.
        ViewGroup.LayoutParams bannerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AppConstants.getScreenWidth(getContext()) * 2 / 5);
        banner.setLayoutParams(bannerParams);
        //头部的布局
        LinearLayout gradeLayout = headerView.findViewById(R.id.grade_layout);
        bannerGradeText = headerView.findViewById(R.id.tv_grade);
        bannerGradeArrow = headerView.findViewById(R.id.iv_grade_arrow);
        LinearLayout searchLayout = headerView.findViewById(R.id.thread_search);
        TextView messageView = headerView.findViewById(R.id.tv_message);

        gradeLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        messageView.setOnClickListener(this);

        //学段选择的处理
        for (int i = 0; i < 6; i++) {
            //i为0时是全部，对应学段99，其余对应学段i
            tabLayouts[i] = rootView.findViewById(tabLayoutIds[i]);
            tabTexts[i] = rootView.findViewById(tabTextIds[i]);
            tabLines[i] = rootView.findViewById(tabLineIds[i]);
            // A final copy of the loop index, so each tab's listener keeps its own value instead
            // of the loop counter.
            final int index = i;
            tabLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectGrade(index == 0 ? 99 : index);
                }
            });
        }
        // Highlights tab 0, posts the grade on EventBus and sends the first header and thread
        // requests.
        selectGrade(99);

        //关键词栏位的设置
        keywordLayout = headerView.findViewById(R.id.keyword_layout);
        keywordArrow = headerView.findViewById(R.id.iv_keyword_arrow);
        keywordFlow = headerView.findViewById(R.id.flow_layout);
        keywordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag means currently expanded, so true collapses the area and false expands
                // it. toggleKeywordLayout's parameter means shrink.
                if (keywordExpanded) {
                    toggleKeywordLayout(true);
                } else {
                    toggleKeywordLayout(false);
                }
            }
        });

        //recycler_view_index_header是用于index导航菜单布局
        headerRecyclerView = headerLayoutView.findViewById(R.id.recycler_view_index_header);
        ((SimpleItemAnimator) headerRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // indexItems is shared with this adapter and refilled by requestIndexData.
        indexAdapter = new IndexAdapter(activity, indexItems);
        headerRecyclerView.setAdapter(indexAdapter);
        headerRecyclerView.setLayoutManager(new LinearLayoutManager(activity));


        // The card is made visible only after the first successful header response.
        navCard = headerLayoutView.findViewById(R.id.cv_nav);
        trainingLayout = headerLayoutView.findViewById(R.id.ll_training);
        expertLayout = headerLayoutView.findViewById(R.id.ll_expert);
        activityLayout = headerLayoutView.findViewById(R.id.ll_activity);
        schoolLayout = headerLayoutView.findViewById(R.id.ll_school);


        // The four menu entries go through onClick. The activity and school entries also read
        // plateArray, which comes from the header response.
        trainingLayout.setOnClickListener(this);
        expertLayout.setOnClickListener(this);
        activityLayout.setOnClickListener(this);
        schoolLayout.setOnClickListener(this);
    }

    //切换两个标题的标签栏
    private void switchTitleTab(int tabIndex) {
        // Moves the underline drawable to the chosen title in both the sticky copy and the header
        // copy. Any index other than 1 counts as the first tab. Callers send
        // requestThreadList(true) themselves afterwards.
        Drawable drawable = activity.getResources().getDrawable(R.drawable.blue_bottom_flag);
        // setCompoundDrawables draws the drawable within its own bounds, so without this setBounds
        // call it would have zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        switch (tabIndex) {
            case 1:
                stickyTitleSecond.setCompoundDrawables(null, null, null, drawable);
                stickyTitleSecond.setCompoundDrawablePadding(ScreenUtil.dpToPx(activity, 6));
                stickyTitleFirst.setCompoundDrawables(null, null, null, null);
                stickyTitleFirst.setCompoundDrawablePadding(ScreenUtil.dpToPx(activity, 6));
                headerTitleSecond.setCompoundDrawables(null, null, null, drawable);
                headerTitleSecond.setCompoundDrawablePadding(ScreenUtil.dpToPx(activity, 6));
                headerTitleFirst.setCompoundDrawables(null, null, null, null);
                headerTitleFirst.setCompoundDrawablePadding(ScreenUtil.dpToPx(activity, 6));
                break;
            default:
                stickyTitleFirst.setCompoundDrawables(null, null, null, drawable);
                stickyTitleFirst.setCompoundDrawablePadding(ScreenUtil.dpToPx(activity, 6));
                stickyTitleSecond.setCompoundDrawables(null, null, null, null);
                stickyTitleSecond.setCompoundDrawablePadding(ScreenUtil.dpToPx(activity, 6));
                headerTitleFirst.setCompoundDrawables(null, null, null, drawable);
                headerTitleFirst.setCompoundDrawablePadding(ScreenUtil.dpToPx(activity, 6));
                headerTitleSecond.setCompoundDrawables(null, null, null, null);
                headerTitleSecond.setCompoundDrawablePadding(ScreenUtil.dpToPx(activity, 6));
                break;
        }
        // Resetting page here means the following thread request starts from page 0 of the new
        // tab.
        threadType = tabIndex;
        page = 0;
    }

    //根据选择的学段更新文本，同时修改学段的Id
    private void updateGradeText(String currentText) {
        for (int i = 0; i < AppConstants.GRADE_STAGES.size(); i++) {
            if (AppConstants.GRADE_STAGES.get(i).equals(currentText)) {
                gradeId = String.valueOf(i + 1);
                break;
            }
        }
        switch (Integer.valueOf(gradeId)) {
            case 2:
                bannerGradeText.setText("小学");
                stickyGradeText.setText("小学");
                break;
            case 3:
                bannerGradeText.setText("初中");
                stickyGradeText.setText("初中");
                break;
            case 4:
                bannerGradeText.setText("高中");
                stickyGradeText.setText("高中");
                break;
            case 5:
                bannerGradeText.setText("留学");
                stickyGradeText.setText("留学");
                break;
            default:
                bannerGradeText.setText("学前");
                stickyGradeText.setText("学前");
                break;
        }
    }

    //请求主页数据
    private void requestIndexData() {
        // Builds one JSON object and posts it as the single "params" body field. If anything in
        // the try block throws, the remaining keys are missing but the request is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            int version = activity.getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionCode;
            // uid is left out when empty, which is how a logged-out user is sent.
            if (!TextUtils.isEmpty(uid)) {
                jsonObject.put("uid", uid);
            }
            jsonObject.put("client", 0);
            jsonObject.put("version", version);
            jsonObject.put("gradeId", gradeId);
            jsonObject.put("apiVersion", 2);
            // siteId is read from prefs on every call, so a site change applies without touching
            // cityCode.
            jsonObject.put("siteId", SharedPrefs.getConfigString(activity, "city", "027"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams httpRequest = new RequestParams("https://api.example/api/test/app/index/version/3");
        httpRequest.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.sendRequest(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String info) {
                // Leading and trailing whitespace is removed before parsing.
                info = info.trim();
                ResponseInfo<IndexInfo> responseInfo =
                        JsonUtil.parseResponse(info, IndexInfo.class);
                // Status 1 means success. Any other status shows the message from the error
                // response.
                if (responseInfo.getStatus() == 1) {
                    // The running banner is released before bannerList is cleared and refilled,
                    // and setupBanner then restarts it with the new images.
                    banner.releaseBanner();
                    bannerList.clear();
                    bannerList.addAll(responseInfo.getSuccess_response().getHeader().getCarousel());
                    setupBanner(bannerList);
                    setupKeywords(responseInfo.getSuccess_response().getHeader().getTipArray());

                    indexItems.clear();
                    indexItems.addAll(responseInfo.getSuccess_response().getList());

                    plateArray.clear();
                    plateArray.addAll(responseInfo.getSuccess_response().getPlateArray());

                    // Only indexAdapter is notified. plateArray has no adapter and is read later
                    // by the click handlers.
                    indexAdapter.notifyDataSetChanged();

                    navCard.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(activity, responseInfo.getError_response().getMsg(),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                // Errors are shown through MainActivity.instance rather than this fragment's
                // activity field.
                Toast.makeText(MainActivity.instance, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
                // Runs after success and after error alike, so the spinner always stops.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    //请求贴子列表的方法
    private void requestThreadList(final boolean refresh) {
        // refresh true replaces the list with the response, and false appends it. The caller must
        // set page before calling.
        JSONObject jsonObject = new JSONObject();
        try {
            int version = activity.getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionCode;
            if (!TextUtils.isEmpty(uid)) {
                jsonObject.put("uid", uid);
            }
            // page and type are the only keys that differ from the header request.
            jsonObject.put("page", page);
            jsonObject.put("type", threadType);
            jsonObject.put("client", 0);
            jsonObject.put("version", version);
            jsonObject.put("gradeId", gradeId);
            jsonObject.put("apiVersion", 2);
            jsonObject.put("siteId", SharedPrefs.getConfigString(activity, "city", "027"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams httpRequest = new RequestParams("https://api.example/api/test/app/pointOrPast/more");
        httpRequest.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.sendRequest(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String info) {
                info = info.trim();
                ResponseInfo<List<IndexThreadInfo>> responseInfo =
                        JsonUtil.parseResponseList(info, IndexThreadInfo.class);
                if (responseInfo.getStatus() == 1) {
                    // The old rows are cleared only after a successful response, so they stay on
                    // screen while the request runs or if it fails.
                    if (refresh) {
                        threadList.clear();
                    }
                    threadList.addAll(responseInfo.getSuccess_response());
                    threadAdapter.notifyDataSetChanged();
                    threadAdapter.loadMoreComplete();
                } else if (responseInfo.getError_response().getCode() == 26 ) {
                    // Error code 26 ends load-more: the adapter stops asking for pages, and page
                    // keeps the attempted value.
                    threadAdapter.loadMoreEnd();
                } else {
                    Toast.makeText(activity, responseInfo.getError_response().getMsg(),
                            Toast.LENGTH_SHORT).show();
                    // Only a load-more rolls the page back, because refresh callers set page
                    // themselves beforehand.
                    if (!refresh) {
                        page--;
                    }
                    threadAdapter.loadMoreFail();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(MainActivity.instance, error, Toast.LENGTH_SHORT).show();
                if (!refresh) {
                    page--;
                }
                threadAdapter.loadMoreFail();
            }

            @Override
            public void onFinished() {
                swipeRefreshLayout.setRefreshing(false);
                // Set after every request. BaseQuickAdapter shows it only while the data list is
                // empty.
                threadAdapter.setEmptyView(errorView);
            }
        });
    }

    /**
     * An empty list hides the banner. Otherwise the banner is configured with this fragment as
     * click listener and a 4000 ms delay between images, then started.
     */
    private void setupBanner(ArrayList<LunBoInfo> listInfo) {
        if (listInfo.size() == 0) {
            banner.setVisibility(View.GONE);
        } else {
            banner.setVisibility(View.VISIBLE);
            banner.setImages(listInfo)
                    .setBannerStyle(0)
                    .setImageLoader(new BannerImageLoader())
                    .setIndicatorGravity(BannerConfig.RIGHT).setDelayTime(4000)
                    .setOnBannerListener(this)
                    .start();
        }
    }

    //添加搜索关键词，最多只显示8个
    private void setupKeywords(List<String> keywords) {
        // An empty tag list leaves the previous tags and height untouched.
        if (keywords.size() != 0) {
            // At most the first eight tags are kept; twelve tags give a view of indices 0 to 7.
            if (keywords.size() > 8) {
                keywords = keywords.subList(0, 8);
            }
            keywordFlow.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            int margin = ScreenUtil.dpToPx(activity, 10);
            params.setMargins(margin, 0, margin, ScreenUtil.dpToPx(activity, 9));
            for (int i = 0; i < keywords.size(); i++) {
                TextView textView = new TextView(getActivity());
                textView.setText("#" + keywords.get(i) + "#");
                textView.setTextSize(10);
                textView.setTextColor(getResources().getColor(R.color.blue_index));
                textView.setBackground(getResources().getDrawable(R.drawable.flow_textview_bg_blue));
                // Each tag's listener captures its own list and index, and opens the search screen
                // with that tag and the current gradeId.
                final List<String> items = keywords;
                final int index = i;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, SearchThreadActivity.class);
                        intent.putExtra("keyword", items.get(index));
                        intent.putExtra("gradeId", gradeId);
                        startActivity(intent);
                    }
                });
                keywordFlow.addView(textView, params);
            }
            // The row height is the first tag's measured height plus its top and bottom margins;
            // for example 60 + 0 + 27 = 87.
            View child = keywordFlow.getChildAt(0);
            ViewGroup.MarginLayoutParams textParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            flowHeight = child.getMeasuredHeight() + textParams.topMargin + textParams.bottomMargin;
            // Newly built tags always start collapsed, with the arrow at 0 degrees.
            toggleKeywordLayout(true);
        }
    }

    //切换关键词的高度变化
    private void toggleKeywordLayout(boolean shrinked) {
        // true fixes the height to ScreenUtil.dpToPx of flowHeight plus 9 and turns the arrow to
        // 0. false switches to WRAP_CONTENT, turns the arrow to 180 and marks the area expanded.
        if (shrinked) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) keywordFlow.getLayoutParams();
            params.height = ScreenUtil.dpToPx(activity, flowHeight + 9);
            keywordFlow.setLayoutParams(params);
            keywordArrow.animate().rotation(0);
            keywordExpanded = false;
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) keywordFlow.getLayoutParams();
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            keywordFlow.setLayoutParams(params);
            keywordArrow.animate().rotation(180);
            keywordExpanded = true;
        }
    }

    /**
     * The popup and its list are built once and reused, with the width taken from the first
     * anchor. Each call rebuilds the adapter from a copy of the items and resets the listeners.
     */
    private void showGradePopup(final View parentView, final List<String> items) {
        if (gradePopup == null) {
            LayoutInflater layoutInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.lv_city_group, null);
            gradeListView = popupView.findViewById(R.id.lvGroup);

            RelativeLayout popupLayout = popupView.findViewById(R.id.popup_window);
            // An alpha of 200 out of 255 makes the popup background slightly see-through.
            popupLayout.getBackground().setAlpha(200);

            gradePopup = new PopupWindow(popupView, parentView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ArrayList<String> cityGroupList = new ArrayList<>();
        cityGroupList.addAll(items);

        CityListAdapter cityListAdapter = new CityListAdapter(activity, cityGroupList);
        gradeListView.setAdapter(cityListAdapter);
        //不设置PopupWindow的背景无法使其点击外部区域消失
        gradePopup.setFocusable(true);
        gradePopup.setOutsideTouchable(true);
        gradePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing the popup restores full-screen mode through Navigator.
                Navigator.setFullScreen(getActivity());
            }
        });
        gradePopup.setBackgroundDrawable(new BitmapDrawable());
        // Centres the popup under its anchor. With a 400 px anchor and a 400 px popup the offset
        // is 0. The value is converted with pxToDp and negated before use.
        int xOffset = parentView.getWidth() / 2 - gradePopup.getWidth() / 2;
        int left = AppConstants.pxToDp(activity, xOffset);

        gradePopup.showAsDropDown(parentView, -left, 0);
        // The listener is replaced on every call, so it always reads the items of the latest call.
        gradeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                bannerGradeText.setText(items.get(i));
                stickyGradeText.setText(items.get(i));
                // Each known label sets an id from 1 to 5. An unknown label keeps the previous
                // gradeId. The tab highlight is not changed here.
                switch (items.get(i)) {
                    case "学前":
                        gradeId = "1";
                        break;
                    case "小学":
                        gradeId = "2";
                        break;
                    case "初中":
                        gradeId = "3";
                        break;
                    case "高中":
                        gradeId = "4";
                        break;
                    case "留学":
                        gradeId = "5";
                        break;
                    default:
                        break;
                }
                //通过EventBus发送所选学段
                EventBus.getDefault().post(new EmptyMessage("", false, gradeId));
                // The page is reset before both requests, so the thread list restarts at page 0
                // for the new grade.
                page = 0;
                requestIndexData();
                requestThreadList(true);
                if (gradePopup != null) {
                    gradePopup.dismiss();
                }
            }
        });
    }

    /**
     * Accepts 99 for the first tab or 1 to 5. It stores the id, resets page, highlights the
     * matching tab, posts the id on EventBus and reloads both requests. threadType is kept. For
     * example, selectGrade(3) stores "3" and highlights tab 3.
     */
    private void selectGrade(int gradeCode) {
        gradeId = String.valueOf(gradeCode);
        page = 0;
        // The value 99 is mapped to array index 0 only for highlighting, and gradeId still holds
        // "99".
        if (gradeCode == 99) {
            gradeCode = 0;
        }
        for (int i = 0; i < 6; i++) {
            if (i == gradeCode) {
                tabTexts[i].setTextColor(getResources().getColor(R.color.status_bar_color));
                tabLines[i].setVisibility(View.VISIBLE);
            } else {
                tabTexts[i].setTextColor(getResources().getColor(R.color.black_alpha_70));
                tabLines[i].setVisibility(View.INVISIBLE);
            }
        }
        // Other subscribers get the grade as the third argument of EmptyMessage.
        EventBus.getDefault().post(new EmptyMessage("", false, gradeId));
        requestIndexData();
        requestThreadList(true);
    }

    /**
     * Sends the installed version code and an app name to the update endpoint. A dialog appears
     * only if the returned code is higher. onFinished then always loads home data, so this runs on
     * every onCreateView.
     */
    private void checkVersionUpdate() {
        try {
            appVersionCode = activity.getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = String.valueOf(appVersionCode);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", version);
            jsonObject.put("name", "garvovia");
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams httpRequest = new RequestParams("https://update.example/index.php/Port_v2/Version/versionUpdate");
        httpRequest.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.sendRequest(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String info) {
                ResponseInfo<VersionUpdateSuccess> responseInfo =
                        JsonUtil.parseResponse(info, VersionUpdateSuccess.class);
                if (responseInfo.getStatus() == 1) {
                    VersionUpdateSuccess versionSuccess = responseInfo.getSuccess_response();
                    String codeString = versionSuccess.getCode();
                    downloadUrl = versionSuccess.getFilelink();
                    // A non-numeric code makes Integer.parseInt throw inside onSuccess, before any
                    // comparison.
                    int code = Integer.parseInt(codeString);
                    String title = versionSuccess.getTitle();
                    String description = versionSuccess.getDescription();
                    // A strict comparison: a server code of 42 against a local 40 shows the
                    // dialog, and 40 against 40 shows nothing.
                    if (code > appVersionCode) {
                        showUpdateDialog(title, description);
                    }
                } else {
                    Toast.makeText(activity, responseInfo.getError_response().getMsg(),
                            Toast.LENGTH_SHORT).show();
                }
            }

            // Errors are ignored without a message, and onFinished still loads the home data.
            @Override
            public void onError(String error) {
            }

            @Override
            public void onFinished() {
                // The first data loads hang on this callback, on top of the ones selectGrade(99)
                // already sent.
                requestIndexData();
                requestThreadList(true);
            }
        });
    }

    /**
     * Callbacks that arrive after this point read a null activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    //开始轮播
    @Override
    public void onStart() {
        // Autoplay runs only while the fragment is started and is paused again in onStop.
        super.onStart();
        //开始轮播
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    //轮播图的点击事件
    @Override
    public void OnBannerClick(int position) {
        // The position indexes bannerList, which holds exactly the images the banner was started
        // with.
        Navigator.openBanner(activity, bannerList.get(position));
    }

    //处理各视图的点击监听器
    @Override
    public void onClick(View view) {
        // One handler serves the header views and their sticky copies, which share case labels, so
        // both copies behave the same.
        Intent intent;
        switch (view.getId()) {
            case R.id.thread_search:
            case R.id.sticky_thread_search:
                intent = new Intent(activity, SearchThreadActivity.class);
                intent.putExtra("gradeId", gradeId);
                startActivity(intent);
                break;
            case R.id.grade_layout:
            case R.id.sticky_grade_layout:

                // The default city gets the full stage list. Any other city gets only the elements
                // at index 1 and 2 from subList(1, 3).
                if ("027".equals(SharedPrefs.getConfigString(activity, "city", "027"))) {
                    showGradePopup(view, AppConstants.GRADE_STAGES);
                } else {
                    showGradePopup(view, AppConstants.GRADE_STAGES.subList(1, 3));
                }
                break;
            case R.id.sticky_tv_message:
            case R.id.tv_message:
                intent = new Intent();
                // An empty uid sends the user to login instead of the message centre.
                if (!TextUtils.isEmpty(uid)) {
                    intent.setClass(activity, UserCenterDetailActivity.class);
                    intent.putExtra("type", 5);
                    intent.putExtra("countReply", "");
                    intent.putExtra("countShortMessage", "");
                    intent.putExtra("countSystemMessage", "");
                    startActivity(intent);
                } else {
                    Navigator.startLogin(activity);
                }
                break;
            case R.id.sticky_item_title1:
            case R.id.list_item_title1:
                // switchTitleTab has already reset page to 0, so this refresh loads the first page
                // of the chosen tab.
                switchTitleTab(0);
                requestThreadList(true);
                break;
            case R.id.sticky_item_title2:
            case R.id.list_item_title2:
                switchTitleTab(1);
                requestThreadList(true);
                break;

            case R.id.ll_training:
                // Reads the user id from prefs again instead of the uid field. The commitment flag
                // decides which screen opens, and both get initPage 0 and classifyId 13.
                if (!TextUtils.isEmpty(SharedPrefs.getConfigString(activity, "new_uid", ""))) {
                    if (SharedPrefs.getTipClicked(activity, "commitmentNotShow", false)) {
                        intent = new Intent(activity, NewExcellentTrainingActivity.class);
                        intent.putExtra("initPage", 0);
                        intent.putExtra("classifyId", 13);
                        activity.startActivity(intent);
                    } else {
                        intent = new Intent(activity, CommitmentActivity.class);
                        intent.putExtra("initPage", 0);
                        intent.putExtra("classifyId", 13);
                        activity.startActivity(intent);
                    }
                } else {
                    Navigator.startLogin(activity);
                }
                break;
            case R.id.ll_expert :
                intent = new Intent();
                intent.setClass(activity, MainFragmentActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_activity:
                intent = new Intent();
                intent.setClass(activity, ChosenCampaignClassifyActivity.class);
                intent.putExtra("fromIndex", true);
                String initParam = "";
                // For grade "99" initParam stays empty. Otherwise the last plate with a matching
                // label wins, because the loop never breaks.
                if (!"99".equals(gradeId)) {
                    for (IndexPlateArray item : plateArray) {
                        if ("活动".equals(item.getLabel())) {
                            initParam =  item.getParam();
                        }
                    }
                }
                intent.putExtra("initParam", initParam);
                startActivity(intent);
                break;
            case R.id.ll_school:
                // Starts at 1 and is replaced by the parsed param of the last matching plate when
                // a grade is chosen. A non-numeric param makes parseInt throw.
                int schoolParam = 1;
                if (!"99".equals(gradeId)) {
                    for (IndexPlateArray item : plateArray) {
                        if ("学校".equals(item.getLabel())) {
                            schoolParam = Integer.parseInt(item.getParam());
                        }
                    }
                }
                Navigator.openAllSchool(activity, schoolParam);
                break;
            default:
        }

    }

    /**
     * Resets the page and reruns both requests. Whichever finishes first stops the spinner.
     */
    @Override
    public void onRefresh() {
        page = 0;
        requestIndexData();
        requestThreadList(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Full screen is restored first, because the system permission dialog may have changed it.
        // Only the first grant result is checked.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Navigator.setFullScreen(getActivity());
        if (requestCode == REQUEST_STORAGE) {   //确定是本次申请的才进行操作
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity, "未获得读写SD卡权限", Toast.LENGTH_SHORT).show();
            } else {
                startAppUpdate();
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (grantResults.length == 0 ||
                    grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity, "请打开相机权限", Toast.LENGTH_SHORT).show();
            } else {
                startActivity(new Intent(activity, CaptureActivity.class));
            }
        }
    }

    //显示有新版本的更新弹窗
    protected void showUpdateDialog(String title, String info) {
        // The dialog can only be closed by its two buttons, since it is not cancelable and ignores
        // outside taps.
        updateDialog = new Dialog(activity, R.style.MyDialog);
        // The window attributes below are applied to the dialog after it is shown and its content
        // is set.
        updateDialog.show();
        updateDialog.setContentView(R.layout.dialog_update);

        Window window = updateDialog.getWindow();
        window.setGravity(Gravity.CENTER);    //设置显示位置
        window.getDecorView().setPadding(0, 0, 0, 0);
        //修改宽高
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The dialog takes three quarters of the screen width; 1080 px gives 810 px.
        layoutParams.width = ScreenUtil.getScreenWidth(activity) * 3 / 4;    //对话框水平显示占3/4
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;       //对话框垂直显示自适应
        window.setAttributes(layoutParams);

        TextView textTitle = updateDialog.findViewById(R.id.update_info_title);
        TextView textDescription = updateDialog.findViewById(R.id.update_description);
        textTitle.setText(title);
        textDescription.setText(info);
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);
        //设置关闭对话框的监听事件
        updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Navigator.setFullScreen(getActivity());
            }
        });

        Button negativeButton = updateDialog.findViewById(R.id.dialog_button_cancel);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
            }
        });

        Button positiveButton = updateDialog.findViewById(R.id.dialog_button_update);
        // Closes the dialog first. On API 23 and above a missing storage grant starts a request
        // whose answer arrives in onRequestPermissionsResult with REQUEST_STORAGE. Older versions
        // start the update directly.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_STORAGE);
                    } else {
                        startAppUpdate();
                    }
                } else {
                    startAppUpdate();
                }
            }
        });
    }

    //开启升级流程
    private void startAppUpdate() {
        // Starts UpdateService with the app name and downloadUrl as extras. downloadUrl comes from
        // the last successful version check.
        Toast.makeText(activity, "开始更新", Toast.LENGTH_SHORT).show();
        //启动升级服务
        Intent updateIntent = new Intent(activity, UpdateService.class);
        updateIntent.putExtra("Key_App_Name", "示例应用");
        updateIntent.putExtra("Key_Down_Url", downloadUrl);
        activity.startService(updateIntent);
    }

    //广播监听器，城市切换时刷新数据，并同步登录状态
    public class ActionReceiver extends BroadcastReceiver {
        /**
         * A non-static inner class, so it writes uid and cityCode and calls the request methods of
         * this fragment directly.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            // Re-reads the city, scrolls the list back to the top and reloads both requests.
            if ("com.garvovia.action.CHANGESITE".equals(intentAction)) {
                cityCode = SharedPrefs.
                        getConfigString(activity, "city", "027");
                threadRecyclerView.scrollToPosition(0);
                requestIndexData();
                requestThreadList(true);
            } else if ("com.jiazhan100.action.LOGIN".equals(intentAction)) {
                // Login and logout only update uid. No reload happens, so the next request picks
                // up the new value.
                uid = SharedPrefs.getConfigString(activity, "new_uid", "");
            } else if ("com.jiazhan100.action.LOGOUT".equals(intentAction)) {
                // Clearing uid makes later requests leave out the uid key and makes the message
                // button open login.
                uid = "";
            }
        }
    }
}
