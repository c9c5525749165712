/*
 * Shows a news feed whose header holds two navigation images and a list of recommended
 * organizations, with pull-to-refresh and paged loading for the news part. onCreateView wires
 * views and adapters in a fixed order and then fires two independent POST requests: one fills the
 * header (navItems and orgs), the other fills newsList. Each adapter holds the same list instance
 * the fragment keeps, so the response callbacks change the lists in place and then notify the
 * adapter. pageIndex is shared by onRefresh, onLoadMoreRequested and the news error callback to
 * keep the requested page in step. Clicks on news items are turned into a screen to open by
 * openNews, based on the item's type string.
 */
package com.braleno.garvovia.fragment.org;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalio.jiazhan100.ExpertDetailActivity;
import com.melsalio.jiazhan100.LiveDetailActivity;
import com.melsalio.jiazhan100.OrgIndexActivity;
import com.melsalio.jiazhan100.OrgTabListActivity;
import com.melsalio.jiazhan100.OrgWebViewActivity;
import com.melsalio.jiazhan100.QuestionDetailActivity;
import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.TakePassWord;
import com.melsalio.jiazhan100.ThreadCollectionActivity;
import com.melsalio.jiazhan100.VideoReplayActivity;
import com.melsalio.jiazhan100.WebActivity;
import com.braleno.garvovia.adapter.NewsAdapter2;
import com.braleno.garvovia.adapter.OrgListAdapter2;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.EduOrganizationInfo;
import com.braleno.garvovia.entity.NewsInfos;
import com.braleno.garvovia.entity.TrainingHeaderInfo;
import com.braleno.garvovia.entity.TrainingNavInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.LocationHelper;
import com.braleno.garvovia.util.ScreenUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.json.JSONObject;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;

