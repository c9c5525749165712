/*
 * Shows a paged list of school posts for one tab, with the endpoint and request fields picked by
 * the tab title given to newInstance. loadData posts a JSON "params" body. On success it either
 * replaces the shared dataList (refresh) or appends to it (load more), then notifies the
 * empty-view wrapper around SchoolCommunityAdapter2. The first successful refresh runs initList
 * once, which wires item clicks, the divider and a scroll listener that asks for the next page
 * when the last row is visible. A SchoolUpdateMessage on EventBus restarts from page 1, and each
 * successful reply ends by posting a SchoolListFinishLoadMessage.
 */
package com.braleno.garvovia.fragment.school;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalio.jiazhan100.NewAllSchoolActivity;
import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.WebActivity;
import com.google.gson.Gson;
import com.braleno.garvovia.adapter.SchoolCommunityAdapter2;
import com.braleno.garvovia.adapter.EmptyViewWrapperAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.entity.NewSchoolBaseInfoBeans;
import com.braleno.garvovia.entity.message.SchoolListFinishLoadMessage;
import com.braleno.garvovia.entity.message.SchoolUpdateMessage;
import com.braleno.garvovia.fragment.SchoolFragment;
import com.braleno.garvovia.listener.OnItemClickListener;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Collection;

import org.xutils.http.RequestParams;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 今日热点、学校动态专用Fragment
 */
