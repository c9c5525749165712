/*
 * Shows one collection: a header with its details and a follow button, followed by its threads,
 * loaded page by page. loadThreads posts the uid, page and collectionId. A refresh (the first load
 * or a swipe) resets page to 1 and replaces the list. Scrolling to the end while idle increments
 * page and appends the results. page is shared state, and every failed append rolls it back. The
 * follow button either calls subscribeCollection or, when there is no uid, opens login, and
 * onActivityResult then re-reads uid.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braleno.garvovia.adapter.CollectionThreadsAdapter;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.listener.OnItemClickListener;
import com.braleno.garvovia.entity.Collection;
import com.braleno.garvovia.entity.CollectionThreadsBean;
import com.braleno.garvovia.entity.ThreadCollectionInfo;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.widget.CircleImageView;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_thread_collection)
public class ThreadCollectionActivity extends BaseActivity {
    /**
     * This request code is passed to the login screen and matched in onActivityResult.
     */
    private static final int REQUEST_LOGIN = 0x65;

    @ViewInject(R.id.recycle_view_collection)
    private RecyclerView recyclerView;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout refreshLayout;

    private Collection collection;
    private ArrayList<CollectionThreadsBean> threads;
    private CollectionThreadsAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * lastVisiblePosition is updated on every scroll. noMoreData stops paging after an append
     * returns no threads. page is the 1-based page number last requested.
     */
    private int lastVisiblePosition = -1;
    private boolean noMoreData = false;
    private int page = 1;

    private Gson gson;
    private String uid;
    private String collectionId;

    private CircleImageView authorAvatar;
    /**
     * These header views are filled by bindCollectionInfo after every successful load.
     */
    private TextView collectionName, collectionDes, authorName, followCount, threadCount, focusButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = SharedPrefs.getConfigString(this, "new_uid", "");
        // collectionId comes from the launching intent and is sent with every load and subscribe
        // request.
        collectionId = getIntent().getStringExtra("collectionId");
        threads = new ArrayList<>();
        gson = new Gson();
        // initHeaderView creates the adapter before loadThreads runs, because the load callback
        // calls notifyDataSetChanged on it.
        initHeaderView();
        loadThreads(true);
    }

    private void initHeaderView() {
        // The header is inflated without a parent and handed to the adapter, so it becomes a row
        // of the list.
        View headerView = LayoutInflater.from(this).inflate(R.layout.item_header_thread_collection_recyclerview, null);
        authorAvatar = (CircleImageView)headerView.findViewById(R.id.iv_collection_author_avatar);
        collectionName = (TextView)headerView.findViewById(R.id.tv_collection_name);
        collectionDes = (TextView)headerView.findViewById(R.id.tv_collection_des);
        authorName = (TextView)headerView.findViewById(R.id.tv_collection_author_name);
        followCount = (TextView)headerView.findViewById(R.id.tv_collection_focus_count);
        threadCount = (TextView)headerView.findViewById(R.id.tv_collection_thread_count);
        focusButton = (TextView)headerView.findViewById(R.id.tv_focus);

        adapter = new CollectionThreadsAdapter(headerView, this, threads);
        layoutManager = new LinearLayoutManager(ThreadCollectionActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);
        refreshLayout.setColorSchemeResources(R.color.status_bar_color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe restarts from page 1 and replaces the list.
                page = 1;
                loadThreads(true);
            }
        });
        addScrollListener();
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                Intent intent = new Intent(ThreadCollectionActivity.this, WebActivity.class);
                // Adapter position i maps to threads index i - 1. For example, tapping position 1
                // opens threads.get(0).
                intent.putExtra("tid", threads.get(i - 1).getTid());
                intent.putExtra("uid", uid);
                intent.putExtra("isShowMyReply", "-1");
                intent.putExtra("title", threads.get(i - 1).getSubject());
                startActivity(intent);
            }
        });
    }

    private void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Records the last visible adapter position so the idle check below can tell when
                // the end of the list is reached.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging is skipped while nothing has loaded yet.
                if (threads == null || threads.size() == 0)
                    return;
                // The list is at its end when the position after the last visible row equals the
                // item count. For example, if the adapter reports 11 items and the last visible
                // position is 10, the next page is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    if (noMoreData)
                        return;
                    // page is incremented before the request so loadThreads sends the next page;
                    // the failure paths below undo this.
                    page ++;
                    loadThreads(false);
                }
            }
        });
    }

    private void loadThreads(final boolean isRefresh) {
        RequestParams request = new RequestParams("https://forum.example/index.php/Port_v2/Recommend/enterSpecial");
        JSONObject params = new JSONObject();
        try {
            params.put("uid", uid);
            params.put("page", page);
            params.put("collectionId", collectionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                // The whole reply is parsed with Gson into ThreadCollectionInfo.
                ThreadCollectionInfo info = gson.fromJson(result, ThreadCollectionInfo.class);
                if (info.getStatus() == 1) {
                    // The header is rebound on every successful load, whether it was a refresh or
                    // an append.
                    collection = info.getSuccess_response().getCollection();
                    bindCollectionInfo();
                    if (isRefresh) {
                        // A refresh clears the old threads and turns paging back on.
                        threads.clear();
                        noMoreData = false;
                    } else {
                        // An empty append marks the end and undoes the increment. For example, if
                        // page 3 comes back empty, page returns to 2, and later scrolls do nothing
                        // until a refresh.
                        if (info.getSuccess_response().getThreads().size() == 0) {
                            noMoreData = true;
                            page -= 1;
                            Toast.makeText(ThreadCollectionActivity.this, "\u5f53\u524d\u6536\u85cf\u65e0\u66f4\u591a\u5e16\u5b50\u4e86", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // New threads are appended in both cases; after a refresh this refills the
                    // cleared list.
                    threads.addAll(info.getSuccess_response().getThreads());
                    adapter.notifyDataSetChanged();
                } else {
                    // A failed append puts page back, so the next scroll asks for the same page
                    // again.
                    if (!isRefresh) {
                        page -= 1;
                    }
                    Toast.makeText(ThreadCollectionActivity.this, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
                // The refresh spinner is stopped in both branches.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String ex) {
                Toast.makeText(ThreadCollectionActivity.this, "", Toast.LENGTH_SHORT).show();
                refreshLayout.setRefreshing(false);
                // A network error rolls back page the same way a failed status does.
                if (!isRefresh) {
                    page -= 1;
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void bindCollectionInfo() {
        ImageLoader2.loadWithPlaceholderAndError(ThreadCollectionActivity.this,
                R.mipmap.ic_default_user, R.mipmap.ic_default_user, collection.getCollection_founder_avatar(), authorAvatar);
        collectionName.setText(collection.getCollection_name());
        // The description row is hidden when the collection has no description.
        if (TextUtils.isEmpty(collection.getCollection_des())) {
            collectionDes.setVisibility(View.GONE);
        } else {
            collectionDes.setVisibility(View.VISIBLE);
            collectionDes.setText(collection.getCollection_des());
        }
        authorName.setText(collection.getAuthor_name());
        // The counts are turned into text by string concatenation.
        followCount.setText(collection.getFollow_num() + "");
        threadCount.setText(collection.getThread_num() + "");

        focusButton.setVisibility(View.VISIBLE);
        // A follow_status of "1" means followed, and it selects the followed background; any other
        // value shows the unfollowed one.
        if (collection.getFollow_status().equals("1")) {
            focusButton.setText("");
            focusButton.setBackgroundResource(R.drawable.corner_bg_focus_normal);
        } else {
            focusButton.setText("");
            focusButton.setBackgroundResource(R.drawable.corner_bg_unfucos);
        }
        // The click listener is set again on each bind, replacing the previous one.
        focusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a uid the user is sent to login first; the follow is not sent in that
                // case.
                if (TextUtils.isEmpty(uid)) {
                    Navigator.startLoginForResult(ThreadCollectionActivity.this, REQUEST_LOGIN);
                } else {
                    subscribeCollection();
                }
            }
        });
    }

    /**
     * 关注收藏接口
     */
    private void subscribeCollection() {
        RequestParams request = new RequestParams("https://forum.example/index.php/Port_v2/Recommend/subscribeCollection");
        JSONObject params = new JSONObject();
        try {
            params.put("uid", uid);
            params.put("collectionId", collectionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // This reply is read as raw JSON: status 1 carries "msg" at the top level, and
                    // other statuses carry it inside "error_response".
                    if (json.getInt("status") == 1) {
                        Toast.makeText(ThreadCollectionActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        // The new state is worked out locally by flipping follow_status, not by
                        // reloading the collection from the server.
                        if (ThreadCollectionActivity.this.collection.getFollow_status().equals("1")) {
                            // 之前是关注，点击之后是取消状态
                            ThreadCollectionActivity.this.collection.setFollow_status("0");
                            focusButton.setText("");
                            focusButton.setBackgroundResource(R.drawable.corner_bg_unfucos);
                        } else {
                            // 之前是取消状态，点击之后是关注状态
                            ThreadCollectionActivity.this.collection.setFollow_status("1");
                            focusButton.setText("");
                            focusButton.setBackgroundResource(R.drawable.corner_bg_focus_normal);
                        }
                    } else {
                        // An error reply's message sits under error_response.msg.
                        Toast.makeText(ThreadCollectionActivity.this, json.getJSONObject("error_response").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {
                Toast.makeText(ThreadCollectionActivity.this, "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Event(value = {R.id.back})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                this.finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOGIN:
                // uid is re-read whatever resultCode is; the follow request is not retried, so the
                // user taps the button again after logging in.
                uid = SharedPrefs.getConfigString(this, "new_uid", "");
                break;
        }
    }
}
