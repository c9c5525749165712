/*
 * Builds the home news screen: a pull-to-refresh, paged list of recommended posts with a header
 * that holds a carousel, a four-column grid of shortcuts, pinned posts, one featured course and
 * expert answers. On creation it reads city, grade and user id from SharedPrefs, builds every
 * view, may show a one-time ad dialog, then checks for a newer app version; that request's
 * onFinished starts the first load of both the feed and the header data. Refresh and a city change
 * set page to zero and refetch both, while load-more raises page and appends. Item clicks route by
 * a type string to a target screen, and the host Activity kept in onAttach is shared by all
 * callbacks.
 */
package com.braleno.garvovia.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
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

import com.melsalio.jiazhan100.BindPhoneActivity;
import com.melsalio.jiazhan100.CampaignActivity;
import com.melsalio.jiazhan100.CaptureActivity;
import com.melsalio.jiazhan100.DayTaskActivity;
import com.melsalio.jiazhan100.ExcellentTrainingActivity;
import com.melsalio.jiazhan100.ExpertDetailActivity;
import com.melsalio.jiazhan100.LiveDetailActivity;
import com.melsalio.jiazhan100.LiveReplayListActivity;
import com.melsalio.jiazhan100.MainActivity;
import com.melsalio.jiazhan100.MainFragmentActivity;
import com.melsalio.jiazhan100.QuestionDetailActivity;
import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.SearchThreadActivity;
import com.melsalio.jiazhan100.TakePassWord;
import com.melsalio.jiazhan100.ThreadCollectionActivity;
import com.melsalio.jiazhan100.VideoReplayActivity;
import com.melsalio.jiazhan100.WebActivity;
import com.braleno.jiazhang.service.UpdateService;
import com.braleno.garvovia.adapter.CityListAdapter;
import com.braleno.garvovia.adapter.ExpertQuestionAdapter;
import com.braleno.garvovia.adapter.NewsAdapter2;
import com.braleno.garvovia.adapter.SchoolNavAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.ExpertQuestionInfo;
import com.braleno.garvovia.entity.LunBoInfo;
import com.braleno.garvovia.entity.NewsInfos;
import com.braleno.garvovia.entity.NewsNavInfo;
import com.braleno.garvovia.entity.NewsNavigationInfo;
import com.braleno.garvovia.entity.VersionUpdateSuccess;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.AppConstants;
import com.braleno.garvovia.util.BannerImageLoader;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.ScreenUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.UrlUtils;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

import org.xutils.http.RequestParams;
import org.json.JSONException;
import org.json.JSONObject;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 首页资讯列表
 */

public class NewsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener, OnBannerListener {

    /**
     * Backing list of newsAdapter; it is cleared or appended in place and then followed by
     * notifyDataSetChanged, so the adapter keeps the same list object throughout.
     */
    private ArrayList<NewsInfos> newsList = new ArrayList<>();
    /**
     * Holds exactly what was handed to the banner, so OnBannerClick can index it with the banner's
     * position.
     */
    private ArrayList<LunBoInfo> bannerList = new ArrayList<>();
    /**
     * Backing list of navAdapter; the nav click listener reads type and params from it by the
     * clicked position.
     */
    private ArrayList<NewsNavInfo> navList = new ArrayList<>();
    /**
     * Backing list of stickyAdapter, filled from the carousel response and opened through
     * openNewsItem like feed rows.
     */
    private ArrayList<NewsInfos> stickyList = new ArrayList<>();
    /**
     * Backing list of questionAdapter; both of its click listeners read tid, pid, fid or eid from
     * it by position.
     */
    private ArrayList<ExpertQuestionInfo> questionList = new ArrayList<>();

    private View rootView;
    private TextView cityNameView, questionMoreView;
    private ImageView cityArrowView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private NewsAdapter2 newsAdapter;
    private View headerView;
    private Banner banner;
    private LinearLayout navLayout, stickyLayout, courseLayout, questionLayout;
    private RecyclerView navRecyclerView, stickyRecyclerView, questionRecyclerView;
    private SchoolNavAdapter navAdapter;
    private GridLayoutManager navLayoutManager;
    private ExpertQuestionAdapter questionAdapter;
    private RelativeLayout courseItemLayout;
    private TextView courseCategoryView, courseTimeView, courseTitleView, courseMoreView;
    private ImageView courseImageView;
    /**
     * cityCode is sent as siteId in both data requests and chooses the city label; downloadUrl is
     * filled by the version check and read by startUpdateService.
     */
    private String cityCode, uid, gradeId, downloadUrl;
    /**
     * page is the zero-based feed page sent with each feed request; appVersionCode is re-read from
     * PackageManager before every request and compared with the server's code.
     */
    private int page, appVersionCode;
    private NewsAdapter2 stickyAdapter;
    /**
     * Created on the first showCityPopup call and reused afterwards, so its content and adapter
     * come from that first call.
     */
    private PopupWindow cityPopup;
    private ListView cityListView;
    /**
     * The single featured course from the carousel response, or null when there is none; course
     * clicks return early while it or its type is null.
     */
    private NewsInfos courseVideo;

    private Dialog updateDialog;
    private View errorView;
    /**
     * Set in onAttach and set to null in onDetach; every Intent, Toast, dialog and prefs call here
     * uses it as the Context.
     */
    private Activity activity;

    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 2;

