/*
 * Shows one campaign type as a paged, clickable list filled by POST requests. onCreateView reads
 * the user id and site id from shared preferences, builds the adapter over the campaigns list and
 * starts the first load. Refresh resets page to 1 and load-more raises it before each request. The
 * response callback changes the same list the adapter holds and then notifies the adapter. Tapping
 * an item opens a screen chosen by that item's type string. uid and siteId are read only when the
 * view is created, so a changed preference takes effect only after the view is rebuilt.
 */
package com.braleno.garvovia.fragment;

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

import com.melsalio.jiazhan100.LiveDetailActivity;
import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.TakePassWord;
import com.melsalio.jiazhan100.VideoReplayActivity;
import com.melsalio.jiazhan100.WebActivity;
import com.google.gson.Gson;
import com.braleno.garvovia.adapter.CampaignAdapter;
import com.braleno.garvovia.entity.CampaignAllInfos;
import com.braleno.garvovia.entity.CampaignInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.SharedPrefs;
import org.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Lists campaigns of a single type, one page per request. Swipe-to-refresh and onLoadMoreRequested() both go through
 * loadData. The list is replaced only when refresh is true; otherwise the next page is appended.
 */
public class CampaignClassifyFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    /**
     * Campaign type from the first argument, sent as the "type" field of every request; it stays
     * null when the fragment has no arguments.
     */
    private String type;
    private String param2Value;
    /**
     * Picks both the endpoint in loadData and the error code that means the list has no more
     * pages.
     */
    private boolean useTestServer;
    /**
     * One-based page number sent with each request. It is raised before a load-more request and
     * lowered again if that request fails.
     */
    private int page = 1;

    /**
     * Set in onAttach, which runs before onCreateView, and used for preferences, the adapter,
     * intents and toasts.
     */
    private Context context;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private CampaignAdapter adapter;
    /**
     * The adapter is built over this exact list, so loadData must clear and add in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<CampaignInfo> campaigns;

    private Gson gson;
    private String uid;
    private String siteId;

    /**
     * Puts all three values into the arguments bundle, which the framework keeps when it recreates
     * the fragment; onCreate reads them back.
     */
    public static CampaignClassifyFragment newInstance(String param1, String param2, boolean useTestServer) {
        CampaignClassifyFragment fragment = new CampaignClassifyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putBoolean(ARG_PARAM3, useTestServer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, type stays null and useTestServer stays false, so requests go to the
        // live endpoint.
        if (getArguments() != null) {
            type = getArguments().getString(ARG_PARAM1);
            param2Value = getArguments().getString(ARG_PARAM2);
            useTestServer = getArguments().getBoolean(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_campaign_classify, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        gson = new Gson();
        // An empty uid is sent when no "new_uid" is stored, and siteId falls back to "027" when no
        // city is stored.
        uid = SharedPrefs.getConfigString(context, "new_uid", "");
        siteId = SharedPrefs.getConfigString(context, "city", "027");
        // setupViews must run before loadData, because the response callback uses campaigns,
        // adapter and refreshLayout.
        setupViews();
        loadData(true);
        return view;
    }

    private void setupViews() {
        refreshLayout.setOnRefreshListener(this);
        campaigns = new ArrayList<>();

        adapter = new CampaignAdapter(campaigns, context);
        // The adapter calls onLoadMoreRequested when the RecyclerView scrolls to the end of the
        // list.
        adapter.setOnLoadMoreListener(this, recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter.setEmptyView(R.layout.item_no_data_view);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                // No header view is added in this fragment, so position indexes campaigns
                // directly. An unknown type reaches default and opens nothing.
                switch (campaigns.get(position).getType()) {
                    case "tid":
                        intent.setClass(context, WebActivity.class);
                        intent.putExtra("fromAdvNews", true);
                        intent.putExtra("tid", campaigns.get(position).getParam());
                        intent.putExtra("uid", uid);
                        intent.putExtra("isShowMyReply", "-1");
                        intent.putExtra("title", campaigns.get(position).getTitle());
                        startActivity(intent);
                        break;

                    case "url":
                        intent.setClass(context, TakePassWord.class);
                        intent.putExtra("url", campaigns.get(position).getParam());
                        intent.putExtra("title", campaigns.get(position).getTitle());
                        startActivity(intent);
                        break;

                    case "vod":
                        intent.setClass(context, VideoReplayActivity.class);
                        intent.putExtra("replayId", campaigns.get(position).getParam());
                        startActivity(intent);
                        break;

                    // For "haoke" the URL comes from getParam1, not getParam as in the "url" case.
                    case "haoke":
                        intent.setClass(context, TakePassWord.class);
                        intent.putExtra("url", campaigns.get(position).getParam1());
                        intent.putExtra("title", campaigns.get(position).getTitle());
                        startActivity(intent);
                        break;

                    // A voice live item passes both values: getParam as the live id and getParam1
                    // as the URL.
                    case "voicelive":
                        intent.setClass(context, TakePassWord.class);
                        intent.putExtra("title", campaigns.get(position).getTitle());
                        intent.putExtra("liveid", campaigns.get(position).getParam());
                        intent.putExtra("url", campaigns.get(position).getParam1());
                        startActivity(intent);
                        break;

                    case "videolive":
                        intent.setClass(context, LiveDetailActivity.class);
                        intent.putExtra("liveid", campaigns.get(position).getParam());
                        startActivity(intent);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    private void loadData(final boolean refresh) {
        RequestParams httpRequest;
        if (useTestServer) {
            httpRequest = new RequestParams("https://test.campaign.example/api/test/app/activityList");
        } else {
            httpRequest = new RequestParams("https://api.campaign.example/index.php/Port_v2/Recommend/getActivityListBeta");
        }
        JSONObject jsonObject = new JSONObject();
        // If a put fails, the error is only logged, and the request still goes out with the fields
        // added so far.
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("siteId", siteId);
            jsonObject.put("page", page);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole payload goes as one form field, "params", whose value is the JSON text.
        httpRequest.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.post(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                CampaignAllInfos campaignAllInfos = gson.fromJson(response, CampaignAllInfos.class);
                // Status 1 means the body holds success_response; any other status is read through
                // error_response.
                if (campaignAllInfos.getStatus() == 1) {
                    if (refresh) {
                        campaigns.clear();
                    }
                    campaigns.addAll(campaignAllInfos.getSuccess_response().getActivity());
                    adapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                    // Lets the adapter ask for the next page again when the user reaches the end
                    // of the list.
                    adapter.loadMoreComplete();
                } else {
                    refreshLayout.setRefreshing(false);
                    // The error code that leads to adapter.loadMoreEnd() differs by server: 26 on the test
                    // endpoint, 1000 on the live one. Any other code calls adapter.loadMoreFail() and shows
                    // the server message.
                    int error = useTestServer ? 26 : 1000;
                    // The end-of-list code leaves page unchanged and only marks loading as
                    // finished.
                    if (campaignAllInfos.getError_response().getCode() == error) {
                        adapter.loadMoreEnd();
                    } else {
                        // Undoes the increment from onLoadMoreRequested so a retry asks for the
                        // same page: if page 3 fails, page goes back to 2, and the next scroll
                        // asks for 3 again. A refresh leaves page at 1.
                        if (!refresh) {
                            page--;
                        }
                        adapter.loadMoreFail();
                        Toast.makeText(context, campaignAllInfos.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(String error) {
                // A transport failure is handled like a server error: the spinner stops, page is
                // rolled back for load-more, and the message is shown.
                refreshLayout.setRefreshing(false);
                if (!refresh) {
                    page--;
                }
                adapter.loadMoreFail();
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onRefresh() {
        // Restarting at page 1 makes the next response replace the list, because refresh is true.
        page = 1;
        loadData(true);
    }

    @Override
    public void onLoadMoreRequested() {
        // The page is raised before the request, so loadData sends the next page number.
        page++;
        loadData(false);
    }
}
