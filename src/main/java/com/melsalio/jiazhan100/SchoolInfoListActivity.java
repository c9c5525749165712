/*
 * Shows one school's community page: a header of hot-topic tags and a paged list of threads, both
 * fetched by POST on creation. onCreate reads the school id, name and category from the intent and
 * the logged-in uid from preferences, builds the RecyclerView with the header handed to the
 * adapter, then starts both requests. Thread paging shares page and loading with the scroll
 * listener: reaching the last row increments page and appends, while swipe refresh resets page to
 * 1 and replaces the list. The two requests each set their own empty flag, and whichever finishes
 * second sees both flags and swaps the screen for the no-content layout.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braleno.garvovia.adapter.SchoolCommunityAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.listener.OnItemClickListener;
import com.braleno.garvovia.entity.NewSchoolBaseInfoBeans;
import com.braleno.garvovia.entity.SchoolThreadCollectionBean;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.view.DividerItemDecoration;
import com.braleno.garvovia.widget.FlowLayout;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_school_info_list)
public class SchoolInfoListActivity extends BaseActivity {

    /**
     * Request code passed to the login screen; onActivityResult matches it to re-read the uid once
     * login returns.
     */
    private static final int REQUEST_LOGIN = 1;

    /**
     * Click handler bound by xUtils to the back button, the floating post button and the search
     * bar, dispatched on view id.
     */
    @Event(value = {R.id.back, R.id.my_floating_button, R.id.ll_search})
    private void click(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.my_floating_button:
                // An empty uid means nobody is logged in: posting needs a login, so the user is
                // sent to log in and must tap again after returning.
                if(!TextUtils.isEmpty(uid)){
                    Intent intent = new Intent(this, NewCommentActivity.class);
                    // The school id goes to the composer as a string under "fid", with the school
                    // name as its title.
                    intent.putExtra("fid", String.valueOf(schoolId));
                    intent.putExtra("commentType", "postnote");
                    intent.putExtra("title", schoolName);
                    intent.putExtra("isgroup", "1");
                    startActivity(intent);
                }else {
                    Navigator.startLoginForResult(this, REQUEST_LOGIN);
                }
                break;
            case R.id.ll_search:
                Intent intent = new Intent(this, SearchThreadActivity.class);
                // Category 5 is passed to search as 4; every other value, including the -1
                // default, passes through unchanged.
                if(classify == 5){
                    intent.putExtra("classify", 4);
                }else {
                    intent.putExtra("classify", classify);
                }
                startActivity(intent);
                break;
        }
    }

    // 刷新控件
    @ViewInject(R.id.swipe_refresh_layout)
    private SwipeRefreshLayout swipeRefreshLayout;

    // 列表
    @ViewInject(R.id.info_recycler_view)
    private RecyclerView infoRecyclerView;

    // 无内容的布局
    @ViewInject(R.id.no_content_layout)
    private LinearLayout noContentLayout;

    /**
     * Read once from the intent; 0 when the extra is missing, and sent as schoolId in both
     * requests.
     */
    private int schoolId;
    private int classify;

    private String schoolName;
    /**
     * Empty when not logged in; refreshed in onActivityResult so a later tap on the post button
     * sees the new login.
     */
    private String uid;

    private Gson gson;
    private View headerView;
    private LinearLayout hotTopicLayout;
    private FlowLayout flowLayout;

    /**
     * Set from the hot-topic response and read again by each tag's click listener through its
     * captured index.
     */
    private List<SchoolThreadCollectionBean> hotTopics;

    private SchoolCommunityAdapter threadAdapter;
    /**
     * Shared with the adapter; refresh clears and refills it in place, load-more appends to it.
     */
    private ArrayList<NewSchoolBaseInfoBeans> threadList = new ArrayList<>();

    private LinearLayoutManager layoutManager;

    /**
     * Adapter position of the last visible row, updated on every scroll and checked when scrolling
     * stops.
     */
    private int lastVisiblePosition = -1;
    /**
     * One-based page of threads last requested; raised by the scroll listener before a load-more
     * and lowered again if that request fails.
     */
    private int page = 1;
    /**
     * Blocks a second load-more while one is pending; cleared in onFinished of every thread
     * request, whether it succeeded or failed.
     */
    private boolean loading = false;

    /**
     * Each flag is set by its own request when the server returns nothing; the no-content page
     * appears only once both are set.
     */
    private boolean hotTopicsEmpty = false;
    private boolean threadsEmpty = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras must be read before the views and requests are set up, since both requests send
        // schoolId and the thread request sends uid.
        readIntentExtras();
        initViews();

        loadHotTopics();
        loadThreads(true);
    }

    private void readIntentExtras() {
        schoolId = getIntent().getIntExtra("schoolId", 0);
        classify = getIntent().getIntExtra("classify", -1);
        schoolName = getIntent().getStringExtra("schoolName");
        uid = SharedPrefs.getConfigString(this, "new_uid", "");
        gson = new Gson();
    }

    private void initViews() {
        // Inflated without a parent so it can be handed to the adapter as the list header; the tag
        // row and flow layout live inside it.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_school_info_list, null);
        hotTopicLayout = (LinearLayout) headerView.findViewById(R.id.ll_hot_topic);
        flowLayout = (FlowLayout) headerView.findViewById(R.id.flow_layout);

        threadAdapter = new SchoolCommunityAdapter(this, threadList, headerView, false);
        layoutManager = new LinearLayoutManager(this);

        infoRecyclerView.setLayoutManager(layoutManager);
        infoRecyclerView.setAdapter(threadAdapter);
        infoRecyclerView.addItemDecoration(new DividerItemDecoration(this, 0,
                1, getResources().getColor(R.color.school_divider_line)));

        setAdapterClickListener();
        setScrollListener();

        swipeRefreshLayout.setColorSchemeResources(R.color.status_bar_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from page 1 and replaces the list rather than appending
                // to it.
                page = 1;
                loadThreads(true);
            }
        });
    }

    // 加载标签
    private void loadHotTopics(){
        // Posts the school id as a JSON string in the "params" body field; the reply is parsed
        // into a list of topic beans.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("schoolId", schoolId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://api.school-app.example/index.php/Port_v2/School/getSchoolHotTopicList");
        request.addBodyParameter("params", jsonParams.toString());

        HttpRequestManager.post(request, new RequestCallback() {

            @Override
            public void onSuccess(String responseInfo) {
                ResponseInfo info = JsonUtil.parseResponseList(responseInfo, SchoolThreadCollectionBean.class);
                if(info.getStatus() == 1){
                    hotTopics = (List<SchoolThreadCollectionBean>) info.getSuccess_response();
                    // An empty topic list hides the tag row, or, if the thread request already
                    // came back empty, swaps the whole screen for the no-content page.
                    if(hotTopics.size() == 0){
                        hotTopicsEmpty = true;
                        if(threadsEmpty){
                            showNoContent();
                        }else {
                            hotTopicLayout.setVisibility(View.GONE);
                        }
                    }else {
                        hotTopicLayout.setVisibility(View.VISIBLE);
                        showHotTopics();
                    }
                }else {
                    Toast.makeText(SchoolInfoListActivity.this, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(SchoolInfoListActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void showHotTopics(){
        // Old tags are removed first so a repeated call does not duplicate them.
        flowLayout.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // Margins are in pixels, 15 on each side of every tag.
        params.setMargins(15, 15, 15, 15);

        for (int i = 0; i < hotTopics.size(); i++) {
            TextView tx = new TextView(this);
            tx.setText(hotTopics.get(i).getName());
            tx.setTextColor(getResources().getColor(R.color.search_textview_text));
            tx.setBackgroundDrawable(getResources().getDrawable(R.drawable.flow_textview_bg));

            // Copied into a final local so each listener opens the collection for its own tag's
            // ctid.
            final int index = i;
            tx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SchoolInfoListActivity.this, ThreadCollectionActivity.class);
                    intent.putExtra("collectionId", hotTopics.get(index).getCtid());
                    startActivity(intent);
                }
            });

            flowLayout.addView(tx, params);
        }

        // Notifies the adapter once the header's tags have been rebuilt.
        threadAdapter.notifyDataSetChanged();
    }

    // 加载帖子列表
    private void loadThreads(final boolean refresh) {
        // Sends uid, the current page and the school id; page must already hold the page wanted,
        // and refresh decides whether the result replaces or extends threadList.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("uid", uid);
            jsonParams.put("page", page);
            jsonParams.put("schoolId", schoolId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://api.school-app.example/index.php/Port_v2/School/getCurSchoolThreads");
        request.addBodyParameter("params", jsonParams.toString());

        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String responseInfo) {
                ResponseInfo info = JsonUtil.parseResponseList(responseInfo, NewSchoolBaseInfoBeans.class);

                if(info.getStatus() == 1){
                    // Refresh clears and refills the same list object the adapter holds, so one
                    // notify redraws it.
                    if(refresh){
                        threadList.clear();
                        threadList.addAll((Collection<NewSchoolBaseInfoBeans>)info.getSuccess_response());
                        threadAdapter.notifyDataSetChanged();
                        stopRefreshing();
                    }else {
                        threadList.addAll((Collection<NewSchoolBaseInfoBeans>)info.getSuccess_response());
                        // Points the adapter's items back at threadList, the list the item click
                        // listener reads by position.
                        threadAdapter.items = threadList;
                        threadAdapter.notifyDataSetChanged();
                        stopRefreshing();
                    }
                }else {
                    // With error code 2 and threads already shown, the adapter gets load state 2;
                    // with none shown, threads are marked empty and either the no-content page
                    // appears (topics also empty) or state 2 is set.
                    if(info.getError_response().getCode() == 2){
                        if(threadList.size() != 0){
                            threadAdapter.setLoadState(2);
                            threadAdapter.notifyDataSetChanged();
                        }else {
                            threadsEmpty = true;
                            if(hotTopicsEmpty){
                                showNoContent();
                            }else {
                                if (threadAdapter != null){
                                    threadAdapter.setLoadState(2);
                                }
                            }
                        }
                    }else {
                        // Any other error sets load state 3 when there are threads to show it
                        // under, and always toasts the server's message.
                        if(threadList.size() != 0){
                            threadAdapter.setLoadState(3);
                            threadAdapter.notifyDataSetChanged();
                        }
                        Toast.makeText(SchoolInfoListActivity.this, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                    // A failed load-more undoes the scroll listener's increment; e.g. page 3
                    // failing goes back to 2, so the next scroll to the end asks for 3 again.
                    if(!refresh){
                        page--;
                    }
                    stopRefreshing();
                }
            }

            @Override
            public void onError(String error) {
                if(!refresh){
                    page--;
                }
                stopRefreshing();
                Toast.makeText(SchoolInfoListActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
                // Runs after success or error, so reaching the end again can start another
                // load-more.
                SchoolInfoListActivity.this.loading = false;
            }
        });
    }

    // 设置条目点击监听
    private void setAdapterClickListener(){
        threadAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(SchoolInfoListActivity.this, WebActivity.class);
                // Subtracts one from the adapter position before indexing items, so position 1
                // opens the first thread; the thread id is sent as a string.
                intent.putExtra("tid", String.valueOf(threadAdapter.items.get(position-1).getTid()));
                startActivity(intent);
            }
        });
    }

    // 设置列表滚动监听
    private void setScrollListener() {
        infoRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // No paging until the first page has produced at least one thread.
                if (threadList == null || threadList.size() == 0) {
                    return;
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Fires only when scrolling stops with the last adapter row visible and no
                    // load pending; e.g. with getItemCount() 11, only when lastVisiblePosition is
                    // 10.
                    if (lastVisiblePosition + 1 == threadAdapter.getItemCount() && !loading) {
                        loading = true;
                        page++;

                        loadThreads(false);
                    }
                }
            }
        });
    }

    // 没有数据时显示空页面
    private void showNoContent() {
        // Hides the refresh container and list together so only the empty layout remains.
        swipeRefreshLayout.setVisibility(View.GONE);
        infoRecyclerView.setVisibility(View.GONE);
        noContentLayout.setVisibility(View.VISIBLE);
    }

    // 停止刷新
    private void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOGIN:
                // Re-read whatever the resultCode; if login was cancelled, uid stays empty.
                uid = SharedPrefs.getConfigString(this, "new_uid", "");
                break;
            default:
                break;
        }
    }
}