    /**
     * Runs on the looper of the thread that creates the fragment; only MSG_SHOW_UPDATE_DIALOG is
     * acted on, reading title and description from the message's Bundle, and any other what value
     * goes to the empty default branch.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_UPDATE_DIALOG:
                    Bundle bundle = msg.getData();
                    String title = bundle.getString("title");
                    String description = bundle.getString("description");
                    showUpdateDialog(title, description);
                    break;
                default:
                    break;
            }
        }
    };

    private static final int MSG_SHOW_UPDATE_DIALOG = 1001;
    private static final int MSG_RESERVED_1002 = 1002;
    /**
     * Posted with a 500 ms delay by refreshNavView; the handler has no case for it, so it lands in
     * the default branch.
     */
    private static final int MSG_NAV_SHOW = 1003;

    /**
     * Keeps the host so later callbacks have a Context without calling getActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Prefs must be read before initViews, because the city label and the first requests
        // depend on cityCode, gradeId and uid.
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_news, container, false);
        // With nothing saved the city defaults to "027", and grade and uid default to empty
        // strings; an empty uid is left out of the request bodies.
        cityCode = SharedPrefs.getConfigString(activity, "city", "027");
        gradeId = SharedPrefs.getConfigString(activity, "focus_grade", "");
        uid = SharedPrefs.getConfigString(activity, "new_uid", "");

        // initViews ends by starting the version check, whose onFinished triggers the first feed
        // and header loads, so data loading is already under way when the ad dialog appears.
        initViews();
        showAdsDialog();

        return rootView;
    }

    /**
     * Wires the search, city and QR-scan buttons, the refresh layout, the feed list with its
     * load-more listener, the error view, and then the list header.
     */
    private void initViews() {
        LinearLayout threadSearchLayout = (LinearLayout) rootView.findViewById(R.id.thread_search);
        LinearLayout cityLayout = (LinearLayout) rootView.findViewById(R.id.city_layout);
        cityNameView = (TextView) rootView.findViewById(R.id.tv_city);
        cityArrowView = (ImageView) rootView.findViewById(R.id.iv_city_arrow);
        ImageView qrScanView = (ImageView) rootView.findViewById(R.id.iv_qrcode);

        // Only "0731" shows the Changsha label; any other stored code, including the default
        // "027", shows Wuhan.
        if ("0731".equals(cityCode)) {
            cityNameView.setText("长沙");
        } else {
            cityNameView.setText("武汉");
        }

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        // Inflated without a parent; it becomes the feed's empty view only after a feed request
        // finishes, so it appears only when the list is still empty after a load.
        errorView = LayoutInflater.from(activity).inflate(R.layout.view_news_error, null);
        TextView viewRefresh = (TextView) errorView.findViewById(R.id.tv_reload);
        // Reload turns the spinner on and refetches both header and feed, but leaves page as it
        // is, unlike onRefresh, which sets it to zero.
        viewRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeRefreshLayout.setRefreshing(true);
                loadCarouselAndNav(true);
                loadRecommendNews(true);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        newsAdapter = new NewsAdapter2(activity, newsList, true);

        // A blank placeholder keeps the list from showing anything before the first response;
        // loadRecommendNews swaps in errorView once a request completes.
        newsAdapter.setEmptyView(new View(activity));


        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(newsAdapter);
        // Feed row clicks go through openNewsItem with the feed list, the same path the
        // pinned-post list uses.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                openNewsItem(newsList, position);
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.status_bar_color);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The adapter calls onLoadMoreRequested when the user scrolls near the end, and
        // loadRecommendNews later reports complete, end or fail back to it.
        newsAdapter.setOnLoadMoreListener(this, recyclerView);

        threadSearchLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        qrScanView.setOnClickListener(this);

