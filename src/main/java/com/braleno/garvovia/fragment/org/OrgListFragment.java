/*
 * Shows a paged list of organisations from the training-school list endpoint and opens
 * `OrgIndexActivity` for a tapped row. The host must be a `BaseActivity`; `onAttach` stores it and
 * throws otherwise, and it serves as the context for views, preferences, toasts and intents. Every
 * request reads the grade and the site again from the "focus_grade" and "city" preferences.
 * Refresh and load-more share the page counter and `loadOrgs`, and differ only in whether the
 * reply replaces orgList or extends it.
 */
package com.braleno.garvovia.fragment.org;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.melsalio.jiazhan100.OrgIndexActivity;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.adapter.OrgListAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.NewOrgListBean;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.http.RequestParams;
import org.json.JSONObject;

/**
 * Paged list of organisations. Pull-to-refresh reloads page 0, and `onLoadMoreRequested()` appends the next page.
 */
public class OrgListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Kept so `initView()` can find the child views after inflation.
     */
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BaseActivity activity;
    /**
     * Zero-based page index. Load-more raises it before the request, and a failure other than code
     * 26 lowers it again, never below 0.
     */
    private int page;
    private OrgListAdapter adapter;
    /**
     * This list is a field of the fragment, not of the view, so it outlives view recreation; the
     * adapter is given this same instance.
     */
    private List<NewOrgListBean> orgList = new ArrayList<>();

    public OrgListFragment() {
        // Required empty public constructor
    }

    public static OrgListFragment newInstance() {
        OrgListFragment fragment = new OrgListFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
            return;
        }
        // Any other host makes attachment fail at once.
        throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulling it makes late network errors skip their toast.
        activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_org_list, container, false);
        initView();
        // The first load starts as soon as the view exists (page 0 on first creation); a view
        // recreated from the back stack keeps the pages already loaded.
        if (orgList.isEmpty()) {
            loadOrgs(true);
        }
        return rootView;
    }

    private void initView() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view_org_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        adapter = new OrgListAdapter(activity, orgList);
        //设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        //设置Adapter
        recyclerView.setAdapter(adapter);
        // Taps come through an item-touch listener; the position indexes orgList directly.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                openOrgDetail(orgList.get(position));
            }
        });

        refreshLayout.setColorSchemeResources(R.color.status_bar_color);
        refreshLayout.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this, recyclerView);
    }

    private void openOrgDetail(NewOrgListBean orgListBean) {
        // Only the agency id comes from the row; city, lat and lng are fixed values.
        Intent intent = new Intent(activity, OrgIndexActivity.class);
        intent.putExtra("id", orgListBean.getAgencyID());
        intent.putExtra("city", "武汉");
        intent.putExtra("lat", 0);
        intent.putExtra("lng", 0);
        startActivity(intent);
    }

    //加载机构数据
    private void loadOrgs(final boolean isRefresh) {
        JSONObject object = new JSONObject();
        try {
            int versioncode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            object.put("client", 0);
            object.put("version", versioncode);
            // Both preferences fall back to an empty string when unset.
            object.put("grade_id", SharedPrefs.getConfigString(activity, "focus_grade", ""));
            // The page goes to the server as a string.
            object.put("page", String.valueOf(page));
            object.put("siteId", SharedPrefs.getConfigString(activity, "city", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://app.example/api/app/train/school/list");
        request.addBodyParameter("params", object.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                // Whitespace around the body is trimmed before parsing.
                ResponseInfo responseInfo = JsonUtil.parseResponseList(result.trim(), NewOrgListBean.class);
                if (responseInfo.getStatus() == 1) {
                    if (adapter != null) {
                        if (isRefresh) {
                            orgList.clear();
                        }
                        orgList.addAll((Collection) responseInfo.getSuccess_response());
                        adapter.notifyDataSetChanged();
                        adapter.loadMoreComplete();
                    }
                } else {
                    // Code 26 ends paging, and the page number is not stepped back.
                    if (responseInfo.getError_response().getCode() == 26)
                        adapter.loadMoreEnd();
                    else {
                        adapter.loadMoreFail();
                        // Other server errors step page back just like a network error, so the
                        // next load-more retries the same page.
                        if (page > 0) {
                            page--;
                        }
                        Toast.makeText(activity, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(String error) {
                adapter.loadMoreFail();
                if (activity != null) {
                    Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                }
                // On a network error the page number steps back so the next `onLoadMoreRequested()` asks for the
                // same page again. For example, a failed page 2 leaves page at 1, and the next
                // call retries 2. It never goes below 0.
                if (page > 0) {
                    page--;
                }
            }

            @Override
            public void onFinished() {
                // Stops the spinner whether the request succeeded or failed.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 0 and replaces the whole list.
        page = 0;
        loadOrgs(true);
    }

    @Override
    public void onLoadMoreRequested() {
        // Raised before the request, so after page 0 the next load-more asks for page 1.
        page++;
        loadOrgs(false);
    }
}
