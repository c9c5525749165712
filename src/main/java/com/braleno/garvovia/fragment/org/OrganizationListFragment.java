/*
 * Shows a paged list of organizations for one category, near the coordinates and city passed into
 * newInstance. The first page is requested in onCreateView; pull-to-refresh restarts at page 0 and
 * scrolling to the end asks for the next page through the adapter's load-more hook. The orgs list
 * is shared with the adapter and changed in place by loadOrgs' callbacks, and pageIndex is stepped
 * back when a load-more request fails so the same page is asked for again.
 */
package com.braleno.garvovia.fragment.org;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melsalio.jiazhan100.OrgIndexActivity;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.adapter.OrgListAdapter2;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.entity.EduOrganizationInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.json.JSONObject;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;

public class OrganizationListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {


    /**
     * Set in onAttach and cleared in onDetach; the toasts in loadOrgs check it for null.
     */
    private Context context;
    private String mParam2;
    private double latitude;// 当前经纬度
    private double longitude;
    private String city;// 当前城市
    private String uid;
    /**
     * Sent to the server as "cid"; filled from the first newInstance argument.
     */
    private int categoryId;
    /**
     * Starts at 0; onLoadMoreRequested raises it before loading and failed load-more requests
     * lower it again.
     */
    private int pageIndex;

    private RecyclerView orgRecycler;
    private SwipeRefreshLayout refreshLayout;
    private OrgListAdapter2 orgAdapter;
    /**
     * Backing list for OrgListAdapter2; must be changed in place, never replaced.
     */
    private List<EduOrganizationInfo> orgs = new ArrayList<>();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";

    public OrganizationListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OrganizationListFragment.
     */
    public static OrganizationListFragment newInstance(int param1, String param2,double latitude,double longitude,String city) {
        OrganizationListFragment fragment = new OrganizationListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putDouble(ARG_PARAM3, latitude);
        args.putDouble(ARG_PARAM4, longitude);
        args.putString(ARG_PARAM5, city);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, categoryId is 0, the coordinates are 0.0 and city is null.
        if (getArguments() != null) {
            categoryId = getArguments().getInt(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            latitude = getArguments().getDouble(ARG_PARAM3);
            longitude = getArguments().getDouble(ARG_PARAM4);
            city = getArguments().getString(ARG_PARAM5);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_organization_list, container, false);
        uid = SharedPrefs.getConfigString(context, "new_uid", "");
        // Called before initViews, so orgAdapter is still null here; the null check inside
        // loadOrgs' refresh branch covers this first call.
        loadOrgs(true);
        initViews(view);
        return view;
    }

    /**
     * On refresh the list is emptied and shown empty at once, then cleared again on success before
     * the new page is added.
     */
    private void loadOrgs(final boolean refresh) {
        if (refresh) {
            orgs.clear();
            if (orgAdapter != null) {
                orgAdapter.notifyDataSetChanged();
            }
        }
        JSONObject param = new JSONObject();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionCode = info.versionCode;
            param.put("lat", latitude);
            param.put("lng", longitude);
            param.put("uid", uid);
            param.put("client", 0);
            param.put("version", versionCode);
            // Sent as a number here, together with the latitude and longitude as doubles.
            param.put("page", pageIndex);
            param.put("cid", categoryId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://training-api.example/api/pySchList");
        request.addBodyParameter("params", param.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                ResponseInfo info = JsonUtil.parseResponseList(result, EduOrganizationInfo.class);
                if (info.getStatus() == 1) {
                    if (refresh) {
                        orgs.clear();
                    }
                    orgs.addAll((List<EduOrganizationInfo>) info.getSuccess_response());
                    orgAdapter.notifyDataSetChanged();
                    orgAdapter.loadMoreComplete();
                } else {
                    // Code 26 closes load-more without rolling back pageIndex; if pages 0 to 2
                    // hold data and page 3 returns 26, pageIndex stays at 3.
                    if (26 == info.getError_response().getCode()) {
                        orgAdapter.loadMoreEnd();
                    }else {
                        // Only a load-more raised pageIndex, so only a load-more is rolled back;
                        // e.g. a failed request for page 2 leaves pageIndex at 1, and the next
                        // scroll asks for page 2 again.
                        if (!refresh) {
                            pageIndex--;
                        }
                        orgAdapter.loadMoreFail();
                        if (context != null) {
                            Toast.makeText(context, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onError(String e) {
                if (!refresh) {
                    pageIndex--;
                }
                orgAdapter.loadMoreFail();
                if (context != null) {
                    Toast.makeText(context, "网络链接失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinished() {
                // Runs for load-more requests too, where no refresh indicator is showing.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void initViews(View view) {
        orgRecycler = (RecyclerView) view.findViewById(R.id.recycler_view_org);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // Built on the shared orgs list, which may already hold rows from a response.
        orgAdapter = new OrgListAdapter2(orgs);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        orgRecycler.setLayoutManager(manager);
        orgRecycler.addItemDecoration(new DividerItemDecoration(context, 0, 1,
                getResources().getColor(R.color.new_live_replay_list_divider), false, false));
        orgRecycler.setAdapter(orgAdapter);
        orgAdapter.notifyDataSetChanged();
        orgRecycler.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Passes the fragment's city and its coordinates as doubles to the organization
                // screen.
                Intent intent = new Intent(context, OrgIndexActivity.class);
                intent.putExtra("id", orgs.get(position).getId());
                intent.putExtra("city",city);
                intent.putExtra("lat",latitude);
                intent.putExtra("lng",longitude);
                startActivity(intent);
            }
        });
        // The adapter calls onLoadMoreRequested when this list is scrolled to its end.
        orgAdapter.setOnLoadMoreListener(this, orgRecycler);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void onRefresh() {
        // Reset before loading so the refresh asks for page 0.
        pageIndex = 0;
        loadOrgs(true);
    }

    @Override
    public void onLoadMoreRequested() {
        pageIndex++;
        loadOrgs(false);
    }
}