public class SchoolDynamicsFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the tab title that onCreate reads back.
     */
    public static final String ARG_TITLE = "title";

    /**
     * Replaced by the argument in onCreate; it then picks the endpoint, the request fields and
     * whether an empty layout is set.
     */
    private String title = "Defaut Value";
    private Activity activity;

    private LinearLayoutManager layoutManager;
    private Gson gson;
    private SchoolCommunityAdapter2 adapter;
    private EmptyViewWrapperAdapter wrapperAdapter;

    private RecyclerView recyclerView;
    private AnimationDrawable loadingAnimation;

    /**
     * 1-based page sent with each request; the scroll listener increments it and onSchoolUpdate
     * resets it to 1.
     */
    private int page = 1;
    /**
     * Stays true until a successful refresh has run initList, so the listeners and divider are
     * added only once.
     */
    private boolean firstLoad = true;
    /**
     * Stops a second load-more request from starting while one is in flight; set before
     * loadData(false) and cleared in onFinished after either success or error.
     */
    private boolean loadingMore = false;
    /**
     * Shared with SchoolCommunityAdapter2 and changed in place, so notifyDataSetChanged is enough
     * for the list to show new rows.
     */
    private ArrayList<NewSchoolBaseInfoBeans> dataList = new ArrayList<>();
    /**
     * Written by onScrolled and compared with the item count when scrolling stops; -1 until the
     * first scroll event.
     */
    private int lastVisiblePosition = -1;

    public SchoolDynamicsFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so update messages still arrive while the
        // view is destroyed and rebuilt.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
        activity = getActivity();
        gson = new Gson();
        recyclerView = (RecyclerView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        initViews(view);
        // Gives the list a layout manager before the first reply arrives; initList later swaps in
        // a new one.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        adapter = new SchoolCommunityAdapter2(getActivity(), dataList);
        // Only the tab whose title equals the literal below gets the empty layout that holds the
        // focus button.
        wrapperAdapter = new EmptyViewWrapperAdapter(adapter);
        if ("学校动态".equals(title)) {
            wrapperAdapter.setEmptyLayoutId(R.layout.item_school_no_focus_view);
        }
        recyclerView.setAdapter(wrapperAdapter);
        // The first request is a refresh for page 1, so its reply replaces dataList.
        loadData(true);
        return view;
    }

    public static SchoolDynamicsFragment newInstance(String title) {
        SchoolDynamicsFragment fragment = new SchoolDynamicsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Subscribe
    public void onSchoolUpdate(SchoolUpdateMessage message) {
        // Restart paging so the refresh below asks for page 1 and replaces all current rows.
        page = 1;
        loadData(true);
    }

    private void initViews(View view) {
        LinearLayout loadingView = (LinearLayout) view.findViewById(R.id.loading_layout);
        ImageView ivLoading = (ImageView) view.findViewById(R.id.iv_loading);
        TextView tvLoading = (TextView) view.findViewById(R.id.tv_loading);

        // Assumes the image background is an AnimationDrawable; it keeps running until onFinished
        // of a request stops it.
        loadingAnimation = (AnimationDrawable) ivLoading.getBackground();
        loadingAnimation.start();
    }

    /**
     * refresh true replaces dataList with the reply, false appends to it. Example: after page 1
     * returns 10 rows, a load more for page 2 that returns 10 rows leaves 20.
     */
    private void loadData(final boolean refresh) {
        JSONObject jsonObject = new JSONObject();
        String url;

        // The endpoint is chosen by comparing with the first tab title, while the fields below are
        // chosen by comparing with a literal; the two checks are independent.
        if (SchoolFragment.TAB_TITLES[0].equals(title)) {
            url = "https://th7.portal.example/index.php/Port_v2/School/getTodayHotByTag";
        } else {
            url = "https://th7.portal.example/index.php/Port_v2/School/getSchoolDynamicsNew";
        }

        try {
            // Both branches send page, siteId and tag, and the other branch also sends the stored
            // user id. tag is gradeIndex + 1, so index 0 sends 1.
            if ("今日热点".equals(title)) {
                jsonObject.put("page", page);
                jsonObject.put("siteId", SharedPrefs.getConfigString(getActivity(), "city", "027"));
                jsonObject.put("tag", SchoolFragment.gradeIndex + 1);
            } else {
                jsonObject.put("page", page);
                jsonObject.put("uid", SharedPrefs.getConfigString(activity, "new_uid", ""));
                jsonObject.put("tag", SchoolFragment.gradeIndex + 1);
                jsonObject.put("siteId", SharedPrefs.getConfigString(getActivity(), "city", "027"));
            }

        } catch (JSONException e) {
            // If a put fails, the request is still sent with only the fields added before the
            // failure.
            e.printStackTrace();
        }
        RequestParams httpRequest = new RequestParams(url);
        // The whole JSON object travels as one form field named "params".
        httpRequest.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.post(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                boolean showFinish = true;
                ResponseInfo response = JsonUtil.parseResponseList(result, NewSchoolBaseInfoBeans.class);
                // Status 1 carries the list in success_response; any other status carries an error
                // code that picks a branch below.
                if (response.getStatus() == 1) {
                    if (refresh) {
                        dataList.clear();
                        dataList.addAll((Collection) response.getSuccess_response());
                        // initList runs only on the first successful refresh; later refreshes only
                        // notify the wrapper.
                        if (firstLoad) {
                            initList();
                            firstLoad = false;
                        } else {
                            wrapperAdapter.notifyDataSetChanged();
                        }
                    } else {
                        dataList.addAll((Collection) response.getSuccess_response());
                        // Keeps the adapter's items pointing at dataList, which the item click
                        // handler indexes.
                        adapter.items = dataList;
                        wrapperAdapter.notifyDataSetChanged();
                    }

                    // The empty view may not exist yet, hence the null check. Its button opens
                    // NewAllSchoolActivity through the host activity, so the result for request
                    // 101 reaches the activity, not this fragment.
                    if (wrapperAdapter.getEmptyView() != null) {
                        wrapperAdapter.getEmptyView().findViewById(R.id.btn_go_focus).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(activity, NewAllSchoolActivity.class);
                                intent.putExtra("chosenClassify", SchoolFragment.gradeIndex + 1);
                                activity.startActivityForResult(intent, 101);
                            }
                        });
                    }
                    showFinish = false;

                } else {
                    // Codes 20 to 23 clear the list on refresh and show the empty state. Code 901
                    // does nothing and leaves showFinish true. Every other code toasts the server
                    // message.
                    switch (response.getError_response().getCode()) {
                        case 20:
                        case 21:
                        case 22:
                        case 23: {
                            // On a load more these codes keep the rows already shown.
                            if (refresh) {
                                dataList.clear();
                            }
                            if (wrapperAdapter.getEmptyView() != null) {
                                wrapperAdapter.getEmptyView().findViewById(R.id.btn_go_focus).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.setClass(activity, NewAllSchoolActivity.class);
                                        intent.putExtra("chosenClassify", SchoolFragment.gradeIndex + 1);
                                        activity.startActivityForResult(intent, 101);
                                    }
                                });
                            }
                            wrapperAdapter.notifyDataSetChanged();
                            showFinish = false;
                            break;
                        }
                        case 901: {
                            break;
                        }
                        default:
                            if (dataList.size() != 0) {
                                wrapperAdapter.notifyDataSetChanged();
                            }
                            // getActivity() is null once the fragment has detached after the
                            // request started, so the toast is skipped.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), response.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                            }
                            showFinish = false;
                            break;

                    }
                }
                // showFinish reaches this line true only after code 901, because every other
                // branch clears it. No message is posted from onError.
                EventBus.getDefault().post(new SchoolListFinishLoadMessage(showFinish));
            }

            @Override
            public void onError(String response) {
                // A network failure only shows a toast; no finish message is posted and the list
                // is left as it was.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络链接失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinished() {
                // Runs after success or error, so another load more can start and the loading
                // animation stops.
                loadingMore = false;
                loadingAnimation.stop();
            }
        });
    }

    /**
     * Reached once, from the first successful refresh, so each listener and the divider are
     * attached a single time.
     */
    private void initList() {
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                // position indexes the inner adapter's items, which is dataList.
                intent.putExtra("tid", String.valueOf(adapter.items.get(position).getTid()));
                intent.putExtra("title", adapter.items.get(position).getSubject());
                startActivity(intent);
            }
        });
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 0,
                1, activity.getResources().getColor(R.color.new_school_divider)));
        // onScrolled reads this field, so it must be the same manager that is attached on the next
        // line.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // With no rows there is no next page to fetch.
                if (dataList == null || dataList.size() == 0) {
                    return;
                }
                // Example: with 10 rows, a last visible position of 9 gives 9 + 1 == 10, so page 2
                // is requested once scrolling stops, unless a load more is already running.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount() && !loadingMore) {
                    loadingMore = true;
                    page++;
                    loadData(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded on every scroll, so the idle check above uses the latest position.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }
}
