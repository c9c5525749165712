/*
 * Reads title, isMyCourse, type and categoryId from the arguments written by newInstance, then
 * shows the refresh spinner and requests page 0 each time the view is created. loadData posts a
 * JSON "params" body to one of two endpoints. A successful response either replaces or extends
 * liveList, the list that backs LiveReplayAdapter. page is raised before a load-more request and
 * lowered again when that request fails, so the next attempt asks for the same page. Item taps go
 * through a touch listener bound once per view and open one of three screens by the item's jump
 * type.
 */
package com.braleno.garvovia.fragment.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melsalio.jiazhan100.LiveDetailActivity;
import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.TakePassWord;
import com.melsalio.jiazhan100.VideoReplayActivity;
import com.braleno.garvovia.adapter.LiveReplayAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.entity.LiveListInfo;
import com.braleno.garvovia.entity.LiveListNewInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.json.JSONException;
import org.json.JSONObject;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Paged list of live and replay items in a two-column staggered grid. A swipe refresh reloads from
 * page 0, and the adapter's load-more callback onLoadMoreRequested() appends the following page.
 */
public class LiveReplayListFragment extends Fragment implements BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Argument key for the title; the other argument keys are literal strings in newInstance and
     * onCreate.
     */
    public static final String TITLE = "title";

    private String uid;
    private String city;
    private RecyclerView recyclerView;
    private LiveReplayAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The same list instance is given to the adapter, so it is changed in place and then the
     * adapter is notified.
     */
    private List<LiveListInfo> liveList = new ArrayList<>();
    /**
     * Guards bindItemClick so the touch listener is added only after the first successful response
     * of a view.
     */
    private boolean firstLoad = true;
    private String title;
    /**
     * Zero-based page index sent to the server; only onLoadMoreRequested raises it.
     */
    private int page = 0;
    private boolean isMyCourse = false;
    private View rootView;
    private int type;
    private int categoryId;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
            isMyCourse = getArguments().getBoolean("isMyCourse");
            type = getArguments().getInt("type");
            // categoryId falls back to 0 when the argument is missing.
            categoryId = getArguments().getInt("categoryId", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_live_replay_list, container, false);
        initViews();
        // uid and city are read before the first loadData call, which sends both; uid defaults to
        // an empty string.
        uid = SharedPrefs.getConfigString(getActivity(), "new_uid", "");
        city = SharedPrefs.getConfigString(getActivity(), "city", "027");
        // setRefreshing is posted to the view's queue, so it runs after the layout is attached
        // instead of during inflation.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // Each new view starts from page 0 and rebinds the click listener, because firstLoad is
        // reset.
        page = 0;
        firstLoad = true;
        loadData(true);
        return rootView;
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.status_bar_color);

        // Two columns, scrolling vertically.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LiveReplayAdapter(liveList, getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 0, 1, getResources().getColor(R.color.new_live_replay_list_divider)));
        // Ties the adapter's load-more trigger to this RecyclerView, which calls
        // onLoadMoreRequested when more items are needed.
        adapter.setOnLoadMoreListener(this, recyclerView);
        // Shown by the adapter while liveList is empty, for example before the first response or
        // after an empty refresh.
        adapter.setEmptyView(R.layout.item_no_data_view);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe resets to page 0; with isRefresh true, the list is cleared only once
                // that response succeeds.
                page = 0;
                loadData(true);
            }
        });
    }

    private void loadData(final boolean isRefresh) {

        RequestParams request = null;
        JSONObject json = new JSONObject();
        try {
            // Both branches send identical fields; only the endpoint differs by isMyCourse.
            if (isMyCourse) {
                request = new RequestParams("https://course.example/api/app/learnOnline/mine");
                json.put("type", type);
                json.put("categoryId", categoryId);
                json.put("page", page);
                json.put("siteId", city);
                json.put("uid", uid);

            } else {
                request = new RequestParams("https://course.example/api/app/learnOnline/index");
                json.put("type", type);
                json.put("categoryId", categoryId);
                json.put("page", page);
                json.put("siteId", city);
                json.put("uid", uid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Kept final so the error callback can log the exact body that was sent.
        final String params = json.toString();
        request.addBodyParameter("params", params);
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onError(String error) {
                LogUtil.d(params);
                // Only a load-more request rolls page back. For example, if page 2 fails, page
                // returns to 1, so the next load-more asks for page 2 again.
                if (!isRefresh) {
                    page--;
                }
                adapter.loadMoreFail();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络链接失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(String json) {
                ResponseInfo info = JsonUtil.parseResponse(json, LiveListNewInfo.class);
                // Status 1 marks success, and only then is success_response cast to
                // LiveListNewInfo.
                if (info.getStatus() == 1) {
                    // The click listener is added once per view, after the first successful response.
                    // Adding it on every load would stack listeners, and one tap would start one
                    // screen per listener.
                    if (firstLoad) {
                        firstLoad = false;
                        bindItemClick();
                    }

                    if (isRefresh) {
                        // Clearing happens only after a successful refresh, so a failed refresh
                        // leaves the old items on screen.
                        liveList.clear();
                    }
                    liveList.addAll(((LiveListNewInfo) info.getSuccess_response()).getList());
                    adapter.notifyDataSetChanged();
                    adapter.loadMoreComplete();
                } else if (20 == info.getError_response().getCode()) {
                    adapter.loadMoreEnd();
                } else {
                    // Any other error shows the server's message and, for a load-more request,
                    // rolls page back as in onError.
                    Toast.makeText(getActivity(), info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    if (!isRefresh) {
                        page--;
                    }
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinished() {
                // Stops the spinner started in onCreateView or by a swipe.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void bindItemClick() {
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes liveList directly; jump types other than the three below do
                // nothing.
                switch (liveList.get(position).getJumpType()) {
                    case "videolive":
                        Intent intent = new Intent(getActivity(), LiveDetailActivity.class);
                        // "videolive" and "vod" both pass live_id, but under different extra keys,
                        // "liveid" and "replayId".
                        intent.putExtra("liveid", (liveList.get(position)).getLive_id());
                        startActivity(intent);
                        break;
                    case "vod":
                        Intent intent1 = new Intent(getActivity(), VideoReplayActivity.class);
                        intent1.putExtra("replayId", (liveList.get(position)).getLive_id());
                        startActivity(intent1);
                        break;
                    case "voice":
                        // "voice" passes the jump url, title and live id.
                        Intent intent2 = new Intent(getActivity(), TakePassWord.class);
                        intent2.putExtra("url", (liveList.get(position)).getJump_url());
                        intent2.putExtra("title", (liveList.get(position)).getTitle());
                        intent2.putExtra("liveid", (liveList.get(position)).getLive_id());
                        startActivity(intent2);
                        break;
                }
            }
        });
    }

    /**
     * Values are put in a Bundle via setArguments, so onCreate can read them again when the
     * fragment is recreated.
     */
    public static LiveReplayListFragment newInstance(String title, boolean isMyCourse, int type, int categoryId) {
        LiveReplayListFragment f = new LiveReplayListFragment();

        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putBoolean("isMyCourse", isMyCourse);
        args.putInt("type", type);
        args.putInt("categoryId", categoryId);
        f.setArguments(args);
        return f;
    }


    // Called by the adapter when more items are needed: loads the next page.
    @Override
    public void onLoadMoreRequested() {
        // page is raised before the request, and loadData lowers it again if this load fails.
        page++;
        loadData(false);
    }
}
