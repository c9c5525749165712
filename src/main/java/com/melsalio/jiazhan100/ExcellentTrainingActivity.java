/*
 * Shows a training screen: a pull-to-refresh news list whose header holds two navigation images
 * and a list of nearby organizations. On create it builds the shared lists and adapters, asks for
 * location permission, starts a location request and loads the first news page. The location
 * callback stores latitude, longitude and city, then posts them to fetch the header data, which
 * refills the nav and organization lists in place and rebinds the header. Failure paths still
 * request the header with whatever coordinates are held at that moment. News paging is driven by
 * the page field: refresh resets it to 0 and replaces the list, while load-more increments it and
 * appends. The held city and coordinates are passed as extras to every organization, search and
 * consult screen opened from here.
 */
package com.melsalio.jiazhan100;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.Poi;
import com.braleno.garvovia.adapter.NewsAdapter2;
import com.braleno.garvovia.adapter.OrgListAdapter2;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.base.ui.jiazhang100Application;
import com.braleno.garvovia.entity.EduOrganizationInfo;
import com.braleno.garvovia.entity.NewsInfos;
import com.braleno.garvovia.entity.TrainingHeaderInfo;
import com.braleno.garvovia.entity.TrainingNavInfo;
import com.braleno.garvovia.listener.StringArrayCallback;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.LocationHelper;
import com.braleno.garvovia.util.ScreenUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.view.DividerItemDecoration;
import com.braleno.garvovia.base.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 优秀培训模块
 */

