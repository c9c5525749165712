/*
 * Shows one tab of the expert question feed, choosing the recommended, hot or recent list from the
 * category title and loading it a page at a time. initViews resets paging and starts the first
 * load. The callback in loadData fills the shared questions list and, after the first success,
 * hooks up the adapter's load-more and click listeners. Load-more increments page and appends,
 * refreshes replace the list, and a failed load-more steps the page back. An EventBus message can
 * force a reload from page 0, and a result from the question detail screen updates the paid flag
 * of the clicked item.
 */
package com.braleno.garvovia.fragment.expert;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalio.jiazhan100.ExpertDetailActivity;
import com.melsalio.jiazhan100.QuestionDetailActivity;
import com.melsalio.jiazhan100.R;
import com.google.gson.Gson;
import com.braleno.garvovia.adapter.ExpertQuestionAdapter;
import com.braleno.garvovia.base.ui.BaseFragment;
import com.braleno.garvovia.entity.ExpertQuestionInfo;
import com.braleno.garvovia.entity.ExpertQuestionListInfo;
import com.braleno.garvovia.entity.QuestionListExpertInfo;
import com.braleno.garvovia.entity.message.ExpertUpdateMessage;
import com.braleno.garvovia.fragment.ExpertQuestionFragment;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 问题列表
 */
public class QuestionListFragment extends BaseFragment {

    /**
     * Tab title taken from the arguments. It picks the endpoint and is matched against the tab
     * titles in update events.
     */
    private String category = "Defaut Value";
    public static final String TITLE = "title";
    /**
     * Host activity captured in onCreate. It is used for preferences, toasts and intents.
     */
    private Context context;
    private LinearLayout loadingLayout;
    private ImageView loadingImage;
    private TextView loadingText;
    private AnimationDrawable loadingAnimation;

    private RecyclerView recyclerView;
    private ExpertQuestionAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ArrayList<ExpertQuestionInfo> questions = new ArrayList<>();

    private List<String> labels = new ArrayList<>();
    /**
     * Zero-based page. initViews and onExpertUpdate reset it to 0, and load-more advances it.
     */
    private int page = 0;
    /**
     * initViews sets this again, so a recreated view treats its next success as the first one and
     * clears any list kept from before.
     */
    private boolean firstLoad = true;
    private String uid;
    private String city;
    private Gson gson;
    private QuestionListExpertInfo expertInfo = null;

    private static final int REQUEST_DETAIL = 101;
    private static final int REQUEST_PAY = 102;
    /**
     * Index of the last clicked item. onActivityResult updates that entry, which relies on the
     * list not being replaced while the detail screen is open.
     */
    private int clickedPosition;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, the whole fragment lifetime rather than
        // the lifetime of its view.
        EventBus.getDefault().register(this);

        if (getArguments() != null) {
            category = getArguments().getString(TITLE);
        }

