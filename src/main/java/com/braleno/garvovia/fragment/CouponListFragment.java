/*
 * Shows a paged list of coupons filtered by a status code given at creation, fetched from a server
 * with pull-to-refresh and scroll-to-load-more. newInstance stores the source type and status in
 * the arguments, onCreate reads them back, initViews builds the list and adapter, and lazyLoad
 * starts the first fetch. The page counter is shared by onRefresh, onLoadMoreRequested and
 * requestCoupons: callers move it before a request, and a failed load-more moves it back so the
 * next attempt asks for the same page. Results build up in the coupons list that the adapter was
 * given.
 */
package com.braleno.garvovia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melsalio.jiazhan100.R;
import com.google.gson.Gson;
import com.braleno.garvovia.adapter.CouponAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseFragment;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.CouponInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * A simple {@link BaseFragment} subclass.
 * Use the {@link CouponListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CouponListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Keys under which newInstance stores the source type and coupon status; onCreate must read
     * them back with the same keys.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private int sourceType;
    /**
     * Sent as the request's type field and used to pick the empty-state text.
     */
    private int couponStatus;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private CouponAdapter adapter;
    /**
     * 1-based number of the last requested page; reset to 1 on refresh, raised before each
     * load-more and lowered again when that load-more fails.
     */
    private int page = 1;
    private String uid;
    private Gson gson;
    /**
     * Set in onAttach; initViews and the request callbacks use it, so they depend on the fragment
     * being attached.
     */
    private Context context;
    /**
     * The list handed to the adapter; requestCoupons clears and appends to this same instance and
     * then calls notifyDataSetChanged.
     */
    private List<CouponInfo> coupons = new ArrayList<>();

    public CouponListFragment() {
        // Required empty public constructor
    }

    /**
     * Putting both values in the arguments lets onCreate restore them even when the system
     * recreates the fragment.
     */
    public static CouponListFragment newInstance(int sourceType, int couponStatus) {
        CouponListFragment fragment = new CouponListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, sourceType);
        args.putInt(ARG_PARAM2, couponStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sourceType = getArguments().getInt(ARG_PARAM1);
            couponStatus = getArguments().getInt(ARG_PARAM2);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setContentView(R.layout.fragment_coupon);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Empty string when no user id is stored; requests are still sent with that empty uid.
        uid = SharedPrefs.getConfigString(context, "new_uid", "");
        initAdapter();
        gson = new Gson();
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // The first fetch counts as a refresh with page still at 1, so the list is cleared before
        // the first results are added.
        requestCoupons(true);
    }

    private void initAdapter() {
        adapter = new CouponAdapter(context, coupons);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // A click on any child view of any row opens the replay list with the same fixed
        // arguments, whatever the position.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Navigator.openLiveReplayList(context, 2, 99);
            }
        });
        // Registering this fragment makes the adapter call onLoadMoreRequested when the user
        // scrolls near the end.
        adapter.setOnLoadMoreListener(this, recyclerView);
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_no_data_view, null);
        TextView text = (TextView) inflate.findViewById(R.id.tv_tip);
        // Status 2 and status 1 each get their own tip; any other value gets the not-yet-received
        // message.
        if (couponStatus == 2)
            text.setText("暂无已失效的优惠卷");
        else if (couponStatus == 1)
            text.setText("暂无已使用的优惠卷");
        else
            text.setText("您尚未获得优惠卷");
        adapter.setEmptyView(inflate);

        refreshLayout.setColorSchemeResources(R.color.status_bar_color);
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Posts type, uid and page as JSON in a single form field named params; refresh decides
     * whether the results replace the list or extend it.
     */
    private void requestCoupons(final boolean refresh) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", couponStatus);
            params.put("uid", uid);
            params.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.example/index.php/Port_v2/Currency/getCouponList");
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                ResponseInfo responseInfo = JsonUtil.parseResponseList(result, CouponInfo.class);
                if (responseInfo.getStatus() == 1) {
                    // On refresh the old items are dropped first, so page 1 replaces the list; on
                    // load-more the new page is appended.
                    if (refresh) coupons.clear();
                    coupons.addAll((Collection<CouponInfo>) responseInfo.getSuccess_response());
                    adapter.notifyDataSetChanged();
                    adapter.loadMoreComplete();
                } else {
                    // Error code 26 ends paging without a failure state and leaves page as is.
                    // Other errors undo a load-more's increment, e.g. page 3 goes back to 2, so a
                    // retry asks for page 3 again.
                    if (26 == responseInfo.getError_response().getCode())
                        adapter.loadMoreEnd();
                    else {
                        if (!refresh) page = page - 1;
                        adapter.loadMoreFail();
                        Toast.makeText(context, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(String s) {
                // Only a load-more undoes its page bump and marks loading as failed; a failed
                // refresh leaves page at 1 and just shows the error text.
                if (!refresh) {
                    page = page - 1;
                    adapter.loadMoreFail();
                }
                Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
                // Stops the pull-to-refresh spinner when the request finishes; neither onSuccess
                // nor onError stops it.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts paging at page 1 and replaces the list.
        page = 1;
        requestCoupons(true);
    }

    @Override
    public void onLoadMoreRequested() {
        // Raised before the request, e.g. from 1 to 2; the failure paths in requestCoupons step it
        // back.
        page = page+1;
        requestCoupons(false);
    }
}
