/*
 * Shows a paged list of threads for one school in a pull-to-refresh RecyclerView and opens a
 * tapped thread in one of two activities. The school id is written into the arguments bundle by
 * newInstance and read back in onCreate, so it is set before onCreateView sends the first request.
 * onRefresh and onLoadMoreRequested adjust the shared page counter and then call loadData. The
 * callback in loadData fills threadList, which was handed to the adapter, and drives the adapter's
 * load-more state. When a load-more fails, the counter is stepped back so the same page is asked
 * for again.
 */
package com.braleno.garvovia.fragment.school;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.TakePassWord;
import com.melsalio.jiazhan100.WebActivity;
import com.braleno.garvovia.adapter.NewThreadAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.entity.ThreadInfoBean;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.http.RequestParams;
import org.json.JSONObject;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Use the {@link CommunicationFragment#newInstance} factory method to create an instance of this fragment.
 */
public class CommunicationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private SwipeRefreshLayout refreshLayout;
    private Context context;
    private View rootView;
    private int schoolId;
    private List<ThreadInfoBean> threadList = new ArrayList<>();
    private NewThreadAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Zero-based page index sent to the server. onRefresh resets it to 0 and onLoadMoreRequested
     * raises it before the request, so a failed load-more has to undo that increment.
     */
    private int page = 0;


    /**
     * Stores the id under ARG_PARAM1, the key onCreate reads back. An instance made with the bare
     * constructor keeps schoolId at 0.
     */
    public static CommunicationFragment newInstance(int schoolId) {
        CommunicationFragment fragment = new CommunicationFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, schoolId);
        fragment.setArguments(args);
        return fragment;
    }

    public CommunicationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            schoolId = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so that toasts and intents have a Context. onDetach clears it, which is why onError
        // checks it for null before showing a toast.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_school_communication, container, false);
        initViews();
        // The first request runs as a refresh, so items already in threadList are replaced rather
        // than appended.
        loadData(true);
        return rootView;
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_communication);
        refreshLayout.setColorSchemeResources(R.color.status_bar_color);
        adapter = new NewThreadAdapter(threadList);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
                // Indexes threadList with the adapter position, so this relies on the adapter rows
                // being in threadList's order.
                openThread(threadList.get(position));
            }
        });
        // Binds this fragment as the load-more listener for the RecyclerView. onLoadMoreRequested
        // is then called when the list reaches its end.
        adapter.setOnLoadMoreListener(this, recyclerView);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void openThread(ThreadInfoBean thread) {
        // Type 1 passes the param to WebActivity as "tid". Every other type value passes it to
        // TakePassWord as "url", together with the title.
        if (thread.getType() == 1) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("tid",thread.getParam());
            startActivity(intent);
        }else {
            Intent intent = new Intent(context, TakePassWord.class);
            intent.putExtra("url",thread.getParam());
            intent.putExtra("title",thread.getTitle());
            startActivity(intent);
        }
    }

    private void loadData(final boolean refresh) {
        JSONObject json = new JSONObject();
        // If put throws, the exception is only printed and the request still goes out with
        // whatever keys were already added.
        try {
            json.put("page", page);
            json.put("schoolId", schoolId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://peiyou.jz100.com/api/app/school/list");
        request.addBodyParameter("params", json.toString());
        HttpRequestManager.sendRequest(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                ResponseInfo info = JsonUtil.parseResponseList(result, ThreadInfoBean.class);
                if (info.getStatus() == 1) {
                    // The list is cleared only after a successful response, so a failed refresh
                    // leaves the old items on screen.
                    if (refresh) threadList.clear();
                    threadList.addAll((Collection<ThreadInfoBean>) info.getSuccess_response());
                    adapter.notifyDataSetChanged();
                    adapter.loadMoreComplete();
                }else {
                    // Error code 26 ends paging with loadMoreEnd(true) and leaves page at its
                    // incremented value. Any other code shows the server message and rolls back a
                    // load-more.
                    if (info.getError_response().getCode() == 26) {
                        adapter.loadMoreEnd(true);
                    }else {
                        Toast.makeText(context, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                        // Example: page is 2, a scroll raises it to 3, the request fails, and it
                        // drops back to 2, so the next scroll asks for 3 again. A failed refresh
                        // leaves page at 0.
                        if (!refresh) page--;
                        adapter.loadMoreFail();
                    }
                }
            }

            @Override
            public void onError(String msg) {
                if (context != null) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                if (!refresh) page--;
                adapter.loadMoreFail();
            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so the refresh spinner stops either way.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        page = 0;
        loadData(true);
    }

    @Override
    public void onLoadMoreRequested() {
        page ++ ;
        loadData(false);
    }
}