@ContentView(R.layout.activity_excellent_training)
public class ExcellentTrainingActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private NewsAdapter2 newsAdapter;
    /**
     * Backing list for newsAdapter; loadNews clears and appends to this same instance in place, so
     * the adapter only shows changes after notifyDataSetChanged.
     */
    private List<NewsInfos> newsList;

    @ViewInject(R.id.swipe_refresh_layout)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.recycle_view_org_info)
    private RecyclerView recyclerView;

    private RecyclerView orgRecyclerView;
    private OrgListAdapter2 orgAdapter;
    /**
     * Wrapped by orgAdapter and read by the organization item click; loadHeaderData refills it in
     * place and never replaces the reference.
     */
    private List<EduOrganizationInfo> orgList;
    /**
     * Top menu entries from the header response; bindNavData only shows the nav images when this
     * holds exactly two entries.
     */
    private List<TrainingNavInfo> navList;

    private LinearLayout navLayout;
    private ImageView navImage1;
    private ImageView navImage2;

    /**
     * Inflated once in initHeader and added to newsAdapter as its header, so the nav row and
     * organization list scroll together with the news.
     */
    private View headerView;

    /**
     * Both are 0.0 until a fix arrives or the permission callback sets them to 0; they are sent to
     * the header request and passed on as lat and lng extras.
     */
    private double latitude, longitude;
    private LocationHelper locationHelper;
    private String uid;
    /**
     * Zero-based news page index; onRefresh resets it, onLoadMoreRequested increments it, and a
     * network error rolls it back by one.
     */
    private int page = 0;

    /**
     * Empty until a fix reports a city; used for the analytics event and passed to the
     * organization, search and consult screens.
     */
    private String city = "";

    /**
     * Receives results from the shared location helper. A null result or a server-error result is
     * ignored entirely. Network or criteria failures load the header with the current coordinates
     * and keep listening. Any other type is treated as a usable fix.
     */
    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (null != bdLocation && bdLocation.getLocType() != BDLocation.TypeServerError) {
                // Builds diagnostic text only for logcat; nothing else reads it.
                StringBuffer sb = new StringBuffer(256);
                sb.append("time : ");
                sb.append(bdLocation.getTime());
                sb.append("\nerror code : ");
                sb.append(bdLocation.getLocType());
                sb.append("\nlatitude : ");
                sb.append(bdLocation.getLatitude());
                sb.append("\nlontitude : ");
                sb.append(bdLocation.getLongitude());
                sb.append("\nradius : ");
                sb.append(bdLocation.getRadius());
                sb.append("\nCountryCode : ");
                sb.append(bdLocation.getCountryCode());
                sb.append("\nCountry : ");
                sb.append(bdLocation.getCountry());
                sb.append("\ncitycode : ");
                sb.append(bdLocation.getCityCode());
                sb.append("\ncity : ");
                sb.append(bdLocation.getCity());
                sb.append("\nDistrict : ");
                sb.append(bdLocation.getDistrict());
                sb.append("\nStreet : ");
                sb.append(bdLocation.getStreet());
                sb.append("\naddr : ");
                sb.append(bdLocation.getAddrStr());
                sb.append("\nDescribe: ");
                sb.append(bdLocation.getLocationDescribe());
                sb.append("\nDirection(not all devices have value): ");
                sb.append(bdLocation.getDirection());
                sb.append("\nPoi: ");
                // Appends each POI name followed by a semicolon, so two POIs named A and B give
                // "A;B;".
                if (bdLocation.getPoiList() != null && !bdLocation.getPoiList().isEmpty()) {
                    for (int i = 0; i < bdLocation.getPoiList().size(); i++) {
                        Poi poi = (Poi) bdLocation.getPoiList().get(i);
                        sb.append(poi.getName() + ";");
                    }
                }
                // These branches only add type-specific details to the log text. Apart from the
                // GPS dialog in the criteria branch, they do not change which path the callback
                // takes next.
                if (bdLocation.getLocType() == BDLocation.TypeGpsLocation) {
                    sb.append("\nspeed : ");
                    sb.append(bdLocation.getSpeed());
                    sb.append("\nsatellite : ");
                    sb.append(bdLocation.getSatelliteNumber());
                    sb.append("\nheight : ");
                    sb.append(bdLocation.getAltitude());
                    sb.append("\ndescribe : ");
                    sb.append("gps定位成功");
                } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                    sb.append("\noperationers : ");
                    sb.append(bdLocation.getOperators());
                    sb.append("\ndescribe : ");
                    sb.append("网络定位成功");
                } else if (bdLocation.getLocType() == BDLocation.TypeOffLineLocation) {
                    sb.append("\ndescribe : ");
                    sb.append("离线定位成功，离线定位结果也是有效的");
                } else if (bdLocation.getLocType() == BDLocation.TypeServerError) {
                    sb.append("\ndescribe : ");
                    sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkException) {
                    sb.append("\ndescribe : ");
                    sb.append("网络不同导致定位失败，请检查网络是否通畅");
                } else if (bdLocation.getLocType() == BDLocation.TypeCriteriaException) {
                    sb.append("\ndescribe : ");
                    sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                    if (latitude == Double.MIN_VALUE || longitude == Double.MIN_VALUE) {
                        showGpsDialog();
                    }
                }
                // On these two failures the header is still requested, using the coordinates held
                // so far (0,0 on a first run). The method returns before the helper is stopped, so
                // the listener stays registered and a later callback can repeat this path or
                // deliver a fix.
                if (bdLocation.getLocType() == BDLocation.TypeNetWorkException
                        || bdLocation.getLocType() == BDLocation.TypeCriteriaException) {
                    Log.i("bdLocation", sb.toString());
                    loadHeaderData();
                    return;
                }
                // These values are stored for every location type that reports a fix.
                // The header request and every screen opened from here use whatever this fix
                // reported.
                latitude = bdLocation.getLatitude();
                longitude = bdLocation.getLongitude();
                city = bdLocation.getCity();

                // Reports an analytics event keyed by the stored uid and the city just located.
                HashMap<String, String> map = new HashMap<>();
                map.put("uid", uid);
                map.put("city", city);
                Navigator.logEvent(ExcellentTrainingActivity.this, "ExcellentTraining", map);
                Log.i("bdLocation", sb.toString());

                // Called only after the fields above are set, because loadHeaderData reads
                // latitude and longitude when it builds its parameters.
                loadHeaderData();

                // After the first usable fix the listener is detached and location is stopped.
                // Nulling the field makes onDestroy skip a second release.
                if (locationHelper != null) {
                    locationHelper.removeListener(locationListener);
                    locationHelper.stopLocation();
                    locationHelper = null;
                }
            }
        }

    };


    /**
     * Acts only when the GPS provider is disabled: it shows a toast and a dialog whose confirm
     * button opens the system location settings. When GPS is on it does nothing.
     */
    private void showGpsDialog() {
        // 判断gps是否已经打开 ，如果没有则引导用户打开
        @SuppressWarnings("static-access")
        LocationManager alm = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        if (!alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            Toast.makeText(this, "请打开GPS", Toast.LENGTH_SHORT).show();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("未能成功定位，请打开定位服务后获取周边培优信息");
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent myIntent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(myIntent, 0);
                        }
                    });
            builder.setNeutralButton("取消",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // uid falls back to an empty string when nothing is stored, and it is sent as is in every
        // request and analytics event.
        uid = SharedPrefs.getConfigString(this, "new_uid", "");
        // Order matters here. The lists must exist before initHeader hands orgList to its adapter,
        // and headerView must be inflated before initNewsList attaches it to newsAdapter.
        initLists();
        initHeader();
        initNewsList();
        // Location handling and the first news page run independently; loadNews(true) asks for
        // page 0 without waiting for a fix.
        requestLocationPermission();
        loadNews(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void requestLocationPermission() {
        /*
         * Android 6.0动态申请权限
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
            // The callback's onStart starts location, while onResult sets the coordinates to 0 and
            // loads the header without waiting for a fix.
            requestRuntimePermissions(permissions, new StringArrayCallback() {
                @Override
                public void onStart() {
                    startLocation();
                }

                @Override
                public void onResult(String[] permissions) {
                    latitude = 0;
                    longitude = 0;
                    loadHeaderData();
                }
            });
        } else {
            startLocation();
        }
    }

    private void startLocation() {
        // 设置并开启定位
        locationHelper = jiazhang100Application.getJz100ApplicationInstance().locationService;
        locationHelper.addListener(locationListener);
        locationHelper.setOption(locationHelper.buildDefaultOption());
        locationHelper.startLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 定位SDK
        if (locationHelper != null) {
            // Detaches from the shared helper if no usable fix ever arrived; after a fix the field
            // is already null and this block is skipped.
            locationHelper.removeListener(locationListener);
            locationHelper.stopLocation();
            locationHelper = null;
        }
    }

    private void initLists() {
        navList = new ArrayList<>();
        orgList = new ArrayList<>();
        newsList = new ArrayList<>();
    }

    private void initHeader() {
        // Inflated without a parent because newsAdapter attaches it as a header later.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_excellent_training, null);

        orgRecyclerView = (RecyclerView) headerView.findViewById(R.id.recycler_view_org);
        navLayout = (LinearLayout) headerView.findViewById(R.id.layout_nav);
        navImage1 = (ImageView) headerView.findViewById(R.id.iv_nav1);
        navImage2 = (ImageView) headerView.findViewById(R.id.iv_nav2);

        // The adapter holds the same orgList instance that loadHeaderData refills.
        orgAdapter = new OrgListAdapter2(orgList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        orgRecyclerView.setLayoutManager(manager);
        orgRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL,
                1, getResources().getColor(R.color.new_live_replay_list_divider), false, false));
        orgRecyclerView.setAdapter(orgAdapter);
        orgAdapter.notifyDataSetChanged();
        orgRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            // 列表项点击
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the clicked organization from orgList and forwards the current city and
                // coordinates, which are still at their defaults if no fix has arrived yet.
                Intent intent = new Intent(ExcellentTrainingActivity.this, OrgIndexActivity.class);
                intent.putExtra("id", orgList.get(position).getId());
                intent.putExtra("city", city);
                intent.putExtra("lat", latitude);
                intent.putExtra("lng", longitude);
                startActivity(intent);
            }
        });
        ((TextView) headerView.findViewById(R.id.tv_more)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrgList();
            }
        });
    }

    /**
     * Shared by the "more" link and by nav entries of type 2, so both pass the same city and
     * coordinates.
     */
    private void openOrgList() {
        Intent intent = new Intent(this, OrgTabListActivity.class);
        intent.putExtra("city", city);
        intent.putExtra("lat", latitude);
        intent.putExtra("lng", longitude);
        startActivity(intent);
    }

    /**
     * Posts the current coordinates, uid and app version to the organization endpoint. On status 1
     * it replaces both navList and orgList with the response's top menu and nearby
     * recommendations, then rebinds the header.
     */
    private void loadHeaderData() {
        JSONObject params = new JSONObject();
        try {
            // getPackageInfo runs first, so if it throws, none of the fields are put and an empty
            // JSON object is sent.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = pi.versionCode;
            params.put("lat", latitude);
            params.put("lng", longitude);
            params.put("uid", uid);
            params.put("client", 0);
            params.put("version", versionCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        RequestParams request = new RequestParams("https://courses.example/api/organization");
        // All parameters travel as one JSON string in a single "params" form field.
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String results) {
                ResponseInfo resp = JsonUtil.parseResponse(results, TrainingHeaderInfo.class);
                // Any status other than 1 leaves the previous header data untouched and shows the
                // server's error message.
                if (resp.getStatus() == 1) {
                    navList.clear();
                    orgList.clear();
                    navList.addAll(((TrainingHeaderInfo) resp.getSuccess_response()).getTop_menu());
                    orgList.addAll(((TrainingHeaderInfo) resp.getSuccess_response()).getRecommend_nearby());
                    bindNavData();
                } else {
                    Toast.makeText(ExcellentTrainingActivity.this, resp.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(ExcellentTrainingActivity.this, "链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void bindNavData() {
        int width = ScreenUtil.getScreenWidth(this);
        // Zero width with weight 1 makes the two images split the row equally. The height is a
        // quarter of the screen width, so a 1080 px wide screen gives 270 px tall images.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, width / 4, 1);
        int margin = ScreenUtil.dpToPx(this, 5);
        // A single params object with a 5 dp margin on every side is shared by both images.
        params.setMargins(margin, margin, margin, margin);
        navImage1.setLayoutParams(params);
        navImage2.setLayoutParams(params);
        // Any count other than exactly two hides the whole nav row, and nothing here makes the row
        // visible again on a later load.
        if (navList.size() == 2) {
            ImageLoader2.loadRounded(this, -1, 5, navList.get(0).getImage(), navImage1);
            ImageLoader2.loadRounded(this, -1, 5, navList.get(1).getImage(), navImage2);
            navImage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavClick(0);
                }
            });
            navImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavClick(1);
                }
            });
        } else {
            navLayout.setVisibility(View.GONE);
        }
        // Refreshes the nearby organization list, which the caller has just refilled.
        orgAdapter.notifyDataSetChanged();
    }

    /**
     * Type 1 opens the entry's URL in a web view, type 2 opens the organization list, and any
     * other type does nothing.
     */
    private void onNavClick(int position) {
        Intent intent;
        switch (navList.get(position).getType()) {
            case 1:
                intent = new Intent();
                intent.setClass(ExcellentTrainingActivity.this, OrgWebViewActivity.class);
                intent.putExtra("url", navList.get(position).getUrl());
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case 2:
                openOrgList();
                break;
        }
    }

    private void initNewsList() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        newsAdapter = new NewsAdapter2(this, newsList, true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(newsAdapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            // 列表项点击
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                openNewsItem(newsList, position);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.status_bar_color);
        // Pull-to-refresh calls this activity's onRefresh.
        refreshLayout.setOnRefreshListener(this);
        // 设置加载更多监听
        newsAdapter.setOnLoadMoreListener(this, recyclerView);
        // 添加头部视图
        newsAdapter.addHeaderView(headerView);
    }

    /**
     * Requests the current page. isRefresh decides whether a successful result replaces the list
     * or is appended to it.
     */
    private void loadNews(final boolean isRefresh) {
        JSONObject params = new JSONObject();
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = pi.versionCode;
            params.put("uid", uid);
            params.put("client", 0);
            params.put("version", versionCode);
            // Grade and site come from stored preferences, not from the location fix, so the news
            // request does not wait for or use location.
            params.put("grade_id", SharedPrefs.getConfigString(this, "focus_grade", ""));
            // The page number is sent as a string.
            params.put("page", String.valueOf(page));
            params.put("siteId", SharedPrefs.getConfigString(this, "city", ""));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        RequestParams request = new RequestParams("https://courses.example/api/organizationNewsList");
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String results) {
                ResponseInfo resp = JsonUtil.parseResponseList(results.trim(), NewsInfos.class);
                if (resp.getStatus() == 1) {
                    if (newsAdapter != null) {
                        if (isRefresh) {
                            newsList.clear();
                        }
                        // Results are appended after the optional clear. The adapter is then told
                        // the page finished, so it can ask for the next one when the user scrolls.
                        newsList.addAll((Collection<? extends NewsInfos>) resp.getSuccess_response());
                        newsAdapter.notifyDataSetChanged();
                        // 本页加载完成
                        newsAdapter.loadMoreComplete();
                    }
                } else {
                    if (resp.getError_response().getCode() == 1000) {//最后一页
                        newsAdapter.loadMoreEnd();
                    } else {
                        // 加载失败
                        newsAdapter.loadMoreFail();
                        Toast.makeText(ExcellentTrainingActivity.this, resp.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(String error) {
                newsAdapter.loadMoreFail();
                Toast.makeText(ExcellentTrainingActivity.this, error, Toast.LENGTH_SHORT).show();
                // Rolling back keeps retries on the same page. If load-more moved page from 1 to 2
                // and the request fails, page returns to 1 and the next load-more asks for 2
                // again.
                if (page > 0) {
                    page--;
                }
            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so the refresh spinner stops either way.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    // 加载下一页
    @Override
    public void onLoadMoreRequested() {
        // The increment happens before the request, so loadNews sends the new page number.
        page++;
        loadNews(false);
    }

    @Override
    public void onRefresh() {
        // Resetting to 0 together with isRefresh true makes a successful result replace the whole
        // list.
        page = 0;
        loadNews(true);
    }

    /**
     * Builds an intent from the item's type string. Most types reuse getTid for a different kind
     * of id, such as a thread, forum, URL, collection, replay or live id.
     */
    private void openNewsItem(List<NewsInfos> data, int position) {
        Intent intent = new Intent();
        switch (data.get(position).getType()) {
            case "tid":
                intent.setClass(ExcellentTrainingActivity.this, WebActivity.class);
                intent.putExtra("fromAdvNews", true);
                intent.putExtra("shareUrl", data.get(position).getShareurl());
                intent.putExtra("tid", data.get(position).getTid());
                intent.putExtra("uid", uid);
                intent.putExtra("isShowMyReply", "-1");
                intent.putExtra("title", data.get(position).getTitle());
                break;
            case "fid":
                // Navigator starts its own screen, so the intent is left without a component and
                // is not started below.
                Navigator.openSchool(ExcellentTrainingActivity.this, data.get(position).getTid());
                break;
            case "url":
                // For this type the tid field carries the page URL.
                intent.setClass(ExcellentTrainingActivity.this, TakePassWord.class);
                intent.putExtra("shareUrl", data.get(position).getShareurl());
                intent.putExtra("url", data.get(position).getTid());
                intent.putExtra("title", data.get(position).getTitle());
                break;
            case "eid":
                intent.setClass(ExcellentTrainingActivity.this, ExpertDetailActivity.class);
                intent.putExtra("fromAdv", true);
                intent.putExtra("shareUrl", data.get(position).getShareurl());
                intent.putExtra("fid", data.get(position).getTid());
                intent.putExtra("eid", data.get(position).getExtras());
                break;
            case "collection":
                intent.setClass(ExcellentTrainingActivity.this, ThreadCollectionActivity.class);
                intent.putExtra("collectionId", data.get(position).getTid());
                break;
            case "ask":
                intent.setClass(ExcellentTrainingActivity.this, QuestionDetailActivity.class);
                intent.putExtra("tid", data.get(position).getTid());
                intent.putExtra("pid", data.get(position).getExtras());
                break;
            case "vod":
                intent.setClass(ExcellentTrainingActivity.this, VideoReplayActivity.class);
                intent.putExtra("replayId", data.get(position).getTid());
                break;
            case "videolive":
                intent.setClass(ExcellentTrainingActivity.this, LiveDetailActivity.class);
                intent.putExtra("liveid", data.get(position).getTid());
                break;
            case "voicelive":
                intent.setClass(ExcellentTrainingActivity.this, TakePassWord.class);
                intent.putExtra("title", data.get(position).getTitle());
                intent.putExtra("liveid", data.get(position).getTid());
                intent.putExtra("url", data.get(position).getExtras());
                break;
        }
        // 未指定目标页面时不启动
        if (intent.getComponent() != null) {
            startActivity(intent);
        }
    }

    /**
     * xUtils routes clicks on the four listed view ids to this method.
     */
    @Event(value = {R.id.back, R.id.search_org, R.id.iv_training_tip, R.id.btn_consult})
    private void click(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_training_tip:
                intent.setClass(this, TakePassWord.class);
                intent.putExtra("showShare", false);
                // Opens the fixed about page with sharing turned off.
                intent.putExtra("url", "https://courses.example/api/organization/about");
                intent.putExtra("title", "示例课堂");
                startActivity(intent);
                break;
            case R.id.search_org:
                intent.setClass(this, SearchOrgActivity.class);
                // The search screen gets the city and coordinates, while the consult screen below
                // gets only the city.
                intent.putExtra("city", city);
                intent.putExtra("lat", latitude);
                intent.putExtra("lng", longitude);
                startActivity(intent);
                break;
            case R.id.btn_consult:
                intent.setClass(this, TrainingConsultActivity.class);
                intent.putExtra("city", city);
                startActivity(intent);
                break;
        }
    }
}