        // Must run after newsAdapter exists, since the header is added to that adapter at its end.
        initHeaderView();
    }

    //获取RecyclerView最上面的Item滚动到现在的距离
    private int getScrollOffset() {
        // Precondition: at least one item is laid out, or findViewByPosition has no view to
        // measure.
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = manager.findFirstVisibleItemPosition();
        View view = manager.findViewByPosition(position);
        // Assumes every row is as tall as the first visible one; for example, first visible
        // position 3, row height 200 px and top -50 gives 3 * 200 - (-50) = 650 px.
        return position * view.getHeight() - view.getTop();
    }

    /**
     * Builds the header that scrolls as the first item of the feed: banner, shortcut grid, pinned
     * posts, course card and question list, each bound to a list that loadCarouselAndNav fills
     * later.
     */
    private void initHeaderView() {
        headerView = LayoutInflater.from(activity).inflate(R.layout.fragment_news_header, null);

        //初始化轮播图
        banner = (Banner) headerView.findViewById(R.id.news_banner);
        // The banner is one third of the screen width tall; a 1080 px wide screen gives a 360 px
        // tall banner.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AppConstants.getScreenWidth(getContext()) / 3);
        banner.setLayoutParams(layoutParams);
        //初始化nav布局
        navLayout = (LinearLayout) headerView.findViewById(R.id.ll_news_nav);
        navRecyclerView = (RecyclerView) headerView.findViewById(R.id.news_nav_recycler_view);
        navAdapter = new SchoolNavAdapter(navList);
        navRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                // The item's type string chooses the target, and a type with no case does nothing;
                // "url" opens only when param is non-empty, and "live" and "course" parse param1
                // as an int, so a non-numeric value throws NumberFormatException.
                switch (navList.get(position).getType()) {
                    case "one_school":
                        Navigator.openSchool(getActivity(), navList.get(position).getParam());
                        break;
                    case "campaign":
                        intent.setClass(activity, CampaignActivity.class);
                        startActivity(intent);
                        break;
                    case "peiyou":
                        intent.setClass(activity, ExcellentTrainingActivity.class);
                        startActivity(intent);
                        break;
                    case "url":
                        if (!TextUtils.isEmpty(navList.get(position).getParam())) {
                            intent.setClass(activity, TakePassWord.class);
                            intent.putExtra("url", navList.get(position).getParam());
                            intent.putExtra("title", navList.get(position).getParam1());
                            startActivity(intent);
                        }
                        break;
                    case "fid":
                        intent.setClass(activity, MainFragmentActivity.class);
                        intent.putExtra("fid", navList.get(position).getParam());
                        startActivity(intent);
                        break;
                    case "school":
                        Navigator.openAllSchool(activity, getFocusGrade());
                        break;
                    case "task":
                        intent.setClass(activity, DayTaskActivity.class);
                        startActivity(intent);
                        break;
                    case "live":
                        // "live" and "course" differ only in the first argument, 1 or 2, passed to
                        // the replay list.
                        Navigator.openLiveReplayList(activity, 1, Integer.parseInt(navList.get(position).getParam1()));
                        break;
                    case "haoke":
                        intent.setClass(activity, MainFragmentActivity.class);
                        intent.putExtra("isGoodCourse", true);
                        startActivity(intent);
                        break;
                    case "expert":
                        intent.setClass(activity, MainFragmentActivity.class);
                        startActivity(intent);
                        break;
                    case "course":
                        Navigator.openLiveReplayList(activity, 2, Integer.parseInt(navList.get(position).getParam1()));
                        break;
                    case "community":
                        intent.setClass(activity, MainFragmentActivity.class);
                        intent.putExtra("fid", "");
                        startActivity(intent);
                        break;
                }
            }
        });
        // Four columns, so shortcuts lay out in rows of four.
        navLayoutManager = new GridLayoutManager(activity, 4);
        navRecyclerView.setAdapter(navAdapter);
        navRecyclerView.setLayoutManager(navLayoutManager);
        // Nested scrolling is off so the header grid scrolls with the outer feed instead of on its
        // own; the sticky list does the same.
        navRecyclerView.setNestedScrollingEnabled(false);

        //初始化sticky布局
        stickyLayout = (LinearLayout) headerView.findViewById(R.id.ll_news_sticky);
        stickyRecyclerView = (RecyclerView) headerView.findViewById(R.id.news_sticky_recycler_view);
        stickyAdapter = new NewsAdapter2(activity, stickyList);
        stickyRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                openNewsItem(stickyList, position);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

        stickyRecyclerView.setLayoutManager(layoutManager);
        stickyRecyclerView.setAdapter(stickyAdapter);
        stickyRecyclerView.setNestedScrollingEnabled(false);

        //课程
        courseLayout = (LinearLayout) headerView.findViewById(R.id.ll_news_course);
        courseItemLayout = (RelativeLayout) headerView.findViewById(R.id.rl_course);
        courseCategoryView = (TextView) headerView.findViewById(R.id.tv_course_category);
        courseTimeView = (TextView) headerView.findViewById(R.id.tv_course_time);
        courseImageView = (ImageView) headerView.findViewById(R.id.iv_course_img);
        courseTitleView = (TextView) headerView.findViewById(R.id.tv_course_title);
        courseMoreView = (TextView) headerView.findViewById(R.id.tv_course_more);
        courseMoreView.setOnClickListener(this);
        courseItemLayout.setOnClickListener(this);

        //专家问答
        questionLayout = (LinearLayout) headerView.findViewById(R.id.ll_news_question);
        questionRecyclerView = (RecyclerView) headerView.findViewById(R.id.news_question_recycler_view);
        questionMoreView = (TextView) headerView.findViewById(R.id.tv_question_more);

        questionAdapter = new ExpertQuestionAdapter(activity, questionList, true);
        // A row click opens the question detail with that row's tid and pid.
        questionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(activity, QuestionDetailActivity.class);
                intent.putExtra("tid", questionList.get(position).getTid());
                intent.putExtra("pid", questionList.get(position).getPid());
                startActivity(intent);
            }
        });

        // A click on a child view the adapter registers opens the expert's page instead, flagged
        // as coming from a question detail.
        questionAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(activity, ExpertDetailActivity.class);
                intent.putExtra("fromQuestionDetail", true);
                intent.putExtra("fid", questionList.get(position).getFid());
                intent.putExtra("eid", questionList.get(position).getEid());
                startActivity(intent);
            }
        });

        // The question list is a fixed header section, so its own load-more is off; paging applies
        // only to the outer feed.
        questionAdapter.setEnableLoadMore(false);
        LinearLayoutManager questionLayoutManager = new LinearLayoutManager(activity);
        questionRecyclerView.setLayoutManager(questionLayoutManager);
        questionRecyclerView.setAdapter(questionAdapter);

        questionMoreView.setOnClickListener(this);

        // Added once, here, so every later notify on newsAdapter redraws the header as the list's
        // first item.
        newsAdapter.addHeaderView(headerView);


        // The first feed and carousel loads start in this request's onFinished, so they wait until
        // the version check succeeds or fails.
        checkVersionUpdate();


        // Posted so the spinner is turned on after the layout has been attached and measured.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Used only for "tid" posts in openNewsItem, so onActivityResult knows to redraw both news
     * lists.
     */
    private static final int REQUEST_WEB_ACTIVITY = 10;

    /**
     * Returns true only when the permission is granted; on API 23 and above it calls
     * Context.checkSelfPermission through reflection and treats any exception as not granted, and
     * below that it asks PackageManager about this package.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class<?> contextCompat = Class.forName("android.content.Context");
                Method method = contextCompat.getMethod("checkSelfPermission", String.class);
                int result = (int) method.invoke(context, permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                } else {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        } else {
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a JSON string with "mac" and "device_id", or null if any step throws; for example,
     * when neither network address file exists, the second FileReader throws and the outer catch
     * returns null.
     */
    public static String getDeviceInfoJson(Context context) {
        Context mContext = context;
        String macAddress = null;
        String imeiString = null;
        JSONObject deviceObject = null;
        try {
            deviceObject = new JSONObject();
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Activity.TELEPHONY_SERVICE);
            // The telephony device id is read only when READ_PHONE_STATE is held; otherwise it
            // stays null and the fallbacks below decide.
            if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                imeiString = tm.getDeviceId();
            }
            //获取手机mac地址
            FileReader fileReader = null;
            try {
                // wlan0 is tried first and eth0 only when wlan0's address file is missing.
                fileReader = new FileReader("/sys/class/net/wlan0/address");
            } catch (FileNotFoundException e) {
                fileReader = new FileReader("/sys/class/net/eth0/address");
            }

            if (fileReader != null) {
                BufferedReader bufferedReader = null;
                try {
                    bufferedReader = new BufferedReader(fileReader, 1024);
                    // Only the first line of the file is taken as the address; on an IOException
                    // macAddress stays null.
                    macAddress = bufferedReader.readLine();
                } catch (IOException e) {
                } finally {
                    if (fileReader != null) {
                        try {
                            fileReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // org.json's put drops the key when the value is null, so a failed address read leaves
            // "mac" out of the JSON.
            deviceObject.put("mac", macAddress);
            // device_id falls back in order: telephony id, then the MAC text, then
            // Settings.Secure.ANDROID_ID; the first non-empty one wins.
            if (TextUtils.isEmpty(imeiString)) {
                imeiString = macAddress;
            }
            if (TextUtils.isEmpty(imeiString)) {
                imeiString = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            deviceObject.put("device_id", imeiString);
            return deviceObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取专注它的年级 如果是长沙 专注年级 小于 2 年级 默认是2
     */
    private int getFocusGrade() {
        // An empty pref maps to grade 0; a non-numeric stored value makes parseInt throw
        // NumberFormatException.
        String focusGrade = SharedPrefs.getConfigString(activity, "focus_grade", "");
        int grade = TextUtils.isEmpty(focusGrade) ? 0 : Integer.parseInt(focusGrade);
        // For "0731" the grade is clamped to 2 or 3: 5 becomes 3, while 0 and 1 become 2; other
        // cities return the stored grade unchanged, including 0.
        if ("0731".equals(cityCode)) {
            if (grade >= 3) {
                grade = 3;
            }
            if (grade <= 2) {
                grade = 2;
            }
        }
        return grade;
    }


    /**
     * Shows the ad dialog at most once, guarded by the "isShown" pref, and only when the "isshow"
     * pref is "1"; the target type, jump value and title all come from prefs, with type defaulting
     * to "3".
     */
    private void showAdsDialog() {
        if (SharedPrefs.getPrefString(NewsFragment.this.activity, "isShown", "0").equals("1")) {
            return;
        }
        String canShow = SharedPrefs.getPrefString(NewsFragment.this.activity, "isshow", "1");
        final String jumpUrl = SharedPrefs.getPrefString(NewsFragment.this.activity, "jumpUrl", "");
        String attPhotoUrl = SharedPrefs.getPrefString(NewsFragment.this.activity, "adsPhotoUrl", "");
        final String title = SharedPrefs.getPrefString(NewsFragment.this.activity, "title", "");
        final String type = SharedPrefs.getPrefString(NewsFragment.this.activity, "type", "3");

        if (canShow.equals("1")) {
            WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();

            final Dialog dialog = new Dialog(this.activity, R.style.MyAdsDialog);
            LayoutInflater inflater = LayoutInflater.from(this.activity);
            View view = inflater.inflate(R.layout.dialog_view_ads, null);
            dialog.setContentView(R.layout.dialog_view_ads);
            ImageView imageViewAds = (ImageView) dialog.findViewById(R.id.iv_ads);
            // The picture is decoded from a fixed file in the app's external files directory, and
            // the URL pref only decides whether to try; a missing file leaves the image empty.
            if (!attPhotoUrl.isEmpty()) {
                File file = new File(this.activity.getExternalFilesDir(null), "jz100_ads.jpg");
                try {
                    FileInputStream fis = new FileInputStream(file);
                    Bitmap bm = BitmapFactory.decodeStream(fis);
                    imageViewAds.setImageBitmap(bm);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // Sized to 5/6 of the screen width and 2/3 of its height; for example, 1080 x 1920
            // gives 900 x 1280.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width * 5 / 6,
                    height * 2 / 3);
            imageViewAds.setLayoutParams(layoutParams);
            imageViewAds.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Each branch starts an Activity only while the fragment is attached; the
                    // dialog is dismissed either way.
                    if (isAdded()) {
                        switch (type) {
                            // Types "1" through "6" pick the target; jumpUrl is read as a page
                            // URL, a post tid, a replay id or a live id depending on the branch,
                            // and an unknown type only closes the dialog.
                            case "1":
                                //打开h5
                                intent.setClass(activity, TakePassWord.class);
                                intent.putExtra("showShare", false);
                                intent.putExtra("url", jumpUrl);
                                intent.putExtra("title", title);
                                startActivity(intent);
                                break;
                            case "2":
                                //打开内部帖子
                                intent.setClass(activity, WebActivity.class);
                                intent.putExtra("fromAdvNews", true);
                                intent.putExtra("shareUrl", "");
                                intent.putExtra("tid", jumpUrl);
                                intent.putExtra("uid", uid);
                                intent.putExtra("isShowMyReply", "-1");
                                intent.putExtra("title", title);
                                startActivity(intent);
                                break;
                            case "3":
                                intent.setClass(activity, MainFragmentActivity.class);
                                startActivity(intent);
                                break;
                            case "4":
                                //录播
                                intent.setClass(activity, VideoReplayActivity.class);
                                intent.putExtra("replayId", jumpUrl);
                                startActivity(intent);
                                break;
                            case "5":
                                //直播
                                intent.setClass(activity, LiveDetailActivity.class);
                                intent.putExtra("liveid", jumpUrl);
                                startActivity(intent);
                                break;
                            case "6":
                                //语音课程
                                intent.setClass(activity, TakePassWord.class);
                                intent.putExtra("title", title);
                                // The voice course gets its live id from the "live_id" query
                                // parameter of jumpUrl, along with the full URL.
                                intent.putExtra("liveid", UrlUtils.getQueryParam(jumpUrl, "live_id"));
                                intent.putExtra("url", jumpUrl);
                                startActivity(intent);
                                break;
                        }
                    }
                    dialog.dismiss();
                }
            });

            ImageView imageViewClose = (ImageView) dialog.findViewById(R.id.iv_cancel);
            imageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

            // The flag is written right after showing, so the dialog stays one-time even if the
            // user closes it without clicking.
            SharedPrefs.putPrefString(NewsFragment.this.activity, "isShown", "1");
        }
    }

    /**
     * Posts the uid and shows the bind-phone dialog only when the response has status 1 and an
     * empty "mobile"; a missing field or bad JSON throws JSONException, which is caught, and
     * network errors are ignored.
     */
    private void checkBindPhone() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", String.valueOf(uid));
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://api.portal.example/index.php/Port_v2/User/getMobile");
        request.addBodyParameter("params", jsonObject.toString());

        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 1) {
                        JSONObject object = jsonObject.getJSONObject("success_response");
                        if (TextUtils.isEmpty(object.getString("mobile"))) {
                            showBindPhoneDialog();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String response) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Uses the same 5/6-by-2/3 screen sizing as the ad dialog, applied to the background image;
     * close only dismisses, and bind opens the bind screen.
     */
    private void showBindPhoneDialog() {
        WindowManager wm = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        final Dialog dialog = new Dialog(this.activity, R.style.MyAdsDialog);
        dialog.setContentView(R.layout.dialog_to_bind_phone);

        ImageView ivBg = (ImageView) dialog.findViewById(R.id.iv_bg);
        RelativeLayout.LayoutParams layoutParams = new
                RelativeLayout.LayoutParams(width * 5 / 6, height * 2 / 3);
        ivBg.setLayoutParams(layoutParams);

        Button btnToBind = (Button) dialog.findViewById(R.id.btn_to_bind);
        ImageView imageViewClose = (ImageView) dialog.findViewById(R.id.iv_cancel);

        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnToBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting the bind screen needs an attached fragment, so a click after detach
                // does nothing and leaves the dialog open.
                if (!isAdded()) {
                    return;
                }
                Intent intent = new Intent(activity, BindPhoneActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Shared by the feed and the pinned list; the row's type picks the screen, and getTid and
     * getExtras carry different meanings per type, such as URL for "url", fid for "eid" and pid
     * for "ask".
     */
    private void openNewsItem(ArrayList<NewsInfos> newsList, int position) {
        Intent intent = new Intent();
        switch (newsList.get(position).getType()) {
            case "tid":
                intent.setClass(activity, WebActivity.class);
                intent.putExtra("fromAdvNews", true);
                intent.putExtra("shareUrl", newsList.get(position).getShareurl());
                intent.putExtra("tid", newsList.get(position).getTid());
                intent.putExtra("uid", uid);
                intent.putExtra("isShowMyReply", "-1");
                intent.putExtra("title", newsList.get(position).getTitle());
                // "tid" posts open for a result so onActivityResult can redraw both lists
                // afterwards; it returns so the plain startActivity below does not also run.
                startActivityForResult(intent, REQUEST_WEB_ACTIVITY);
                return;
            case "url":
                intent.setClass(activity, TakePassWord.class);
                intent.putExtra("shareUrl", newsList.get(position).getShareurl());
                intent.putExtra("url", newsList.get(position).getTid());
                intent.putExtra("title", newsList.get(position).getTitle());
                break;
            case "vod":
                intent.setClass(activity, VideoReplayActivity.class);
                intent.putExtra("replayId", newsList.get(position).getTid());
                break;
            case "videolive":
                intent.setClass(activity, LiveDetailActivity.class);
                intent.putExtra("liveid", newsList.get(position).getTid());
                break;
            case "voicelive":
                intent.setClass(activity, TakePassWord.class);
                intent.putExtra("title", newsList.get(position).getTitle());
                intent.putExtra("liveid", newsList.get(position).getTid());
                // For voice lives the page URL comes from extras, while tid carries the live id.
                intent.putExtra("url", newsList.get(position).getExtras());
                break;
            case "ask":
                intent.setClass(activity, QuestionDetailActivity.class);
                intent.putExtra("tid", newsList.get(position).getTid());
                intent.putExtra("pid", newsList.get(position).getExtras());
                break;
            case "eid":
                intent.setClass(activity, ExpertDetailActivity.class);
                intent.putExtra("fromAdv", true);
                intent.putExtra("shareUrl", newsList.get(position).getShareurl());
                intent.putExtra("fid", newsList.get(position).getTid());
                intent.putExtra("eid", newsList.get(position).getExtras());
                break;
            case "collection":
                intent.setClass(activity, ThreadCollectionActivity.class);
                intent.putExtra("collectionId", newsList.get(position).getTid());
                break;
            case "fid":
                Navigator.openSchool(activity, newsList.get(position).getTid());
                // the school page is opened above; the intent here has no target
                return;

        }
        startActivity(intent);
    }

    /**
     * 加载推荐帖子
     *
     * @param refresh 标记是否是从刷新加载
     */
    private void loadRecommendNews(final boolean refresh) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Reading the version code can throw NameNotFoundException; that is caught below and
            // the request still goes out with whatever fields were set.
            appVersionCode = activity.getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0).versionCode;
            if (!TextUtils.isEmpty(uid)) {
                jsonObject.put("uid", uid);
            }
            jsonObject.put("client", 0);
            jsonObject.put("version", appVersionCode);
            jsonObject.put("grade_id", gradeId);
            // page is sent as a string while client and version go as numbers.
            jsonObject.put("page", String.valueOf(page));
            jsonObject.put("siteId", cityCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://api.portal.example/index.php/Port_v2/Recommend/getRecommendForYou");
        request.addBodyParameter("params", jsonObject.toString());

        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                ResponseInfo info = JsonUtil.parseResponseList(response.trim(), NewsInfos
                        .class);

                if (info.getStatus() == 1) {
                    if (newsAdapter != null) {
                        if (refresh) {
                            newsList.clear();
                        }

                        // parseResponseList was asked for NewsInfos, so the success payload is
                        // cast to a collection of them and appended after any clear.
                        newsList.addAll((Collection<? extends NewsInfos>) info.getSuccess_response());
                        newsAdapter.notifyDataSetChanged();
                        newsAdapter.loadMoreComplete();
                    }
                } else {
                    // Error code 1000 is treated as "no more pages" and stops load-more; any other
                    // error marks the load as failed so the footer offers a retry, and shows the
                    // server's message.
                    if (info.getError_response().getCode() == 1000) {
                        newsAdapter.loadMoreEnd();
                    } else {
                        newsAdapter.loadMoreFail();
                        Toast.makeText(activity, info.getError_response().getMsg(),
                                Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onError(String response) {
                newsAdapter.loadMoreFail();
                Toast.makeText(MainActivity.instance, response, Toast.LENGTH_SHORT).show();
                // Undoes the increment from onLoadMoreRequested, so a retry asks for the same page
                // again; page never drops below zero.
                if (page > 0) {
                    page--;
                }
            }

            @Override
            public void onFinished() {

                // The spinner is stopped 500 ms later rather than at once; loadCarouselAndNav
                // stops it immediately on its own completion.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 500);

                // From the first finished request onward, an empty feed shows the reload view
                // instead of the blank placeholder.
                newsAdapter.setEmptyView(errorView);
            }
        });
    }

    /**
     * 请求轮播广告和导航
     *
     * @param refresh 是否是下拉刷新
     */
    private void loadCarouselAndNav(final boolean refresh) {
        JSONObject jsonObject = new JSONObject();
        try {
            appVersionCode = activity.getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0).versionCode;
            if (!TextUtils.isEmpty(uid)) {
                jsonObject.put("uid", uid);
            }
            jsonObject.put("client", 0);
            jsonObject.put("version", appVersionCode);
            jsonObject.put("grade_id", gradeId);
            // Unlike the feed request, this body sends campaign = 1 and no page.
            jsonObject.put("campaign", 1);
            jsonObject.put("siteId", cityCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://api.portal.example/index.php/Port_v2/Recommend/getCarouselAndNavigation");
        request.addBodyParameter("params", jsonObject.toString());

        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                ResponseInfo info = JsonUtil.parseResponse(response.trim(), NewsNavigationInfo
                        .class);
                if (info.getStatus() == 1) {
                    // The running banner is released before its list changes, and setupBanner
                    // starts it again with the new images.
                    banner.releaseBanner();
                    if (refresh) {
                        bannerList.clear();
                        navList.clear();
                        stickyList.clear();
                        // courseVideo is reset along with the lists so a response without a course
                        // hides the course card.
                        courseVideo = null;
                        questionList.clear();
                    }
                    //加载轮播图
                    bannerList.addAll(((NewsNavigationInfo) info.getSuccess_response()).getCarousel());
                    setupBanner(bannerList);
                    //加载nav
                    navList.addAll(((NewsNavigationInfo) info.getSuccess_response()).getNavigation());
                    refreshNavView();

                    //加载推顶贴
                    stickyList.addAll(((NewsNavigationInfo) info.getSuccess_response()).getSticklist());
                    refreshStickyView();

                    //加载课程
                    courseVideo = ((NewsNavigationInfo) info.getSuccess_response()).getVideolist();
                    refreshCourseView();

                    //加载专家问答
                    questionList.addAll(((NewsNavigationInfo) info.getSuccess_response()).getReasklist());
                    refreshQuestionView();
                } else {
                    // A non-success status keeps the previous header data and only shows the
                    // server's message.
                    Toast.makeText(activity, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String response) {
                Toast.makeText(MainActivity.instance, response, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * page is reset before the call so the request asks for page 0, and the feed is cleared when
     * the response arrives.
     */
    @Override
    public void onRefresh() {
        page = 0;
        loadRecommendNews(true);
        loadCarouselAndNav(true);
    }

    /**
     * The page is raised before the request is sent; a network error lowers it again in
     * loadRecommendNews.
     */
    @Override
    public void onLoadMoreRequested() {
        page++;
        loadRecommendNews(false);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();

        // Each clickable view is matched by its id; ids with no case do nothing.
        switch (view.getId()) {
            case R.id.thread_search:
                intent.setClass(activity, SearchThreadActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_qrcode:
                //请求权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) !=
                            PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA},
                                REQUEST_CAMERA_PERMISSION);
                    } else {
                        intent.setClass(activity, CaptureActivity.class);
                        startActivity(intent);
                    }
                } else {
                    intent.setClass(activity, CaptureActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.city_layout:
                // The city choices are the two fixed names; showCityPopup maps Wuhan to "027" and
                // any other choice to "0731".
                final ArrayList<String> cityList = new ArrayList<>();
                cityList.add("武汉");
                cityList.add("长沙");
                showCityPopup(view, cityList);
                break;
            case R.id.rl_course:
                // Only vod, videolive and voicelive types open anything; other types and a missing
                // course do nothing.
                if (courseVideo == null || courseVideo.getType() == null) {
                    return;
                }
                String type = courseVideo.getType();
                switch (type) {
                    case "vod":
                        intent.setClass(activity, VideoReplayActivity.class);
                        intent.putExtra("replayId", courseVideo.getTid());
                        startActivity(intent);
                        break;
                    case "videolive":
                        intent.setClass(activity, LiveDetailActivity.class);
                        intent.putExtra("liveid", courseVideo.getTid());
                        startActivity(intent);
                        break;
                    case "voicelive":
                        intent.setClass(activity, TakePassWord.class);
                        intent.putExtra("title", courseVideo.getTitle());
                        intent.putExtra("liveid", courseVideo.getTid());
                        intent.putExtra("url", courseVideo.getExtras());
                        startActivity(intent);
                        break;
                }
                break;
            case R.id.tv_course_more:
                // The list to open depends on the course type, so a missing course or type makes
                // the click do nothing.
                if (courseVideo == null || courseVideo.getType() == null) {
                    return;
                }

                openCourseList();
                break;
            case R.id.tv_question_more:
                intent.setClass(activity, MainFragmentActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Maps the featured course's type to the replay-list kind, 2, 1 or 3; other types open
     * nothing.
     */
    private void openCourseList() {

        Intent intent = new Intent(activity, LiveReplayListActivity.class);
        intent.putExtra("isMyCourse", false);

        //课程：1直播；2录播；3语音
        String type = courseVideo.getType();
        switch (type) {
            case "vod":
                Navigator.openLiveReplayList(activity, 2, 99);
                break;
            case "videolive":
                Navigator.openLiveReplayList(activity, 1, 99);
                break;
            case "voicelive":

                Navigator.openLiveReplayList(activity, 3, 99);
                break;
        }
    }

    /**
     * Shows the city drop-down under the anchor and, on a pick, saves the city, sets page to zero
     * and reloads both feed and header, then dismisses.
     */
    private void showCityPopup(View anchor, final ArrayList<String> cityList) {
        // Built once; later calls reuse the same popup, list view and adapter.
        if (cityPopup == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);

            View contentView = inflater.inflate(R.layout.lv_city_group, null);
            cityListView = (ListView) contentView.findViewById(R.id.lvGroup);
            RelativeLayout relativeLayout = (RelativeLayout) contentView.findViewById(R.id.popup_window);
            // Alpha 200 of 255 makes the popup background partly see-through.
            relativeLayout.getBackground().setAlpha(200);
            CityListAdapter cityAdapter = new CityListAdapter(activity, cityList);
            cityListView.setAdapter(cityAdapter);

            // The popup is as wide as the anchor when first built.
            cityPopup = new PopupWindow(contentView, anchor.getWidth(), ViewGroup.LayoutParams
                    .WRAP_CONTENT);
        }

        cityPopup.setFocusable(true);
        cityPopup.setOutsideTouchable(true);
        // A background drawable is set so touches outside the popup dismiss it.
        cityPopup.setBackgroundDrawable(new BitmapDrawable());
        // With the popup as wide as the anchor this is zero; for example, a 200 px anchor and a
        // 200 px popup give 100 - 100 = 0.
        int xOffset = anchor.getWidth() / 2 - cityPopup.getWidth() / 2;
        int offset = AppConstants.pxToDp(activity, xOffset);
        cityPopup.showAsDropDown(anchor, -offset, 0);
        // The arrow points up while the popup is open and is set back down in the dismiss
        // listener.
        cityArrowView.setImageResource(R.mipmap.new_school_up);
        cityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                cityArrowView.setImageResource(R.mipmap.new_school_down);
            }
        });

        // The listener is set again on every show so it uses the city list passed to this call.
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                handler.sendMessage(handler.obtainMessage(2));
                // page is reset before reloading so the new city's feed starts at page 0.
                page = 0;

                String cityName = cityList.get(i);
                cityNameView.setText(cityList.get(i));

                if (cityName.equals("武汉")) {
                    cityCode = "027";
                    // The code is written to config prefs so onCreateView restores the same city
                    // next time.
                    SharedPrefs.putConfigString(activity, "city", "027");
                } else {
                    cityCode = "0731";
                    SharedPrefs.putConfigString(activity, "city", "0731");
                }

                loadRecommendNews(true);
                loadCarouselAndNav(true);

                if (cityPopup != null) {
                    cityPopup.dismiss();
                }
            }
        });
    }

    /**
     * 设置轮播图数据
     */
    private void setupBanner(ArrayList<LunBoInfo> bannerList) {
        if (bannerList.size() == 0) {
            banner.setVisibility(View.GONE);
        } else {
            banner.setVisibility(View.VISIBLE);
            banner.setImages(bannerList)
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
        // Autoplay is started on start and stopped in onStop, so it only runs while the fragment
        // is visible.
        banner.startAutoPlay();

    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    @Override
    public void OnBannerClick(int position) {
        // position indexes bannerList, the same list setupBanner was given.
        Navigator.openBanner(activity, bannerList.get(position));
    }

    /**
     * 刷新导航
     */
    private void refreshNavView() {
        // The section is hidden when there are no shortcuts; otherwise it is shown and
        // MSG_NAV_SHOW is posted 500 ms later.
        if (navList.size() == 0) {
            navLayout.setVisibility(View.GONE);
        } else {
            navLayout.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(MSG_NAV_SHOW, 500);
        }
        navAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新推顶贴view
     */
    private void refreshStickyView() {
        // Shows the pinned section only when it has posts, then redraws its list.
        if (stickyList.size() == 0) {
            stickyLayout.setVisibility(View.GONE);
        } else {
            stickyLayout.setVisibility(View.VISIBLE);
        }
        stickyAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新课程view
     */
    private void refreshCourseView() {
        // A null course hides the card; otherwise title, category and image are set, and the time
        // line is hidden when the description is empty and shows the description otherwise.
        if (courseVideo == null) {
            courseLayout.setVisibility(View.GONE);
        } else {
            courseLayout.setVisibility(View.VISIBLE);

            courseTitleView.setText(courseVideo.getTitle());
            courseCategoryView.setText(courseVideo.getClassify());
            ImageLoader2.load(activity, courseVideo.getImg(), courseImageView);

            if (TextUtils.isEmpty(courseVideo.getDescription())) {
                courseTimeView.setVisibility(View.GONE);
            } else {
                courseTimeView.setVisibility(View.VISIBLE);
                courseTimeView.setText(courseVideo.getDescription());
            }
        }
    }

    /**
     * 刷新专家问答view
     */
    private void refreshQuestionView() {
        // Shows the expert section only when it has answers, then redraws the list and resets its
        // load-more state.
        if (questionList.size() == 0) {
            questionLayout.setVisibility(View.GONE);
        } else {
            questionLayout.setVisibility(View.VISIBLE);
        }
        questionAdapter.notifyDataSetChanged();
        questionAdapter.loadMoreComplete();
    }

    private static final int MSG_RESERVED_1004 = 1004;

    /**
     * Compares the installed version code with the server's; when the server's is higher it queues
     * the update dialog on the handler, and in every case onFinished starts the first feed and
     * header loads.
     */
    private void checkVersionUpdate() {
        try {
            // If the package lookup fails, appVersionCode keeps its previous value, 0 on the first
            // run.
            appVersionCode = activity.getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String appVersion = String.valueOf(appVersionCode);
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", appVersion);
            jsonObject.put("name", "garvovia");
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://api.portal.example/index.php/Port_v2/Version/versionUpdate");
        request.addBodyParameter("params", jsonObject.toString());

        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                ResponseInfo info = JsonUtil.parseResponse(response, VersionUpdateSuccess.class);
                if (info.getStatus() == 1) {
                    VersionUpdateSuccess success = (VersionUpdateSuccess) info.getSuccess_response();
                    String versionCode = success.getCode();
                    // Stored before the comparison, so startUpdateService uses the last link the
                    // server returned.
                    downloadUrl = success.getFilelink();

                    // The server code must be numeric; for example, "58" against an installed 57
                    // queues the dialog, while "57" does not.
                    int version = Integer.parseInt(versionCode);
                    String versionTitle = success.getTitle();
                    String versionDescription = success.getDescription();
                    if (version > appVersionCode) {
                        Message message = handler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putString("title", versionTitle);
                        bundle.putString("description", versionDescription);
                        message.setData(bundle);
                        handler.sendMessage(message);

                        message.what = MSG_SHOW_UPDATE_DIALOG;
                    }
                } else {
                    Toast.makeText(activity, info.getError_response().getMsg(), Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onError(String response) {
            }

            @Override
            public void onFinished() {
                // These are the first data loads after creation, run whether the version request
                // succeeded or failed.
                loadRecommendNews(true);
                loadCarouselAndNav(true);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host reference taken in onAttach.
        this.activity = null;
    }

    /**
     * 版本更新提示Dialog
     */
    protected void showUpdateDialog(String title, String description) {
        // The dialog is shown before its content is set, and its window is then centred at 3/4 of
        // the screen width; for example, 1080 px gives 810 px.
        updateDialog = new Dialog(activity, R.style.MyDialog);
        updateDialog.show();
        updateDialog.setContentView(R.layout.dialog_update);
        Window window = updateDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(activity) * 3 / 4;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        TextView titleTextView = (TextView) updateDialog.findViewById(R.id.update_info_title);
        TextView currentVersion = (TextView) updateDialog.findViewById(R.id.update_description);
        titleTextView.setText(title);
        currentVersion.setText(description);
        // Not cancelable by back or by an outside touch, so only the two buttons close it.
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);
        Button buttonCancel = (Button) updateDialog.findViewById(R.id.dialog_button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
            }
        });

        Button buttonUpdate = (Button) updateDialog.findViewById(R.id.dialog_button_update);
        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
                // The update download needs external storage write access; from API 23 it is
                // requested first, and the service starts only after onRequestPermissionsResult
                // reports a grant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //android 6.0以上动态请求权限
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission
                            .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission
                                        .WRITE_EXTERNAL_STORAGE},
                                REQUEST_STORAGE_PERMISSION);
                    } else {
                        startUpdateService();
                    }
                } else {
                    startUpdateService();
                }
            }
        });
    }

    /**
     * Starts UpdateService with the app label and the download link taken from the last version
     * check.
     */
    private void startUpdateService() {
        Toast.makeText(activity, "开始更新", Toast.LENGTH_SHORT).show();
        Intent updateIntent = new Intent(activity,
                UpdateService.class);
        updateIntent.putExtra("Key_App_Name", "家长100");
        updateIntent.putExtra("Key_Down_Url", downloadUrl);
        activity.startService(updateIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // Only the first result is checked; an empty result array counts as denied.
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startUpdateService();
            } else {
                Toast.makeText(activity, "未获得读写SD卡权限", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(activity, CaptureActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(activity, "请打开相机权限", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * After returning from a post opened for REQUEST_WEB_ACTIVITY both news lists are redrawn; the
     * result code and data are not read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_WEB_ACTIVITY:
                if (newsAdapter != null) {
                    newsAdapter.notifyDataSetChanged();
                }

                if (stickyAdapter != null) {
                    stickyAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }
}
