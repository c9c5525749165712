/*
 * Shows a school's news list with pull-to-refresh and paging triggered by scrolling, and opens a
 * tapped entry in WebActivity. onCreateView reads schoolId and the stored uid, builds the views,
 * and issues the first refresh for page 1. Both refresh and load-more go through loadData, which
 * replaces or appends to newsList and tells the adapter which load state to show at the end of the
 * list. page, lastVisiblePosition and firstLoad are shared between the scroll listener and that
 * callback. The click listener is attached only after the first successful refresh.
 */
package com.braleno.garvovia.fragment.school;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.WebActivity;
import com.google.gson.Gson;
import com.braleno.garvovia.adapter.SchoolCommunityAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.entity.NewSchoolBaseInfoBeans;
import com.braleno.garvovia.listener.OnItemClickListener;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Collection;

import org.xutils.http.RequestParams;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolNewsFragment extends Fragment {

    private int schoolId;

    /**
     * One-based page number. A refresh sets it to 1, reaching the end of the list raises it, and a
     * failed load-more lowers it again.
     */
    private int page = 1;
    /**
     * onScrolled updates this on every scroll, and the listener reads it when scrolling stops. It
     * stays -1 until the first scroll.
     */
    private int lastVisiblePosition = -1;
    private Gson gson;
    private String uid;
    private ArrayList<NewSchoolBaseInfoBeans> newsList = new ArrayList<>();
    /**
     * True until the first successful refresh, which is when the click listener gets attached.
     */
    private boolean firstLoad = true;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private SchoolCommunityAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;

    public SchoolNewsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schooldetailcommunication, container, false);


        gson = new Gson();
        // Read once from shared preferences, with an empty-string default, and passed to
        // WebActivity on every click.
        uid = SharedPrefs.getConfigString(getActivity(), "new_uid", "");
        Bundle bundle = getArguments();
        if (bundle != null) {
            schoolId = bundle.getInt("schoolId");
        }

        // 无数据时显示的空白画面
        emptyLayout = (LinearLayout) view.findViewById(R.id.no_content_layout);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.status_bar_color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadData(true);
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.scroll);
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 0, 1, getActivity().getResources().getColor(R.color.new_school_divider)));
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SchoolCommunityAdapter(getActivity(), newsList, new View(getActivity()),false);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // With no items there is nothing to page through, so an empty list never starts a
                // load-more.
                if (newsList == null || newsList.size() == 0) {
                    return;
                }
                // Load-more fires when scrolling stops with the last adapter item visible. For
                // example, with 11 items and lastVisiblePosition 10, 10 + 1 == 11 sets load state
                // 1, then page++ and loadData(false).
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    adapter.setLoadState(1);
                    page++;
                    loadData(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
        // Reset here as well, so a recreated view starts again from page 1 and installs the click
        // listener again after its first successful refresh.
        page = 1;
        firstLoad = true;
        loadData(true);

        return view;
    }

    private void showEmpty() {
        // The refresh layout is hidden along with the list, so pull-to-refresh is unavailable
        // while the empty layout shows.
        refreshLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void setItemClickListener() {
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(SchoolNewsFragment.this.getActivity(), WebActivity.class);
                // The tapped position is offset by one against adapter.items: position 1 reads
                // items[0].
                intent.putExtra("tid", String.valueOf(adapter.items.get(position - 1).getTid()));
                intent.putExtra("uid",uid);
                intent.putExtra("isShowMyReply","-1");
                intent.putExtra("title", adapter.items.get(position - 1).getSubject());
                startActivity(intent);

            }
        });
    }

    private void loadData(final boolean refresh) {
        JSONObject json = new JSONObject();
        try {
            json.put("page", page);
            json.put("type", -2);
            json.put("schoolId", schoolId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://th7.jz100.com/index.php/Port_v2/School/getStrategyOrNews");
        request.addBodyParameter("params", json.toString());

        HttpRequestManager.sendRequest(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                ResponseInfo info = JsonUtil.parseResponseList(result, NewSchoolBaseInfoBeans.class);
                // Any non-1 status on a load-more rolls page back, so the next end-of-list scroll
                // requests the same page. For example, 3 falls back to 2 and is raised to 3 again
                // on retry.
                if (info.getStatus() != 1 && !refresh) page--;
                if (info.getStatus() == 1) {
                    // Every success sets load state 0, replacing the state 1 that was set when
                    // load-more started.
                    if (adapter != null) adapter.setLoadState(0);

                    if (refresh) {
                        newsList.clear();
                        newsList.addAll((Collection<NewSchoolBaseInfoBeans>) info.getSuccess_response());
                        // Both branches notify the adapter. Only the first successful refresh also
                        // installs the click listener, so taps made before any data loads have no
                        // handler.
                        if (firstLoad) {
                            adapter.notifyDataSetChanged();
                            setItemClickListener();
                            firstLoad = false;
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        stopRefreshing();
                    } else {
                        newsList.addAll((Collection<NewSchoolBaseInfoBeans>) info.getSuccess_response());
                        // adapter.items is pointed at newsList before notifying, so the click
                        // handler, which reads adapter.items, sees the appended entries.
                        adapter.items = newsList;
                        adapter.notifyDataSetChanged();
                        stopRefreshing();
                    }


                } else {
                    // Error code 2 sets load state 2 when items are already shown, or switches to
                    // the empty layout when none are. Any other code sets state 3 when items exist
                    // and shows the server message.
                    if (info.getError_response().getCode() == 2) {

                        if (newsList.size() != 0) {
                            adapter.setLoadState(2);
                            adapter.notifyDataSetChanged();
                        } else {
                            showEmpty();
                        }
                    } else {

                        if (newsList.size() != 0) {
                            adapter.setLoadState(3);
                            adapter.notifyDataSetChanged();
                        }
                        // getActivity() is null once the fragment is detached, and the toast is
                        // skipped in that case.
                        if (SchoolNewsFragment.this.getActivity() != null) Toast.makeText(SchoolNewsFragment.this.getActivity(), info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                    stopRefreshing();
                }
            }

            @Override
            public void onError(String msg) {
                // A network error sets load state 3 whether or not items are shown. The status
                // path sets it only when newsList is non-empty.
                if (adapter != null) {
                    adapter.setLoadState(3);
                    adapter.notifyDataSetChanged();
                }
                if (SchoolNewsFragment.this.getActivity() != null) Toast.makeText(SchoolNewsFragment.this.getActivity(), "网络链接失败", Toast.LENGTH_SHORT).show();
                if (!refresh) page--;
                stopRefreshing();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Called on every path of both callbacks because onFinished does nothing here.
     */
    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }
}