        context = getActivity();
    }

    @Override
    protected void initViews(Bundle bundle) {
        super.initViews(bundle);
        setContentView(R.layout.fragment_tab);

        gson = new Gson();
        // Paging and the first-load flag are reset each time the views are built. The first
        // request is therefore page 0, and its result replaces the list.
        page = 0;
        firstLoad = true;
        initLoadingViews();

        recyclerView = (RecyclerView) findViewById(R.id.id_stickynavlayout_innerscrollview);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        adapter = new ExpertQuestionAdapter(getActivity(), questions);
        recyclerView.setAdapter(adapter);

        loadData(true);
    }

    private void initLoadingViews() {
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        loadingText = (TextView) findViewById(R.id.tv_loading);
        // The loading image's background must be an AnimationDrawable for this cast. It runs until
        // a response or a failed refresh stops it.
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        loadingAnimation.start();
    }

    private void loadData(final boolean refresh) {
        JSONObject params = new JSONObject();

        String url;
        // The first tab title selects the recommended list and the second the hot list. Any other
        // title, including the default value, selects the recent list.
        if (ExpertQuestionFragment.TAB_TITLES[0].equals(category)) {
            url = "https://api.example/index.php/Port_v2/Discovery/getRecommendAskList";
        } else if (ExpertQuestionFragment.TAB_TITLES[1].equals(category)) {
            url = "https://api.example/index.php/Port_v2/Discovery/getHotAskList";
        } else {
            url = "https://api.example/index.php/Port_v2/Discovery/getRecentlyAskList";
        }

        // uid and city are reread before each request, so a login or city change takes effect on
        // the next load. City defaults to 027 and is sent as siteId.
        uid = SharedPrefs.getConfigString(context, "new_uid", "");
        city = SharedPrefs.getConfigString(context, "city", "027");

        try {
            params.put("uid", uid);
            params.put("page", String.valueOf(page));
            params.put("siteId",  city);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams(url);
        request.addBodyParameter("params", params.toString());

        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                // Any response, whether its status is success or error, hides the loading area and
                // shows the list.
                loadingAnimation.stop();
                loadingLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                ExpertQuestionListInfo info = gson.fromJson(response, ExpertQuestionListInfo.class);
                if (info.getStatus() == 1) {
                    // The expert info in the response is kept only for the second tab.
                    if (ExpertQuestionFragment.TAB_TITLES[1].equals(category)) {
                        expertInfo = info.getSuccess_response().getExpertinfo();
                    }
                    if (firstLoad) {
                        firstLoad = false;
                        questions.clear();
                        questions.addAll(info.getSuccess_response().getAsklist());
                        adapter.notifyDataSetChanged();
                        // Load-more and item listeners are attached only on the first successful
                        // response after each initViews.
                        setupLoadMore();
                        setItemListeners();
                        adapter.loadMoreComplete();
                    } else {
                        if (refresh) {
                            questions.clear();
                            questions.addAll(info.getSuccess_response().getAsklist());
                            adapter.notifyDataSetChanged();
                        } else {
                            // Load-more appends to the same list, and the adapter's list field is
                            // set to it before notifying.
                            questions.addAll(info.getSuccess_response().getAsklist());
                            adapter.expertQuestions = questions;
                            adapter.notifyDataSetChanged();
                        }
                        // Each successful response tells the adapter that its load-more has
                        // finished, so it can ask for the next page when the end is reached again.
                        adapter.loadMoreComplete();
                    }
                } else {
                    // Error code 0 is treated as no more pages and ends load-more. Any other code
                    // shows the message and marks the load-more as failed.
                    if (info.getError_response().getCode() == 0) {
                        adapter.loadMoreEnd();
                    } else {
                        Toast.makeText(context, info.getError_response().getMsg(),
                                Toast.LENGTH_SHORT).show();
                        adapter.loadMoreFail();
                    }
                }
            }

            @Override
            public void onError(String ex) {
                // Only the second tab shows a toast on a network failure.
                if (ExpertQuestionFragment.TAB_TITLES[1].equals(category)) {
                    Toast.makeText(context, "链接失败", Toast.LENGTH_SHORT).show();
                }
                // A failed refresh replaces the list with the loading area showing a retry
                // message. A failed load-more steps page back: if page 2 fails, page returns to 1
                // and the next load-more asks for 2 again.
                if (refresh) {
                    loadingAnimation.stop();
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingImage.setVisibility(View.GONE);
                    loadingText.setText("加载失败\n请检查网络后下拉重新加载");
                    recyclerView.setVisibility(View.GONE);
                } else {
                    page--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }


    private void setItemListeners() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(context, QuestionDetailActivity.class);
                clickedPosition = position;
                intent.putExtra("tid", questions.get(position).getTid());
                intent.putExtra("pid", questions.get(position).getPid());
                // Started with REQUEST_PAY so that onActivityResult can update the paid flag of
                // this item.
                QuestionListFragment.this.startActivityForResult(intent, REQUEST_PAY);
            }
        });

        // A click on a child view of a row opens that question's expert instead of the question.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(context, ExpertDetailActivity.class);
                intent.putExtra("fromQuestionDetail", true);
                intent.putExtra("fid", questions.get(position).getFid());
                intent.putExtra("eid", questions.get(position).getEid());
                startActivity(intent);
            }
        });

    }


    private void setupLoadMore() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is raised before the request, and loadData's failure paths lower it
                // again.
                page++;
                loadData(false);
            }
        }, recyclerView);
    }


    public static QuestionListFragment newInstance(String title) {
        QuestionListFragment fragment = new QuestionListFragment();
        Bundle args = new Bundle();
        args.putString(QuestionListFragment.TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onExpertUpdate(ExpertUpdateMessage event) {
        // page is reset before the category check, so a tab that does not reload also has its page
        // set to 0.
        page = 0;
        // updatePage -1 reloads every tab. Any other value indexes the tab titles, and only the
        // tab with that title reloads.
        if (event.updatePage == -1) {
            loadData(true);
        } else {
            if (category.equals(ExpertQuestionFragment.TAB_TITLES[event.updatePage])) {
                loadData(true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only rereads the stored uid, which may have changed while the other screen was open.
            case REQUEST_DETAIL:
                uid = SharedPrefs.getConfigString(context, "new_uid", "");
                break;
            case REQUEST_PAY:
                // With no result intent the item is left unchanged. With an intent but no extras,
                // the item is marked with 0.
                if (data != null) {
                    String isPay;
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        isPay = bundle.getString("isPay");
                    } else {
                        isPay = "0";
                    }
                    questions.get(clickedPosition).setIspay(isPay);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
