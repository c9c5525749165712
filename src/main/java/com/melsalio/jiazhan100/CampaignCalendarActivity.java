/*
 * Shows a month calendar above a paged list of the campaigns for the selected date. onCreate
 * starts with today selected, then sends two independent requests: one for the days that have
 * campaigns, which get marked on the calendar, and one for the first page of campaigns. Picking a
 * date, pulling to refresh or scrolling to the end all go through loadCampaigns. The first two
 * reset page to 1 and replace the list. Load-more raises page and appends. selectedDate and page
 * are read when the request body is built, so they must be set before loadCampaigns is called.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.braleno.garvovia.adapter.CampaignAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.CampaignAllInfos;
import com.braleno.garvovia.entity.CampaignInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.DateUtils;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.view.ActiveDayDecorator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 活动日历界面
 */
@ContentView(R.layout.activity_campaign_calendar)
public class CampaignCalendarActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, OnDateSelectedListener {

    @ViewInject(R.id.calendar_view)
    private MaterialCalendarView calendarView;
    @ViewInject(R.id.swipe_refresh_layout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    //用户ID,城市
    private String userId, city;
    //选中的日期
    private CalendarDay selectedDay;
    //选中的日期
    private String selectedDate;
    //解析用
    private Gson gson;
    //列表adapter
    private CampaignAdapter adapter;
    //有活动的日期集合(相对今天的天数)
    private List<Integer> activeDays = new ArrayList<>();
    //活动列表
    private List<CampaignInfo> campaignList;
    //页码计数器
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        userId = SharedPrefs.getConfigString(this, "new_uid", "");
        city = SharedPrefs.getConfigString(this, "city", "027");
        // The list request initially uses today's date from DateUtils; onDateSelected replaces it
        // with the tapped date.
        selectedDate = DateUtils.getCurrentDate();
        initCalendar();
        initList();
        loadActivityDates();
        loadCampaigns(true);
    }

    private void initCalendar() {
        // Today is preselected in the widget to match the initial selectedDate.
        calendarView.setSelectedDate(Calendar.getInstance().getTime());
        calendarView.setOnDateChangedListener(this);
        selectedDay = CalendarDay.from(Calendar.getInstance());
    }

