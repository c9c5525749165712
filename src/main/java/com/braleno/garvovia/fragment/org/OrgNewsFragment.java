/*
 * Shows a paged, pull-to-refresh list of organization news fetched from the server and, on tap,
 * opens a screen chosen by the item's type string. onCreateView reads the stored uid, creates
 * newsList and the adapter over it, then loads page 0. A swipe refresh resets page to 0 and
 * replaces the list, while the adapter's load-more callback bumps page and appends. page is the
 * cursor shared by these paths, and a failed request steps it back so the next load-more asks for
 * the same page again. The host must be a BaseActivity, which serves as the Context for
 * preferences, adapter, toasts and intents.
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

import com.melsalio.jiazhan100.ExpertDetailActivity;
import com.melsalio.jiazhan100.LiveDetailActivity;
import com.melsalio.jiazhan100.QuestionDetailActivity;
import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.TakePassWord;
import com.melsalio.jiazhan100.ThreadCollectionActivity;
import com.melsalio.jiazhan100.VideoReplayActivity;
import com.melsalio.jiazhan100.WebActivity;
import com.braleno.garvovia.adapter.NewsAdapter2;
import com.braleno.garvovia.adapter.OrgListAdapter2;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.EduOrganizationInfo;
import com.braleno.garvovia.entity.NewsInfos;
import com.braleno.garvovia.entity.TrainingNavInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.http.RequestParams;
import org.json.JSONObject;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link OrgNewsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OrgNewsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView orgRecyclerView;
    private RecyclerView extraRecyclerView;
    private OrgListAdapter2 orgAdapter;
    private NewsAdapter2 newsAdapter;
    private List<EduOrganizationInfo> orgList;
    private List<TrainingNavInfo> navList;
    private List<NewsInfos> newsList;
    private BaseActivity listener;
    /**
     * Zero-based index of the page last requested; onLoadMoreRequested increments it, onRefresh
     * resets it, and a failed load decrements it so a retry fetches it again.
     */
    private int page = 0;
    /**
     * User id read from preferences under "new_uid" (empty when unset); sent with every news
     * request and passed to WebActivity for "tid" items.
     */
    private String uid;

    public static OrgNewsFragment newInstance(String param1, String param2) {
        OrgNewsFragment fragment = new OrgNewsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a BaseActivity host is accepted; any other Context throws here, so listener is
        // non-null from attach until onDetach clears it.
        if (context instanceof BaseActivity) {
            listener = (BaseActivity) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_org_search, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        orgRecyclerView = (RecyclerView) view.findViewById(R.id.recycle_view_org_info);
        uid = SharedPrefs.getConfigString(listener,"new_uid","");
        // newsList must exist before initRecyclerView, because the adapter is built over it and
        // loadNews later edits that list and then notifies the adapter.
        initList();
        initRecyclerView();
        loadNews(true);
        return view;
    }

    private void initList() {
        newsList = new ArrayList<>();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(listener);
        newsAdapter = new NewsAdapter2(listener,newsList,true);
        orgRecyclerView.setLayoutManager(layoutManager);
        orgRecyclerView.setAdapter(newsAdapter);

        // Taps pass the fragment's own newsList and the adapter position to openNewsItem, so
        // positions must stay in step with that list.
        orgRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                openNewsItem(newsList,position);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.status_bar_color);
        refreshLayout.setOnRefreshListener(this);
        // Registers this fragment as the load-more source for orgRecyclerView; reaching the end of
        // the list calls onLoadMoreRequested.
        newsAdapter.setOnLoadMoreListener(this,orgRecyclerView);
    }

    /**
     * Posts the current page with the user's grade and site and merges the result into newsList:
     * refresh true replaces the list, false appends to it. On success the load is marked complete.
     * Error code 1000 marks the end of the data. Any other error marks a failure, shows the server
     * message and rolls page back.
     */
    private void loadNews(final boolean refresh) {
        JSONObject jsonObject = new JSONObject();
        // Any exception while building the body, including a failed package lookup, is only
        // printed; the request is still sent with whichever fields were put before it.
        try {
            PackageInfo pinfo = listener.getPackageManager().getPackageInfo(listener.getPackageName(),0);
            int version = pinfo.versionCode;
            jsonObject.put("uid",uid);
            jsonObject.put("client", 0);
            jsonObject.put("version",version);
            jsonObject.put("grade_id",SharedPrefs.getConfigString(listener,"focus_grade",""));
            // The page goes out as a string, e.g. page 2 becomes "2".
            jsonObject.put("page",page+"");
            jsonObject.put("siteId",SharedPrefs.getConfigString(listener,"city",""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams httpRequest = new RequestParams("https://tutoring.example/api/organizationNewsList");
        httpRequest.addBodyParameter("params",jsonObject.toString());
        HttpRequestManager.post(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String info) {
                ResponseInfo responseInfo = JsonUtil.parseResponseList(info.trim(), NewsInfos.class);
                if (responseInfo.getStatus() == 1) {
                    if (newsAdapter != null) {
                        // Clearing only on refresh keeps earlier pages when appending, and stops a
                        // refresh from stacking page 0 on top of the old items.
                        if (refresh) {
                            newsList.clear();
                        }
                        newsList.addAll((Collection<NewsInfos>) responseInfo.getSuccess_response());
                        newsAdapter.notifyDataSetChanged();
                        newsAdapter.loadMoreComplete();
                    }
                } else {
                    // Code 1000 is handled as the end of the list: load-more stops and page stays
                    // at the index that returned no data.
                    if (responseInfo.getError_response().getCode() == 1000) {
                        newsAdapter.loadMoreEnd();
                    } else {
                        newsAdapter.loadMoreFail();
                        if (listener != null) {
                            Toast.makeText(listener, responseInfo.getError_response().getMsg(),Toast.LENGTH_SHORT).show();
                        }
                        // Rolls back the increment made by onLoadMoreRequested. For example, a
                        // failed page 3 leaves page at 2, so the next load-more asks for 3 again;
                        // page 0 is never taken below zero.
                        if (page > 0) {
                            page--;
                        }
                    }
                }
            }

            @Override
            public void onError(String error) {
                newsAdapter.loadMoreFail();
                if (listener != null) {
                    Toast.makeText(listener, error, Toast.LENGTH_SHORT).show();
                }
                // Same rollback as for a server error, so a network failure on a load-more page is
                // retried by the next request.
                if (page > 0) {
                    page--;
                }
            }

            @Override
            public void onFinished() {
                // Stops the swipe indicator when the request finishes; load-more requests run this
                // as well.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onLoadMoreRequested() {
        page += 1;
        loadNews(false);
    }

    @Override
    public void onRefresh() {
        // Restarts at the first page; loadNews(true) then clears the list before adding the fresh
        // results.
        page = 0;
        loadNews(true);
    }

    /**
     * Builds an intent from the item's type string. getTid is passed under a different extra key
     * depending on the type, and getExtras supplies a second value for some types. Types not
     * listed open nothing.
     */
    private void openNewsItem(List<NewsInfos> newsList,int position) {
        Intent intent = new Intent();
        switch (newsList.get(position).getType()) {
            case "tid":
                intent.setClass(listener, WebActivity.class);
                intent.putExtra("fromAdvNews", true);
                intent.putExtra("shareUrl",newsList.get(position).getShareurl());
                intent.putExtra("tid",newsList.get(position).getTid());
                intent.putExtra("uid",uid);
                intent.putExtra("isShowMyReply","-1");
                intent.putExtra("title",newsList.get(position).getTitle());
                break;
            case "fid":
                // Navigation for this type goes through Navigator, so the method returns instead
                // of falling through to startActivity.
                Navigator.openSchool(listener,newsList.get(position).getTid());
                return;
            case "url":
                intent.setClass(listener, TakePassWord.class);
                intent.putExtra("shareUrl",newsList.get(position).getShareurl());
                intent.putExtra("url",newsList.get(position).getTid());
                intent.putExtra("title",newsList.get(position).getTitle());
                break;
            case "eid":
                intent.setClass(listener, ExpertDetailActivity.class);
                intent.putExtra("fromAdv",true);
                intent.putExtra("shareUrl",newsList.get(position).getShareurl());
                intent.putExtra("fid",newsList.get(position).getTid());
                // The tid field is sent as "fid" and the extras field as "eid".
                intent.putExtra("eid",newsList.get(position).getExtras());
                break;
            case "collection":
                intent.setClass(listener, ThreadCollectionActivity.class);
                intent.putExtra("collectionId",newsList.get(position).getTid());
                break;
            case "ask":
                intent.setClass(listener, QuestionDetailActivity.class);
                intent.putExtra("tid",newsList.get(position).getTid());
                intent.putExtra("pid",newsList.get(position).getExtras());
                break;
            case "vod":
                intent.setClass(listener, VideoReplayActivity.class);
                intent.putExtra("replayId",newsList.get(position).getTid());
                break;
            case "videolive":
                intent.setClass(listener, LiveDetailActivity.class);
                intent.putExtra("liveid",newsList.get(position).getTid());
                break;
            case "voicelive":
                intent.setClass(listener, TakePassWord.class);
                intent.putExtra("title",newsList.get(position).getTitle());
                intent.putExtra("liveid",newsList.get(position).getTid());
                // Voice live reuses TakePassWord: the URL comes from extras and the live id from
                // tid.
                intent.putExtra("url",newsList.get(position).getExtras());
                break;
            default:
                // unknown type: nothing to open
                return;
        }
        // Reached only by cases that set a target class, because "fid" and unknown types have
        // already returned.
        startActivity(intent);
    }

}
