/*
 * Shows a paged, pull-to-refresh list of TodayEssenceBean items from one of two endpoints, chosen
 * by the "type" extra, and opens a matching screen when an item is tapped. onCreate reads the
 * request parameters, wires the RecyclerView and adapter, and then calls loadData(true) for page
 * 0. A refresh resets page to 0 and replaces the items. A load-more increments page first and
 * appends the results, and it rolls page back if the request fails. The adapter is built over the
 * same items list, so loadData changes that list in place and then notifies the adapter.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.braleno.garvovia.adapter.TodayEssenceAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.TodayEssenceBean;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_today_essence)
public class TodayEssenceActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;
    @ViewInject(R.id.swipe_refresh_layout)
    private SwipeRefreshLayout refreshLayout;
    /**
     * gradeId, siteId and uid are read once in initParams and sent with every page request.
     */
    private String gradeId;
    private String siteId;
    private String uid;
    /**
     * Zero-based page index sent to the server. It starts at 0, is reset by onRefresh, is raised
     * by onLoadMoreRequested and is lowered again when a load-more request fails.
     */
    private int page;
    /**
     * A value of 1 selects the pointView endpoint and the today_news title, and any other value
     * selects the past endpoint and the essence_list title. The value is also handed to the
     * adapter.
     */
    private int contentType;

    /**
     * Backing list shared with essenceAdapter, so a clicked position indexes straight into it.
     */
    private List<TodayEssenceBean> items = new ArrayList<>();

    private TodayEssenceAdapter essenceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Navigator.setStatusBarColor2(this, getResources().getColor(R.color.white));
        initParams();
        initViews();
        loadData(true);
        // On API 23 and above the light-status-bar flag turns the status bar icons dark, so they
        // stay visible on the white color set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private void initParams() {
        gradeId = getIntent().getStringExtra("gradeId");
        // An empty or missing "gradeId" extra falls back to the saved "focus_grade" preference,
        // which itself defaults to an empty string.
        if (TextUtils.isEmpty(gradeId)) {
            gradeId = SharedPrefs.getConfigString(this, "focus_grade", "");
        }
        siteId = SharedPrefs.getConfigString(this, "city", "027");
        uid = SharedPrefs.getConfigString(this, "new_uid", "");
        // A missing "type" extra defaults to 1, the pointView list.
        contentType = getIntent().getIntExtra("type", 1);
    }

    private void initViews() {
        if (contentType == 1) {
            titleView.setText(R.string.today_news);
        } else {
            titleView.setText(R.string.essence_list);
        }
        refreshLayout.setColorSchemeResources(R.color.blue_index);
        refreshLayout.setOnRefreshListener(this);
        essenceAdapter = new TodayEssenceAdapter(contentType, items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(essenceAdapter);
        // Registers this activity as the load-more listener, so the adapter calls
        // onLoadMoreRequested when the list reaches its end.
        essenceAdapter.setOnLoadMoreListener(this, recyclerView);
        essenceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                openDetail(items.get(position));
            }
        });
    }

    private void loadData(final boolean refresh) {
        // All request fields travel as one JSON string in the form field "params". If building it
        // throws, for example when the package info lookup fails, the error is only printed. The
        // request is still sent with whatever fields were added before the failure.
        JSONObject jsonObject = new JSONObject();
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            jsonObject.put("client", 0);
            jsonObject.put("version", versionCode);
            jsonObject.put("uid", uid);
            jsonObject.put("gradeId", gradeId);
            jsonObject.put("siteId", siteId);
            jsonObject.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams params;
        if (contentType == 1) {
            params = new RequestParams("https://training.example/api/app/pointView");
        } else {
            params = new RequestParams("https://training.example/api/app/past");
        }
        params.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.request(params, new RequestCallback() {
            @Override
            public void onSuccess(String s) {
                ResponseInfo<List<TodayEssenceBean>> info = JsonUtil.parseResponseList(s, TodayEssenceBean.class);
                // Status 1 means success. A refresh replaces the list and a load-more appends the
                // returned page; then the adapter redraws and the load-more footer is reset for
                // the next page.
                if (info.getStatus() == 1) {
                    if (refresh) {
                        items.clear();
                    }
                    items.addAll(info.getSuccess_response());
                    essenceAdapter.notifyDataSetChanged();
                    essenceAdapter.loadMoreComplete();
                } else {
                    // Error code 26 is handled as the end of the data: the footer switches to its
                    // end state and page keeps its incremented value. Any other error shows the
                    // server message, and for a load-more it undoes the increment so a retry asks
                    // for the same page. Example: a failed load of page 2 sets page back to 1, and
                    // the next load-more raises it to 2 again.
                    if(info.getError_response().getCode() == 26){
                        essenceAdapter.loadMoreEnd();
                    }else {
                        Toast.makeText(TodayEssenceActivity.this, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                        if (!refresh) page--;
                        essenceAdapter.loadMoreFail();
                    }
                }
            }

            @Override
            public void onError(String s) {
                // A network failure is treated like a server error, so a load-more rolls page back
                // by one.
                if (!refresh) page--;
                essenceAdapter.loadMoreFail();
            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so the refresh spinner stops in every case,
                // including after load-more requests.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void openDetail(TodayEssenceBean bean) {
        Intent intent = new Intent();
        // The bean's type picks the target screen, and getTid carries the main id for every type.
        // "tid" and "fid" launch and return on their own, while the other known types fall through
        // to the shared startActivity below. An unknown type does nothing.
        switch (bean.getType()) {
            case "tid":
                intent.setClass(this, WebActivity.class);
                intent.putExtra("tid", bean.getTid());
                startActivity(intent);
                return;
            case "fid":
                Navigator.openSchool(this, bean.getTid());
                return;
            // "url" and "voicelive" both open TakePassWord. "url" passes the tid as the url, while
            // "voicelive" passes the tid as the live id and the extras as the url.
            case "url":
                intent.setClass(this, TakePassWord.class);
                intent.putExtra("url", bean.getTid());
                intent.putExtra("title", bean.getTitle());
                break;
            // For "eid" and "ask" the extras field carries the second id.
            case "eid":
                intent.setClass(this, ExpertDetailActivity.class);
                intent.putExtra("fromAdv", true);
                intent.putExtra("fid", bean.getTid());
                intent.putExtra("eid", bean.getExtras());
                break;
            case "collection":
                intent.setClass(this, ThreadCollectionActivity.class);
                intent.putExtra("collectionId", bean.getTid());
                break;
            case "ask":
                intent.setClass(this, QuestionDetailActivity.class);
                intent.putExtra("tid", bean.getTid());
                intent.putExtra("pid", bean.getExtras());
                break;
            case "vod":
                intent.setClass(this, VideoReplayActivity.class);
                intent.putExtra("replayId", bean.getTid());
                break;
            case "videolive":
                intent.setClass(this, LiveDetailActivity.class);
                intent.putExtra("liveid", bean.getTid());
                break;
            case "voicelive":
                intent.setClass(this, TakePassWord.class);
                intent.putExtra("title", bean.getTitle());
                intent.putExtra("liveid", bean.getTid());
                intent.putExtra("url", bean.getExtras());
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    @Event(value = R.id.back)
    private void click(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 0 and passes true, so the current items are cleared
        // once the first page arrives.
        page = 0;
        loadData(true);
    }

    @Override
    public void onLoadMoreRequested() {
        // The page is incremented before the request, and loadData decrements it again on failure.
        page++;
        loadData(false);
    }
}