    private void initList() {
        campaignList = new ArrayList<>();
        // campaignList is created just before being passed to the adapter; the load callbacks
        // change it only through clear and addAll and then notify the adapter.
        adapter = new CampaignAdapter(campaignList, this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(manager);
        swipeRefreshLayout.setColorSchemeResources(R.color.status_bar_color);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Registering here makes the adapter call onLoadMoreRequested when the user scrolls to the
        // end of the list.
        adapter.setOnLoadMoreListener(this, recyclerView);
        View emptyView = LayoutInflater.from(this).inflate(R.layout.item_no_data_view, null);
        TextView tvTip = (TextView) emptyView.findViewById(R.id.tv_tip);
        tvTip.setText("当日暂无活动");
        // This tip shows whenever the list for the chosen day is empty, including after a refresh
        // that cleared the list and then failed.
        adapter.setEmptyView(emptyView);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                Intent intent = new Intent();
                // The item's type string picks the target screen and which of param, param1 and
                // title are passed; types not listed open nothing.
                switch (campaignList.get(i).getType()) {
                    case "url":
                        // 打开URL
                        intent.setClass(CampaignCalendarActivity.this, TakePassWord.class);
                        intent.putExtra("url", campaignList.get(i).getParam());
                        intent.putExtra("title", campaignList.get(i).getTitle());
                        startActivity(intent);
                        break;
                    case "vod":
                        //点播
                        intent.setClass(CampaignCalendarActivity.this, VideoReplayActivity.class);
                        intent.putExtra("replayId", campaignList.get(i).getParam());
                        startActivity(intent);
                        break;
                    case "tid":
                        //帖子回复
                        intent.setClass(CampaignCalendarActivity.this, WebActivity.class);
                        intent.putExtra("fromAdvNews", true);
                        intent.putExtra("tid", campaignList.get(i).getParam());
                        intent.putExtra("uid", userId);
                        intent.putExtra("isShowMyReply", "-1");
                        intent.putExtra("title", campaignList.get(i).getTitle());
                        startActivity(intent);
                        break;
                    // Goes to the same screen as "url", but the address comes from param1 and
                    // param is sent as liveid.
                    case "voicelive":
                        //语音直播
                        intent.setClass(CampaignCalendarActivity.this, TakePassWord.class);
                        intent.putExtra("title", campaignList.get(i).getTitle());
                        intent.putExtra("liveid", campaignList.get(i).getParam());
                        intent.putExtra("url", campaignList.get(i).getParam1());
                        startActivity(intent);
                        break;
                    case "videolive":
                        //视频直播
                        intent.setClass(CampaignCalendarActivity.this, LiveDetailActivity.class);
                        intent.putExtra("liveid", campaignList.get(i).getParam());
                        startActivity(intent);
                        break;
                    // Unlike "url", the address here comes from param1.
                    case "haoke":
                        //好课推荐
                        intent.setClass(CampaignCalendarActivity.this, TakePassWord.class);
                        intent.putExtra("url", campaignList.get(i).getParam1());
                        intent.putExtra("title", campaignList.get(i).getTitle());
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * 获取有活动的日期
     */
    private void loadActivityDates() {
        RequestParams httpRequest = new RequestParams("https://app-server.example/index.php/Port_v2/Recommend/getActivityDate");
        JSONObject params = new JSONObject();
        try {
            // Only siteId and a fixed client value of 0 are sent; the user id and date are not
            // part of this request.
            params.put("siteId", city);
            params.put("client", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpRequest.addBodyParameter("params", params.toString());
        HttpRequestManager.post(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                // The success payload is parsed as a list of integers, each an offset in days from
                // today.
                ResponseInfo responseInfo = JsonUtil.parseResponseList(data, Integer.class);
                if (responseInfo.getStatus() == 1) {
                    activeDays = (List<Integer>) responseInfo.getSuccess_response();
                    List<CalendarDay> calendarDays = new ArrayList<>();
                    for (int day : activeDays) {
                        // Each offset is added to a fresh copy of today; for example 0 marks
                        // today, 2 marks the day after tomorrow and -1 marks yesterday.
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DATE, day);
                        calendarDays.add(CalendarDay.from(calendar));
                    }
                    calendarView.addDecorator(new ActiveDayDecorator(calendarDays));
                    // The decorator is added after the calendar is first drawn, so the widget is
                    // told to redraw its decorations.
                    calendarView.invalidateDecorators();
                }
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 加载活动列表
     *
     * @param refresh 是否清空已有数据
     */
    private void loadCampaigns(final boolean refresh) {
        RequestParams request = new RequestParams("https://app-server.example/index.php/Port_v2/Recommend/getActivityListBeta");
        JSONObject params = new JSONObject();
        try {
            params.put("uid", userId);
            params.put("siteId", city);
            params.put("page", page);
            // Adding date is what limits this list to the selected day; the other fields match the
            // plain campaign list request.
            params.put("date", selectedDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                CampaignAllInfos response = gson.fromJson(data, CampaignAllInfos.class);
                // On a refresh the list is cleared before the status is checked, so a failed
                // refresh shows the empty tip rather than the previous day's items.
                if (refresh) {
                    campaignList.clear();
                }
                if (response.getStatus() == 1) {
                    campaignList.addAll(response.getSuccess_response().getActivity());
                    adapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.loadMoreComplete();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    // Error code 1000 is treated as the end of the data: loadMoreEnd stops further
                    // load-more calls and the page is not rolled back.
                    if (response.getError_response().getCode() == 1000) {
                        adapter.notifyDataSetChanged();
                        adapter.loadMoreEnd();
                    } else {
                        adapter.notifyDataSetChanged();
                        if (!refresh) {
                            // onLoadMoreRequested raised page before this request, so lowering it
                            // lets the retry ask for the same page; for example page 2 fails, page
                            // returns to 1, and the next load-more asks for 2 again.
                            page--;
                        }
                        adapter.loadMoreFail();
                        Toast.makeText(CampaignCalendarActivity.this, response.getError_response().getMsg(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(String error) {
                // A refresh failure empties the list, while a load-more failure keeps the loaded
                // items and rolls back the page.
                if (refresh) {
                    campaignList.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    page--;
                }
                swipeRefreshLayout.setRefreshing(false);
                adapter.loadMoreFail();
                Toast.makeText(CampaignCalendarActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * xUtils binds this method to clicks on the back view; it finishes the screen.
     */
    @Event(value = R.id.back)
    private void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // Fields are joined with "-" without zero padding. The middle field is one more than
        // date.getMonth() returns; for example getYear()=Y, getMonth()=0, getDay()=5 gives "Y-1-5".
        selectedDate = date.getYear() + "-" + (date.getMonth() + 1) + "-" + date.getDay();
        selectedDay = date;
        page = 1;
        loadCampaigns(true);
    }

    @Override
    public void onRefresh() {
        //刷新列表
        page = 1;
        // The date is left unchanged, so a refresh reloads page 1 of the currently selected day.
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
}