public class OrgSearchFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Same list instance given to OrgListAdapter2 in initHeader. loadOrganizations clears and
     * refills it in place, so assigning a new list here would leave the adapter showing the old
     * one.
     */
    private List<EduOrganizationInfo> orgs;
    /**
     * Shared with NewsAdapter2 and indexed directly by openNews with the clicked position, so it
     * must stay the adapter's backing list.
     */
    private List<NewsInfos> newsList;
    private NewsAdapter2 newsAdapter;
    private OrgListAdapter2 orgAdapter;

    private RecyclerView orgRecycler;
    private RecyclerView newsRecycler;
    private SwipeRefreshLayout refreshLayout;

    private LinearLayout navLayout;
    private ImageView navImage1;
    private ImageView navImage2;
    /**
     * Filled from the header response's top menu. bindNavItems shows the two images only when it
     * holds exactly two entries.
     */
    private List<TrainingNavInfo> navItems;

    /**
     * Inflated on its own in initHeader and then attached as the news adapter's header, so the
     * organization list scrolls together with the news list.
     */
    private View headerView;

    /**
     * Host activity, set in onAttach and used as the Context for views, preferences, toasts and
     * intents. It is null again after onDetach.
     */
    private BaseActivity listener;
    private String uid;
    /**
     * Reset to 0 on refresh. It goes up by one on each onLoadMoreRequested() call and back down on a failed request,
     * never below 0.
     */
    private int pageIndex = 0;
    private LocationHelper helper;
    /**
     * Does nothing when the GPS provider is on. Otherwise it shows a toast and a dialog whose
     * positive button opens the system location settings screen and whose neutral button only
     * closes the dialog.
     */
    private void promptEnableGps() {
        LocationManager locationManager = (LocationManager) listener.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(locationManager.GPS_PROVIDER);
        if (!gps) {
            Toast.makeText(listener, "请打开GPS", Toast.LENGTH_SHORT).show();
            AlertDialog.Builder dialog = new AlertDialog.Builder(listener);
            dialog.setMessage("未能成功定位，请打开定位服务后获取周边培优信息");
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // 转到手机设置界面，用户设置GPS
                    Intent intent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0); // 设置完成后返回到原来的界面

                }
            });
            dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
     * key.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public OrgSearchFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OrgSearchFragment.
     */
    public static OrgSearchFragment newInstance(String param1, String param2) {
        OrgSearchFragment fragment = new OrgSearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Passing values through arguments rather than fields lets them survive when the framework
        // recreates the fragment with the empty constructor.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the plain constructor; both params
        // then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_org_search, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        newsRecycler = (RecyclerView) view.findViewById(R.id.recycle_view_org_info);
        // listener is already set here because onAttach runs before onCreateView. A missing
        // preference gives an empty uid, which is still sent in both requests.
        uid = SharedPrefs.getConfigString(listener, "new_uid", "");
        // initLists must run first because both adapters are built around these lists, and
        // initHeader must run before initNewsList because the latter adds headerView to the news
        // adapter.
        initLists();
        initHeader();
        initNewsList();
        // First news page uses pageIndex 0. The two loads run side by side and neither reads the
        // other's result.
        loadNews(true);
        loadOrganizations();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that are not a BaseActivity make the fragment fail when attached.
        if (context instanceof BaseActivity) {
            listener = (BaseActivity) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, toasts from late callbacks would get a null Context; the news onError checks
        // for that before showing one.
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initLists() {
        navItems = new ArrayList<TrainingNavInfo>();
        orgs = new ArrayList<EduOrganizationInfo>();
        newsList = new ArrayList<NewsInfos>();
    }

    private void initHeader() {
        // With a null parent, layout parameters set on the header layout's root element are not
        // applied when inflating.
        headerView = LayoutInflater.from(listener).inflate(R.layout.header_excellent_training, null);
        orgRecycler = (RecyclerView) headerView.findViewById(R.id.recycler_view_org);
        navLayout = (LinearLayout) headerView.findViewById(R.id.layout_nav);
        navImage1 = (ImageView) headerView.findViewById(R.id.iv_nav1);
        navImage2 = (ImageView) headerView.findViewById(R.id.iv_nav2);
        // Built on the still-empty orgs list; rows appear once loadOrganizations fills it and
        // bindNavItems notifies.
        orgAdapter = new OrgListAdapter2(orgs);
        LinearLayoutManager manager = new LinearLayoutManager(listener);
        orgRecycler.setLayoutManager(manager);
        orgRecycler.addItemDecoration(new DividerItemDecoration(listener, 0, 1,
                getResources().getColor(R.color.new_live_replay_list_divider), false, false));
        orgRecycler.setAdapter(orgAdapter);
        orgAdapter.notifyDataSetChanged();
        // position indexes orgs directly, which works because this inner adapter has no header.
        // The org screen gets an empty city and zero coordinates.
        orgRecycler.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(listener, OrgIndexActivity.class);
                intent.putExtra("id", orgs.get(position).getId());
                intent.putExtra("city", "");
                intent.putExtra("lat",0);
                intent.putExtra("lng",0);
                startActivity(intent);
            }
        });

        // Opens the full organization tab list, as nav type 2 does.
        TextView tvMore = (TextView) headerView.findViewById(R.id.tv_more);
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrgTabList();
            }
        });
    }

    /**
     * City and coordinates are sent as empty and zero, as in the header's item click.
     */
    private void openOrgTabList() {
        Intent intent = new Intent(listener, OrgTabListActivity.class);
        intent.putExtra("city", "");
        intent.putExtra("lat",0);
        intent.putExtra("lng",0);
        startActivity(intent);
    }

    /**
     * Sends uid, client 0 and the app version code as one JSON string in the "params" form field.
     * On status 1 it replaces the nav items and organizations and rebinds the header; any other
     * status shows the server's message. The header has no paging.
     */
    private void loadOrganizations() {
        JSONObject param = new JSONObject();
        // If the package lookup throws, nothing has been put yet and an empty JSON object is still
        // posted.
        try {
            PackageInfo info = listener.getPackageManager().getPackageInfo(listener.getPackageName(), 0);
            int versionCode = info.versionCode;
            param.put("uid", uid);
            param.put("client", 0);
            param.put("version", versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://training-api.example/api/organization");
        request.addBodyParameter("params", param.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                ResponseInfo info = JsonUtil.parseResponse(result, TrainingHeaderInfo.class);
                if (info.getStatus() == 1) {
                    // Clearing first means a repeated call replaces the header content instead of
                    // appending to it.
                    navItems.clear();
                    orgs.clear();
                    navItems.addAll(((TrainingHeaderInfo) info.getSuccess_response()).getTop_menu());
                    orgs.addAll(((TrainingHeaderInfo) info.getSuccess_response()).getRecommend_nearby());
                    bindNavItems();
                } else {
                    Toast.makeText(listener, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String e) {
                Toast.makeText(listener, "链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Each image gets width 0 with weight 1, so the two split the row equally, and a height of a
     * quarter of the screen width; a 1080 px wide screen gives 270 px high images with 5 dp
     * margins on each side.
     */
    private void bindNavItems() {
        int width = ScreenUtil.getScreenWidth(listener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (0, width / 4, 1.0f);
        int margin = ScreenUtil.dp2px(listener, 5);
        params.setMargins(margin, margin, margin, margin);
        navImage1.setLayoutParams(params);
        navImage2.setLayoutParams(params);
        // With zero, one or three or more items the whole nav row is hidden.
        if (navItems.size() == 2) {
            ImageLoader2.loadRounded(listener, -1, 5,
                    navItems.get(0).getImage(), navImage1);
            ImageLoader2.loadRounded(listener, -1, 5,
                    navItems.get(1).getImage(), navImage2);
            navImage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNavClick(0);
                }
            });
            navImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNavClick(1);
                }
            });
        } else {
            navLayout.setVisibility(View.GONE);
        }
        // orgs was refilled just before this method was called, so the organization list is
        // refreshed here in either branch.
        orgAdapter.notifyDataSetChanged();
    }

    /**
     * Type 1 opens the item's url in a web view with type 1; type 2 opens the tab list; other
     * types do nothing.
     */
    private void onNavClick(int index) {
        switch (navItems.get(index).getType()) {
            case 1:
                Intent intent = new Intent();
                intent.setClass(listener, OrgWebViewActivity.class);
                intent.putExtra("url", navItems.get(index).getUrl());
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case 2:
                openOrgTabList();
                break;
        }
    }

    private void initNewsList() {
        LinearLayoutManager manager = new LinearLayoutManager(listener);
        // newsList is shared with the adapter, so loadNews only needs to change it and notify.
        newsAdapter = new NewsAdapter2(listener, newsList, true);
        newsRecycler.setLayoutManager(manager);
        newsRecycler.setAdapter(newsAdapter);
        newsRecycler.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                openNews(newsList, position);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.status_bar_color);
        refreshLayout.setOnRefreshListener(this);
        // The adapter calls onLoadMoreRequested when the list is scrolled to its end.
        newsAdapter.setOnLoadMoreListener(this, newsRecycler);
        // Added last, after the adapter is set, so the header sits above the first news row.
        newsAdapter.addHeaderView(headerView);
    }

    /**
     * refresh true replaces the list, false appends to it. Besides uid, client and version it
     * sends the focused grade, the city as siteId (both empty when not set) and pageIndex as a
     * string.
     */
    private void loadNews(final boolean refresh) {
        JSONObject param = new JSONObject();
        try {
            PackageInfo info = listener.getPackageManager().getPackageInfo(listener.getPackageName(), 0);
            int versionCode = info.versionCode;
            param.put("uid", uid);
            param.put("client", 0);
            param.put("version", versionCode);
            param.put("grade_id", SharedPrefs.getConfigString(listener, "focus_grade", ""));
            param.put("page", String.valueOf(pageIndex));
            param.put("siteId", SharedPrefs.getConfigString(listener, "city", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://training-api.example/api/organizationNewsList");
        request.addBodyParameter("params", param.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String s) {
                // Whitespace is trimmed from the body before parsing.
                ResponseInfo info = JsonUtil.parseResponseList(s.trim(), NewsInfos.class);
                if (info.getStatus() == 1) {
                    if (newsAdapter != null) {
                        // The list is cleared only once new data has arrived, so a failed refresh
                        // keeps the old items on screen.
                        if (refresh) {
                            newsList.clear();
                        }
                        newsList.addAll((List<NewsInfos>) info.getSuccess_response());
                        newsAdapter.notifyDataSetChanged();
                        // Re-arms load-more so the next scroll to the end triggers another page.
                        newsAdapter.loadMoreComplete();

                    }
                } else {
                    // Code 1000 means there are no more pages: load-more is closed instead of
                    // marked failed, and no toast is shown.
                    if (info.getError_response().getCode() == 1000) {
                        newsAdapter.loadMoreEnd();
                    } else {
                        newsAdapter.loadMoreFail();
                        Toast.makeText(listener, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onError(String e) {
                newsAdapter.loadMoreFail();
                if (listener != null)
                    Toast.makeText(listener, e, Toast.LENGTH_SHORT).show();
                // Undoes the increment from onLoadMoreRequested(), so the next attempt asks for the same page again.
                // After a failed refresh pageIndex is already 0 and stays there.
                if (pageIndex > 0)
                    pageIndex--;
            }

            @Override
            public void onFinished() {
                // Runs for load-more requests too, where no refresh indicator is showing.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onLoadMoreRequested() {
        // Incremented before the request, so after the first load at page 0 the first scroll to
        // the end asks for page 1.
        pageIndex++;
        loadNews(false);
    }

    @Override
    public void onRefresh() {
        // Paging starts over at page 0 and loadNews(true) replaces the list when the response
        // arrives.
        pageIndex = 0;
        loadNews(true);
    }

    /**
     * Picks the target screen and extras from the item's type; tid carries an id for most types
     * but a url for "url", and extras carries a second id or a url depending on the type. type
     * must be non-null, since a string switch on null throws.
     */
    private void openNews(List<NewsInfos> newsInfos, int index) {
        Intent intent = new Intent();
        switch (newsInfos.get(index).getType()) {
            case "tid":
                intent.setClass(listener, WebActivity.class);
                intent.putExtra("fromAdvNews", true);
                intent.putExtra("shareUrl", newsInfos.get(index).getShareurl());
                intent.putExtra("tid", newsInfos.get(index).getTid());
                intent.putExtra("uid", uid);
                intent.putExtra("isShowMyReply", "-1");
                intent.putExtra("title", newsInfos.get(index).getTitle());
                break;
            case "fid":
                // Navigator starts its own screen, so the intent here keeps no target.
                Navigator.openSchool(listener, newsInfos.get(index).getTid());
                break;
            case "url":
                intent.setClass(listener, TakePassWord.class);
                intent.putExtra("shareUrl", newsInfos.get(index).getShareurl());
                intent.putExtra("url", newsInfos.get(index).getTid());
                intent.putExtra("title", newsInfos.get(index).getTitle());
                break;
            case "eid":
                intent.setClass(listener, ExpertDetailActivity.class);
                intent.putExtra("fromAdv", true);
                intent.putExtra("shareUrl", newsInfos.get(index).getShareurl());
                intent.putExtra("fid", newsInfos.get(index).getTid());
                intent.putExtra("eid", newsInfos.get(index).getExtras());
                break;
            case "collection":
                intent.setClass(listener, ThreadCollectionActivity.class);
                intent.putExtra("collectionId", newsInfos.get(index).getTid());
                break;
            case "ask":
                intent.setClass(listener, QuestionDetailActivity.class);
                intent.putExtra("tid", newsInfos.get(index).getTid());
                intent.putExtra("pid", newsInfos.get(index).getExtras());
                break;
            case "vod":
                intent.setClass(listener, VideoReplayActivity.class);
                intent.putExtra("replayId", newsInfos.get(index).getTid());
                break;
            case "videolive":
                intent.setClass(listener, LiveDetailActivity.class);
                intent.putExtra("liveid", newsInfos.get(index).getTid());
                break;
            case "voicelive":
                intent.setClass(listener, TakePassWord.class);
                intent.putExtra("title", newsInfos.get(index).getTitle());
                intent.putExtra("liveid", newsInfos.get(index).getTid());
                intent.putExtra("url", newsInfos.get(index).getExtras());
                break;
        }
        // An intent without a target cannot be started
        if (intent.getComponent() != null) {
            startActivity(intent);
        }
    }
}
